package com.talvodex.api.commons.util;

import com.talvodex.api.commons.util.id.UuidSimulator;

/**
 * Reads the layout UuidSimulator writes: offset seconds from bit 22 up, the idc in bits 18-21.
 */
public class UuidHelper {

	/**
	 * A valid id is positive and carries a time part above its idc and sequence bits.
	 */
	public static boolean isValidId(long id) {
		return id > 0 && (id >> 22) > 0;
	}

	public static Long getIdcIdFromId(long id) {
		return (id >> 18) & 0xF;
	}

	/**
	 * Every idc but the default one makes spec ids.
	 */
	public static boolean isSpecIdc(long idc) {
		return idc != UuidSimulator.IDC_ID_FOR_DEFAULT_UUID;
	}
}
