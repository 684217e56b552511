package com.talvodex.api.commons.util;

import net.sf.json.JSONObject;

/**
 * Builds one JSON object field by field; flip() closes it.
 */
public class JsonBuilder {

	private JSONObject json = new JSONObject();

	public JsonBuilder append(String name, String value) {
		json.element(name, value);
		return this;
	}

	public JsonBuilder append(String name, int value) {
		json.element(name, value);
		return this;
	}

	public JsonBuilder append(String name, long value) {
		json.element(name, value);
		return this;
	}

	public JsonBuilder append(String name, boolean value) {
		json.element(name, value);
		return this;
	}

	public JsonBuilder flip() {
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
