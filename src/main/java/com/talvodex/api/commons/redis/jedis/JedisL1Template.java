/*
 * Serves sorted-long-set reads and writes through two tiers of Redis shards. The master list
 * `servers` holds the data, and `l1Servers` holds cache groups placed in front of it. Reads first
 * try one L1 group, picked round-robin by `chooseOneL1`. On a miss they fall back to the master
 * shard and copy the whole set back into that L1 shard. Writes go to the master shard and then
 * delete the key from every L1 group, so a later read refills L1 from the updated data.
 * `getServer` picks the shard in each tier from the numeric prefix of the key.
 */
package com.talvodex.api.commons.redis.jedis;

import com.google.common.primitives.Longs;
import com.talvodex.api.commons.redis.balancer.JedisPort;
import com.talvodex.api.commons.util.ApiLogger;
import com.talvodex.api.commons.util.Util;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import redis.clients.jedis.exceptions.JedisException;

public class JedisL1Template {
	/**
	 * Master shards; the list index is chosen by `getServerNum`, so its order must stay stable.
	 */
	private List<JedisPort> servers;

	/**
	 * Cache groups; each inner list is a full shard list that uses the same key-to-index mapping
	 * as `servers`.
	 */
	private List<List<JedisPort>> l1Servers;

	/**
	 * 支持读写分离的lsgetall
	 * @param key
	 * @return
	 */
	public Set<Long> lsgetall(String key) {
		// Stays null if the key has no positive numeric prefix, because `getServer` then returns
		// null in both tiers.
		Set<Long> result = null;
		List<JedisPort> oneL1 = null;
		// Kept outside the L1 block so the miss path below knows which L1 shard to refill.
		JedisPort l1Server = null;
		if (l1Servers != null && l1Servers.size() > 0) { // 先查L1
			oneL1 = chooseOneL1();
			if (oneL1 != null) {
				l1Server = getServer(key, oneL1);
				if (l1Server != null) {
					result = l1Server.lsgetall(key);
					if(result != null) {
						return result;
					}
				}
			}
		}

		// L1 MISS
		JedisPort haServer = getServer(key, servers);
		if (haServer != null) {
			try {
				result = haServer.lsgetall(key);
				// The full master set is written back only when an L1 shard was actually chosen.
				if (result != null && l1Server != null) {
					// 回写L1
					l1Server.lsset(key, Longs.toArray(result));
				}
			}catch(JedisException e) {
				ApiLogger.warn("Redis lsgetall push back exception", e);
			}
		}

		return result;
	}

	/**
	 * 支持读写分离的lsmexists
	 * @param key
	 * @param values
	 * @return
	 */
	public Set<Long> lsmexists(String key, long... values) {
		Set<Long> result = null;
		List<JedisPort> oneL1 = null;
		// Kept so the miss path can refill the same L1 shard that missed.
		JedisPort l1Server = null;
		if (l1Servers != null && l1Servers.size() > 0) { // 先查L1
			oneL1 = chooseOneL1();
			if (oneL1 != null) {
				l1Server = getServer(key, oneL1);
				if (l1Server != null) {
					result = l1Server.lsmexists(key, values);
					if(result != null) {
						ApiLogger.info("L1 lsmexists key:" + key);
						return result;
					}
				}
			}
		}

		// L1 MISS
		JedisPort haServer = getServer(key, servers);
		if (haServer != null) {
			// A JedisException from this read propagates; only the refill below is guarded.
			result = haServer.lsmexists(key, values);
			if (result != null && l1Server != null) {
				try {
					// 回写L1  get all
					Set<Long> temp = haServer.lsgetall(key);
					if(temp != null) {
						ApiLogger.info("L1 lsset key:" + key + " result:" + temp);
						l1Server.lsset(key, Longs.toArray(temp));
						// The refilled L1 copy lives 20 seconds, whatever expiry the master key
						// has.
						l1Server.expire(key, 20);
					}
				}catch(JedisException e) {
					ApiLogger.warn("Redis lsmexists push back exception", e);
				}
				
			}
		}

		return result;
	}

