/*
 * Maps the RedisClient interface onto a pool of Jedis connections. Each command borrows one
 * connection from CustomJedisPool, runs the matching Jedis call, and hands the connection back in
 * a finally block, flagged as broken when a JedisException was caught. The key-level commands,
 * except persist and echo, measure the time from before the borrow to after the reply and pass it,
 * with the pool description, to RedisLog.slowLog; server and admin commands skip that timing. The
 * String, Number and Serializable overloads only turn their arguments into bytes through
 * CodecHandler.encode and funnel into the byte-array method, so the borrow, timing and error
 * handling exist once per command. The pool field is the only instance state and is built and
 * initialised by the constructor.
 */
package com.talvodex.api.commons.redis.jedis;

import com.talvodex.api.commons.redis.RedisClient;
import com.talvodex.api.commons.redis.RedisLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/**
 * CustomJedis Redis客户端
 */
@Deprecated
public class CustomJedis implements RedisClient {

	/**
	 * Single connection source for every command. Each method reads this field once to borrow and
	 * again in its finally block to return. Replacing it through setPool while a command is
	 * between those two reads would hand that connection to a different pool than the one it came
	 * from.
	 */
	private CustomJedisPool pool;

	/**
	 * Builds the pool from the connection settings and calls initPool before the constructor
	 * returns, so the pool is initialised before any command on this instance can run.
	 * minConnCount and maxConnCount are handed to CustomJedisPool unchanged; their limits are
	 * enforced there, not here.
	 */
	public CustomJedis(String host, int port, String password, int database, int minConnCount, int maxConnCount) {
		pool = new CustomJedisPool(host, port, password, database, minConnCount, maxConnCount);
		pool.initPool();
	}

	/**
	 * Returns the same pool instance the commands use, not a copy, so anything done through it
	 * affects this client directly.
	 */
	public CustomJedisPool getPool() {
		return pool;
	}

	/**
	 * Installs the pool as given, without the initPool call the constructor makes, so any set-up
	 * the new pool needs is left to the caller.
	 */
	public void setPool(CustomJedisPool pool) {
		this.pool = pool;
	}

	/**
	 * Used as the prefix of every rethrown exception message and as the label passed to slowLog.
	 * The trailing space keeps the pool text apart from the exception text appended after it,
	 * giving messages shaped like pool description, a space, then the original exception's class
	 * and message.
	 */
	@Override
	public String toString() {
		return pool.toString() + " ";
	}

