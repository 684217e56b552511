/*
 * Tests UuidFactory against a local UuidServer that speaks memcached's text protocol, reached
 * through VikaCacheClient. Each test starts a server for one idc on its own port and builds a
 * factory whose local idc matches. It then checks the ids, the local and API idc tests and the
 * BizFlag rules. After the server stops, the next id fails with IdCreateFalseException.
 */
package com.talvodex.api.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;
import com.talvodex.api.commons.util.id.UuidConst;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import uuidservice.UuidServer;

public class UuidFactoryTest {

	/**
	 * The API idcs are 2 and 6, and the only local idc is the one given.
	 */
	private static UuidFactory factory(int port, long localIdc) {
		VikaCacheClient client = new VikaCacheClient();
		client.setServerPort("127.0.0.1:" + port);
		client.init();
		UuidFactory factory = new UuidFactory();
		factory.setUuidCreator(client);
		factory.setLocalIdcIdSet(Collections.singleton(localIdc));
		factory.setApiIdcIdSet(new HashSet<Long>(Arrays.asList(2L, 6L)));
		return factory;
	}

	@Test
	public void defaultFactoryGivesValidDistinctLocalIds() throws Exception {
		UuidServer server = new UuidServer(6);
		server.start(23301);
		UuidFactory factory = factory(23301, 6);
		long first = factory.nextId();
		long second = factory.nextId();
		assertTrue(UuidHelper.isValidId(first));
		assertNotEquals(first, second);
		assertTrue(factory.isLocalId(first));
		assertTrue(factory.isApiId(first));
		// Swaps idc 6 for 13 in the bits from 18 up; 13 is in neither the local set {6} nor the
		// API set {2, 6}.
		long otherIdc = first - (6L << 18) + (13L << 18);
		assertFalse(factory.isLocalId(otherIdc));
		assertFalse(factory.isApiId(otherIdc));
		assertFalse(factory.isLocalId(0));
		try {
			// A factory on default idc 6 refuses a BizFlag with IllegalArgumentException.
			factory.nextId(UuidConst.BizFlag.activity);
			fail("a default factory refuses a BizFlag");
		} catch (IllegalArgumentException expected) {
		}

		server.stop();
		try {
			factory.nextId();
			fail("no uuid service");
		} catch (IdCreateFalseException expected) {
		}
	}

	@Test
	public void specFactoryDemandsBizFlag() throws Exception {
		UuidServer server = new UuidServer(13);
		server.start(23302);
		UuidFactory factory = factory(23302, 13);
		long id = factory.nextId(UuidConst.BizFlag.activity);
		assertEquals(Long.valueOf(13), UuidHelper.getIdcIdFromId(id));
		// The flag sits in bits 16 and 17 of a spec id.
		assertEquals(UuidConst.BizFlag.activity.getValue(), (id >> 16) & 0x3);
		assertTrue(factory.isLocalId(id));
		try {
			factory.nextId();
			fail("a spec factory demands a BizFlag");
		} catch (IllegalArgumentException expected) {
		}
		server.stop();
	}
}