	/**
	 * 支持读写分离的lslen
	 * @param key
	 * @return
	 */
	public int lslen(String key) {
		// -1 is the miss marker, so L1 counts as a hit for any other length, including 0.
		int result = -1;
		List<JedisPort> oneL1 = null;
		JedisPort l1Server = null;
		if (l1Servers != null && l1Servers.size() > 0) { // 先查L1
			oneL1 = chooseOneL1();
			if (oneL1 != null) {
				l1Server = getServer(key, oneL1);
				if (l1Server != null) {
					result = l1Server.lslen(key);
					if(result != -1) {
						return result;
					}
				}
			}
		}

		// L1 MISS
		JedisPort haServer = getServer(key, servers);
		if (haServer != null) {
			result = haServer.lslen(key);
			if (result != -1 && l1Server != null) {
				try {
					// 回写L1  get all
					Set<Long> temp = haServer.lsgetall(key);
					if(temp != null) {
						l1Server.lsset(key, Longs.toArray(temp));
					}
				}catch(JedisException e) {
					ApiLogger.warn("Redis lslen push back exception", e);
				}
				
			}
		}

		return result;
	}

	/**
	 * 适配L1读写分离的lsput
	 * @param key
	 * @param values
	 * @param expireSeconds
	 * @return
	 */
	public boolean lsput(String key, long[] values, int expireSeconds) {
		// 修改数据
		JedisPort haServer = getServer(key, servers);
		// Starts true; the result becomes false only on an exception, or if the call returns a
		// Boolean false.
		Boolean b = true;
		try {
			b = haServer.lsput(key, values);
			if (b != null && b) {
				// The expiry is refreshed only when the write reports true.
				haServer.expire(key, expireSeconds);
			}
		} catch (JedisException e) {
			ApiLogger.info("Redis Command LSPUT exception", e);
			b = false;
		}

		// 清空L1
		if (l1Servers != null && l1Servers.size() > 0) { 
			// Deletes the key from its shard in every L1 group, not only the group a read would
			// pick.
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}
		return b;
	}

	/**
	 * 读写分离的 lsset
	 * @param key
	 * @param values
	 * @param expireSeconds
	 * @return
	 */
	public boolean lsset(String key, long[] values, int expireSeconds) {
		// 修改数据
		JedisPort haServer = getServer(key, servers);
		// Starts false here, and a JedisException is swallowed without logging.
		Boolean b = false;
		try {
			b = haServer.lsset(key, values);
			if (b != null && b) {
				haServer.expire(key, expireSeconds);
			}
		} catch (JedisException e) {
			b = false;
		}

		// 清空L1
		if (l1Servers != null && l1Servers.size() > 0) { 
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}

		return b;
	}

	/**
	 * 适配L1读写分离的lsdel
	 * @param key
	 * @param values
	 * @param expireSeconds
	 * @return
	 */
	public boolean lsdel(String key, long[] values, int expireSeconds) {
		// 修改数据
		JedisPort haServer = getServer(key, servers);
		// Reports only whether an exception occurred; a false from `lsdel` still returns true.
		boolean result = true;
		try {
			Boolean b = haServer.lsdel(key, values);
			if (b != null && b) {
				haServer.expire(key, expireSeconds);
			}
		} catch (JedisException e) {
			ApiLogger.info("Redis Command LSDEL exception", e);
			result = false;
		}

		// 清空L1
		if (l1Servers != null && l1Servers.size() > 0) { 
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}
		return result;
	}

	/**
	 * 读写分离的HDELALL
	 * @param key
	 * @return
	 */
	public boolean hdelAll(String key) {
		// 修改数据
		JedisPort haServer = getServer(key, servers);
		// The L1 copies are cleared even when the master delete failed.
		boolean result = true;
		try {
			haServer.hdelAll(key);
		} catch (JedisException e) {
			ApiLogger.info("Redis Command HDELALL exception", e);
			result = false;
		}

		// 清空L1
		if (l1Servers != null && l1Servers.size() > 0) { 
			for (List<JedisPort> servers : l1Servers) {
				hdelAll(key, servers);
			}
		}
		return result;
	}

