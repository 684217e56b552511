/*
 * Static facade over the single log4j logger named "api": each method hands the message, and any
 * throwable, straight to that one shared logger at the matching level.
 */
package com.talvodex.api.commons.util;

import org.apache.log4j.Logger;

public class ApiLogger {

	private static Logger log = Logger.getLogger("api");

	/**
	 * Lets callers skip building costly debug messages when debug output is off.
	 */
	public static boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public static void debug(Object msg) {
		log.debug(msg);
	}

	public static void info(Object msg) {
		log.info(msg);
	}

	public static void info(Object msg, Throwable e) {
		log.info(msg, e);
	}

	public static void warn(Object msg) {
		log.warn(msg);
	}

	public static void warn(Object msg, Throwable e) {
		log.warn(msg, e);
	}

	public static void error(Object msg) {
		log.error(msg);
	}

	public static void error(Object msg, Throwable e) {
		log.error(msg, e);
	}
}
