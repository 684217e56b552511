package com.talvodex.api.commons.util;

import net.sf.json.util.JSONUtils;

/**
 * Builds one JSON object field by field; flip() closes it. Text values stay strings, even when
 * they look like JSON.
 */
public class JsonBuilder {

	private StringBuilder sb = new StringBuilder("{");

	private boolean closed;

	public JsonBuilder append(String name, String value) {
		return field(name, JSONUtils.quote(value));
	}

	public JsonBuilder append(String name, int value) {
		return field(name, String.valueOf(value));
	}

	public JsonBuilder append(String name, long value) {
		return field(name, String.valueOf(value));
	}

	public JsonBuilder append(String name, boolean value) {
		return field(name, String.valueOf(value));
	}

	private JsonBuilder field(String name, String value) {
		if (sb.length() > 1) {
			sb.append(',');
		}
		sb.append(JSONUtils.quote(name)).append(':').append(value);
		return this;
	}

	public JsonBuilder flip() {
		if (!closed) {
			sb.append('}');
			closed = true;
		}
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
