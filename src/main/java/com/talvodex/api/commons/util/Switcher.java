/*
 * Holds an on/off flag for each constant of the nested enum, all off when the class loads. Code
 * can query or flip the flags directly or through text commands. Every flag lives in a concurrent
 * map, and a change puts a fresh AtomicBoolean in the map instead of updating the existing one.
 * The setters report the state from the old object they replaced.
 */
package com.talvodex.api.commons.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class Switcher {

	enum WeiboSwitcher {
		FriendServiceRedisSwitcher,
		CounterServiceSwitcher;

	}

	public static final String startCommandPrefix = "startWeiboSwitcher";
	public static final String stopCommandPrefix = "stopWeiboSwitcher";

	private static ConcurrentHashMap<WeiboSwitcher, AtomicBoolean> switchers = new ConcurrentHashMap<WeiboSwitcher, AtomicBoolean>();

	static {
		initAllSwitchers();
	}

	private static void initAllSwitchers() {
		for (WeiboSwitcher switcher : WeiboSwitcher.values()) {
			switchers.put(switcher, new AtomicBoolean(false));
		}
	}

	private static AtomicBoolean getSwitcher(WeiboSwitcher switcher) {
		AtomicBoolean result = switchers.get(switcher);
		if (result == null)
			throw new IllegalArgumentException("switcher not exist: " + switcher);
		return result;
	}

	/**
	 * Returns the replaced AtomicBoolean, so openSwitcher and closeSwitcher return the state the
	 * flag had before the change.
	 */
	private static AtomicBoolean setSwitcher(WeiboSwitcher switcher, boolean state) {
		AtomicBoolean oldState = getSwitcher(switcher);
		AtomicBoolean newState = new AtomicBoolean(state);
		switchers.put(switcher, newState);
		return oldState;
	}

	public static boolean isOpen(WeiboSwitcher switcher) {
		return getSwitcher(switcher).get();
	}

	public static boolean isClosed(WeiboSwitcher switcher) {
		return !isOpen(switcher);
	}

	public static boolean openSwitcher(WeiboSwitcher switcher) {
		return setSwitcher(switcher, true).get();
	}

	public static boolean closeSwitcher(WeiboSwitcher switcher) {
		return setSwitcher(switcher, false).get();
	}

	/**
	 * Finds the prefix anywhere in the command, ignores any text before it, and trims the rest to
	 * get the constant name. For example, "startWeiboSwitcher CounterServiceSwitcher" yields
	 * CounterServiceSwitcher. The match is case-sensitive. An unknown or empty name logs a warning
	 * and returns false, and a null command throws NullPointerException.
	 */
	public static boolean openSwitcher(String command) {
		int pos = command.indexOf(startCommandPrefix);
		if (pos < 0) {
			ApiLogger.warn("openSwitcher command error: " + command);
			return false;
		}
		pos += startCommandPrefix.length();
		String key = command.substring(pos).trim();
		WeiboSwitcher ws;
		// valueOf throws on unknown names
		try {
			ws = WeiboSwitcher.valueOf(key);
		} catch (IllegalArgumentException e) {
			ws = null;
		}
		if (ws == null) {
			ApiLogger.warn("openSwitcher switcher error: " + command);
			return false;
		}
		openSwitcher(ws);
		return true;
	}

	/**
	 * Works like the string form of openSwitcher but uses the stop prefix. A return of true only
	 * means the command parsed, not that the flag was on before.
	 */
	public static boolean closeSwitcher(String command) {
		int pos = command.indexOf(stopCommandPrefix);
		if (pos < 0) {
			ApiLogger.warn("closeSwitcher command error: " + command);
			return false;
		}
		pos += stopCommandPrefix.length();
		String key = command.substring(pos).trim();
		WeiboSwitcher ws;
		// valueOf throws on unknown names
		try {
			ws = WeiboSwitcher.valueOf(key);
		} catch (IllegalArgumentException e) {
			ws = null;
		}
		if (ws == null) {
			ApiLogger.warn("closeSwitcher switcher error: " + command);
			return false;
		}
		closeSwitcher(ws);
		return true;
	}

	/**
	 * Builds one "Name:true" or "Name:false" line per constant, in declaration order.
	 */
	public static String show() {
		StringBuilder sb = new StringBuilder();
		for (WeiboSwitcher switcher : WeiboSwitcher.values()) {
			sb.append(switcher.toString()).append(":").append(switchers.get(switcher).toString()).append("\n");
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		System.out.println(Switcher.show());

		Switcher.openSwitcher("startWeiboSwitcher FriendServiceRedisSwitcher");
		System.out.println(Switcher.show());
		Switcher.closeSwitcher("stopWeiboSwitcher FriendServiceRedisSwitcher");
		System.out.println(Switcher.show());
	}
}
