/*
 * Write commands a write callback can queue on a pipeline, covering strings, hashes, counters,
 * lists and expiry. Every method returns void, so replies are not returned by these calls.
 */
package com.talvodex.api.commons.redis.jedis;

import java.util.Map;

public interface JedisWritePipeline {
	// Strings && Keys
	public void set(String keypath, String value);

	public void setnx(String keypath, String value);

	// Hashs
	public void hset(String keypath, String field, String value);

	public void hmset(String keypath, Map<String, String> hash);

	public void del(String... key);

	public void hdel(String key, String field);

	// Numbers
	public void incr(String key);

	public void incrBy(String key, long m);
	
	/**
	 * Byte-array key variant, for counters whose keys are not held as strings.
	 */
	public void incrBy(byte[] key, long m);

	public void decr(String key);

	public void decrBy(String key, long m);

	// Lists
	public void rpush(String key, String field);

	public void lpush(String key, String field);

	public void ltrim(String key, int start, int end);

	public void expire(String key, int seconds);

	public void getset(String key, String value);
}
