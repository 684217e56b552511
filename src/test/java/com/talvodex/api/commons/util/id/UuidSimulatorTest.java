/*
 * Checks the bit layout of UuidSimulator ids at a fixed time: the idc in bits 18 to 21, a sequence
 * in the low bits, and seconds from bit 22 up. Spec ids also carry a flag in bits 16 and 17 and a
 * 15-bit sequence above a one-bit ha id.
 */
package com.talvodex.api.commons.util.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UuidSimulatorTest {

	private static final long TIME = 1700000000000L;

	@Test
	public void idsCarryIdcAndGrowingSequence() {
		UuidSimulator simulator = new UuidSimulator(UuidSimulator.IDC_ID_FOR_DEFAULT_UUID);
		long first = simulator.generateId(TIME);
		long second = simulator.generateId(TIME);
		assertEquals(6, (first >> 18) & 0xF);
		assertEquals(1, first & 0x3FFFF);
		assertEquals(first + 1, second);
		assertEquals(TIME / 1000 - 515483463L, first >> 22);
	}

	@Test
	public void specIdsCarryFlagSequenceAndHaIdOnSpecIdcOnly() {
		UuidSimulator simulator = new UuidSimulator(UuidSimulator.IDC_ID_FOR_SPEC_UUID);
		long first = simulator.generateSpecId(TIME, UuidConst.BizFlag.activity);
		simulator.setHaId(0);
		long second = simulator.generateSpecId(TIME, UuidConst.BizFlag.activity);
		assertEquals(13, (first >> 18) & 0xF);
		assertEquals(UuidConst.BizFlag.activity.getValue(), (first >> 16) & 0x3);
		// The first spec id has ha id 1; after setHaId(0) the next has bit 0 clear and sequence 2.
		assertEquals(1, (first >> 1) & 0x7FFF);
		assertEquals(1, first & 1);
		assertEquals(2, (second >> 1) & 0x7FFF);
		assertEquals(0, second & 1);

		try {
			// The default idc makes no spec ids.
			new UuidSimulator(UuidSimulator.IDC_ID_FOR_DEFAULT_UUID).generateSpecId(TIME, UuidConst.BizFlag.activity);
			fail("a default idc makes no spec ids");
		} catch (IllegalArgumentException expected) {
		}
		// main makes spec ids on idc 1
		UuidSimulator.main(new String[0]);
	}
}
