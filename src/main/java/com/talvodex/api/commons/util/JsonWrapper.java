/*
 * Parses JSON object text once with json-lib and reads fields back as strings, null when absent.
 */
package com.talvodex.api.commons.util;

import net.sf.json.JSONObject;

public class JsonWrapper {

	private JSONObject json;

	public JsonWrapper(String json) {
		this.json = JSONObject.fromObject(json);
	}

	public String get(String name) {
		return json.has(name) ? json.getString(name) : null;
	}
}
