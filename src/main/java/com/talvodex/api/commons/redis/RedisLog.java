/*
 * Both methods write to the log4j logger named "redis". slowLog fires only above the threshold, so
 * exactly 100 ms is not logged but 101 ms is.
 */
package com.talvodex.api.commons.redis;

import org.apache.log4j.Logger;

/**
 * Redis调用的慢日志和错误日志
 */
public class RedisLog {

	private static final Logger log = Logger.getLogger("redis");

	/** 慢调用阈值，单位：毫秒 */
	public static final long SLOW_THRESHOLD = 100;

	public static void slowLog(String server, long costMs) {
		if (costMs > SLOW_THRESHOLD) {
			log.warn("redis slow: " + server + " cost " + costMs + "ms");
		}
	}

	public static void errorLog(String server, Throwable e) {
		log.error("redis error: " + server, e);
	}
}
