/*
 * Tests the memory-mapped cache client on a file in a fresh temporary folder per test; the size
 * given bounds the number of keys kept, as the eviction test shows.
 */
package com.talvodex.api.commons.cache.mmap;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MmapMemcacheClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MmapMemcacheClient client(int size) {
		MmapMemcacheClient c = new MmapMemcacheClient();
		c.setSize(size);
		c.setFile(tmp.getRoot() + "/cache.db");
		c.init();
		return c;
	}

	@Test
	public void setGetDeleteMultiExpiryAndStat() {
		MmapMemcacheClient c = client(100);
		assertTrue(c.set("1.u", "one".getBytes()));
		// With new Date(60000) the entry stays readable below.
		c.set("2.u", "two".getBytes(), new Date(60000));
		// Expiry a minute in the past: 3.u reads as null and counts as outdate.
		c.set("3.u", "old".getBytes(), new Date(System.currentTimeMillis() - 60000));
		assertArrayEquals("one".getBytes(), (byte[]) c.get("1.u"));
		// "1.other" returns the value stored as "1.u", so these keys match by their part before
		// the dot.
		assertArrayEquals("one".getBytes(), (byte[]) c.get("1.other"));
		Map<String, Object> multi = c.getMulti(new String[] { "1.u", "2.u", "4.u" });
		assertEquals(2, multi.size());
		assertArrayEquals("two".getBytes(), (byte[]) multi.get("2.u"));
		assertNull(c.get("3.u"));
		assertTrue(c.delete("1.u"));
		assertNull(c.get("1.u"));
		// Traced: 5 get calls (four single, one multi) cover 7 keys; hits are 1.u, 1.other, 1.u
		// and 2.u in the multi = 4; misses are 4.u and deleted 1.u = 2; 3.u is the 1 outdate; only
		// 2.u remains, so keysize=1.
		assertTrue(c.stat(), c.stat().endsWith("keysize=1} stat{getCmd=5,getKey=7,set=3,del=1,evict=0,hit=4,miss=2,outdate=1}"));
	}

	@Test
	public void leastRecentlyUsedEntriesAreEvicted() {
		MmapMemcacheClient c = client(10);
		for (int i = 0; i < 15; i++) {
			c.set(i + ".u", new byte[] { (byte) i });
		}
		// With room for 10 keys, 15 inserts evict the 5 oldest, 0.u to 4.u, while 14.u, the
		// newest, remains.
		assertNull(c.get("0.u"));
		assertArrayEquals(new byte[] { 14 }, (byte[]) c.get("14.u"));
		assertTrue(c.stat(), c.stat().contains("keysize=10} ") && c.stat().contains("evict=5,"));
	}
}