	/**
	 * Writes to the key's shard in the given list and sets the expiry only on a true reply;
	 * returns false for a null or empty list, a non-true reply, or a JedisException.
	 */
	private boolean lsset(String key, long[] values,
			List<JedisPort> servers, int expireSeconds) {
		if (servers != null && servers.size() > 0) {
			JedisPort server = getServer(key, servers);
			try {
				Boolean b = server.lsset(key, values);
				if (b != null && b) {
					server.expire(key, expireSeconds);
					return true;
				} else {
					return false;
				}
			} catch (JedisException e) {
				ApiLogger.info("Redis Command LSSET For L1 exception", e);
				return false;
			}
		}
		return false;
	}

	private boolean lsput(String key, long[] values,
			List<JedisPort> servers, int expireSeconds) {
		if (servers != null && servers.size() > 0) {
			JedisPort server = getServer(key, servers);
			try {
				Boolean b = server.lsput(key, values);
				if (b != null && b) {
					server.expire(key, expireSeconds);
					return true;
				} else {
					return false;
				}
			} catch (JedisException e) {
				ApiLogger.info("Redis Command LSPUT For L1 exception", e);
				return false;
			}
		}
		return false;
	}

	private boolean lsdel(String key, long[] values,
			List<JedisPort> servers, int expireSeconds) {
		if (servers != null && servers.size() > 0) {
			JedisPort server = getServer(key, servers);
			try {
				Boolean b = server.lsdel(key, values);
				if (b != null && b) {
					server.expire(key, expireSeconds);
					return true;
				} else {
					return false;
				}
			} catch (JedisException e) {
				ApiLogger.info("Redis Command LSDEL For L1 exception", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Deletes the key from its shard within one shard list; false for a null or empty list or on
	 * an exception.
	 */
	private boolean hdelAll(String key, List<JedisPort> servers) {
		if (servers != null && servers.size() > 0) {
			JedisPort server = getServer(key, servers);
			try {
				return server.hdelAll(key);
			} catch (JedisException e) {
				ApiLogger.info("Redis Command HDELALL For L1 exception", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Round-robin counter shared by all threads that call `chooseOneL1`.
	 */
	AtomicInteger point = new AtomicInteger(0);

	/**
	 * 选择一个L1层
	 * @return
	 */
	private List<JedisPort> chooseOneL1() {
		// Example: with 3 groups, counter values 1, 2, 3 map to groups 1, 2, 0. The reset above
		// one billion keeps the counter far from int overflow.
		int v = point.incrementAndGet();
		if (v > 1000000000) {
			point.set(0);
		}
		int len = l1Servers.size();
		v = v % len;
		if(v>=len){
			return null;
		}
		return l1Servers.get(v);
	}

	/**
	 * 得到一个Service
	 * @param key
	 * @param service
	 * @return
	 */
	private JedisPort getServer(String key, List<JedisPort> service) {
		// Example: key "123.follow" gives prefix 123, so the index is crc32 of "123" modulo the
		// list size; a key with no dot, or a non-numeric or zero prefix, gives null.
		long prefix = getPrefixKey(key);
		if(prefix > 0) {
			return service.get(getServerNum(prefix, service.size()));
		}else {
			return null;
		}
	}

	/**
	 * 提取前缀
	 * @param key
	 * @return
	 */
	private long getPrefixKey(String key) {
		long prefix = 0;
		// Only the text before the first '.' counts; a parse failure falls back to 0 through
		// `convertLong`'s default.
		if (key != null && !"".equals(key)) { 
			int index = key.indexOf("."); 
			if (index > -1) { 
				prefix = Util.convertLong(key.substring(0, index), 0L); 
			}
		}
		return prefix;
	}

	//计算分区号
	private int getServerNum(long uid, int consistNum) { 
		// The same uid always maps to the same index for a given list size, so resizing a tier
		// moves keys between shards.
		return Util.crc32(Long.toString(uid).getBytes()) % consistNum; 
	}

	public void setServers(List<JedisPort> servers) {
		this.servers = servers;
	}

	public void setL1Servers(List<List<JedisPort>> l1Servers) {
		this.l1Servers = l1Servers;
	}
}
