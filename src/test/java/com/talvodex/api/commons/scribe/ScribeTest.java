/*
 * Each test starts a ScribeServer on its own port that writes received lines into an in-memory
 * stream. It configures one logger with one scribe appender through Properties, logs, and polls
 * the stream for "category [proj] message". Loggers and servers are collected so tearDown removes
 * appenders before stopping servers. FailOverScribeAppender is also checked to write a local file
 * while nothing listens and to send again once a server is up. TimeHttpUtil is checked to report
 * through the "resourceInterval" logger.
 */
package com.talvodex.api.commons.scribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talvodex.api.commons.util.TimeHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scribeserver.ScribeServer;

/** ScribeAppender, FailOverScribeAppender and TimeHttpUtil against the scribe stand-in. */
public class ScribeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collected so tearDown can stop every server a test started, whichever test it was.
	 */
	private final List<ScribeServer> servers = new ArrayList<ScribeServer>();

	private final List<Logger> loggers = new ArrayList<Logger>();

	/** Starts the stand-in on port and returns what it writes. */
	private ByteArrayOutputStream scribe(int port) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An autoflushing UTF-8 PrintStream makes each received line visible at once; await
		// decodes the stream as UTF-8 too.
		ScribeServer server = new ScribeServer(new PrintStream(out, true, "UTF-8"));
		server.start(port);
		servers.add(server);
		return out;
	}

	/** Configures logger name with one appender of the given class, as a log4j properties file would. */
	private Logger logger(String name, String appender, int port, String category, String failFile) {
		String a = "log4j.appender." + name;
		Properties p = new Properties();
		// Turning off additivity keeps these events away from the root logger's appenders.
		p.setProperty("log4j.logger." + name, "INFO, " + name);
		p.setProperty("log4j.additivity." + name, "false");
		p.setProperty(a, "com.talvodex.api.commons.scribe." + appender);
		p.setProperty(a + ".hostname", "127.0.0.1");
		p.setProperty(a + ".port", String.valueOf(port));
		p.setProperty(a + ".logger", category);
		p.setProperty(a + ".projectName", "proj");
		if (failFile != null) {
			p.setProperty(a + ".failLoggerFile", failFile);
		}
		p.setProperty(a + ".layout", "org.apache.log4j.PatternLayout");
		// With a %m pattern the line carries only the message, so the received line is the
		// category, "[proj]", then the message.
		p.setProperty(a + ".layout.ConversionPattern", "%m");
		PropertyConfigurator.configure(p);
		Logger logger = Logger.getLogger(name);
		loggers.add(logger);
		return logger;
	}

	private static void await(ByteArrayOutputStream out, String line) throws Exception {
		// Polls every 50 ms for up to 20 s and matches the line with its newline, so a partly
		// written line does not count.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (out.toString("UTF-8").contains(line + "\n")) {
				return;
			}
		}
		fail("the stand-in did not get \"" + line + "\", it has: " + out.toString("UTF-8"));
	}

	@After
	public void tearDown() {
		// Appenders are removed before servers stop, so no appender is still sending to a closed
		// port.
		for (Logger logger : loggers) {
			logger.removeAllAppenders(); // closes them
		}
		for (ScribeServer server : servers) {
			server.stop();
		}
	}

	@Test
	public void scribeAppenderSendsTheLineUnderItsCategory() throws Exception {
		ByteArrayOutputStream out = scribe(21463);
		logger("scribeTest.plain", "ScribeAppender", 21463, "plain", null).info("hello");
		await(out, "plain [proj] hello");
	}

	@Test
	public void failOverAppenderSendsTheLineWhileTheServerIsUp() throws Exception {
		ByteArrayOutputStream out = scribe(21464);
		File failFile = tmp.newFile("up.log");
		logger("scribeTest.up", "FailOverScribeAppender", 21464, "up", failFile.getPath()).info("first");
		await(out, "up [proj] first");
		// configuring again closes the first appender, and with it the client the new one shares
		logger("scribeTest.up", "FailOverScribeAppender", 21464, "up", failFile.getPath()).info("second");
		await(out, "up [proj] second");
		// Both lines reached the server, so the fail file stays empty.
		assertEquals(0, failFile.length());
	}

	@Test
	public void failOverAppenderWritesTheFailFileWhileNothingListensAndSendsAgainOnceItDoes() throws Exception {
		// The file is not created beforehand; the appender has to create it.
		File failFile = new File(tmp.getRoot(), "down.log");
		Logger logger = logger("scribeTest.down", "FailOverScribeAppender", 21465, "down", failFile.getPath());
		logger.info("lost");
		// The file is read right after logging, so the fallback write must have happened during
		// info. Its line has no category prefix.
		assertEquals("[proj] lost\n", new String(Files.readAllBytes(failFile.toPath()), "UTF-8"));

		// The server starts on the same port only now, and the next event must reach it.
		ByteArrayOutputStream out = scribe(21465);
		logger.info("back");
		await(out, "down [proj] back");
	}

	@Test
	public void timeHttpUtilReportsThroughTheResourceIntervalLogger() throws Exception {
		ByteArrayOutputStream out = scribe(21466);
		// Only the appender is needed here; printMap writes through the logger named
		// resourceInterval.
		logger("resourceInterval", "ScribeAppender", 21466, "res", null);
		// The query is cut off and ":" becomes "="; 300 is not below 300, so it counts under 500.
		TimeHttpUtil.addElapseTimeStat("http://host:8080/a.json?x=1", 300);
		TimeHttpUtil.printMap();
		await(out, "res [proj] http {\"name\":\"http=//host=8080/a.json\",\"total\":1,\"50\":0,\"100\":0,\"300\":0,\"500\":1}");

		// Each report counts only the calls since the one before.
		TimeHttpUtil.addElapseTimeStat("http://host:8080/a.json", 10);
		TimeHttpUtil.printMap();
		await(out, "res [proj] http {\"name\":\"http=//host=8080/a.json\",\"total\":1,\"50\":1,\"100\":0,\"300\":0,\"500\":0}");
	}
}
