/*
 * Starts an HTTP server on a free loopback port, points the alert.url system property at it, loads
 * log4j settings from a classpath resource and logs two errors to the "alert" logger. The server's
 * handler queues each request's raw query, and the test parses it and checks each field. The
 * property must be set before PropertyConfigurator.configure runs, since the configuration reads
 * alert.url.
 */
package com.talvodex.api.commons.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AlertMessageAppenderTest {

	@Test
	public void loggedMessagesReachTheAlertUrl() throws Exception {
		// The handler runs on a server thread, so queries are handed over through a blocking queue
		// that the test polls with a timeout.
		final BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
		// Port 0 lets the OS choose a free port, which is read back with getAddress when building
		// the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/alert", ex -> {
			queries.add(ex.getRequestURI().getRawQuery());
			// A length of -1 sends the 200 with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		System.setProperty("alert.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/alert");
		PropertyConfigurator.configure(getClass().getResource("alert-log4j.properties"));
		Logger logger = Logger.getLogger("alert");
		try {
			String first = "数据库连接失败：主库 db-master 超时，已切换到从库";
			logger.error(first);
			logger.error("short");

			Map<String, String> q = parse(queries.poll(10, TimeUnit.SECONDS));
			assertEquals("api_test", q.get("service_name"));
			// The long message is expected to be cut to its first 20 characters for the subject,
			// while the 5-character "short" comes back whole.
			assertEquals(first.substring(0, 20), q.get("subject"));
			assertEquals(first, q.get("content"));
			assertEquals(first, q.get("object"));
			assertEquals("ops@example.com", q.get("mail_to"));
			assertEquals("13800000000", q.get("msg_to"));

			q = parse(queries.poll(10, TimeUnit.SECONDS));
			assertEquals("short", q.get("subject"));
			assertEquals("short", q.get("content"));
		} finally {
			// Dropping the appenders keeps later logging from posting to a server that has
			// stopped.
			logger.removeAllAppenders();
			server.stop(0);
		}
	}

	/** Decodes the query as GBK, as the alert server reads it. */
	private static Map<String, String> parse(String query) throws Exception {
		assertNotNull("no alert arrived", query);
		Map<String, String> map = new HashMap<String, String>();
		// The split limit of 2 keeps any '=' inside a value, and a pair without '=' would fail
		// with ArrayIndexOutOfBoundsException.
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], URLDecoder.decode(kv[1], "GBK"));
		}
		return map;
	}
}
