/*
 * Unit tests for the bit-packed settings helpers in this package: ContentTaskSwitcher flags kept
 * in a long, PrivacySettings and UserPrivacyFactor fields packed into a long, and the command
 * strings that Switcher and TalvodexProperties parse. The expected constants spell out the bit
 * layout the helpers must keep. Switcher and TalvodexProperties hold static state, so later
 * asserts in the same test depend on earlier calls.
 */
package com.talvodex.api.commons.util;

import static com.talvodex.api.commons.util.ContentTaskSwitcher.*;
import static org.junit.Assert.*;

import com.talvodex.api.commons.util.ContentTaskSwitcher.SwitcherMark;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void contentTaskSwitcher() {
		// Enabling two switchers on 0 sets the bit at each one's position, 1 and 9, so sw is 2 +
		// 512 = 514.
		long sw = batchEnable(new ContentTaskSwitcher[] { updatePostSource, loadUserLatestStatus }, 0);
		assertEquals((1 << 1) | (1 << 9), sw);
		assertTrue(loadUserLatestStatus.isEnable(sw));
		assertFalse(loadCurrentObject.isEnable(sw));
		sw = updatePostSource.markDisable(sw);
		assertFalse(updatePostSource.isEnable(sw));
		// 1023 is 2^10 - 1, every bit from 0 to 9 set.
		assertEquals(1023, getAllEnableMark());
		// SwitcherMark is an inner class, so it needs an enclosing constant; the expected result
		// depends only on the switcher passed in.
		SwitcherMark off = loadCurrentObject.new SwitcherMark(loadUserLatestStatus, false);
		SwitcherMark on = loadCurrentObject.new SwitcherMark(updateUserCounter, true);
		// In sw only loadUserLatestStatus is still set, because updatePostSource was disabled; off
		// clears it and on sets updateUserCounter, which leaves bit 7 = 128.
		assertEquals(1 << 7, batchByBoolean(new SwitcherMark[] { off, on }, sw));
		// Position 42 matches no switcher and adds nothing to the result.
		assertArrayEquals(new ContentTaskSwitcher[] { loadCurrentObject, updateUserCounter },
				getSwitcherByPos(new HashSet<Integer>(Arrays.asList(7, 0, 42))));
	}

	@Test
	public void privacyGetSetAndApiValue() {
		// -1L has every bit set, so every field reads 3; setting GeoPrivacy to 2 must leave
		// BlogPrivacy at 3.
		long p = PrivacySettings.GeoPrivacy.setPrivacy(-1L, 2);
		assertEquals(2, PrivacySettings.GeoPrivacy.getPrivacy(p));
		assertEquals(3, PrivacySettings.BlogPrivacy.getPrivacy(p));
		// API value 0 is stored as 1 for GeoPrivacy, yet BlogPrivacy reads it back as 0 through
		// getOpenApiPrivacy.
		assertEquals(1, PrivacySettings.GeoPrivacy.getPrivacy(PrivacySettings.GeoPrivacy.setOpenApiPrivacy(0, 0)));
		assertEquals(0, PrivacySettings.BlogPrivacy.getOpenApiPrivacy(PrivacySettings.BlogPrivacy.setOpenApiPrivacy(0, 0)));

		UserPrivacyFactor b = UserPrivacyFactor.VISIBLE_BIRTHDAY;
		long u = b.setPrivacy(-1L, 2);
		assertEquals(2, b.getPrivacy(u));
		assertEquals(3, UserPrivacyFactor.AT_MBLOGTYPE.getPrivacy(u));
		// API values map to stored values as (api + 1) % 4: 0→1, 1→2, 2→3, 3→0, and getApiPrivacy
		// undoes this.
		for (int api = 0; api < 4; api++) {
			long v = b.setApiPrivacy(0, api);
			assertEquals((api + 1) % 4, b.getPrivacy(v));
			assertEquals(api, b.getApiPrivacy(v));
		}
		// This factor's two bits start at bit 60.
		assertEquals(3L << 60, UserPrivacyFactor.TOOGLE_DOMAIN_WEIHAO.setPrivacy(0, 3));
		// The lookup by name ignores case.
		assertSame(b, UserPrivacyFactor.getPrivacyFactorByName("visible_Birthday"));
		assertSame(UserPrivacyFactor.VISIBLE_MSN, UserPrivacyFactor.getPrivacyFactorByPos(5));
	}

	@Test
	public void privacyRejectsValuesOutOfRange() {
		// fail() throws AssertionError, which this catch doesn't take, so any call that returns
		// normally fails the test.
		for (Runnable r : new Runnable[] {
				() -> PrivacySettings.GeoPrivacy.setOpenApiPrivacy(0, 4),
				() -> PrivacySettings.setPrivacy(0, 1, -1),
				() -> UserPrivacyFactor.NOTICE_CMT.setApiPrivacy(0, 0),
				() -> UserPrivacyFactor.setPrivacy(0, 1, 4) }) {
			try {
				r.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void switcherCommands() {
		// A leading word before the command and a trailing space are both accepted.
		assertTrue(Switcher.openSwitcher("x startWeiboSwitcher CounterServiceSwitcher "));
		assertTrue(Switcher.isOpen(Switcher.WeiboSwitcher.CounterServiceSwitcher));
		assertTrue(Switcher.show().contains("CounterServiceSwitcher:true\n"));
		assertTrue(Switcher.closeSwitcher("stopWeiboSwitcher CounterServiceSwitcher"));
		assertTrue(Switcher.isClosed(Switcher.WeiboSwitcher.CounterServiceSwitcher));
		assertFalse(Switcher.openSwitcher(Switcher.WeiboSwitcher.CounterServiceSwitcher));
		assertTrue(Switcher.closeSwitcher(Switcher.WeiboSwitcher.CounterServiceSwitcher));
		// The switcher name is matched case-sensitively.
		assertFalse(Switcher.openSwitcher("startWeiboSwitcher counterServiceSwitcher"));
		// A stop command given to openSwitcher is refused.
		assertFalse(Switcher.openSwitcher("stopWeiboSwitcher CounterServiceSwitcher"));
		assertFalse(Switcher.closeSwitcher("stopWeiboSwitcher"));
	}

	@Test
	public void propertiesCommands() {
		// The key is matched without regard to case: IGNOREDB sets it and ignoreDb deletes it.
		assertTrue(TalvodexProperties.setWeiboProperties("setWeiboProperties IGNOREDB db9:3306"));
		assertTrue(TalvodexProperties.isDbIgnored("db9:3306"));
		assertFalse(TalvodexProperties.isMcIgnored("db9:3306"));
		assertTrue(TalvodexProperties.show().contains("ignoredDb:\ndb9:3306:true\n"));
		assertTrue(TalvodexProperties.delWeiboProperties("delWeiboProperties ignoreDb db9:3306"));
		assertFalse(TalvodexProperties.isDbIgnored("db9:3306"));

		// Two spaces between key and value make the command fail.
		assertFalse(TalvodexProperties.setWeiboProperties("setWeiboProperties ignoreMc  mc9:11211"));
		assertFalse(TalvodexProperties.setWeiboProperties("setWeiboProperties ignoreMc"));
		assertFalse(TalvodexProperties.setWeiboProperties("setWeiboProperties ignoreHs mc9:11211"));
		// Without the leading command word the command fails, and no rejected command registers
		// mc9:11211.
		assertFalse(TalvodexProperties.setWeiboProperties("ignoreMc mc9:11211"));
		assertFalse(TalvodexProperties.isMcIgnored("mc9:11211"));
	}
}
