/*
 * Converts decimal ids to and from a base-62 string by splitting the decimal text from the right
 * into 7-digit blocks, each written as 4 characters, with any shorter leading block left unpadded.
 * decode reverses this and, depending on its flags, applies length and prefix checks before
 * parsing the digits back to a long. The class also builds id strings from an app id, the current
 * yyMMdd date and an offset sequence number.
 */
package com.talvodex.api.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * <pre>
 * 使用62进制进行编码
 *     0~9  : 0~9
 *     10~35  : a~z
 *     36~61  : A~Z
 *     
 * 编码时按7位十进制数字分段，每段编码为4位62进制字符
 * 
 * 如果mid是19位且以5开头，解码时直接返回
 * </pre>
 * 
 */
public class Base62Parse {

	/**
	 * 字符集合
	 */
	private static final char[] chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	/** 十进制分段长度 */
	private final static int encodeBlockSize = 7;

	/* 解码器 */
	private static final int[] intgers = new int[128];
	/* 62进制分段长度 */
	private final static int decodeBlockSize = 4;
	/* 兼容版本号前三位集合 */
	private static final Set<String> V1SET = new HashSet<String>();

	static {
		// Builds the reverse lookup from character to digit value; characters outside the alphabet
		// keep the default 0.
		for (int i = 0; i < chars.length; i++) {
			intgers[chars[i]] = i;
		}

		V1SET.add("109");
		V1SET.add("110");
		V1SET.add("201");
		V1SET.add("211");
		V1SET.add("221");
		V1SET.add("231");
		V1SET.add("241");
	}

	/**
	 * 编码，对过长的数字进行处理，split成固定字符长度
	 * 
	 * @param val
	 * @return
	 */
	public static String encode(long val) {
		String str = "";
		String mid = String.valueOf(val);

		int midlen = mid.length();
		// Worked example: 123456789 has 9 digits, so one full block "3456789" becomes "evgF" and
		// the leading "12" becomes "c", giving "cevgF".
		int segments = midlen / encodeBlockSize;

		int start = midlen;
		/* 计算分片数量，进行切分，然后固定字段长度，基数转换 */
		for (int i = 0; i < segments; i++) {
			start -= encodeBlockSize;
			String seq = mid.substring(start, start + encodeBlockSize);
			// A 7-digit block is at most 9999999, below 62^4 = 14776336, so it always fits in 4
			// characters; padding to 4 keeps block boundaries fixed so decode can split every 4
			// characters.
			seq = encodeSegment(Util.convertLong(seq));

			/* 对字段进行长度处理 */
			seq = leftPad(seq, '0', decodeBlockSize);

			/* 进行逆向拼接 */
			str = seq + str;
		}

		if (start > 0) {
			val = Util.convertLong(mid.substring(0, start));
			str = encodeSegment(val) + str;
		}

		return str;
	}

	public static long decode(String str) {
		return decode(str, false, true);
	}

	/**
	 * 按4位62进制字符分段解码，每段还原为7位十进制数字
	 * 
	 * @param str
	 * @return
	 */
	public static long decode(String str, boolean compat, boolean forMid) {
		String mid = "";

		int strlen = str.length();
		int segments = strlen / decodeBlockSize;

		int start = strlen;
		for (int i = 0; i < segments; i++) {
			start -= decodeBlockSize;
			String seg = str.substring(start, start + decodeBlockSize);
			seg = String.valueOf(decodeSegment(seg));

			/* 对字段进行长度处理 */
			seg = leftPad(seg, '0', encodeBlockSize);
			// Each block is padded back to 7 digits before joining, so a block such as 000c (12)
			// contributes 0000012 rather than 12.
			mid = seg + mid;
		}

		if (start > 0) {
			mid = decodeSegment(str.substring(0, start)) + mid;
		}

		/* 兼容版本号策略 */
		if (forMid) {
			// With forMid set, a 16-digit result starting with 3 or 4, or a 19-digit one starting
			// with 5, is returned before the compat and digit-removal steps.
			int midLen = mid.length();
			char first = mid.charAt(0);

			/* 1.16位且以3或4开头，直接返回 */
			if (midLen == 16 && (first == '3' || first == '4')) {
				return Util.convertLong(mid);
			}

			/* 2.19位且以5开头，直接返回 */
			else if (midLen == 19 && first == '5') {
				return Util.convertLong(mid);
			}
		}

		if (compat && !V1SET.contains(mid.substring(0, 3))) {
			// Rebuilds the digits by decoding the first four characters and the rest as two plain
			// numbers joined without padding.
			mid = String.valueOf(decodeSegment(str.substring(0, 4))) + String.valueOf(decodeSegment(str.substring(4)));
		}

		if (forMid && mid.charAt(0) == '1' && mid.charAt(7) == '0') {
			// Drops the digit at index 7, so 1234567089 becomes 123456789.
			mid = mid.substring(0, 7) + mid.substring(8, mid.length());
		}

		return Util.convertLong(mid);
	}

	private static String leftPad(String src, char padchar, int len) {
		if (src != null && src.length() < len) {
			int padlen = len - src.length();
			String retr = src;
			for (int i = 0; i < padlen; i++) {
				retr = padchar + retr;
			}
			return retr;
		}
		return src;
	}

	/**
	 * 编码
	 * 
	 * @param val
	 * @return
	 */
	private static String encodeSegment(long val) {
		String retr = "";

		do {
			int i = (int) (val % chars.length);
			retr = chars[i] + retr;
			// Peels base-62 digits from the least significant end and prepends them; the do-while
			// makes zero encode as "0".
			val = (val - i) / chars.length;
		} while (val > 0);

		return retr;
	}

	/**
	 * 解码
	 * 
	 * @param val
	 * @return
	 */
	private static long decodeSegment(String val) {
		long retr = 0;

		int len = val.length();
		char[] str = val.toCharArray();

		for (int i = 0; i < str.length; i++) {
			retr += intgers[str[i]] * (long) Math.pow(chars.length, len - i - 1);
		}

		return retr;
	}

	private static int MAX_DAY_ID = 1000000000;

	/**
	 * 获取当前的日期 规定格式都是 yyMMdd
	 * 
	 * @return
	 */
	public static String getCurrDate() {
		Date d = new Date();
		// A new formatter per call means no SimpleDateFormat instance is shared across threads.
		SimpleDateFormat sdb = new SimpleDateFormat("yyMMdd");
		return sdb.format(d);
	}

	/**
	 * 根据appid、当前的日期和自增id生成mid
	 * 
	 * @param appId
	 * @return
	 */
	public static String getMid(int appId, long id) {
		// 自增id偏移5000
		return appId + getCurrDate() + formatMidSeq(id + 5000);
	}

	private static String formatMidSeq(long sid) {
		long id = sid;
		// The check is strictly greater, so 1000000000 itself is kept while 1000000007 becomes 7.
		if (sid > MAX_DAY_ID) {
			id = sid % MAX_DAY_ID;
		}
		return String.valueOf(id);
	}

	public static void main(String[] args) {
		System.out.println(decode("3z4eezEGjX"));
		System.out.println(21110080252411L);

		System.out.println(getCurrDate());
		System.out.println();
		System.out.println(getMid(211, 252411));

		System.out.println("---: " + encode(21110080252411L));

	}
}
