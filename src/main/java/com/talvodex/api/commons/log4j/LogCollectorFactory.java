/*
 * Hands every caller the same ScribeLogCollector, created once when the class is loaded.
 */
package com.talvodex.api.commons.log4j;

import com.talvodex.api.commons.scribe.ScribeLogCollector;

public class LogCollectorFactory {

	private static final ScribeLogCollector scribeLog = new ScribeLogCollector();

	public static LogCollector getLogCollector() {
		return scribeLog;
	}

}
