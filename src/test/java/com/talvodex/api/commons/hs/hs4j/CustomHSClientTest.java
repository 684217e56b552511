/*
 * Integration test for CustomHSClient against a throwaway MariaDB with the HandlerSocket plugin,
 * reached through separate hs4j clients for its read and write ports. Class setup wipes and
 * initialises a data directory, starts the server, waits for both plugin ports, creates table
 * hstest.item and only then builds the client. Tests open index sessions through the client's
 * cache and check CRUD and the ignoreDb property.
 */
package com.talvodex.api.commons.hs.hs4j;

import static org.junit.Assert.*;

import com.google.code.hs4j.FindOperator;
import com.google.code.hs4j.IndexSession;
import com.google.code.hs4j.exception.HandlerSocketException;
import com.google.code.hs4j.impl.HSClientImpl;
import com.talvodex.LocalServer;
import com.talvodex.api.commons.util.TalvodexProperties;

import java.io.File;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against a private MariaDB on 127.0.0.1:23306 with the handlersocket plugin reading on 29998
 * and writing on 29999; its data dir is made afresh under target/.
 */
public class CustomHSClientTest {

	/**
	 * The hs.host system property overrides the bind address for MariaDB, the plugin and the
	 * clients.
	 */
	private static final String HOST = System.getProperty("hs.host", "127.0.0.1");
	private static final String[] COLUMNS = {"id", "name"};

	private static LocalServer server;
	private static HSClientImpl write, read;
	private static CustomHSClient client;

	@BeforeClass
	public static void startServer() throws Exception {
		File dir = new File("target/hs-mariadb").getAbsoluteFile();
		// Removing the old directory lets mariadb-install-db start from an empty datadir on every
		// run.
		run("rm", "-rf", dir.getPath());
		dir.mkdirs();
		String data = dir + "/data", socket = dir + "/mysqld.sock";
		// --no-defaults ignores any option files on the machine; --skip-test-db leaves only the
		// system databases.
		run("mariadb-install-db", "--no-defaults", "--user=root", "--datadir=" + data,
				"--auth-root-authentication-method=normal", "--skip-test-db");
		server = LocalServer.start(23306, "/usr/sbin/mariadbd", "--no-defaults", "--user=root",
				"--datadir=" + data, "--socket=" + socket, "--port=23306", "--bind-address=" + HOST,
				"--skip-name-resolve", "--plugin-maturity=beta", "--plugin-load=handlersocket.so",
				"--handlersocket-address=" + HOST, "--handlersocket-port=29998",
				"--handlersocket-port-wr=29999", "--handlersocket-plain-secret=",
				"--handlersocket-plain-secret-wr="); // empty: no random secret, so no auth
		// start only waits for the SQL port, so both plugin ports are awaited too before
		// connecting.
		LocalServer.awaitPort(29998, 30000);
		LocalServer.awaitPort(29999, 30000);
		// Runs as root over the Unix socket; id is the primary key, matching the PRIMARY index the
		// sessions open.
		run("mariadb", "--no-defaults", "-uroot", "--socket=" + socket, "-e",
				"CREATE DATABASE hstest; CREATE TABLE hstest.item (id INT NOT NULL PRIMARY KEY,"
						+ " name VARCHAR(32) NOT NULL) ENGINE=InnoDB");
		write = new HSClientImpl(HOST, 29999);
		read = new HSClientImpl(HOST, 29998);
		client = new CustomHSClient(write, read);
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/hs-setup.log"))).start();
		// The command line becomes the assertion message, and its output is appended to
		// target/hs-setup.log for diagnosis.
		assertEquals(String.join(" ", command), 0, p.waitFor());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The guards let teardown run when setup failed before the clients or server were made.
		if (write != null) {
			write.shutdown();
			read.shutdown();
		}
		if (server != null) {
			server.stop();
		}
	}

	private static IndexSession writer() throws Exception {
		return client.getOrOpenIndexSessionWrite("hstest", "item", "PRIMARY", COLUMNS);
	}

	private static IndexSession reader() throws Exception {
		return client.getOrOpenIndexSessionRead("hstest", "item", "PRIMARY", COLUMNS);
	}

	private static String nameOf(String id) throws Exception {
		ResultSet rs = reader().find(new String[] {id});
		return rs.next() ? rs.getString("name") : null;
	}

	@Test
	public void insertFindUpdateDeleteThroughCachedSessions() throws Exception {
		// The same arguments return the same cached session, while write and read sessions are
		// kept apart.
		assertSame(writer(), writer());
		assertSame(reader(), reader());
		assertNotSame(writer(), reader());

		assertTrue(writer().insert(new String[] {"1", "first"}));
		assertEquals("first", nameOf("1"));
		// update finds rows with id EQ "1" and writes both columns; 1 is the count of changed
		// rows.
		assertEquals(1, writer().update(new String[] {"1"}, new String[] {"1", "second"}, FindOperator.EQ));
		assertEquals("second", nameOf("1"));
		assertEquals(1, writer().delete(new String[] {"1"}));
		assertNull(nameOf("1"));
	}

	@Test
	public void ignoredServerRefusesCallsUntilDeleted() throws Exception {
		// Names the write server by host and the port hs4j connected to, 29999.
		String ignore = "ignoreDb " + HOST + ":" + write.getRemoteAddr().getPort();
		assertTrue(TalvodexProperties.setWeiboProperties("setWeiboProperties " + ignore));
		try {
			try {
				// Insert through the ignored write server must throw HandlerSocketException.
				writer().insert(new String[] {"2", "refused"});
				fail("write server is ignored");
			} catch (HandlerSocketException expected) {
			}
			// only the ignored server refuses: the read server still answers
			assertNull(nameOf("2"));
		} finally {
			// Removing the entry in finally keeps later tests unaffected even when an assertion
			// above fails.
			assertTrue(TalvodexProperties.delWeiboProperties("delWeiboProperties " + ignore));
		}
		// After removal the same session works again, and the final delete leaves the table empty
		// for other tests.
		assertTrue(writer().insert(new String[] {"2", "again"}));
		assertEquals("again", nameOf("2"));
		assertEquals(1, writer().delete(new String[] {"2"}));
	}
}
