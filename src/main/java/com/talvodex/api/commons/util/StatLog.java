/*
 * Keeps process-wide named counters that many threads can increment at once.
 */
package com.talvodex.api.commons.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class StatLog {

	private static ConcurrentMap<String, AtomicLong> counters = new ConcurrentHashMap<String, AtomicLong>();

	public static long inc(String key) {
		AtomicLong counter = counters.get(key);
		if (counter == null) {
			// putIfAbsent lets only one new counter win a race, and re-reading the map makes every
			// racing thread increment that same winner.
			counters.putIfAbsent(key, new AtomicLong());
			counter = counters.get(key);
		}
		return counter.incrementAndGet();
	}
}
