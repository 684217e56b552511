/*
 * Callback that receives a write pipeline to queue commands on.
 */
package com.talvodex.api.commons.redis.jedis;

public interface JedisPipelineWriteCallback {
	public void call(JedisWritePipeline pipeline);
}
