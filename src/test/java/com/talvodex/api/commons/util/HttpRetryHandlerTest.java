/*
 * Runs an in-process HTTP server whose handlers record request paths, and drives HttpRetryHandler
 * through one shared ApacheHttpClient. An empty 200 or a 404 from the first URL is expected to
 * make the handler ask the retry URL and return that answer. Failures are counted, and once the
 * count reaches a threshold retries are suppressed unless the "feature.http.retry" switch is set
 * to false. Successes lower the count again.
 */
package com.talvodex.api.commons.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.talvodex.platform.commons.switcher.SwitcherManagerFactoryLoader;

public class HttpRetryHandlerTest {

	private static HttpServer server;
	/** Paths the server was asked, in order. */
	private static final List<String> asked = new CopyOnWriteArrayList<String>();
	private static final ApacheHttpClient client = new ApacheHttpClient(10, 2000, 2000, 1024);

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// "/empty..." answers 200 with no body; "/answer" echoes the method and the request body;
		// other paths get the server's 404.
		server.createContext("/empty", ex -> {
			asked.add(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.createContext("/answer", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			// Reads the body to its end, so a GET without a body is answered "GET " and a form
			// POST "POST uid=1".
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			byte[] out = (ex.getRequestMethod() + " " + body).getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static int retries() {
		// asked is static and shared by every test, so tests compare against a count taken
		// beforehand.
		return Collections.frequency(asked, "/empty/retry");
	}

	@Test
	public void getAsyncAsksRetryUrlAfterEmptyAnswer() {
		// With limits of 100 and 20, one failure stays far from suppression, and the retry answer
		// is returned.
		HttpRetryHandler handler = new HttpRetryHandler(100, 20, client);
		assertEquals("GET ", handler.getAsync(url("/empty"), 2000, url("/answer"), 2000));
	}

	@Test
	public void retriesSuppressedAtThresholdUnlessSwitchClosed() {
		HttpRetryHandler handler = new HttpRetryHandler(2, 2, client);
		String first = url("/empty"), retry = url("/empty/retry");
		int before = retries();
		handler.getAsync(first, 2000, retry, 2000); // fails 1, retried, fails 2
		assertEquals(before + 1, retries());
		handler.getAsync(first, 2000, retry, 2000); // fails 3, kept at base 2: suppressed
		assertEquals(before + 1, retries());

		// The switch is global, so it is set back to true in finally; while it is false, the
		// suppressed retry goes ahead.
		SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().setSwitcher("feature.http.retry", false);
		try {
			handler.getAsync(first, 2000, retry, 2000);
			assertEquals(before + 2, retries());
		} finally {
			SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager().setSwitcher("feature.http.retry", true);
		}

		// The count stayed at base (2), so two successes bring it to 0 and the next failure retries.
		handler.getAsync(url("/answer"), 2000, retry, 2000);
		handler.getAsync(url("/answer"), 2000, retry, 2000);
		handler.getAsync(first, 2000, retry, 2000);
		assertEquals(before + 3, retries());
	}

	@Test
	public void postAsyncAndExecuteReturnTheRetryAnswer() {
		HttpRetryHandler handler = new HttpRetryHandler(100, 20, client);
		// the first POST gets a 404, which fails the first future
		assertEquals("POST uid=1", handler.postAsync(url("/missing"), null, url("/answer"),
				Collections.singletonMap("uid", "1"), 2000, 2000));

		// execute runs the callback's execute first; its empty answer makes it call retry and
		// return that value.
		assertEquals("GET ", handler.execute(new HttpRetryCallback() {
			public String execute() {
				return client.getAsync(url("/empty"), 2000);
			}

			public String retry() {
				return client.getURL(url("/answer"));
			}
		}));
	}
}
