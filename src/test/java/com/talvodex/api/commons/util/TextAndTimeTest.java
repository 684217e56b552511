/*
 * Tests for JsonXmlTransformUtil, WejoylogLayout, SecondTimer and LocalPersistQueue. The JSON/XML
 * tests fix the exact element, attribute and key order, and the layout test fixes where the stack
 * trace goes. The timer test checks that the cached clock advances and stays near the system
 * clock. The queue tests check what a queue reloaded from the same file holds after remove or
 * overflow.
 */
package com.talvodex.api.commons.util;

import static org.junit.Assert.*;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextAndTimeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void jsonXmlJson() {
		String json = "{\"name\":\"a<b\",\"n\":3,\"ok\":true}";
		String xml = JsonXmlTransformUtil.jsonObj2xmlStr(json, "status");
		// Each element carries its JSON type, '<' is escaped, and n comes before name although the
		// input had name first.
		assertTrue(xml, xml.contains("<status><n type=\"number\">3</n><name type=\"string\">a&lt;b</name>"));
		// Converting back unescapes the text and gives keys in the order n, name, ok.
		assertEquals("{\"n\":3,\"name\":\"a<b\",\"ok\":true}", JsonXmlTransformUtil.xml2json(xml));
		assertEquals("status", JsonXmlTransformUtil.jsonObj2xml(json, "status").getName());
	}

	@Test
	public void jsonXmlArraysAndBadInput() {
		// An object given where an array is expected still becomes one item element with
		// class="object".
		String xml = JsonXmlTransformUtil.jsonArr2xml("{\"id\":1}", "list", "item").asXML();
		assertEquals("<list><item class=\"object\"><id type=\"number\">1</id></item></list>", xml);
		// Input of the wrong shape or unclosed XML gives null rather than an exception.
		assertNull(JsonXmlTransformUtil.jsonObj2xml("[1]", "r"));
		assertNull(JsonXmlTransformUtil.jsonArr2xmlStr("nope", "r", "e"));
		assertNull(JsonXmlTransformUtil.xml2json("<a>"));
	}

	@Test
	public void layoutWritesStackUnderMessage() {
		WejoylogLayout layout = new WejoylogLayout();
		layout.setConversionPattern("%p %m%n");
		Logger log = Logger.getLogger("t");
		String out = layout.format(new LoggingEvent("t", log, Level.ERROR, "failed", new IllegalStateException("boom")));
		String[] lines = out.split(Layout.LINE_SEP);
		assertEquals("ERROR failed", lines[0]);
		assertEquals("java.lang.IllegalStateException: boom", lines[1]);
		assertTrue(lines[2], lines[2].startsWith("\tat " + getClass().getName() + ".layoutWritesStackUnderMessage("));
		assertTrue(out.endsWith(Layout.LINE_SEP));
		assertEquals("INFO ok" + Layout.LINE_SEP, layout.format(new LoggingEvent("t", log, Level.INFO, "ok", null)));
		// false tells log4j appenders that the layout prints the throwable itself.
		assertFalse(layout.ignoresThrowable());
	}

	@Test
	public void secondTimerStaysNearClock() throws Exception {
		long first = SecondTimer.currentTimeMillis();
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 s until the cached value changes.
		while (SecondTimer.currentTimeMillis() == first && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		long ticked = SecondTimer.currentTimeMillis();
		assertTrue(ticked > first);
		assertEquals(System.currentTimeMillis(), ticked, 3000);
		assertEquals(ticked / 1000, SecondTimer.currentTimeSeconds(), 1);

		// Runs SecondTimer's main in a separate JVM on the same classpath; it must exit within 10
		// s, and destroyForcibly kills it if it hangs.
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SecondTimer.class.getName()).start();
		try {
			assertTrue("a program that loads SecondTimer must end", program.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
		} finally {
			program.destroyForcibly();
		}
	}

	@Test
	public void persistQueueKeepsWhatWasNotRemoved() throws Exception {
		String path = tmp.newFile().getPath();
		LocalPersistQueue q = queue(path, 10);
		assertNull(q.offer("a"));
		assertNull(q.offer("b"));
		assertNull(q.offer("c"));
		// getAll hands back everything once, so the second call is empty.
		assertEquals(java.util.Arrays.asList("a", "b", "c"), q.getAll());
		assertTrue(q.getAll().isEmpty());
		assertTrue(q.remove(java.util.Arrays.asList("a", "c")));
		// A new queue on the same file sees b, so getAll emptied only the in-memory view and
		// remove dropped a and c from the file.
		assertEquals(java.util.Arrays.asList("b"), queue(path, 10).getAll());
	}

	@Test
	public void persistQueueFullHandsBackAll() throws Exception {
		String path = tmp.newFile().getPath();
		LocalPersistQueue q = queue(path, 2);
		q.offer("a");
		q.offer("b");
		// While there is room, offer returns null; once capacity 2 is full, offering c returns all
		// three items and leaves queue and file empty.
		assertEquals(java.util.Arrays.asList("a", "b", "c"), q.offer("c"));
		assertTrue(q.getAll().isEmpty());
		assertTrue(queue(path, 2).getAll().isEmpty());
	}

	private static LocalPersistQueue queue(String path, int capacity) {
		LocalPersistQueue q = new LocalPersistQueue();
		q.setCapacity(capacity);
		q.setPath(path);
		return q;
	}
}
