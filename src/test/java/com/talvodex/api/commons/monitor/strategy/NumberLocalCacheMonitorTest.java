/*
 * Gives a NumberLocalCacheMonitor 99 key reads with a step of 100 and a sort ratio of 0.05, then
 * checks which key counts as hot.
 */
package com.talvodex.api.commons.monitor.strategy;

import static org.junit.Assert.*;

import org.junit.Test;

public class NumberLocalCacheMonitorTest {

	@Test
	public void keyReadMoreThanThresholdBecomesHot() {
		NumberLocalCacheMonitor m = new NumberLocalCacheMonitor("user");
		m.setStatStep(100);
		m.setSortRatio(0.05);
		m.statistic("hot", "hot", "hot", "hot", "hot");
		m.statistic("edge", "edge", "edge", "edge", "edge");
		for (int i = 0; i < 89; i++) {
			m.statistic("k" + i);
		}
		// After 99 reads nothing is hot yet. The read counted by isHotKeyAndStats is the 100th,
		// after which "hot" (six reads) is hot and "edge" (five) is not.
		assertFalse(m.isHotKey("hot"));
		assertTrue(m.isHotKeyAndStats("hot"));
		assertFalse(m.isHotKey("edge"));
		assertFalse(m.isHotKey("k1"));
		assertEquals(6, m.maxUserNum);
		assertEquals(1, m.getAllKeys().size());
	}
}
