/*
 * Sleeps without throwing InterruptedException, re-setting the thread's interrupt flag so callers
 * can still see it.
 */
package com.talvodex.api.commons.util;

public class ApiUtil {

	public static void safeSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
