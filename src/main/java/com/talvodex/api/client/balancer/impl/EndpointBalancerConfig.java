/*
 * Declares EndpointBalancerConfig, a class with no fields or methods.
 */
package com.talvodex.api.client.balancer.impl;

public class EndpointBalancerConfig {
}
