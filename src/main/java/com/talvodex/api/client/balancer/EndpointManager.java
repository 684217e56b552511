/*
 * Contract for an object that is initialised with an endpoint pool and a balancer config, and that
 * hands that config back.
 */
package com.talvodex.api.client.balancer;

import com.talvodex.api.client.balancer.impl.EndpointBalancerConfig;

public interface EndpointManager<T>  {
	void init(EndpointPool<T> pool, EndpointBalancerConfig config);

	EndpointBalancerConfig getConfig();
}
