/*
 * Creates, validates and closes the Jedis connections of one host:port for a commons-pool object
 * pool. The host:port constructor always passes a null password and Protocol.DEFAULT_DATABASE, so
 * makeObject then skips both AUTH and SELECT.
 */
package com.talvodex.api.commons.redis.jedis;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Protocol;

/**
 * 对象池中Jedis连接的工厂：创建时连接、认证、选库；验证时ping；销毁时quit并断开.
 */
public class CustomJedisFactory extends BasePoolableObjectFactory {

	private final String host;
	private final int port;
	private final int timeout;
	private final String password;
	private final int database;

	public CustomJedisFactory(String host, int port, int timeout, String password, int database) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		this.password = password;
		this.database = database;
	}

	/**
	 * @param server host:port
	 * @param config 为CustomJedisConfig时采用其soTimeout
	 */
	public CustomJedisFactory(String server, GenericObjectPool.Config config) {
		// Splits at the last colon, so "redis1:6379" gives host redis1 and port 6379. An address
		// without a colon makes substring throw.
		this(server.substring(0, server.lastIndexOf(':')), Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)),
				soTimeout(config), null, Protocol.DEFAULT_DATABASE);
	}

	/**
	 * Falls back to Protocol.DEFAULT_TIMEOUT when config is a plain Config or its soTimeout is
	 * unset.
	 */
	private static int soTimeout(GenericObjectPool.Config config) {
		if (config instanceof CustomJedisConfig && ((CustomJedisConfig) config).getSoTimeout() != null) {
			return ((CustomJedisConfig) config).getSoTimeout();
		}
		return Protocol.DEFAULT_TIMEOUT;
	}

	@Override
	public Object makeObject() throws Exception {
		Jedis jedis = new Jedis(host, port, timeout);
		jedis.connect();
		if (password != null) {
			jedis.auth(password);
		}
		if (database != 0) {
			jedis.select(database);
		}
		return jedis;
	}

	@Override
	public void destroyObject(Object obj) throws Exception {
		Jedis jedis = (Jedis) obj;
		if (jedis.isConnected()) {
			try {
				jedis.quit();
			} catch (Exception e) {
			}
			jedis.disconnect();
		}
	}

	@Override
	public boolean validateObject(Object obj) {
		try {
			// Any exception during PING counts as an invalid connection.
			return "PONG".equals(((Jedis) obj).ping());
		} catch (Exception e) {
			return false;
		}
	}

	public String getFactoryName() {
		return host + ":" + port;
	}

	@Override
	public String toString() {
		return getFactoryName();
	}
}
