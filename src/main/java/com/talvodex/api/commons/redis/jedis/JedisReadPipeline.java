/*
 * Read commands a read callback can queue on a pipeline. Every method returns void, so results are
 * not returned by these calls.
 */
package com.talvodex.api.commons.redis.jedis;

public interface JedisReadPipeline {
	// Strings
	public void get(String key);

	public void mget(String... keys);

	// Hashs
	public void hget(String key, String field);

	public void hmget(String key, String... fields);

	public void hgetAll(String key);

	public void hkeys(String key);

	public void hlen(String key);

	// Common
	public void exists(String key);

	public void hexists(String key, String field);

	public void type(String key);
}
