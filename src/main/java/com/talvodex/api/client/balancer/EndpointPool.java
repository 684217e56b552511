/*
 * Declares EndpointPool, an empty generic interface with type parameter T.
 */
package com.talvodex.api.client.balancer;

public interface EndpointPool<T> {
}
