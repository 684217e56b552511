/*
 * Hands out one shared connection pool per server string, creating and initializing it on the
 * first request. The lock is taken on the interned server string, so concurrent first requests for
 * the same server build only one pool, while requests for different servers do not block each
 * other.
 */
package com.talvodex.api.commons.redis.jedis;

import com.talvodex.api.commons.util.ApiLogger;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * 
 * Pool 安全工厂
 *
 */
public class JedisPoolFactory {

	static ConcurrentHashMap<String, CustomJedisPool> pools = new ConcurrentHashMap<String, CustomJedisPool>();

	/**
	 * 获得一个Pool
	 * @param config
	 * @param server
	 * @return
	 */
	public static CustomJedisPool getPool(GenericObjectPool.Config config, String server) {
		// Interning makes equal server strings share one lock object.
		synchronized (server.intern()) {
			CustomJedisPool pool = pools.get(server);
			if (pool == null) {
				// The pool is initialized before it is published in the map, so other callers
				// never see an uninitialized pool.
				pool = new CustomJedisPool(config, new CustomJedisFactory(server, config));
				pool.initPool();
				pools.put(server, pool);
				ApiLogger.info("JedisPoolFactory create pool by server:" + server);
			} else {
				// On reuse the `config` argument is ignored; the pool keeps the settings it was
				// created with.
				ApiLogger.info("JedisPoolFactory reuse pool by server:" + server);
			}
			return pool;
		}

	}
}
