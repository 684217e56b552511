/*
 * Contract for a memcached client. It covers server addresses given as one string or as an array,
 * single and multi-key reads, CasValue-based reads and writes, and stores and adds with an
 * optional expiry Date. It also covers append, delete, and counters, where the incr step is a long
 * but the decr step is an int.
 */
package com.talvodex.api.commons.cache;

import cn.vika.memcached.CasValue;

import java.util.Date;
import java.util.Map;

public interface MemcacheClient {

	void setServerPort(String serverPort);

	void setServerPortList(String[] serverPort);

	Object get(String key);

	Map<String, Object> getMulti(String[] keys);

	CasValue<Object> gets(String key);

	Map<String, Object> getsMulti(String[] keys);

	boolean set(String key, Object value);

	boolean set(String key, Object value, Date expdate);

	boolean setCas(String key, CasValue<Object> value);

	boolean setCas(String key, CasValue<Object> value, Date expdate);

	boolean cas(String key, CasValue<Object> value);

	boolean cas(String key, CasValue<Object> value, Date expdate);

	boolean add(String key, Object value);

	boolean add(String key, Object value, Date expdate);

	boolean append(String key, Object value);

	boolean delete(String key);

	long incr(String key);

	long incr(String key, long inc);

	long decr(String key);

	long decr(String key, int inc);
}
