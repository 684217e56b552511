/*
 * Declares Endpoint, an empty generic interface with type parameter T.
 */
package com.talvodex.api.client.balancer;

public interface Endpoint<T> {
}
