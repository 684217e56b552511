/*
 * Packs one on/off flag per enum constant into a long, using each constant's pos as its bit index,
 * so a single value carries which content-sync steps should run. Instance methods read or set one
 * bit and return a new value rather than altering any state. The static helpers fold those calls
 * over arrays, the full constant list or a set of positions.
 */
package com.talvodex.api.commons.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 资源数据同步任务的执行开关
 * 
 * 每一个switcher对象都要保有唯一的pos<位置>
 * 
 * 同一组合的开关使用long的各个位控制
 * 
 * <pre>
 * markEnable[打开单个标志] 
 * batchEnable[批量打开] 
 * isEnable [判断是否打开] 
 * markDisable[关闭单个标志] 
 * batchDisable[批量关闭]  
 * markByBoolean[按布尔值打开或关闭] 
 * batchByBoolean[多个标志，多打开和关闭] 
 * getAllEnableMark[允许所有标志打开]
 * getSwitcherByPos[根据标志位置，获取标志的枚举描述]
 * 
 * <pre>
 */
public enum ContentTaskSwitcher {
	/** 加载当前对象 */
	loadCurrentObject(0),

	/** 更新发文来源 */
	updatePostSource(1),

	/** 更新内容计数器 */
	updateContentCount(2),

	/** 更新内容来源 */
	updateContentSource(3),

	/** 更新作者 */
	updateContentAuthor(4),

	/** 更新关注信息 */
	updateUserSession(5),

	/** 更新作者信息 */
	updateUserRemark(6),

	/** 更新作者计数器 */
	updateUserCounter(7),

	/** 更新作者在线状态 */
	updateUserOnlineStatus(8),

	/** 加载用户的最新信息 */
	loadUserLatestStatus(9);

	/**
	 * Bit index of this constant; the constants use 0 to 9, each once.
	 */
	int pos;

	private ContentTaskSwitcher(int pos) {
		this.pos = pos;
	}

	public boolean isEnable(long swValue) {
		if (((swValue >> this.pos) & 1L) == 1L) {
			return true;
		}
		return false;
	}

	public long markEnable(long swValue) {
		// With pos 6 this ORs in 64; setting an already set bit leaves the value unchanged.
		return (1 << pos) | swValue;
	}

	public long markDisable(long swValue) {
		// Clears only this bit: 1023 with pos 6 becomes 959.
		return ~(1 << pos) & swValue;
	}

	public static long batchEnable(ContentTaskSwitcher[] swarr, long swValue) {
		if (swarr != null) {
			for (ContentTaskSwitcher sw : swarr) {
				swValue = sw.markEnable(swValue);
			}
		}
		return swValue;
	}

	public static long batchDisable(ContentTaskSwitcher[] swarr, long swValue) {
		if (swarr != null) {
			for (ContentTaskSwitcher sw : swarr) {
				swValue = sw.markDisable(swValue);
			}
		}
		return swValue;
	}

	public static long batchByBoolean(SwitcherMark[] swmarks, long swValue) {
		if (swmarks != null) {
			for (SwitcherMark swm : swmarks) {
				// Marks are applied in array order, so when a switcher appears twice the later
				// mark decides its bit.
				swValue = swm.getSw().markByBoolean(swValue, swm.isEnable());
			}
		}
		return swValue;
	}

	public long markByBoolean(long swValue, boolean bool) {
		if (bool) {
			return markEnable(swValue);
		} else {
			return markDisable(swValue);
		}
	}

	public static long getAllEnableMark() {
		// With the ten constants at bits 0 to 9 the result is 1023.
		long mark = 0;
		for (ContentTaskSwitcher sw : values()) {
			mark = sw.markEnable(mark);
		}
		return mark;
	}

	public static ContentTaskSwitcher[] getSwitcherByPos(Set<Integer> args) {
		List<ContentTaskSwitcher> rst = new ArrayList<ContentTaskSwitcher>();
		for (ContentTaskSwitcher s : values()) {
			// Matches in declaration order; positions with no constant are ignored and an empty
			// set yields an empty array.
			if (args.contains(s.pos)) {
				rst.add(s);
			}
		}
		return rst.toArray(new ContentTaskSwitcher[rst.size()]);
	}

	/**
	 * As a non-static inner class of the enum, an instance must be created through a constant,
	 * e.g. updateUserRemark.new SwitcherMark(updateUserRemark, false); only the sw field decides
	 * which bit batchByBoolean touches.
	 */
	public class SwitcherMark {
		private ContentTaskSwitcher sw;
		private boolean enable;

		public SwitcherMark(ContentTaskSwitcher sw, boolean enable) {
			super();
			this.sw = sw;
			this.enable = enable;
		}

		public ContentTaskSwitcher getSw() {
			return sw;
		}

		public void setSw(ContentTaskSwitcher sw) {
			this.sw = sw;
		}

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		long src = ContentTaskSwitcher.getAllEnableMark();
		// Starts from 1023; enabling bit 4 changes nothing and disabling bit 6 leaves 959, which
		// is printed.
		src = updateContentAuthor.markByBoolean(src, true);
		src = updateUserRemark.markByBoolean(src, false);
		System.out.println("hello" + src);
		System.out.println(updateContentAuthor.isEnable(src));

		long mark = 0;
		int len = values().length;
		for (int idx = 0; idx < len; idx++) {
			ContentTaskSwitcher sw = values()[idx];
			mark = sw.markEnable(mark);
			for (ContentTaskSwitcher sw1 : values()) {
				boolean match = false;
				if (sw1.equals(sw)) {
					match = true;
					// The assert runs only when assertions are enabled with -ea.
					assert sw1.isEnable(mark);
				}
				System.out.println("idx : " + idx + ", mark : " + mark + " , " + sw1.name() + (match ? "*" : "") + " : " + sw1.isEnable(mark));
			}
			Thread.sleep(2000);
		}
		for (int idx = 0; idx < len; idx++) {
			ContentTaskSwitcher sw = values()[idx];
			mark = sw.markDisable(mark);
			for (ContentTaskSwitcher sw1 : values()) {
				boolean match = false;
				if (sw1.equals(sw)) {
					match = true;
					assert !sw1.isEnable(mark);
				}
				System.out.println("idx : " + idx + ", mark : " + mark + " , " + sw1.name() + (match ? "*" : "") + " : " + sw1.isEnable(mark));
			}
			Thread.sleep(2000);
		}
	}
}
