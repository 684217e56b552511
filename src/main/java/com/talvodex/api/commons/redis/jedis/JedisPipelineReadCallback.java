/*
 * Callback that receives a read pipeline to queue commands on.
 */
package com.talvodex.api.commons.redis.jedis;

public interface JedisPipelineReadCallback {
	public void call(JedisReadPipeline pipeline);
}
