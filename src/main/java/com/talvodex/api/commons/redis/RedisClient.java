/*
 * Declares a Redis client contract whose methods are named after Redis commands and return their
 * raw replies: status text as String, integer replies as Long, single values as byte[], and
 * multi-value replies as List or Set of byte[]. Most commands come in a byte[]-key form and a
 * String-key form. Writing commands also accept a String, Number or any Serializable value, so
 * callers can store objects without encoding them first. How those values become bytes is fixed by
 * the implementing class, so anything read back through get, hget, lpop and similar methods
 * arrives as bytes that the caller must decode the same way.
 */
package com.talvodex.api.commons.redis;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The deprecation makes the compiler warn at every use of this type. Only sync returns void; every
 * other method hands back the server's reply.
 */
@Deprecated
public interface RedisClient {

	/**
	 * Redis answers a bare PING with the status PONG, so this works as a cheap check that the
	 * connection is alive.
	 */
	public String ping();

	public String set(byte[] key, byte[] value);

	public String set(String key, byte[] value);

	public String set(String key, String value);

	public String set(String key, Number value);

	/**
	 * The bound asks only for Serializable, so a value stored here must be read back with the
	 * matching deserialization, not as text.
	 */
	public <T extends Serializable> String set(String key, T value);

	/**
	 * Redis answers a missing key with a nil reply, which is different from an empty value.
	 */
	public byte[] get(byte[] key);

	public byte[] get(String key);

	public Boolean exists(byte[] key);

	public Boolean exists(String key);

	/**
	 * Redis counts only the keys that existed and were removed, so deleting two keys when one is
	 * absent gives 1.
	 */
	public Long del(byte[]... keys);

	public Long del(String... keys);

	public String type(byte[] key);

	public String type(String key);

	/**
	 * Clears only the database chosen by select, unlike flushAll, which clears every database on
	 * the server.
	 */
	public String flushDB();

	/**
	 * The pattern is glob-style, so "user:*" matches every key that starts with "user:"; the whole
	 * keyspace is scanned in one call.
	 */
	public Set<byte[]> keys(byte[] pattern);

	public Set<byte[]> keys(String pattern);

	public String rename(byte[] oldkey, byte[] newkey);

	public String rename(String oldkey, String newkey);

	/**
	 * Returns 1 when the rename happened and 0 when newkey already existed, in which case nothing
	 * changes.
	 */
	public Long renamenx(byte[] oldkey, byte[] newkey);

	public Long renamenx(String oldkey, String newkey);

	public Long dbSize();

	/**
	 * The timeout is relative, in seconds from now; expireAt below takes an absolute Unix time in
	 * seconds instead.
	 */
	public Long expire(byte[] key, int seconds);

	public Long expire(String key, int seconds);

	public Long expireAt(byte[] key, long unixTime);

	public Long expireAt(String key, long unixTime);

	/**
	 * A negative reply means the key has no timeout or does not exist; a positive reply is the
	 * number of seconds left.
	 */
	public Long ttl(byte[] key);

	public Long ttl(String key);

	/**
	 * The chosen database applies to the connection, so later key commands and the dbIndex given
	 * to move are relative to it.
	 */
	public String select(int index);

	public Long move(byte[] key, int dbIndex);

	public Long move(String key, int dbIndex);

	public String flushAll();

	/**
	 * Stores the new value and returns the old one in one step; a key that was missing gives nil.
	 */
	public byte[] getSet(byte[] key, byte[] value);

	public byte[] getSet(String key, byte[] value);

	public byte[] getSet(String key, String value);

	public byte[] getSet(String key, Number value);

	public <T extends Serializable> byte[] getSet(String key, T value);

	public List<byte[]> mget(byte[]... keys);

	public List<byte[]> mget(String... keys);

	/**
	 * Returns 1 if the key was created and 0 if it already existed and was left alone.
	 */
	public Long setnx(byte[] key, byte[] value);

	public Long setnx(String key, byte[] value);

	public Long setnx(String key, String value);

	public Long setnx(String key, Number value);

	public <T extends Serializable> Long setnx(String key, T value);

	/**
	 * Sets the value and its timeout in one command, so the key is never left without an expiry
	 * between two calls.
	 */
	public String setex(byte[] key, int seconds, byte[] value);

	public String setex(String key, int seconds, byte[] value);

	public String setex(String key, int seconds, String value);

	public String setex(String key, int seconds, Number value);

	public <T extends Serializable> String setex(String key, int seconds,
			T value);

	/**
	 * Keys and values alternate, as in mset("a", "1", "b", "2"); Redis rejects an odd number of
	 * arguments.
	 */
	public String mset(byte[]... keysvalues);

	public String mset(String... keysvalues);

	public String mset(Map<byte[], byte[]> hash);

