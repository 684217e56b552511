/*
 * Starts redis on 26380 as the main server and on 26381 as the L1 cache and wraps each in a
 * JedisPort. JedisL1Template is checked to read L1 first, fill it from the main server on a miss
 * and clear it on writes. SortRedisQueue is checked to pop only messages whose time has come.
 * RqBaseWriterImpl2 is checked to pick a queue by hash key and to find messages in any queue. The
 * servers live for the whole class, so tests keep to separate keys.
 */
package com.talvodex.api.commons.redis;

import static org.junit.Assert.*;

import com.talvodex.LocalServer;
import com.talvodex.api.commons.redis.balancer.JedisPort;
import com.talvodex.api.commons.redis.jedis.CustomJedisPool;
import com.talvodex.api.commons.redis.jedis.JedisL1Template;
import com.talvodex.api.commons.redis.queue.RedisQueue;
import com.talvodex.api.commons.redis.queue.SortRedisQueue;
import com.talvodex.api.commons.shard.ShardingSupport;
import com.talvodex.api.mcq.RqBaseWriterImpl2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JedisPortTest {

	private static LocalServer haServer;
	private static LocalServer l1Server;
	private static JedisPort ha;
	private static JedisPort l1;

	@BeforeClass
	public static void start() throws Exception {
		haServer = CustomJedisTest.redis(26380);
		l1Server = CustomJedisTest.redis(26381);
		ha = new JedisPort("127.0.0.1:26380", CustomJedisPool.newCustomPoolConfig(1, 5, true));
		l1 = new JedisPort("127.0.0.1:26381", CustomJedisPool.newCustomPoolConfig(1, 5, true));
	}

	@AfterClass
	public static void stop() {
		haServer.stop();
		l1Server.stop();
	}

	private static Set<Long> set(Long... values) {
		return new HashSet<Long>(Arrays.asList(values));
	}

	@Test
	public void l1TemplateReadsL1FillsItOnMissAndWritesClearIt() {
		JedisL1Template template = new JedisL1Template();
		template.setServers(Arrays.asList(ha));
		template.setL1Servers(Collections.singletonList(Arrays.asList(l1)));
		String key = "1001.follow";

		// lsset writes only the main server; L1 stays empty until the first read.
		assertTrue(template.lsset(key, new long[] { 1, 2, 3 }, 60));
		assertNull(l1.lsgetall(key));
		// The L1 miss is answered from the main server and copies {1,2,3} into L1.
		assertEquals(set(1L, 2L, 3L), template.lsgetall(key));
		assertEquals(set(1L, 2L, 3L), l1.lsgetall(key));

		// Writing 9 straight into L1 shows that lsgetall, lsmexists and lslen are served from L1
		// whenever it holds the key, since they return {9}, not {1,2,3}.
		l1.lsset(key, 9);
		assertEquals(set(9L), template.lsgetall(key));
		assertEquals(set(9L), template.lsmexists(key, 9, 5));
		assertEquals(1, template.lslen(key));

		// lsput writes the main server and removes the L1 copy. The following lsmexists refills L1
		// with {1,2,3,4}, so L1's length is 4, and of 2, 4 and 7 only 2 and 4 exist.
		assertTrue(template.lsput(key, new long[] { 4 }, 60));
		assertNull(l1.lsgetall(key));
		assertEquals(set(2L, 4L), template.lsmexists(key, 2, 4, 7));
		assertEquals(4, l1.lslen(key));

		// Once all four members are deleted, lslen gives -1 and lsmexists null, the same as a
		// missing key.
		template.lsdel(key, new long[] { 1, 2, 3, 4 }, 60);
		assertEquals(-1, template.lslen(key));
		assertNull(template.lsmexists(key, 1));

		// Nothing runs on 26383, so lsput is expected to return false rather than throw.
		template.setServers(Arrays.asList(new JedisPort("127.0.0.1:26383", CustomJedisPool.newCustomPoolConfig(1, 5, false))));
		assertFalse("a write to a stopped server fails", template.lsput(key, new long[] { 5 }, 60));
	}

	private static SortRedisQueue queue(String key) {
		ShardingSupport<JedisPort> sharding = new ShardingSupport<JedisPort>();
		sharding.setClients(Arrays.asList(ha));
		SortRedisQueue queue = new SortRedisQueue();
		queue.setShardingSupport(sharding);
		queue.setKey(key);
		return queue;
	}

	@Test
	public void sortQueuePopsOnlyDueMessages() {
		SortRedisQueue queue = queue("q");
		long now = System.currentTimeMillis();
		// The score is the due time in ms; "later" is due in 60 s and must stay queued.
		assertTrue(queue.push("later".getBytes(), now + 60000));
		assertTrue(queue.push("m".getBytes(), now));
		assertTrue(queue.exist("m".getBytes()));

		String popped = null;
		for (int i = 0; i < 500 && popped == null; i++) {
			popped = queue.pop(); // 从随机的偏移读, 消息少时多半读空
		}
		assertEquals("m", popped);
		assertFalse(queue.exist("m".getBytes()));
		assertTrue(queue.exist("later".getBytes()));
	}

	@Test
	public void writerPushesByHashKeyAndFindsMessages() {
		SortRedisQueue first = queue("w0");
		SortRedisQueue second = queue("w1");
		RqBaseWriterImpl2 writer = new RqBaseWriterImpl2();
		// Writes with hash key 1 are expected on w1, the second queue, and on neither other queue.
		writer.setRqWriters(Arrays.<RedisQueue>asList(first, second));

		long before = System.currentTimeMillis();
		writer.writeMsg(1L, "a");
		assertTrue(second.exist("a".getBytes()));
		assertFalse(first.exist("a".getBytes()));
		// The stored score is the write time in ms, so it lies between before and now.
		double time = ha.zscore("w1".getBytes(), "a".getBytes());
		assertTrue(time >= before && time <= System.currentTimeMillis());

		// A write without a hash key still lands somewhere, and exsit searches every queue.
		writer.writeMsg("b");
		assertTrue(writer.exsit("a"));
		assertTrue(writer.exsit("b"));
		assertFalse(writer.exsit("c"));
	}
}
