/*
 * Starts two memcached processes and checks two classes. IdFactory must hand out ids from its
 * local creator, use the other creator while the local one is down, and go back to local once a
 * probe finds it up. IdFactoryMonitor must seed missing counters, fix their parity and close large
 * gaps between the two servers.
 */
package com.talvodex.api.commons.util;

import static org.junit.Assert.*;

import com.talvodex.LocalServer;
import com.talvodex.api.commons.cache.driver.VikaCacheClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** IdFactory and IdFactoryMonitor on two memcached: 21212 (odd, local) and 21213 (even, backup). */
public class IdFactoryTest {
	static LocalServer odd, even;

	static LocalServer memcached(int port) throws Exception {
		// Listens only on loopback, on the given port.
		return LocalServer.start(port, "/usr/bin/memcached", "-u", "root", "-l", "127.0.0.1", "-p", "" + port);
	}

	@BeforeClass
	public static void start() throws Exception {
		odd = memcached(21212);
		even = memcached(21213);
	}

	@AfterClass
	public static void stop() {
		odd.stop();
		even.stop();
	}

	static VikaCacheClient client(int port) {
		VikaCacheClient c = new VikaCacheClient();
		c.setServerPort("127.0.0.1:" + port);
		// Numbers are kept as strings, which is why the monitor test parses values read back as
		// String.
		c.setPrimitiveAsString(true);
		c.init();
		return c;
	}

	@Test
	public void idsFromLocalThenBackup() throws Exception {
		VikaCacheClient local = client(21212), backup = client(21213);
		IdFactory factory = new IdFactory();
		factory.setIdcLocal((byte) 1);
		Map<Byte, VikaCacheClient> creators = new HashMap<Byte, VikaCacheClient>();
		creators.put((byte) 1, local);
		creators.put((byte) 2, backup);
		factory.setIdCreators(creators);

		// The local counter yields odd ids 1, 3, 5 in steps of 2; isLocalId follows parity, so 5
		// is local and 6 is not.
		assertEquals(1, factory.nextID("fid", null));
		assertEquals(3, factory.nextID("fid", null));
		assertEquals(5, factory.nextID("fid", null));
		assertTrue(factory.isLocalId(5));
		assertFalse(factory.isLocalId(6));

		// With the local server down, ids come from the backup as 2 and 4, which are not local.
		odd.stop();
		try {
			long id = factory.nextID("fid", null);
			assertEquals(2, id);
			assertFalse(factory.isLocalId(id));
			assertEquals(4, factory.nextID("fid", null));
			// the prober, every 5 s, finds the local server down; once it is back, a later probe returns to it
			Thread.sleep(6000);
		} finally {
			// Restarted in finally so that the later loop and stop() have a server; the restarted
			// memcached starts empty.
			odd = memcached(21212);
		}
		try {
			long end = System.currentTimeMillis() + 15000;
			// Keeps asking for ids, for up to 15 s, until one comes from the local server again.
			while (!factory.isLocalId(factory.nextID("fid", null)) && System.currentTimeMillis() < end) {
				Thread.sleep(500);
			}
			assertTrue(factory.isLocalId(factory.nextID("fid", null)));
		} finally {
			local.destroy();
			backup.destroy();
		}
	}

	@Test
	public void monitorCheck() throws Exception {
		VikaCacheClient oddMc = client(21212), evenMc = client(21213);
		try {
			// m_par starts with the wrong parity on both sides, and m_diff starts 99 apart.
			oddMc.set("m_par", 4);
			evenMc.set("m_par", 5);
			oddMc.set("m_diff", 101);
			evenMc.set("m_diff", 2);

			IdFactoryMonitor monitor = new IdFactoryMonitor();
			monitor.setIdCreatorOdd(oddMc);
			monitor.setIdCreatorEven(evenMc);
			monitor.setCommonKeys(Arrays.asList("m_new", "m_par", "m_diff"));
			monitor.setDateKeys(new ArrayList<String>());
			monitor.doCheck();

			// missing: seeded 1 and 2; wrong parity: 4 -> 5, 5 -> 6; both then grow by the same even number
			for (String key : new String[] { "m_new", "m_par" }) {
				// After the repair the odd server's counter is odd and the even one is exactly one
				// above it.
				long o = Long.parseLong((String) oddMc.get(key)), e = Long.parseLong((String) evenMc.get(key));
				assertEquals(1, o % 2);
				assertEquals(1, e - o);
			}
			// doCheck must leave no lock key behind on either server.
			assertNull(oddMc.get("m_par_lock"));
			assertNull(evenMc.get("m_par_lock"));

			// 99 apart (> maxDiffValue 20): slow side +18, then +2 more than the fast side
			long o = Long.parseLong((String) oddMc.get("m_diff")), e = Long.parseLong((String) evenMc.get("m_diff"));
			// With both sides then growing by the same x, the odd side is 101 + x and the even
			// side 2 + 18 + 2 + x, so the gap is 79 and the even side stays even.
			assertEquals(79, o - e);
			assertEquals(0, e % 2);
		} finally {
			oddMc.destroy();
			evenMc.destroy();
		}
	}
}