	/**
	 * All or nothing: returns 1 only if none of the keys existed, and otherwise returns 0 and
	 * writes nothing.
	 */
	public Long msetnx(byte[]... keysvalues);

	public Long msetnx(String... keysvalues);

	public Long msetnx(Map<byte[], byte[]> hash);

	/**
	 * Redis treats a missing key as 0, so decrBy(k, 5) on a new key stores and returns -5; a value
	 * that is not an integer causes an error.
	 */
	public Long decrBy(byte[] key, long integer);

	public Long decrBy(String key, long integer);

	public Long decr(byte[] key);

	public Long decr(String key);

	public Long incrBy(byte[] key, long integer);

	public Long incrBy(String key, long integer);

	public Long incr(byte[] key);

	public Long incr(String key);

	public Long append(byte[] key, byte[] string);

	public Long append(String key, byte[] string);

	public Long append(String key, String string);

	/**
	 * Both ends are inclusive and negative indexes count from the end, so on "hello" the range 1
	 * to 3 gives "ell".
	 */
	public byte[] substr(byte[] key, int start, int end);

	public byte[] substr(String key, int start, int end);

	/**
	 * Returns 1 when the field is new and 0 when an existing field was overwritten.
	 */
	public Long hset(byte[] key, byte[] field, byte[] value);

	public Long hset(String key, String field, byte[] value);

	public Long hset(String key, String field, String value);

	public Long hset(String key, String field, Number value);

	public <T extends Serializable> Long hset(String key, String field, T value);

	public byte[] hget(byte[] key, byte[] field);

	public byte[] hget(String key, String field);

	public Long hsetnx(byte[] key, byte[] field, byte[] value);

	public Long hsetnx(String key, String field, byte[] value);

	public Long hsetnx(String key, String field, String value);

	public Long hsetnx(String key, String field, Number value);

	public <T extends Serializable> Long hsetnx(String key, String field,
			T value);

	public String hmset(byte[] key, Map<byte[], byte[]> hash);

	public String hmset(String key, Map<byte[], byte[]> hash);

	public List<byte[]> hmget(byte[] key, byte[]... fields);

	public List<byte[]> hmget(String key, String... fields);

	/**
	 * A missing field starts at 0, so hincrBy(k, f, 3) on a new hash gives 3.
	 */
	public Long hincrBy(byte[] key, byte[] field, long value);

	public Long hincrBy(String key, String field, long value);

	public Boolean hexists(byte[] key, byte[] field);

	public Boolean hexists(String key, String field);

	public Long hdel(byte[] key, byte[] field);

	public Long hdel(String key, String field);

	public Long hlen(byte[] key);

	public Long hlen(String key);

	public Set<byte[]> hkeys(byte[] key);

	public Set<byte[]> hkeys(String key);

	public List<byte[]> hvals(byte[] key);

	public List<byte[]> hvals(String key);

	public Map<byte[], byte[]> hgetAll(byte[] key);

	public Map<byte[], byte[]> hgetAll(String key);

	/**
	 * The reply is the list length after the push; a missing key starts as an empty list.
	 */
	public Long rpush(byte[] key, byte[] string);

	public Long rpush(String key, byte[] string);

	public Long rpush(String key, String string);

	public Long rpush(String key, Number string);

	public <T extends Serializable> Long rpush(String key, T string);

	public Long lpush(byte[] key, byte[] string);

	public Long lpush(String key, byte[] string);

	public Long lpush(String key, String string);

	public Long lpush(String key, Number string);

	public <T extends Serializable> Long lpush(String key, T string);

	public Long llen(byte[] key);

	public Long llen(String key);

	/**
	 * Both indexes are inclusive and -1 means the last element, so lrange(k, 0, -1) returns the
	 * whole list.
	 */
	public List<byte[]> lrange(byte[] key, int start, int end);

	public List<byte[]> lrange(String key, int start, int end);

	public String ltrim(byte[] key, int start, int end);

	public String ltrim(String key, int start, int end);

	public byte[] lindex(byte[] key, int index);

	public byte[] lindex(String key, int index);

	public String lset(byte[] key, int index, byte[] value);

	public String lset(String key, int index, byte[] value);

	public String lset(String key, int index, String value);

	public String lset(String key, int index, Number value);

	public <T extends Serializable> String lset(String key, int index, T value);

	/**
	 * A positive count removes matches from the head, a negative count removes them from the tail,
	 * and 0 removes them all; the reply is how many were removed.
	 */
	public Long lrem(byte[] key, int count, byte[] value);

	public Long lrem(String key, int count, byte[] value);

	public Long lrem(String key, int count, String value);

	public Long lrem(String key, int count, Number value);

	public <T extends Serializable> Long lrem(String key, int count, T value);

	public byte[] lpop(byte[] key);

	public byte[] lpop(String key);

	public byte[] rpop(byte[] key);

