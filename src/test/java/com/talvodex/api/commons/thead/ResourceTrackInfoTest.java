/*
 * Builds ResourceTrackInfo values and checks their JSON: port 11211 gives type "MC", 3306 gives
 * "DB", and port 1 gets no type. cost is -1 until complete runs, and toJsonWithCount leaves out
 * start and write but adds total from count.
 */
package com.talvodex.api.commons.thead;

import static org.junit.Assert.*;

import net.sf.json.JSONObject;

import org.junit.Test;

public class ResourceTrackInfoTest {

	@Test
	public void toJson() {
		ResourceTrackInfo info = new ResourceTrackInfo(1000000, 11211, true);
		JSONObject json = JSONObject.fromObject(info.toJson().toString());
		assertEquals("MC", json.getString("type"));
		assertEquals(11211, json.getInt("port"));
		assertTrue(json.getBoolean("write"));
		assertEquals(info.start, json.getLong("start"));
		assertEquals(-1, json.getLong("cost"));

		info = new ResourceTrackInfo(3000000, 3306, false);
		info.count = 4;
		info.complete();
		assertEquals("{\"type\":\"DB\",\"port\":3306,\"cost\":" + info.cost + ",\"total\":4}", info.toJsonWithCount().toString());
		assertFalse(JSONObject.fromObject(new ResourceTrackInfo(7, 1, false).toJson().toString()).has("type"));
	}
}
