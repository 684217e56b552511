/*
 * Records one timed access to a resource identified by a numeric type code and a port, adding a
 * write flag and a count to TrackInfo's timing, and renders it as JSON either with timing detail
 * or with the count as a total.
 */
package com.talvodex.api.commons.thead;

import com.talvodex.api.commons.util.JsonBuilder;

public class ResourceTrackInfo extends TrackInfo {

	public ResourceTrackInfo(int type, int port, boolean isWrite) {
		super();
		this.type = type;
		this.port = port;
		this.isWrite = isWrite;
	}

	/**
	 * Starts at zero; nothing in this class changes it, and only toJsonWithCount emits it.
	 */
	public int count = 0;

	public int port;

	public boolean isWrite;

	public int type;

	/**
	 * Hashes only port and type, matching equals, so entries that differ only in write flag, count
	 * or timing act as one key.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + port;
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResourceTrackInfo other = (ResourceTrackInfo) obj;
		if (port != other.port)
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public JsonBuilder toJson() {
		JsonBuilder builder = new JsonBuilder();
		// Only the three codes shown get a type label; any other code leaves the type key out
		// entirely.
		if (type == 1000000) {
			builder.append("type", "MC");
		} else if (type == 3000000) {
			builder.append("type", "DB");
		} else if (type == 2000000) {
			builder.append("type", "REDIS");
		}
		builder.append("port", port);
		builder.append("write", isWrite);
		builder.append("start", start);
		builder.append("cost", cost);
		return builder.flip();
	}

	public JsonBuilder toJsonWithCount() {
		JsonBuilder builder = new JsonBuilder();
		if (type == 1000000) {
			builder.append("type", "MC");
		} else if (type == 3000000) {
			builder.append("type", "DB");
		} else if (type == 2000000) {
			builder.append("type", "REDIS");
		}
		builder.append("port", port);
		builder.append("cost", cost);
		builder.append("total", count);
		return builder.flip();
	}
}