	public byte[] rpop(String key);

	/**
	 * Moves the tail of one list to the head of another in one step; with the same key for both,
	 * the list rotates.
	 */
	public byte[] rpoplpush(byte[] srckey, byte[] dstkey);

	public byte[] rpoplpush(String srckey, String dstkey);

	/**
	 * Returns 1 if the member was added and 0 if it was already in the set.
	 */
	public Long sadd(byte[] key, byte[] member);

	public Long sadd(String key, byte[] member);

	public Long sadd(String key, String member);

	public Long sadd(String key, Number member);

	public <T extends Serializable> Long sadd(String key, T member);

	public Set<byte[]> smembers(byte[] key);

	public Set<byte[]> smembers(String key);

	public Long srem(byte[] key, byte[] member);

	public Long srem(String key, byte[] member);

	public Long srem(String key, String member);

	public Long srem(String key, Number member);

	public <T extends Serializable> Long srem(String key, T member);

	public byte[] spop(byte[] key);

	public byte[] spop(String key);

	/**
	 * Returns 1 if the member was moved and 0 if it was not in the source set.
	 */
	public Long smove(byte[] srckey, byte[] dstkey, byte[] member);

	public Long smove(String srckey, String dstkey, byte[] member);

	public Long smove(String srckey, String dstkey, String member);

	public Long smove(String srckey, String dstkey, Number member);

	public <T extends Serializable> Long smove(String srckey, String dstkey,
			T member);

	public Long scard(byte[] key);

	public Long scard(String key);

	public Boolean sismember(byte[] key, byte[] member);

	public Boolean sismember(String key, byte[] member);

	public Boolean sismember(String key, String member);

	public Boolean sismember(String key, Number member);

	public <T extends Serializable> Boolean sismember(String key, T member);

	public Set<byte[]> sinter(byte[]... keys);

	public Set<byte[]> sinter(String... keys);

	/**
	 * Writes the intersection to dstkey, replacing what was there, and returns its size.
	 */
	public Long sinterstore(byte[] dstkey, byte[]... keys);

	public Long sinterstore(String dstkey, String... keys);

	public Set<byte[]> sunion(byte[]... keys);

	public Set<byte[]> sunion(String... keys);

	public Long sunionstore(byte[] dstkey, byte[]... keys);

	public Long sunionstore(String dstkey, String... keys);

	public Set<byte[]> sdiff(byte[]... keys);

	public Set<byte[]> sdiff(String... keys);

	public Long sdiffstore(byte[] dstkey, byte[]... keys);

	public Long sdiffstore(String dstkey, String... keys);

	public byte[] srandmember(byte[] key);

	public byte[] srandmember(String key);

	/**
	 * Returns 1 for a new member and 0 when only the score of an existing member was updated.
	 */
	public Long zadd(byte[] key, double score, byte[] member);

	public Long zadd(String key, double score, byte[] member);

	public Long zadd(String key, double score, String member);

	public Long zadd(String key, double score, Number member);

	public <T extends Serializable> Long zadd(String key, double score, T member);

	public Set<byte[]> zrange(byte[] key, int start, int end);

	public Set<byte[]> zrange(String key, int start, int end);

	public Long zrem(byte[] key, byte[] member);

	public Long zrem(String key, byte[] member);

	public Long zrem(String key, String member);

	public Long zrem(String key, Number member);

	public <T extends Serializable> Long zrem(String key, T member);

	/**
	 * Returns the score after the increment; a missing member starts at 0.
	 */
	public Double zincrby(byte[] key, double score, byte[] member);

	public Double zincrby(String key, double score, byte[] member);

	public Double zincrby(String key, double score, String member);

	public Double zincrby(String key, double score, Number member);

	public <T extends Serializable> Double zincrby(String key, double score,
			T member);

	/**
	 * Ranks are zero-based in ascending score order; a member that is absent gives nil.
	 */
	public Long zrank(byte[] key, byte[] member);

	public Long zrank(String key, byte[] member);

	public Long zrank(String key, String member);

	public Long zrank(String key, Number member);

	public <T extends Serializable> Long zrank(String key, T member);

	public Long zrevrank(byte[] key, byte[] member);

	public Long zrevrank(String key, byte[] member);

	public Long zrevrank(String key, String member);

	public Long zrevrank(String key, Number member);

	public <T extends Serializable> Long zrevrank(String key, T member);

	public Set<byte[]> zrevrange(byte[] key, int start, int end);

	public Set<byte[]> zrevrange(String key, int start, int end);

	public Long zcard(byte[] key);

	public Long zcard(String key);

	public Double zscore(byte[] key, byte[] member);

	public Double zscore(String key, byte[] member);

	public Double zscore(String key, String member);

	public Double zscore(String key, Number member);

	public <T extends Serializable> Double zscore(String key, T member);

