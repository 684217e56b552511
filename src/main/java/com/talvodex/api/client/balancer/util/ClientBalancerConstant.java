/*
 * Holds the default host-address watch interval, 60 * 1000 = 60000, as a static int that can be
 * reassigned.
 */
package com.talvodex.api.client.balancer.util;

public class ClientBalancerConstant {
    public static int DEFAULT_HOST_ADDRESS_WATCH_INTERVAL = 60 * 1000;
}
