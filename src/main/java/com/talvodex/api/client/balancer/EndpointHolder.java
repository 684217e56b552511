/*
 * Declares a holder for endpoints tied to one hostname and port: endpoints are added, removed and
 * looked up by address, and a map of string keys to integer counts is exposed.
 */
package com.talvodex.api.client.balancer;

import java.util.Map;
import java.util.Set;

public interface EndpointHolder<T> {

	Map<String, Integer> getEndpointCounter();

	void addEndpoint(Endpoint<T> endpoint);

	void removeEndpoint(Endpoint<T> endpoint);

	String getHostname();

	int getPort();

	Set<Endpoint<T>> getEndpoints(String address);

}