	public List<byte[]> sort(byte[] key);

	public List<byte[]> sort(String key);

	/**
	 * The timeout is in seconds and 0 waits with no limit; the reply pairs the key that yielded a
	 * value with that value.
	 */
	public List<byte[]> blpop(int timeout, byte[]... keys);

	public List<byte[]> blpop(int timeout, String... keys);

	/**
	 * Stores the sorted result in dstkey instead of returning it, and replies with the number of
	 * elements stored.
	 */
	public Long sort(byte[] key, byte[] dstkey);

	public Long sort(String key, String dstkey);

	public List<byte[]> brpop(int timeout, byte[]... keys);

	public List<byte[]> brpop(int timeout, String... keys);

	public Long publish(String channel, String message);

	/**
	 * Both score bounds are inclusive, so min 1 and max 3 counts scores 1, 2.5 and 3.
	 */
	public Long zcount(byte[] key, double min, double max);

	public Long zcount(String key, double min, double max);

	public Set<byte[]> zrangeByScore(byte[] key, double min, double max);

	public Set<byte[]> zrangeByScore(String key, double min, double max);

	/**
	 * Byte bounds let callers use Redis bound syntax such as "-inf", "+inf" or "(1.5" for an
	 * exclusive limit.
	 */
	public Set<byte[]> zrangeByScore(byte[] key, byte[] min, byte[] max);

	public Set<byte[]> zrangeByScore(String key, byte[] min, byte[] max);

	/**
	 * Offset and count page through the matches, so offset 10 with count 5 returns the eleventh to
	 * fifteenth of them.
	 */
	public Set<byte[]> zrangeByScore(byte[] key, double min, double max,
			int offset, int count);

	public Set<byte[]> zrangeByScore(String key, double min, double max,
			int offset, int count);

	/**
	 * Ranks are inclusive and may be negative, so 0 to -1 empties the set; the reply counts
	 * removed members.
	 */
	public Long zremrangeByRank(byte[] key, int start, int end);

	public Long zremrangeByRank(String key, int start, int end);

	public Long zremrangeByScore(byte[] key, double start, double end);

	public Long zremrangeByScore(String key, int start, int end);

	/**
	 * Writes the result to dstkey and replies with the number of members it holds.
	 */
	public Long zunionstore(byte[] dstkey, byte[]... sets);

	public Long zunionstore(String dstkey, byte[]... sets);

	public Long zinterstore(byte[] dstkey, byte[]... sets);

	public Long zinterstore(String dstkey, byte[]... sets);

	/**
	 * save makes the server write its snapshot while blocking other commands; bgsave does the same
	 * work in the background.
	 */
	public String save();

	public String bgsave();

	public String bgrewriteaof();

	public Long lastsave();

	public String shutdown();

	public String info();

	public String slaveof(String host, int port);

	/**
	 * Stops replicating, so the server becomes a master again.
	 */
	public String slaveofNoOne();

	/**
	 * Redis returns names and values in one flat list, alternating name then value.
	 */
	public List<String> configGet(String pattern);

	public String configResetStat();

	public String configSet(String parameter, String value);

	public Long strlen(byte[] key);

	public Long strlen(String key);

	public void sync();

	/**
	 * Pushes only if the list already exists; on a missing key nothing is created and the reply is
	 * 0.
	 */
	public Long lpushx(byte[] key, byte[] string);

	public Long lpushx(String key, byte[] string);

	public Long lpushx(String key, String string);

	public Long lpushx(String key, Number string);

	public <T extends Serializable> Long lpushx(String key, T string);

	/**
	 * Returns 1 if a timeout was removed and 0 if the key had none or did not exist.
	 */
	public Long persist(byte[] key);

	public Long persist(String key);

	public Long rpushx(byte[] key, byte[] string);

	public Long rpushx(String key, byte[] string);

	public Long rpushx(String key, String string);

	public Long rpushx(String key, Number string);

	public <T extends Serializable> Long rpushx(String key, T string);

	public byte[] echo(byte[] string);

	public byte[] echo(String string);

	/**
	 * Blocking form of rpoplpush: the timeout is in seconds and 0 waits with no limit.
	 */
	public byte[] brpoplpush(byte[] source, byte[] destination, int timeout);

	public byte[] brpoplpush(String source, String destination, int timeout);

	/**
	 * The reply is the bit's previous value at that offset; Redis pads the string with zero bytes
	 * when the offset is past its end.
	 */
	public Boolean setbit(byte[] key, long offset, byte[] value);

	public Boolean setbit(String key, long offset, byte[] value);

	public Boolean getbit(byte[] key, long offset);

	public Boolean getbit(String key, long offset);

	/**
	 * The reply is the number of subscribers that received the message.
	 */
	public Long publish(byte[] channel, byte[] message);
}
