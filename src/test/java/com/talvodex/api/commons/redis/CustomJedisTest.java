/*
 * Starts two redis-server processes on loopback ports 26379 and 26382 for the class and exercises
 * CustomJedis, CustomJedisPool and JedisPoolFactory against them. One test covers typed round
 * trips. Another covers the ignoreRedis runtime property taking a pool out of service and back.
 * Others cover the invalidator thread ending with its pool and the factory keeping one pool per
 * address.
 */
package com.talvodex.api.commons.redis;

import static org.junit.Assert.*;

import com.talvodex.LocalServer;
import com.talvodex.api.commons.redis.jedis.CustomJedis;
import com.talvodex.api.commons.redis.jedis.CustomJedisConfig;
import com.talvodex.api.commons.redis.jedis.CustomJedisFactory;
import com.talvodex.api.commons.redis.jedis.CustomJedisPool;
import com.talvodex.api.commons.redis.jedis.JedisPoolFactory;
import com.talvodex.api.commons.util.TalvodexProperties;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Date;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.exceptions.JedisException;

public class CustomJedisTest {

	private static LocalServer server;
	private static LocalServer ignoredServer;

	/**
	 * An empty --save and --appendonly no keep the server from writing data to disk; JedisPortTest
	 * reuses this helper.
	 */
	static LocalServer redis(int port) throws Exception {
		return LocalServer.start(port, "/usr/bin/redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
				"--save", "", "--appendonly", "no");
	}

	@BeforeClass
	public static void start() throws Exception {
		server = redis(26379);
		ignoredServer = redis(26382);
	}

	@AfterClass
	public static void stop() {
		server.stop();
		ignoredServer.stop();
	}

	private static String str(byte[] bytes) throws Exception {
		return new String(bytes, "UTF-8");
	}

	@Test
	public void roundTrips() throws Exception {
		CustomJedis jedis = new CustomJedis("127.0.0.1", 26379, null, 0, 1, 5);
		assertEquals("OK", jedis.set("s", "值"));
		assertEquals("值", str(jedis.get("s")));
		// incr turns 41 into 42, so the int written by set must be readable by Redis as a number.
		jedis.set("n", 41);
		assertEquals(Long.valueOf(42), jedis.incr("n"));

		jedis.hset("h", "f", "hv");
		assertEquals("hv", str(jedis.hget("h", "f")));
		jedis.rpush("l", "a");
		jedis.rpush("l", "b");
		assertEquals("b", str(jedis.lrange("l", 0, -1).get(1)));
		jedis.sadd("set", "m");
		assertTrue(jedis.sismember("set", "m"));
		jedis.zadd("z", 2.5, "zm");
		assertEquals(2.5, jedis.zscore("z", "zm"), 0);

		Date date = new Date(1234L);
		// The Date is stored as Java-serialized bytes and read back with ObjectInputStream.
		jedis.set("o", date);
		assertEquals(date, new ObjectInputStream(new ByteArrayInputStream(jedis.get("o"))).readObject());
		jedis.getPool().destroy();
	}

	/**
	 * Polls up to 300 times, 50 ms apart (about 15 s), for isAlive to reach the wanted value, then
	 * asserts it.
	 */
	private static void awaitAlive(CustomJedisPool pool, boolean alive) throws InterruptedException {
		for (int i = 0; i < 300 && pool.isAlive() != alive; i++) {
			Thread.sleep(50);
		}
		assertEquals(alive, pool.isAlive());
	}

	@Test
	public void ignoredHostIsRefusedUntilDeleted() throws Exception {
		CustomJedis jedis = new CustomJedis("127.0.0.1", 26382, null, 0, 1, 5);
		assertEquals("PONG", jedis.ping());
		// Setting ignoreRedis for this host:port is expected to mark the pool not alive and make
		// ping throw JedisException. The finally block removes the setting so that the pool comes
		// back and later tests are unaffected.
		assertTrue(TalvodexProperties.setWeiboProperties("setWeiboProperties ignoreRedis 127.0.0.1:26382"));
		try {
			awaitAlive(jedis.getPool(), false);
			try {
				jedis.ping();
				fail("an ignored host must be refused");
			} catch (JedisException expected) {
			}
		} finally {
			TalvodexProperties.delWeiboProperties("delWeiboProperties ignoreRedis 127.0.0.1:26382");
		}
		awaitAlive(jedis.getPool(), true);
		assertEquals("PONG", jedis.ping());
		jedis.getPool().destroy();
	}

	@Test
	public void invalidatorStopsWithThePool() throws Exception {
		CustomJedisConfig config = new CustomJedisConfig();
		// The 100 ms invalidate interval starts the invalidator thread. After destroy and a 500 ms
		// wait, no thread named after the connection plus "-invalidator" may remain.
		config.setTimeBetweenInvalidateConnect(100);
		CustomJedisPool pool = new CustomJedisPool(config, new CustomJedisFactory("127.0.0.1", 26379, 2000, null, 0));
		pool.getResource();
		pool.destroy();
		Thread.sleep(500);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse(t.getName(), t.getName().equals(pool.getConnectionName() + "-invalidator"));
		}
	}

	@Test
	public void poolFactoryHandsOutOnePoolPerServer() {
		// The same config and address must return the same pool and a different address a new one.
		// The pool's toString is its address, and it is expected to start with one idle
		// connection.
		GenericObjectPool.Config config = CustomJedisPool.newCustomPoolConfig(1, 5, false);
		CustomJedisPool pool = JedisPoolFactory.getPool(config, "127.0.0.1:26379");
		assertSame(pool, JedisPoolFactory.getPool(config, "127.0.0.1:26379"));
		assertNotSame(pool, JedisPoolFactory.getPool(config, "127.0.0.1:26382"));
		assertEquals("127.0.0.1:26379", pool.toString());
		assertEquals(1, pool.getNumIdle());
	}
}
