/*
 * Base for timed entries: construction stamps the start in milliseconds, and cost stays -1 until
 * complete() stores the elapsed time.
 */
package com.talvodex.api.commons.thead;

import com.talvodex.api.commons.util.JsonBuilder;

public abstract class TrackInfo {

	public long start;
	public long cost;

	public TrackInfo() {
		this.start = System.currentTimeMillis();
		this.cost = -1;
	}

	public void complete() {
		this.cost = System.currentTimeMillis() - start;
	}

	public abstract JsonBuilder toJson();
}
