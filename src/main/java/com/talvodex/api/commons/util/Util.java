/*
 * Lenient text-to-long parsing and a non-negative CRC32 hash.
 */
package com.talvodex.api.commons.util;

import java.util.zip.CRC32;

public class Util {

	public static long convertLong(String str) {
		return convertLong(str, 0L);
	}

	public static long convertLong(String str, long defaultValue) {
		try {
			// Null, blank or non-numeric text falls back to the default, e.g. " 42 " gives 42 and
			// "4x" gives the default.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int crc32(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		// Masking with 0x7fffffff drops the top bit, so the result is never negative.
		return (int) (crc.getValue() & 0x7fffffff);
	}
}
