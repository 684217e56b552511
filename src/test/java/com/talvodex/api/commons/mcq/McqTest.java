/*
 * Runs queue writer and reader clients against an in-process McqServer started once per class.
 * Each test writes JSON messages with McqWriteClient under its own key, so messages never leak
 * between tests. It then starts an McqProcessClient whose DefaultMcqRouter passes each message to
 * a handler that records "key type body". Assertions poll those records with a 10-second timeout.
 * The reader field lets the @After method stop the read threads of whichever test started one.
 */
package com.talvodex.api.commons.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvodex.api.commons.memcached.MemcachedConfig;
import com.talvodex.api.mcq.AsyncMcqBaseWriter;
import com.talvodex.api.mcq.forward.ForwardMsg;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import memcacheq.McqServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** MCQ writer and reader against the queue stand-in on 127.0.0.1:22201. */
public class McqTest {

	/**
	 * This address must match the port given to server.start below.
	 */
	private static final String SERVER = "127.0.0.1:22201";
	private static McqServer server = new McqServer();

	/**
	 * Set by read() and by the init test, so that stopReader can reach the reader the current test
	 * started.
	 */
	private McqProcessClient reader;

	@BeforeClass
	public static void startServer() throws Exception {
		server.start(22201);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@After
	public void stopReader() {
		if (reader != null) {
			// Walks tasks, then each key's thread lists, then each thread, and asks every read
			// thread to stop so none keeps reading after its test.
			for (McqProcessClient.McqProcessTask task : reader.getTasks()) {
				for (List<McqProcessClient.McqProcessThread> threads : task.getReadThreads().values()) {
					for (McqProcessClient.McqProcessThread t : threads) {
						t.setInterrupted();
					}
				}
			}
		}
	}

	private static MemcachedConfig config(String serverPort) {
		MemcachedConfig config = new MemcachedConfig();
		config.setServerPort(serverPort);
		return config;
	}

	/**
	 * init runs after every setter, so it sees the config, host manager and key.
	 */
	private static McqWriteClient writer(String serverPort, String key) {
		McqWriteClient writer = new McqWriteClient();
		writer.setMemcacheqConfig(config(serverPort));
		writer.setConfigManager(new McqHostManager());
		writer.setWriteKey(key);
		writer.init();
		return writer;
	}

	/**
	 * For example, msg("t", 1) gives {"type":"t","n":1}.
	 */
	private static String msg(String type, int n) {
		return "{\"type\":\"" + type + "\",\"n\":" + n + "}";
	}

	/** Starts a reader of key that routes through router and records each handled message. */
	private BlockingQueue<String> read(String key, DefaultMcqRouter router, final int answer) {
		return read(key, router, answer, 1);
	}

	/**
	 * The handler records every message before deciding, so thrown and aborted messages still
	 * appear in handled. It throws for "boom", returns answer for "bad" and returns 1 for the
	 * rest.
	 */
	private BlockingQueue<String> read(String key, DefaultMcqRouter router, final int answer, int threads) {
		final BlockingQueue<String> handled = new LinkedBlockingQueue<String>();
		router.setMsgHandler((topic, body, json) -> {
			handled.add(topic + " " + json.get("type") + " " + body);
			if (json.get("type").equals("boom")) {
				throw new IllegalStateException("boom");
			}
			return json.get("type").equals("bad") ? answer : 1;
		});
		reader = new McqProcessClient();
		reader.setMemcacheqConfig(config(SERVER));
		reader.setConfigManager(new McqHostManager());
		reader.setReadKey(key);
		reader.setReadThreadCountEachMcq(threads);
		reader.setMcqRouter(router);
		reader.startReading();
		return handled;
	}

	/**
	 * Returns null on timeout instead of throwing, so assertEquals reports which message is
	 * missing.
	 */
	private static String take(BlockingQueue<?> queue) throws InterruptedException {
		Object o = queue.poll(10, TimeUnit.SECONDS);
		return o == null ? null : o.toString();
	}

	@Test
	public void writtenMessagesAreHandledOldestFirst() throws Exception {
		McqWriteClient writer = writer(SERVER, "q_order");
		for (int i = 1; i <= 3; i++) {
			writer.writeMsg(msg("t" + i, i));
		}
		// All three messages are written before the reader starts, and they are expected back in
		// write order, t1 to t3.
		BlockingQueue<String> handled = read("q_order", new DefaultMcqRouter(), 1);
		for (int i = 1; i <= 3; i++) {
			assertEquals("q_order t" + i + " " + msg("t" + i, i), take(handled));
		}
	}

	@Test
	public void twoReadThreadsHandleEachMessageOnce() throws Exception {
		McqWriteClient writer = writer(SERVER, "q_two");
		for (int i = 0; i < 200; i++) {
			writer.writeMsg(msg("t", i));
		}
		// Two read threads share 200 messages; a set of 200 distinct records shows none was
		// handled twice.
		BlockingQueue<String> handled = read("q_two", new DefaultMcqRouter(), 1, 2);
		Set<String> distinct = new HashSet<String>();
		for (int i = 0; i < 200; i++) {
			distinct.add(take(handled));
		}
		assertEquals(200, distinct.size());
	}

	@Test
	public void failedMessageGoesToErrorWriterAbortedIsDroppedAndReadingGoesOn() throws Exception {
		McqWriteClient errors = writer(SERVER, "q_abort_err");
		DefaultMcqRouter router = new DefaultMcqRouter();
		router.setErrorMsgWriter(errors);
		McqWriteClient writer = writer(SERVER, "q_abort");
		writer.writeMsg(msg("bad", 1));
		writer.writeMsg(msg("boom", 2));
		writer.writeMsg(msg("good", 3));
		// With answer -1, "bad" is aborted, "boom" throws, and "good" must still be handled after
		// both.
		BlockingQueue<String> handled = read("q_abort", router, -1);
		// Drains the records for "bad" and "boom", which the handler adds before returning or
		// throwing.
		take(handled);
		take(handled);
		assertEquals("q_abort good " + msg("good", 3), take(handled));
		// The error key is expected to hold only the thrown "boom" message; the following null
		// shows the aborted "bad" was dropped rather than written there.
		assertEquals(msg("boom", 2), errors.getCacheClients().get(0).get("q_abort_err"));
		assertNull(errors.getCacheClients().get(0).get("q_abort_err"));
	}

	@Test
	public void beforeForwarderGetsTheMessageType() throws Exception {
		final BlockingQueue<ForwardMsg> forwarded = new LinkedBlockingQueue<ForwardMsg>();
		DefaultMcqRouter router = new DefaultMcqRouter();
		// The before-forwarder is expected to get the JSON "type" as the message type and the raw
		// body as the message.
		router.setBeforeMsgForwarder(m -> forwarded.add(m));
		writer(SERVER, "q_fwd").writeMsg(msg("like", 7));
		read("q_fwd", router, 1);
		ForwardMsg m = forwarded.poll(10, TimeUnit.SECONDS);
		assertEquals("like", m.getType());
		assertEquals(msg("like", 7), m.getMsg());
	}

	@Test
	public void asyncWriterDeliversThroughWriteClient() throws Exception {
		McqWriteClient writer = writer(SERVER, "q_async");
		ExecutorService pool = Executors.newSingleThreadExecutor();
		// The write runs on the pool, and shutdown plus awaitTermination waits for it before the
		// key is read back.
		new AsyncMcqBaseWriter(pool, writer).writeMsg("hello");
		pool.shutdown();
		pool.awaitTermination(10, TimeUnit.SECONDS);
		assertEquals("hello", writer.getCacheClients().get(0).get("q_async"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void writeWithoutLiveServerThrows() {
		// Nothing listens on 22202, and writeMsg is expected to throw IllegalArgumentException.
		writer("127.0.0.1:22202", "q_none").writeMsg("lost");
	}

	@Test
	public void clientsWithoutAddressesStartWhenInitMayNotThrow() {
		// This config manager knows only the key "other", so no queue address is expected to
		// resolve. With initThrowException false, init leaves zero clients and startReading builds
		// a task with no read threads instead of throwing.
		McqDefaultConfigManager fixed = new McqDefaultConfigManager();
		fixed.setConfigs(Collections.singletonMap("other", "127.0.0.1"));
		McqWriteClient writer = new McqWriteClient();
		writer.setMemcacheqConfig(config(SERVER));
		writer.setConfigManager(fixed);
		writer.setInitThrowException(false);
		writer.init();
		assertEquals(0, writer.getCacheClients().size());
		reader = new McqProcessClient();
		reader.setMemcacheqConfig(config(SERVER));
		reader.setConfigManager(fixed);
		reader.setInitThrowException(false);
		reader.setReadKey("q_none");
		reader.setMcqRouter(new DefaultMcqRouter());
		reader.startReading();
		assertEquals(0, reader.getTasks().get(0).getReadThreads().size());
	}

	@Test
	public void configManagersResolveAndNotify() throws Exception {
		final BlockingQueue<Set<String>> ipsSeen = new LinkedBlockingQueue<Set<String>>();
		final AtomicReference<Set<String>> answer = new AtomicReference<>(Collections.singleton("a"));
		// getAllIps is overridden so that the resolved IP set is whatever answer holds at the time
		// of the call.
		McqHostManager hosts = new McqHostManager() {
			@Override
			protected Set<String> getAllIps(String hostname) {
				return answer.get();
			}
		};
		// A short visitor interval lets the change to answer be noticed well within the 10-second
		// poll.
		hosts.setHostVisitorInterval(100);
		hosts.init();
		assertEquals(answer.get(), hosts.initConfig("mcq.host"));
		// The listener is registered after initConfig; switching answer from {a} to {a,b} must
		// notify it with the new set.
		hosts.registerListener("mcq.host", (host, ips) -> ipsSeen.add(ips));
		answer.set(new HashSet<String>(Arrays.asList("a", "b")));
		assertEquals(answer.get(), ipsSeen.poll(10, TimeUnit.SECONDS));

		McqDefaultConfigManager fixed = new McqDefaultConfigManager();
		// "a,b,a" is expected to split and deduplicate into {a,b}, which equals answer, and an
		// unknown key gives null.
		fixed.setConfigs(Collections.singletonMap("mcq.host", "a,b,a"));
		assertEquals(answer.get(), fixed.initConfig("mcq.host"));
		assertNull(fixed.initConfig("other"));
	}
}