	/**
	 * Template shared by every command below. j stays null until getResource succeeds, so the
	 * finally block also runs when borrowing itself fails, and then passes null to returnResource.
	 * Only JedisException is caught; any other runtime exception leaves isBroken false, so the
	 * connection is returned with the healthy flag. ping is not timed.
	 */
	@Override
	public String ping() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.ping();
		} catch (JedisException e) {
			// Makes the finally block pass true to returnResource for this connection instead of
			// false.
			isBroken = true;
			// The new exception carries only a message: the pool description followed by the
			// caught exception's toString. The caught exception is not attached as the cause, so
			// its stack trace does not travel with the rethrown one.
			throw new JedisException(this.toString() + e);
		} finally {
			// Runs on success and on failure alike, so each borrowed connection is handed back
			// once per call whatever happened in between.
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Timed form of the template, used by most data commands. SET overwrites any existing value of
	 * any type and returns Redis's status reply.
	 */
	@Override
	public String set(byte[] key, byte[] value) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			// Taken before getResource, so consumeTime includes any wait for a free connection
			// plus the round trip. For example, a start at 1000 ms and a reply at 1035 ms pass 35
			// to slowLog.
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.set(key, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			// Reached only when the command succeeded; a failing call throws before this line and
			// is never timed or reported here.
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Encodes only the key; the value bytes reach Redis exactly as the caller passed them.
	 */
	@Override
	public String set(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return set(bkey, value);
	}

	/**
	 * Encodes the value and then goes through set(String, byte[]), which encodes the key, so a
	 * pair of strings reaches the byte-array set after two hops.
	 */
	@Override
	public String set(String key, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return set(key, bvalue);
	}

	/**
	 * Same two-hop path as the String overload, with the value bytes coming from the Number
	 * overload of CodecHandler.encode.
	 */
	@Override
	public String set(String key, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return set(key, bvalue);
	}

	/**
	 * Generic overload for any Serializable value. The value is turned into bytes here and the key
	 * is encoded one hop later in set(String, byte[]).
	 */
	@Override
	public <T extends Serializable> String set(String key, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return set(key, bvalue);
	}

	/**
	 * Returns the raw bytes of the string value. Redis replies nil for a missing key, so callers
	 * should expect null. Turning the bytes back into a String, Number or object is left to the
	 * caller.
	 */
	@Override
	public byte[] get(byte[] key) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.get(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Only the key is encoded; the result stays as raw bytes.
	 */
	@Override
	public byte[] get(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return get(bkey);
	}

	/**
	 * Single-key EXISTS; Jedis converts the reply to true when the key is present and false
	 * otherwise.
	 */
	@Override
	public Boolean exists(byte[] key) {
		Boolean result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.exists(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Boolean exists(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return exists(bkey);
	}

	/**
	 * Deletes all given keys in one DEL and returns how many existed and were removed. For
	 * example, three keys of which one is missing yield 2.
	 */
	@Override
	public Long del(byte[]... keys) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.del(keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Issues a single DEL for all keys instead of one call per key, so only one connection is
	 * borrowed and one timing is reported.
	 */
	@Override
	public Long del(String... keys) {
		byte[][] bkeys = new byte[keys.length][];
		// Each key is encoded into the same index, so bkeys keeps the caller's order and length;
		// an empty argument list gives a zero-length array that is passed straight on.
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return del(bkeys);
	}

	/**
	 * Returns Redis's type name for the key, such as string, list, set, zset or hash, and none
	 * when the key does not exist.
	 */
	@Override
	public String type(byte[] key) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.type(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public String type(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return type(bkey);
	}

	/**
	 * Clears only the database the borrowed connection has selected, not every database; compare
	 * flushAll. Not timed.
	 */
	@Override
	public String flushDB() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.flushDB();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Matches the glob pattern across the whole keyspace of the selected database in one command;
	 * the timing around it makes long scans visible to slowLog. The returned Set holds byte[]
	 * elements, which compare by identity, so contains with a freshly encoded key will not find a
	 * match; iterate and compare contents instead.
	 */
	@Override
	public Set<byte[]> keys(byte[] pattern) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.keys(pattern);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> keys(String pattern) {
		// The pattern, wildcards included, is encoded through the same CodecHandler.encode as a
		// key.
		byte[] bpattern = CodecHandler.encode(pattern);
		return keys(bpattern);
	}

	/**
	 * Overwrites newkey if it already exists. Redis answers with an error reply when oldkey is
	 * missing; Jedis raises that as a JedisException subclass, so it is caught here and also flags
	 * the connection as broken.
	 */
	@Override
	public String rename(byte[] oldkey, byte[] newkey) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.rename(oldkey, newkey);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public String rename(String oldkey, String newkey) {
		// Both names are encoded independently before delegating; neither is checked against the
		// other.
		byte[] boldkey = CodecHandler.encode(oldkey);
		byte[] bnewkey = CodecHandler.encode(newkey);
		return rename(boldkey, bnewkey);
	}

	/**
	 * Like rename but refuses to overwrite: returns 1 when the rename happened and 0 when newkey
	 * already existed, in which case nothing changes.
	 */
	@Override
	public Long renamenx(byte[] oldkey, byte[] newkey) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.renamenx(oldkey, newkey);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long renamenx(String oldkey, String newkey) {
		byte[] boldkey = CodecHandler.encode(oldkey);
		byte[] bnewkey = CodecHandler.encode(newkey);
		return renamenx(boldkey, bnewkey);
	}

	/**
	 * Counts keys in the database selected on the borrowed connection. Not timed.
	 */
	@Override
	public Long dbSize() {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.dbSize();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Sets a relative time to live in seconds; returns 1 when the timeout was set and 0 when the
	 * key does not exist. For example, 60 makes the key vanish a minute after the call.
	 */
	@Override
	public Long expire(byte[] key, int seconds) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.expire(key, seconds);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long expire(String key, int seconds) {
		byte[] bkey = CodecHandler.encode(key);
		return expire(bkey, seconds);
	}

	/**
	 * Takes an absolute Unix time in seconds, not milliseconds, so a value from
	 * System.currentTimeMillis() has to be divided by 1000 first. Returns 1 when set and 0 for a
	 * missing key; a time already in the past deletes the key.
	 */
	@Override
	public Long expireAt(byte[] key, long unixTime) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.expireAt(key, unixTime);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long expireAt(String key, long unixTime) {
		byte[] bkey = CodecHandler.encode(key);
		return expireAt(bkey, unixTime);
	}

	/**
	 * Returns the remaining lifetime in seconds. Redis uses negative values for a key without
	 * expiry and for a missing key, so a result below zero does not mean the key is about to
	 * expire.
	 */
	@Override
	public Long ttl(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.ttl(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long ttl(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return ttl(bkey);
	}

	/**
	 * SELECT is per connection in Redis: it affects only the connection borrowed for this call,
	 * which is then returned to the pool with database index selected. Not timed.
	 */
	@Override
	public String select(int index) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.select(index);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Moves the key from the selected database to dbIndex; returns 1 on success and 0 when the key
	 * is absent here or already present in the target.
	 */
	@Override
	public Long move(byte[] key, int dbIndex) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.move(key, dbIndex);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long move(String key, int dbIndex) {
		byte[] bkey = CodecHandler.encode(key);
		return move(bkey, dbIndex);
	}

	/**
	 * Clears every database on the server, regardless of which one the connection has selected.
	 * Not timed.
	 */
	@Override
	public String flushAll() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.flushAll();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Writes the new value and returns the previous one in one atomic step; null when the key did
	 * not exist before.
	 */
	@Override
	public byte[] getSet(byte[] key, byte[] value) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.getSet(key, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] getSet(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return getSet(bkey, value);
	}

	/**
	 * Only the new value is encoded here; the old value comes back as raw bytes in whatever form
	 * it was originally written.
	 */
	@Override
	public byte[] getSet(String key, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return getSet(key, bvalue);
	}

	@Override
	public byte[] getSet(String key, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return getSet(key, bvalue);
	}

	@Override
	public <T extends Serializable> byte[] getSet(String key, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return getSet(key, bvalue);
	}

	/**
	 * Returns one entry per requested key in the same order, with null where a key is missing or
	 * not a string. For example, keys a, b and c with only b set give null, the bytes of b, null.
	 */
	@Override
	public List<byte[]> mget(byte[]... keys) {
		List<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.mget(keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public List<byte[]> mget(String... keys) {
		// Array of the same length as keys, so positions in the reply map back to the caller's key
		// list by index.
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return mget(bkeys);
	}

	/**
	 * Writes only if the key is absent: 1 when written, 0 when a value already existed and was
	 * left untouched.
	 */
	@Override
	public Long setnx(byte[] key, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.setnx(key, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long setnx(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return setnx(bkey, value);
	}

	@Override
	public Long setnx(String key, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return setnx(key, bvalue);
	}

	@Override
	public Long setnx(String key, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return setnx(key, bvalue);
	}

	@Override
	public <T extends Serializable> Long setnx(String key, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return setnx(key, bvalue);
	}

	/**
	 * Stores the value and its time to live in seconds in one command, so the key never exists
	 * without an expiry as it briefly would between separate set and expire calls.
	 */
	@Override
	public String setex(byte[] key, int seconds, byte[] value) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.setex(key, seconds, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public String setex(String key, int seconds, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return setex(bkey, seconds, value);
	}

	@Override
	public String setex(String key, int seconds, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return setex(key, seconds, bvalue);
	}

	@Override
	public String setex(String key, int seconds, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return setex(key, seconds, bvalue);
	}

	@Override
	public <T extends Serializable> String setex(String key, int seconds, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return setex(key, seconds, bvalue);
	}

	/**
	 * Expects a flat array alternating key, value, key, value. An odd length leaves the last key
	 * without a value and Redis rejects the whole command. Existing keys are overwritten.
	 */
	@Override
	public String mset(byte[]... keysvalues) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.mset(keysvalues);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Encodes keys and values alike, keeping the alternating layout: index 0 key, 1 value, 2 key,
	 * and so on.
	 */
	@Override
	public String mset(String... keysvalues) {
		byte[][] bkeysvalues = new byte[keysvalues.length][];
		for (int i = 0; i < keysvalues.length; i++) {
			bkeysvalues[i] = CodecHandler.encode(keysvalues[i]);
		}
		return mset(bkeysvalues);
	}

	/**
	 * Flattens the map into an array twice its size, with i advancing by two per entry. For
	 * example, two entries produce four slots filled k1, v1, k2, v2 in the map's iteration order.
	 */
	@Override
	public String mset(Map<byte[], byte[]> keyValueMap) {
		// Sized exactly so the loop fills every slot; an empty map yields a zero-length array.
		byte[][] bkeysvalues = new byte[keyValueMap.size() * 2][];
		int i = 0;
		for (Entry<byte[], byte[]> e : keyValueMap.entrySet()) {
			bkeysvalues[i++] = e.getKey();
			bkeysvalues[i++] = e.getValue();
		}
		return mset(bkeysvalues);
	}

	/**
	 * All or nothing: returns 1 when every key was set and 0 when at least one already existed, in
	 * which case none of them are written.
	 */
	@Override
	public Long msetnx(byte[]... keysvalues) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.msetnx(keysvalues);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long msetnx(String... keysvalues) {
		// Same alternating key/value layout as mset(String...); every element is encoded, values
		// included.
		byte[][] bkeysvalues = new byte[keysvalues.length][];
		for (int i = 0; i < keysvalues.length; i++) {
			bkeysvalues[i] = CodecHandler.encode(keysvalues[i]);
		}
		return msetnx(bkeysvalues);
	}

	@Override
	public Long msetnx(Map<byte[], byte[]> keyValueMap) {
		// Same flattening as mset(Map): 2 times the entry count slots, key then value per entry.
		byte[][] bkeysvalues = new byte[keyValueMap.size() * 2][];
		int i = 0;
		for (Entry<byte[], byte[]> e : keyValueMap.entrySet()) {
			bkeysvalues[i++] = e.getKey();
			bkeysvalues[i++] = e.getValue();
		}
		return msetnx(bkeysvalues);
	}

	/**
	 * Subtracts integer from the stored number and returns the new value. A missing key counts as
	 * 0, so decrBy 5 on a fresh key returns -5. A value that is not an integer makes Redis reply
	 * with an error, which arrives as a JedisException.
	 */
	@Override
	public Long decrBy(byte[] key, long integer) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.decrBy(key, integer);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long decrBy(String key, long integer) {
		byte[] bkey = CodecHandler.encode(key);
		return decrBy(bkey, integer);
	}

	/**
	 * DECR by exactly 1; a missing key starts at 0, so the first call returns -1.
	 */
	@Override
	public Long decr(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.decr(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long decr(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return decr(bkey);
	}

	/**
	 * Adds integer to the stored number; a missing key starts at 0, so incrBy 3 then incrBy 4 on a
	 * new key return 3 and then 7.
	 */
	@Override
	public Long incrBy(byte[] key, long integer) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.incrBy(key, integer);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long incrBy(String key, long integer) {
		byte[] bkey = CodecHandler.encode(key);
		return incrBy(bkey, integer);
	}

	/**
	 * INCR by exactly 1 in one atomic step, so concurrent callers each get a distinct value.
	 */
	@Override
	public Long incr(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.incr(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long incr(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return incr(bkey);
	}

	/**
	 * Appends the bytes to the end of the string value, creating the key when missing, and returns
	 * the new length in bytes. For example, 2 existing bytes plus 2 appended return 4.
	 */
	@Override
	public Long append(byte[] key, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.append(key, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long append(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return append(bkey, value);
	}

	@Override
	public Long append(String key, String value) {
		// The appended value goes through CodecHandler.encode before delegating, so the stored
		// string grows by the encoded bytes.
		byte[] bvalue = CodecHandler.encode(value);
		return append(key, bvalue);
	}

	/**
	 * Returns the bytes from start through end, both inclusive, with negative indexes counting
	 * from the end. For example, on the five bytes of hello, start 1 and end 3 give ell.
	 */
	@Override
	public byte[] substr(byte[] key, int start, int end) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.substr(key, start, end);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] substr(String key, int start, int end) {
		byte[] bkey = CodecHandler.encode(key);
		return substr(bkey, start, end);
	}

	/**
	 * Sets one field in the hash stored at key; returns 1 when the field is new and 0 when an
	 * existing field was overwritten.
	 */
	@Override
	public Long hset(byte[] key, byte[] field, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hset(key, field, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Key and field are both encoded; the value is passed on as given.
	 */
	@Override
	public Long hset(String key, String field, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		byte[] bfield = CodecHandler.encode(field);
		return hset(bkey, bfield, value);
	}

	@Override
	public Long hset(String key, String field, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return hset(key, field, bvalue);
	}

	@Override
	public Long hset(String key, String field, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return hset(key, field, bvalue);
	}

	@Override
	public <T extends Serializable> Long hset(String key, String field, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return hset(key, field, bvalue);
	}

	/**
	 * Returns null when either the hash or the field is missing.
	 */
	@Override
	public byte[] hget(byte[] key, byte[] field) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hget(key, field);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] hget(String key, String field) {
		byte[] bkey = CodecHandler.encode(key);
		byte[] bfield = CodecHandler.encode(field);
		return hget(bkey, bfield);
	}

	/**
	 * Writes only when the field is absent: 1 when written, 0 when an existing value was left
	 * alone.
	 */
	@Override
	public Long hsetnx(byte[] key, byte[] field, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hsetnx(key, field, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long hsetnx(String key, String field, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		byte[] bfield = CodecHandler.encode(field);
		return hsetnx(bkey, bfield, value);
	}

	@Override
	public Long hsetnx(String key, String field, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return hsetnx(key, field, bvalue);
	}

	@Override
	public Long hsetnx(String key, String field, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return hsetnx(key, field, bvalue);
	}

	@Override
	public <T extends Serializable> Long hsetnx(String key, String field, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return hsetnx(key, field, bvalue);
	}

	/**
	 * Writes every map entry as a field/value pair in one command; the byte[] keys of the map are
	 * sent as field names.
	 */
	@Override
	public String hmset(byte[] key, Map<byte[], byte[]> keyValueMap) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hmset(key, keyValueMap);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Copies the entries into a fresh HashMap holding the same array references before delegating.
	 * byte[] keys hash by identity, so every entry of the source map survives the copy, even two
	 * arrays with equal contents.
	 */
	@Override
	public String hmset(String key, Map<byte[], byte[]> keyValueMap) {
		byte[] bkey = CodecHandler.encode(key);
		Map<byte[], byte[]> bkeyValueMap = new HashMap<byte[], byte[]>();
		for (Entry<byte[], byte[]> e : keyValueMap.entrySet()) {
			bkeyValueMap.put(e.getKey(), e.getValue());
		}
		return hmset(bkey, bkeyValueMap);
	}

	/**
	 * Values line up with fields by position; a missing field or missing hash gives null in that
	 * slot.
	 */
	@Override
	public List<byte[]> hmget(byte[] key, byte[]... fields) {
		List<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hmget(key, fields);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public List<byte[]> hmget(String key, String... fields) {
		// The hash key and each field are encoded separately; the field array keeps the caller's
		// order so reply positions match.
		byte[] bkey = CodecHandler.encode(key);
		byte[][] bfields = new byte[fields.length][];
		for (int i = 0; i < fields.length; i++) {
			bfields[i] = CodecHandler.encode(fields[i]);
		}
		return hmget(bkey, bfields);
	}

	/**
	 * Adds value to the integer in the field and returns the result; a missing field starts at 0,
	 * so -2 on it returns -2. A non-integer field value is a Redis error that arrives as a
	 * JedisException.
	 */
	@Override
	public Long hincrBy(byte[] key, byte[] field, long value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hincrBy(key, field, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long hincrBy(String key, String field, long value) {
		byte[] bkey = CodecHandler.encode(key);
		byte[] bfield = CodecHandler.encode(field);
		return hincrBy(bkey, bfield, value);
	}

	/**
	 * True only when both the hash and the field exist.
	 */
	@Override
	public Boolean hexists(byte[] key, byte[] field) {
		Boolean result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hexists(key, field);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Boolean hexists(String key, String field) {
		byte[] bkey = CodecHandler.encode(key);
		byte[] bfield = CodecHandler.encode(field);
		return hexists(bkey, bfield);
	}

	/**
	 * Removes one field; returns 1 if it existed and 0 otherwise.
	 */
	@Override
	public Long hdel(byte[] key, byte[] field) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hdel(key, field);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long hdel(String key, String field) {
		byte[] bkey = CodecHandler.encode(key);
		byte[] bfield = CodecHandler.encode(field);
		return hdel(bkey, bfield);
	}

	/**
	 * Number of fields in the hash; 0 for a missing key.
	 */
	@Override
	public Long hlen(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hlen(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long hlen(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return hlen(bkey);
	}

	/**
	 * Field names come back in a Set of byte[], so membership tests need content comparison, as
	 * with keys.
	 */
	@Override
	public Set<byte[]> hkeys(byte[] key) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hkeys(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> hkeys(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return hkeys(bkey);
	}

	/**
	 * Values come back as a List, so duplicate values are kept, unlike the field names from hkeys.
	 */
	@Override
	public List<byte[]> hvals(byte[] key) {
		List<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hvals(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public List<byte[]> hvals(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return hvals(bkey);
	}

	/**
	 * Returns every field and value of the hash. A Map keyed by byte[] cannot be queried with a
	 * new array of equal bytes, because lookups use identity, so callers iterate the entries.
	 */
	@Override
	public Map<byte[], byte[]> hgetAll(byte[] key) {
		Map<byte[], byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.hgetAll(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Map<byte[], byte[]> hgetAll(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return hgetAll(bkey);
	}

	/**
	 * Appends one value to the tail and returns the list length after the push; the list is
	 * created when missing, so the first push returns 1.
	 */
	@Override
	public Long rpush(byte[] key, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.rpush(key, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long rpush(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return rpush(bkey, value);
	}

	@Override
	public Long rpush(String key, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return rpush(key, bvalue);
	}

	@Override
	public Long rpush(String key, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return rpush(key, bvalue);
	}

	@Override
	public <T extends Serializable> Long rpush(String key, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return rpush(key, bvalue);
	}

	/**
	 * Inserts at the head, so pushing a then b leaves the list ordered b, a. Returns the length
	 * after the push.
	 */
	@Override
	public Long lpush(byte[] key, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.lpush(key, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long lpush(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return lpush(bkey, value);
	}

	@Override
	public Long lpush(String key, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lpush(key, bvalue);
	}

	@Override
	public Long lpush(String key, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lpush(key, bvalue);
	}

	@Override
	public <T extends Serializable> Long lpush(String key, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lpush(key, bvalue);
	}

	/**
	 * Length of the list; 0 for a missing key. A key holding another type is a Redis error that
	 * arrives as a JedisException.
	 */
	@Override
	public Long llen(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.llen(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long llen(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return llen(bkey);
	}

	/**
	 * Both ends are inclusive and negative indexes count from the tail: 0 and -1 return the whole
	 * list, and on a three-element list 1 and 5 return the last two elements rather than failing.
	 */
	@Override
	public List<byte[]> lrange(byte[] key, int start, int end) {
		List<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.lrange(key, start, end);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public List<byte[]> lrange(String key, int start, int end) {
		byte[] bkey = CodecHandler.encode(key);
		return lrange(bkey, start, end);
	}

	/**
	 * Keeps only the inclusive range and drops everything else. For example, calling it with 0 and
	 * 99 after each lpush caps the list at its 100 newest entries.
	 */
	@Override
	public String ltrim(byte[] key, int start, int end) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.ltrim(key, start, end);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public String ltrim(String key, int start, int end) {
		byte[] bkey = CodecHandler.encode(key);
		return ltrim(bkey, start, end);
	}

	/**
	 * A negative index counts from the tail, so -1 is the last element; an index outside the list
	 * gives null.
	 */
	@Override
	public byte[] lindex(byte[] key, int index) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.lindex(key, index);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] lindex(String key, int index) {
		byte[] bkey = CodecHandler.encode(key);
		return lindex(bkey, index);
	}

	/**
	 * Replaces the element at index; an index outside the list is a Redis error that arrives as a
	 * JedisException.
	 */
	@Override
	public String lset(byte[] key, int index, byte[] value) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.lset(key, index, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public String lset(String key, int index, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return lset(bkey, index, value);
	}

	@Override
	public String lset(String key, int index, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lset(key, index, bvalue);
	}

	@Override
	public String lset(String key, int index, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lset(key, index, bvalue);
	}

	@Override
	public <T extends Serializable> String lset(String key, int index, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lset(key, index, bvalue);
	}

	/**
	 * count picks direction and limit: positive removes up to that many matches from the head,
	 * negative from the tail, 0 removes all. Returns how many were removed. Matching compares
	 * bytes, so the value must be encoded the way it was stored.
	 */
	@Override
	public Long lrem(byte[] key, int count, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.lrem(key, count, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long lrem(String key, int count, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return lrem(bkey, count, value);
	}

	@Override
	public Long lrem(String key, int count, String value) {
		// The value is encoded through the same CodecHandler.encode overload that the String push
		// methods use before delegating.
		byte[] bvalue = CodecHandler.encode(value);
		return lrem(key, count, bvalue);
	}

	@Override
	public Long lrem(String key, int count, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lrem(key, count, bvalue);
	}

	@Override
	public <T extends Serializable> Long lrem(String key, int count, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lrem(key, count, bvalue);
	}

	/**
	 * Removes and returns the head element; null when the list is empty or missing.
	 */
	@Override
	public byte[] lpop(byte[] key) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.lpop(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] lpop(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return lpop(bkey);
	}

	/**
	 * Removes and returns the tail element; null when the list is empty or missing.
	 */
	@Override
	public byte[] rpop(byte[] key) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.rpop(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] rpop(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return rpop(bkey);
	}

	/**
	 * Atomically removes the tail of srckey and pushes it onto the head of dstkey, returning the
	 * moved bytes; with the same key for both, it rotates the list by one.
	 */
	@Override
	public byte[] rpoplpush(byte[] srckey, byte[] dstkey) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.rpoplpush(srckey, dstkey);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] rpoplpush(String srckey, String dstkey) {
		// Source and destination are encoded separately; their order decides which list loses the
		// element.
		byte[] bsrcKey = CodecHandler.encode(srckey);
		byte[] bdstkey = CodecHandler.encode(dstkey);
		return rpoplpush(bsrcKey, bdstkey);
	}

	/**
	 * Adds one member; returns 1 when it is new and 0 when it was already in the set.
	 */
	@Override
	public Long sadd(byte[] key, byte[] member) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sadd(key, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long sadd(String key, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return sadd(bkey, member);
	}

	@Override
	public Long sadd(String key, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return sadd(key, bmember);
	}

	@Override
	public Long sadd(String key, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return sadd(key, bmember);
	}

	@Override
	public <T extends Serializable> Long sadd(String key, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return sadd(key, bmember);
	}

	/**
	 * Set members come back in no defined order in a Set of byte[], which compares elements by
	 * identity rather than content.
	 */
	@Override
	public Set<byte[]> smembers(byte[] key) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.smembers(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> smembers(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return smembers(bkey);
	}

	/**
	 * Removes one member; returns 1 when it was present and 0 otherwise.
	 */
	@Override
	public Long srem(byte[] key, byte[] member) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.srem(key, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long srem(String key, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return srem(bkey, member);
	}

	@Override
	public Long srem(String key, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return srem(key, bmember);
	}

	@Override
	public Long srem(String key, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return srem(key, bmember);
	}

	@Override
	public <T extends Serializable> Long srem(String key, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return srem(key, bmember);
	}

	/**
	 * Removes and returns a random member; null when the set is empty or missing.
	 */
	@Override
	public byte[] spop(byte[] key) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.spop(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] spop(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return spop(bkey);
	}

	/**
	 * Moves member from srckey to dstkey in one step; returns 1 when moved and 0 when it was not
	 * in the source set.
	 */
	@Override
	public Long smove(byte[] srckey, byte[] dstkey, byte[] member) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.smove(srckey, dstkey, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long smove(String srckey, String dstkey, byte[] member) {
		// Both set names are encoded; the member is passed through as bytes.
		byte[] bsrckey = CodecHandler.encode(srckey);
		byte[] bdstkey = CodecHandler.encode(dstkey);
		return smove(bsrckey, bdstkey, member);
	}

	@Override
	public Long smove(String srckey, String dstkey, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return smove(srckey, dstkey, bmember);
	}

	@Override
	public Long smove(String srckey, String dstkey, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return smove(srckey, dstkey, bmember);
	}

	@Override
	public <T extends Serializable> Long smove(String srckey, String dstkey, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return smove(srckey, dstkey, bmember);
	}

	/**
	 * Number of members; 0 for a missing key.
	 */
	@Override
	public Long scard(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.scard(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long scard(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return scard(bkey);
	}

	/**
	 * True only when the set exists and holds exactly these member bytes.
	 */
	@Override
	public Boolean sismember(byte[] key, byte[] member) {
		Boolean result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sismember(key, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Boolean sismember(String key, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return sismember(bkey, member);
	}

	@Override
	public Boolean sismember(String key, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return sismember(key, bmember);
	}

	@Override
	public Boolean sismember(String key, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return sismember(key, bmember);
	}

	@Override
	public <T extends Serializable> Boolean sismember(String key, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return sismember(key, bmember);
	}

	/**
	 * Intersection of all given sets; a missing key counts as an empty set, so any missing key
	 * makes the result empty.
	 */
	@Override
	public Set<byte[]> sinter(byte[]... keys) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sinter(keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> sinter(String... keys) {
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return sinter(bkeys);
	}

	/**
	 * Writes the intersection to dstkey, replacing whatever was stored there, and returns the size
	 * of the stored set.
	 */
	@Override
	public Long sinterstore(byte[] dstkey, byte[]... keys) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sinterstore(dstkey, keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long sinterstore(String dstkey, String... keys) {
		// The destination is encoded separately and stays the first argument; the source keys
		// follow in the caller's order.
		byte[] bdstkey = CodecHandler.encode(dstkey);
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return sinterstore(bdstkey, bkeys);
	}

	/**
	 * Union of all given sets, with missing keys counting as empty; each member appears once.
	 */
	@Override
	public Set<byte[]> sunion(byte[]... keys) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sunion(keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> sunion(String... keys) {
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return sunion(bkeys);
	}

	/**
	 * Stores the union in dstkey, replacing its contents, and returns the size of the stored set.
	 */
	@Override
	public Long sunionstore(byte[] dstkey, byte[]... keys) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sunionstore(dstkey, keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long sunionstore(String dstkey, String... keys) {
		byte[] bdstkey = CodecHandler.encode(dstkey);
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return sunionstore(bdstkey, bkeys);
	}

	/**
	 * Members of the first set that are in none of the later sets, so argument order matters:
	 * sdiff of a and b differs from sdiff of b and a.
	 */
	@Override
	public Set<byte[]> sdiff(byte[]... keys) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sdiff(keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> sdiff(String... keys) {
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return sdiff(bkeys);
	}

	/**
	 * Stores the difference in dstkey, replacing its contents, and returns the size of the stored
	 * set; the first source key is the one subtracted from.
	 */
	@Override
	public Long sdiffstore(byte[] dstkey, byte[]... keys) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sdiffstore(dstkey, keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long sdiffstore(String dstkey, String... keys) {
		byte[] bdstkey = CodecHandler.encode(dstkey);
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return sdiffstore(bdstkey, bkeys);
	}

	/**
	 * Returns a random member without removing it; null when the set is empty or missing.
	 */
	@Override
	public byte[] srandmember(byte[] key) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.srandmember(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] srandmember(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return srandmember(bkey);
	}

	/**
	 * Adds a member with a score or updates the score of an existing one; returns 1 when the
	 * member is new and 0 when only its score changed.
	 */
	@Override
	public Long zadd(byte[] key, double score, byte[] member) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zadd(key, score, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zadd(String key, double score, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return zadd(bkey, score, member);
	}

	@Override
	public Long zadd(String key, double score, String member) {
		// Only the member is encoded; the score is passed through as a double and decides the
		// member's position.
		byte[] bmember = CodecHandler.encode(member);
		return zadd(key, score, bmember);
	}

	@Override
	public Long zadd(String key, double score, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return zadd(key, score, bmember);
	}

	@Override
	public <T extends Serializable> Long zadd(String key, double score, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return zadd(key, score, bmember);
	}

	/**
	 * Ranks are zero-based from the lowest score and inclusive on both ends; 0 and -1 return every
	 * member.
	 */
	@Override
	public Set<byte[]> zrange(byte[] key, int start, int end) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrange(key, start, end);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> zrange(String key, int start, int end) {
		byte[] bkey = CodecHandler.encode(key);
		return zrange(bkey, start, end);
	}

	/**
	 * Removes one member from the sorted set; returns 1 when it was present and 0 otherwise.
	 */
	@Override
	public Long zrem(byte[] key, byte[] member) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrem(key, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zrem(String key, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return zrem(bkey, member);
	}

	@Override
	public Long zrem(String key, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrem(key, bmember);
	}

	@Override
	public Long zrem(String key, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrem(key, bmember);
	}

	@Override
	public <T extends Serializable> Long zrem(String key, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrem(key, bmember);
	}

	/**
	 * Adds score to the member's current score, starting from 0 when absent, and returns the new
	 * score. For example, a member at 2.5 with score 1 returns 3.5.
	 */
	@Override
	public Double zincrby(byte[] key, double score, byte[] member) {
		Double result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zincrby(key, score, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Double zincrby(String key, double score, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return zincrby(bkey, score, member);
	}

	@Override
	public Double zincrby(String key, double score, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return zincrby(key, score, bmember);
	}

	@Override
	public Double zincrby(String key, double score, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return zincrby(key, score, bmember);
	}

	@Override
	public <T extends Serializable> Double zincrby(String key, double score, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return zincrby(key, score, bmember);
	}

	/**
	 * Zero-based position by ascending score; null when the member or the key is absent.
	 */
	@Override
	public Long zrank(byte[] key, byte[] member) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrank(key, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zrank(String key, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return zrank(bkey, member);
	}

	@Override
	public Long zrank(String key, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrank(key, bmember);
	}

	@Override
	public Long zrank(String key, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrank(key, bmember);
	}

	@Override
	public <T extends Serializable> Long zrank(String key, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrank(key, bmember);
	}

	/**
	 * Zero-based position by descending score, so the highest-scored member has rank 0; null when
	 * absent.
	 */
	@Override
	public Long zrevrank(byte[] key, byte[] member) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrevrank(key, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zrevrank(String key, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return zrevrank(bkey, member);
	}

	@Override
	public Long zrevrank(String key, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrevrank(key, bmember);
	}

	@Override
	public Long zrevrank(String key, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrevrank(key, bmember);
	}

	@Override
	public <T extends Serializable> Long zrevrank(String key, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return zrevrank(key, bmember);
	}

	/**
	 * Same inclusive ranks as zrange but counted from the highest score down, so 0 and 2 return
	 * the top three.
	 */
	@Override
	public Set<byte[]> zrevrange(byte[] key, int start, int end) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrevrange(key, start, end);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> zrevrange(String key, int start, int end) {
		byte[] bkey = CodecHandler.encode(key);
		return zrevrange(bkey, start, end);
	}

	/**
	 * Number of members in the sorted set; 0 for a missing key.
	 */
	@Override
	public Long zcard(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zcard(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zcard(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return zcard(bkey);
	}

	/**
	 * Returns the member's score, or null when the member or the key is absent.
	 */
	@Override
	public Double zscore(byte[] key, byte[] member) {
		Double result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zscore(key, member);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Double zscore(String key, byte[] member) {
		byte[] bkey = CodecHandler.encode(key);
		return zscore(bkey, member);
	}

	@Override
	public Double zscore(String key, String member) {
		byte[] bmember = CodecHandler.encode(member);
		return zscore(key, bmember);
	}

	@Override
	public Double zscore(String key, Number member) {
		byte[] bmember = CodecHandler.encode(member);
		return zscore(key, bmember);
	}

	@Override
	public <T extends Serializable> Double zscore(String key, T member) {
		byte[] bmember = CodecHandler.encode(member);
		return zscore(key, bmember);
	}

	/**
	 * Sorts list, set or sorted set elements numerically by default, so a non-numeric element is a
	 * Redis error that arrives as a JedisException. The key itself is left unchanged.
	 */
	@Override
	public List<byte[]> sort(byte[] key) {
		List<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sort(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public List<byte[]> sort(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return sort(bkey);
	}

	/**
	 * Blocks the borrowed connection until an element arrives or timeout seconds pass, with 0
	 * waiting without limit. Because beginTime is taken before the borrow, the wait counts toward
	 * consumeTime: a 5 second timeout that expires reports about 5000 ms to slowLog. A reply pairs
	 * the key that supplied the element with the element.
	 */
	@Override
	public List<byte[]> blpop(int timeout, byte[]... keys) {
		List<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.blpop(timeout, keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public List<byte[]> blpop(int timeout, String... keys) {
		// Keys keep their order, which matters because the first non-empty list in that order
		// supplies the element.
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return blpop(timeout, bkeys);
	}

	/**
	 * Sorts the source like sort(byte[]) but stores the result as a list in dstkey, replacing its
	 * contents, and returns the number of stored elements.
	 */
	@Override
	public Long sort(byte[] key, byte[] dstkey) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.sort(key, dstkey);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long sort(String key, String dstkey) {
		byte[] bkey = CodecHandler.encode(key);
		byte[] bdstkey = CodecHandler.encode(dstkey);
		return sort(bkey, bdstkey);
	}

	/**
	 * Tail-popping counterpart of blpop: same blocking, same inclusion of the wait in consumeTime,
	 * and the same key/element pairs in the reply.
	 */
	@Override
	public List<byte[]> brpop(int timeout, byte[]... keys) {
		List<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.brpop(timeout, keys);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public List<byte[]> brpop(int timeout, String... keys) {
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = CodecHandler.encode(keys[i]);
		}
		return brpop(timeout, bkeys);
	}

	/**
	 * Returns how many subscribers received the message; 0 when nobody is subscribed, and the
	 * message is not kept for later subscribers.
	 */
	@Override
	public Long publish(byte[] channel, byte[] message) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.publish(channel, message);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long publish(String channel, String message) {
		byte[] bchannel = CodecHandler.encode(channel);
		byte[] bmessage = CodecHandler.encode(message);
		return publish(bchannel, bmessage);
	}

	/**
	 * Counts members whose score lies between min and max, both inclusive.
	 */
	@Override
	public Long zcount(byte[] key, double min, double max) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zcount(key, min, max);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zcount(String key, double min, double max) {
		byte[] bkey = CodecHandler.encode(key);
		return zcount(bkey, min, max);
	}

	/**
	 * Returns members with scores between min and max, both inclusive, ordered from the lowest
	 * score.
	 */
	@Override
	public Set<byte[]> zrangeByScore(byte[] key, double min, double max) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrangeByScore(key, min, max);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> zrangeByScore(String key, double min, double max) {
		byte[] bkey = CodecHandler.encode(key);
		return zrangeByScore(bkey, min, max);
	}

	/**
	 * Takes the bounds as raw bytes so Redis range syntax can be used, such as -inf, +inf or a
	 * leading ( for an exclusive bound; for example, (1 and 5 select scores above 1 up to 5.
	 */
	@Override
	public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrangeByScore(key, min, max);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> zrangeByScore(String key, byte[] min, byte[] max) {
		// Only the key is encoded; the bounds pass through untouched, so they must already be the
		// text bytes Redis parses as range limits.
		byte[] bkey = CodecHandler.encode(key);
		return zrangeByScore(bkey, min, max);
	}

	/**
	 * Pages through the inclusive score range: offset skips matches and count limits them, so
	 * offset 20 with count 10 gives the third page of ten.
	 */
	@Override
	public Set<byte[]> zrangeByScore(byte[] key, double min, double max, int offset, int count) {
		Set<byte[]> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zrangeByScore(key, min, max, offset, count);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Set<byte[]> zrangeByScore(String key, double min, double max, int offset, int count) {
		byte[] bkey = CodecHandler.encode(key);
		return zrangeByScore(bkey, min, max, offset, count);
	}

	/**
	 * Removes members by inclusive rank from the lowest score and returns how many were removed; 0
	 * and 9 drop the ten lowest, -10 and -1 the ten highest.
	 */
	@Override
	public Long zremrangeByRank(byte[] key, int start, int end) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zremrangeByRank(key, start, end);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zremrangeByRank(String key, int start, int end) {
		byte[] bkey = CodecHandler.encode(key);
		return zremrangeByRank(bkey, start, end);
	}

	/**
	 * Removes members whose scores lie within start and end, both inclusive, and returns how many
	 * were removed.
	 */
	@Override
	public Long zremrangeByScore(byte[] key, double start, double end) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zremrangeByScore(key, start, end);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Takes int bounds, which are widened to double in the call, so 1 and 5 become 1.0 and 5.0;
	 * fractional limits cannot be passed through this overload.
	 */
	@Override
	public Long zremrangeByScore(String key, int start, int end) {
		byte[] bkey = CodecHandler.encode(key);
		return zremrangeByScore(bkey, start, end);
	}

	/**
	 * Stores the union of the given sorted sets in dstkey, summing the scores of members found in
	 * several sets, and returns the size of the stored set.
	 */
	@Override
	public Long zunionstore(byte[] dstkey, byte[]... sets) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zunionstore(dstkey, sets);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zunionstore(String dstkey, byte[]... sets) {
		// Only the destination is encoded; the source set names must already be bytes.
		byte[] bdstkey = CodecHandler.encode(dstkey);
		return zunionstore(bdstkey, sets);
	}

	/**
	 * Stores members present in every given sorted set, with summed scores, in dstkey and returns
	 * the size of the stored set; a missing source makes it empty.
	 */
	@Override
	public Long zinterstore(byte[] dstkey, byte[]... sets) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.zinterstore(dstkey, sets);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long zinterstore(String dstkey, byte[]... sets) {
		byte[] bdstkey = CodecHandler.encode(dstkey);
		return zinterstore(bdstkey, sets);
	}

	/**
	 * Runs a synchronous snapshot that blocks the server until it finishes. Not timed here.
	 */
	@Override
	public String save() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.save();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Starts a snapshot in a background process and returns as soon as it has been started, not
	 * when it is done.
	 */
	@Override
	public String bgsave() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.bgsave();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Starts a background rewrite of the append-only file and returns immediately after it has
	 * been started.
	 */
	@Override
	public String bgrewriteaof() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.bgrewriteaof();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Unix time in seconds of the last successful save on the server.
	 */
	@Override
	public Long lastsave() {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.lastsave();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Asks the server to stop; the borrowed connection is still handed back through returnResource
	 * like any other.
	 */
	@Override
	public String shutdown() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.shutdown();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Returns the server's INFO text as one string; parsing its sections is left to the caller.
	 */
	@Override
	public String info() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.info();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Makes the server replicate from host and port, which discards its current data in favour of
	 * the master's copy.
	 */
	@Override
	public String slaveof(String host, int port) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.slaveof(host, port);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Stops replication and makes the server accept writes as a master again, keeping the data it
	 * already has.
	 */
	@Override
	public String slaveofNoOne() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.slaveofNoOne();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Returns a flat list alternating parameter name and value for every parameter matching the
	 * glob pattern.
	 */
	@Override
	public List<String> configGet(String pattern) {
		List<String> result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.configGet(pattern);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Resets the statistics counters reported by info.
	 */
	@Override
	public String configResetStat() {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.configResetStat();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Changes one server parameter at runtime; an unknown parameter or invalid value is a Redis
	 * error that arrives as a JedisException.
	 */
	@Override
	public String configSet(String parameter, String value) {
		String result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.configSet(parameter, value);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	/**
	 * Length of the string value in bytes; 0 for a missing key.
	 */
	@Override
	public Long strlen(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.strlen(key);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long strlen(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return strlen(bkey);
	}

	/**
	 * Has no result to return, so only the borrow, error flagging and return of the connection
	 * remain from the template. Not timed.
	 */
	@Override
	public void sync() {
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			j.sync();
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
	}

	/**
	 * Pushes onto the head only when the list already exists; returns the new length, or 0 when
	 * the key was missing and nothing was created.
	 */
	@Override
	public Long lpushx(byte[] key, byte[] value) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.lpushx(key, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long lpushx(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return lpushx(bkey, value);
	}

	@Override
	public Long lpushx(String key, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lpushx(key, bvalue);
	}

	@Override
	public Long lpushx(String key, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lpushx(key, bvalue);
	}

	@Override
	public <T extends Serializable> Long lpushx(String key, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return lpushx(key, bvalue);
	}

	/**
	 * Removes the key's expiry; returns 1 when one was removed and 0 when the key had none or is
	 * missing. Unlike the other key commands it is not timed.
	 */
	@Override
	public Long persist(byte[] key) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.persist(key);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long persist(String key) {
		byte[] bkey = CodecHandler.encode(key);
		return persist(bkey);
	}

	/**
	 * Pushes onto the tail only when the list already exists; returns the new length, or 0 when
	 * nothing was created.
	 */
	@Override
	public Long rpushx(byte[] key, byte[] string) {
		Long result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.rpushx(key, string);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Long rpushx(String key, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return rpushx(bkey, value);
	}

	@Override
	public Long rpushx(String key, String value) {
		byte[] bvalue = CodecHandler.encode(value);
		return rpushx(key, bvalue);
	}

	@Override
	public Long rpushx(String key, Number value) {
		byte[] bvalue = CodecHandler.encode(value);
		return rpushx(key, bvalue);
	}

	@Override
	public <T extends Serializable> Long rpushx(String key, T value) {
		byte[] bvalue = CodecHandler.encode(value);
		return rpushx(key, bvalue);
	}

	/**
	 * Returns the same bytes the server was sent; useful as a round-trip check and not timed.
	 */
	@Override
	public byte[] echo(byte[] string) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			j = pool.getResource();
			result = j.echo(string);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] echo(String string) {
		byte[] bstring = CodecHandler.encode(string);
		return echo(bstring);
	}

	/**
	 * Blocking form of rpoplpush: waits up to timeout seconds for an element in source, and that
	 * wait is included in the time reported to slowLog.
	 */
	@Override
	public byte[] brpoplpush(byte[] source, byte[] destination, int timeout) {
		byte[] result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.brpoplpush(source, destination, timeout);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public byte[] brpoplpush(String source, String destination, int timeout) {
		byte[] bsource = CodecHandler.encode(source);
		byte[] bdestination = CodecHandler.encode(destination);
		return brpoplpush(bsource, bdestination, timeout);
	}

	/**
	 * Sets the bit at offset and returns that bit's previous value. An offset beyond the end grows
	 * the string, padding it with zero bits.
	 */
	@Override
	public Boolean setbit(byte[] key, long offset, byte[] value) {
		Boolean result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.setbit(key, offset, value);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Boolean setbit(String key, long offset, byte[] value) {
		byte[] bkey = CodecHandler.encode(key);
		return setbit(bkey, offset, value);
	}

	/**
	 * Returns the bit at offset; false for an offset beyond the end and for a missing key.
	 */
	@Override
	public Boolean getbit(byte[] key, long offset) {
		Boolean result = null;
		boolean isBroken = false;
		Jedis j = null;
		try {
			long beginTime = System.currentTimeMillis();
			j = pool.getResource();
			result = j.getbit(key, offset);
			long consumeTime = System.currentTimeMillis() - beginTime;
			RedisLog.slowLog(this.toString(), consumeTime);
		} catch (JedisException e) {
			isBroken = true;
			throw new JedisException(this.toString() + e);
		} finally {
			pool.returnResource(j, isBroken);
		}
		return result;
	}

	@Override
	public Boolean getbit(String key, long offset) {
		byte[] bkey = CodecHandler.encode(key);
		return getbit(bkey, offset);
	}
}
