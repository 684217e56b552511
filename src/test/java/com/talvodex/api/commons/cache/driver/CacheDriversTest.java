package com.talvodex.api.commons.cache.driver;

import static org.junit.Assert.*;

import cn.vika.memcached.CasValue;

import com.talvodex.LocalServer;
import com.talvodex.api.commons.cache.MemcacheClient;
import com.talvodex.api.commons.util.TalvodexProperties;

import java.util.Date;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CacheDriversTest {
	static final String SERVER = "127.0.0.1:21211";
	static LocalServer memcached;

	@BeforeClass
	public static void start() throws Exception {
		// memcached refuses to run as root without -u; -l keeps it on loopback only.
		memcached = LocalServer.start(21211, "/usr/bin/memcached", "-u", "root", "-l", "127.0.0.1", "-p", "21211");
	}

	@AfterClass
	public static void stop() {
		memcached.stop();
	}

	static VikaCacheClient vika(boolean enableSwitcher) {
		VikaCacheClient c = new VikaCacheClient();
		c.setServerPort(SERVER);
		// Primitives are stored as strings, so set of 10 reads back as "10".
		c.setPrimitiveAsString(true);
		// Only vikaIgnoredServerNotAsked turns this on; the other vika tests leave it off.
		c.setEnableSwitcher(enableSwitcher);
		c.init();
		return c;
	}

	/** The jobs both drivers share: set/get, add, delete, gets then cas, getMulti, incr. */
	private void driverJobs(MemcacheClient c, String p) {
		assertTrue(c.set(p + "a", "A"));
		assertEquals("A", c.get(p + "a"));
		// add fails on an existing key and leaves its value untouched.
		assertFalse(c.add(p + "a", "B"));
		assertTrue(c.add(p + "b", "B"));
		// Fails because b already exists, whatever the expiry.
		assertFalse(c.add(p + "b", "C", new Date(0)));
		assertEquals("A", c.get(p + "a"));

		assertTrue(c.delete(p + "b"));
		assertNull(c.get(p + "b"));
		// Deleting again reports false since the key is gone.
		assertFalse(c.delete(p + "b"));

		CasValue<Object> read = c.gets(p + "a");
		assertEquals("A", read.getValue());
		// The token from gets succeeds once; reusing it fails because the first cas changed it.
		assertTrue(c.cas(p + "a", new CasValue<Object>("A2", read.getCasUnique())));
		assertFalse(c.cas(p + "a", new CasValue<Object>("A3", read.getCasUnique())));
		assertEquals("A2", c.get(p + "a"));

		// an expiry Date is a point in time, sent to memcached in seconds
		Date minute = new Date(System.currentTimeMillis() + 60000);
		assertTrue(c.set(p + "e", "E", minute));
		assertTrue(c.add(p + "f", "F", minute));
		// A fresh gets supplies the token, so this cas succeeds.
		assertTrue(c.cas(p + "e", new CasValue<Object>("E2", c.gets(p + "e").getCasUnique()), minute));
		assertEquals("E2", c.get(p + "e"));
		assertEquals("F", c.get(p + "f"));

		assertTrue(c.append(p + "a", "+"));
		assertEquals("A2+", c.get(p + "a"));
		// append never creates a key, so a missing one fails.
		assertFalse(c.append(p + "none", "+"));

		c.set(p + "n", "10");
		// Missing keys are left out of the map rather than mapped to null, hence size 2.
		Map<String, Object> all = c.getMulti(new String[] { p + "a", p + "n", p + "none" });
		assertEquals(2, all.size());
		assertEquals("10", all.get(p + "n"));

		// incr works on the decimal string "10": 10+5 = 15, then a plain incr adds 1 to give 16,
		// then decr 2 gives 14.
		assertEquals(15, c.incr(p + "n", 5));
		assertEquals(16, c.incr(p + "n"));
		assertEquals(14, c.decr(p + "n", 2));
	}

	@Test
	public void xmcClient() throws Exception {
		XMCClient c = new XMCClient();
		c.setServerPort(SERVER);
		try {
			driverJobs(c, "xmc_");
		} finally {
			// Closes the driver's underlying client even when a job fails.
			c.client.shutdown();
		}
	}

	@Test
	public void binaryClient() {
		BinaryClient c = new BinaryClient();
		c.setServerPort(SERVER);
		try {
			driverJobs(c, "bin_");

			// getsMulti returns CasValue wrappers; bin_a holds "A2+" after driverJobs' append, and
			// the missing key is left out.
			Map<String, Object> casValues = c.getsMulti(new String[] { "bin_a", "bin_none" });
			assertEquals(1, casValues.size());
			assertEquals("A2+", ((CasValue<?>) casValues.get("bin_a")).getValue());
		} finally {
			c.client.shutdown();
		}
	}

	@Test
	public void vikaSetGetAddIncrDelete() throws Exception {
		VikaCacheClient c = vika(false);
		try {
			assertTrue(c.set("vika_n", 10));
			assertEquals("10", c.get("vika_n"));
			// 10 + 7 = 17, stored back as the string "17".
			assertEquals(17, c.incr("vika_n", 7));
			assertEquals("17", c.get("vika_n"));

			assertFalse(c.add("vika_n", 1));
			assertTrue(c.add("vika_new", 1, new Date(5000)));

			assertTrue(c.delete("vika_n"));
			assertNull(c.get("vika_n"));
			// a missing key is not created by incr: IdFactory seeds it
			assertTrue(c.incr("vika_n", 2) < 1);
			// incr on a missing key leaves it absent.
			assertNull(c.get("vika_n"));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void vikaExpiry() throws Exception {
		VikaCacheClient c = vika(false);
		try {
			// The test then polls every 200 ms for up to 10 s until the entry disappears.
			assertTrue(c.set("vika_exp", "x", new Date(2000)));
			assertEquals("x", c.get("vika_exp"));
			long end = System.currentTimeMillis() + 10000;
			while (c.get("vika_exp") != null && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertNull(c.get("vika_exp"));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void vikaIgnoredServerNotAsked() throws Exception {
		VikaCacheClient c = vika(true);
		try {
			assertTrue(c.set("vika_ign", "1"));
			// With this server on ignoreMc every call is refused, so get returns null although "1"
			// is still stored.
			assertTrue(TalvodexProperties.setWeiboProperties("setWeiboProperties ignoreMc " + SERVER));
			assertNull(c.get("vika_ign"));
			assertFalse(c.set("vika_ign", "2"));
			assertFalse(c.add("vika_ign2", "2"));
			assertFalse(c.delete("vika_ign"));
			// incr on the ignored server gives a result below 1, as for a missing key.
			assertTrue(c.incr("vika_ign", 1) < 1);

			TalvodexProperties.delWeiboProperties("delWeiboProperties ignoreMc " + SERVER);
			// The value set before the ignore is still "1", proving the refused set of "2" never
			// reached memcached.
			assertEquals("1", c.get("vika_ign"));
		} finally {
			// Removing again in finally keeps the ignore from leaking into other tests when an
			// assertion fails.
			TalvodexProperties.delWeiboProperties("delWeiboProperties ignoreMc " + SERVER);
			c.destroy();
		}
	}
}
