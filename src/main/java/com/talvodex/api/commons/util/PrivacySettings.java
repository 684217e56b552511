/*
 * Packs ten two-bit privacy values into one long, each constant naming the 1-based bit where its
 * field starts. Static methods read or write a field at any position; instance methods use the
 * constant's own position and precomputed mask, and the OpenApi variants swap 0 and 1 for
 * constants built with true.
 */
package com.talvodex.api.commons.util;

/**
 * privacy字段中各隐私项的位置<br>
 * 每一项占两位，起始位(从1开始)为枚举的position，取值范围0-3。<br>
 * needConvert为true的项，在openApi读写时交换0与1的取值。<br>
 */
public enum PrivacySettings {
	
	BlogPrivacy(31, false),
	CommentPrivacy(15, false),
	MessagePrivacy(17, true),
	RealnamePrivacy(19, false),
	GeoPrivacy(33, true),
	BadgePrivacy(41, true),
	MobilePrivacy(49, true),
	IMPrivacy(55, true),
	FeedFilterPrivacy(59, false),
	WeihaoPrivacy(61, false);
	
	public final int position;
	/*
	 *  设置值时使用的mask，即 ~(3L << (position - 1))
	 */
	private long mask;
	
	private boolean needConvert;

	PrivacySettings(int position,boolean needConvert) {
		this.position = position;
		this.mask = ~(3L << (position - 1));
		this.needConvert = needConvert;
	}

	/**
	 * 获取privacy的某一项隐私设置值
	 *
	 * @param privacy
	 * @param pos
	 * @return
	 */
	public static int getPrivacy(long privacy, int pos) {
		// Shifts the field to the bottom and keeps two bits: CommentPrivacy at 15 with privacy
		// 32768 (2 << 14) gives 2. The int cast applies before & 3 but keeps the low bits.
		return (int) (privacy >> (pos - 1)) & 3;
	}

	public int getPrivacy(long privacy) {
		return getPrivacy(privacy, position);
	}

	/**
	 * 设置新的value并返回privacy
	 *
	 * @param privacy
	 * @param pos
	 * @param value
	 * @return
	 */
	public static long setPrivacy(long privacy, int pos, int value) {
		long mask = ~(3L << (pos - 1));
		return setPrivacy(privacy, pos, value, mask);
	}

	/**
	 * 设置新的value并返回privacy
	 *
	 * @param privacy
	 * @param pos
	 * @param value
	 * @param mask
	 * @return
	 */
	public static long setPrivacy(long privacy, int pos, int value, long mask) {
		// The mask clears the old two bits before the new value is ORed in; values outside 0..3
		// throw.
		if (value >= 0 && value < 4) {
			long v = ((long) value) << (pos - 1);
			return (privacy & mask) | v;
		}
		throw new IllegalArgumentException("  0 <= value <=3 ");
	}

	public long setPrivacy(long privacy, int value) {
		return setPrivacy(privacy, position, value, mask);
	}
	
	public int getOpenApiPrivacy(long privacy) {
		int value = getPrivacy(privacy);
		if(needConvert){
			value = convert(value);
		}
		return value;
	}
	
	public long setOpenApiPrivacy(long privacy,int value) {
		if (value >= 0 && value < 4) {
			if(needConvert){
				value = convert(value);
			}
			return setPrivacy(privacy,value);
		}
		throw new IllegalArgumentException("  0 <= value <=3 ");
	}

	/**
	 * Swaps 0 and 1; 2 and 3 pass through unchanged.
	 */
	private int convert(int value){
		if(value==0){
			value = 1;
		}else if(value==1){
			value = 0;
		}
		return value;
	}

	
}
