/*
 * Callback for being told when an endpoint of type T is created and when it is destroyed.
 */
package com.talvodex.api.client.balancer;

public interface EndpointListener<T> {

	void onEndpointCreate(Endpoint<T> endpoint);

	void onEndpointDestroy(Endpoint<T> endpoint);
}
