/*
 * Each public operation goes through call(), which borrows a Jedis from the pool, runs one lambda,
 * logs the elapsed time when slow, and returns the connection in a finally block. The ls* helpers
 * store a set of longs as decimal strings in a Redis set and convert back on read. lsmexists
 * fetches the whole set and filters it locally.
 */
package com.talvodex.api.commons.redis.balancer;

import com.talvodex.api.commons.redis.JedisClient;
import com.talvodex.api.commons.redis.RedisLog;
import com.talvodex.api.commons.redis.jedis.CustomJedisPool;
import com.talvodex.api.commons.redis.jedis.JedisPoolFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 一台redis server的客户端, 连接取自JedisPoolFactory.
 * <p>ls*命令(long set)用标准redis的set实现：key下存一组long的十进制文本，key不存在时lsgetall、lsmexists返回null，lslen返回-1.</p>
 */
public class JedisPort implements JedisClient {

	private CustomJedisPool pool;

	/**
	 * @param server host:port
	 * @param config
	 */
	public JedisPort(String server, GenericObjectPool.Config config) {
		pool = JedisPoolFactory.getPool(config, server);
	}

	private interface Command<T> {
		T run(Jedis j);
	}

	/**
	 * A JedisException sets the broken flag passed to returnResource; other runtime exceptions
	 * return the connection unflagged. The timed span includes borrowing the connection, and
	 * nothing is logged when the command throws.
	 */
	private <T> T call(Command<T> command) {
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			T result = command.run(j);
			RedisLog.slowLog(this.toString(), System.currentTimeMillis() - beginTime);
			return result;
		} catch (JedisException e) {
			isBroken = true;
			throw e;
		} finally {
			if (j != null) {
				pool.returnResource(j, isBroken);
			}
		}
	}

	public Long zadd(final byte[] key, final double score, final byte[] member) {
		return call(j -> j.zadd(key, score, member));
	}

	public Set<byte[]> zrangeByScore(final byte[] key, final double min, final double max, final int offset, final int count) {
		return call(j -> j.zrangeByScore(key, min, max, offset, count));
	}

	public Long zrem(final byte[] key, final byte[]... members) {
		return call(j -> j.zrem(key, members));
	}

	public Double zscore(final byte[] key, final byte[] member) {
		return call(j -> j.zscore(key, member));
	}

	public Long expire(final String key, final int seconds) {
		return call(j -> j.expire(key, seconds));
	}

	/** 用values替换key下的整个集合 */
	public Boolean lsset(final String key, final long... values) {
		return call(j -> {
			// The delete and all adds run inside one MULTI/EXEC, so readers see either the old set
			// or the new one. With no values, the key simply ends up deleted.
			Transaction t = j.multi();
			t.del(key);
			for (long value : values) {
				t.sadd(key, String.valueOf(value));
			}
			t.exec();
			return true;
		});
	}

	public Boolean lsput(final String key, final long... values) {
		// True whenever Redis replied with a count, including 0 when every value was already
		// present.
		return call(j -> j.sadd(key, toStrings(values)) != null);
	}

	public Boolean lsdel(final String key, final long... values) {
		return call(j -> j.srem(key, toStrings(values)) != null);
	}

	public Set<Long> lsgetall(final String key) {
		Set<String> members = call(j -> j.smembers(key));
		if (members == null || members.isEmpty()) {
			return null;
		}
		Set<Long> result = new HashSet<Long>();
		for (String member : members) {
			result.add(Long.valueOf(member));
		}
		return result;
	}

	/** values中在key下集合里的那些 */
	public Set<Long> lsmexists(String key, long... values) {
		Set<Long> all = lsgetall(key);
		if (all == null) {
			return null;
		}
		Set<Long> result = new HashSet<Long>();
		for (long value : values) {
			if (all.contains(value)) {
				result.add(value);
			}
		}
		return result;
	}

	public int lslen(final String key) {
		// An empty set and a missing key both give 0 from SCARD and both become -1, so -1 never
		// stands for a real size.
		long len = call(j -> j.scard(key));
		return len == 0 ? -1 : (int) len;
	}

	public boolean hdelAll(final String key) {
		return call(j -> j.del(key)) != null;
	}

	private static String[] toStrings(long[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	@Override
	public String toString() {
		return pool.toString();
	}
}
