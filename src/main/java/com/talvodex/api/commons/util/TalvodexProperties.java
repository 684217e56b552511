/*
 * Keeps three runtime sets of hosts, one each for Redis, DB and memcached, that callers query to
 * decide whether to skip a backend. setWeiboProperties and delWeiboProperties parse text commands
 * such as "setWeiboProperties ignoreRedis host:port". They strip the prefix, split the rest into a
 * kind and a host, and pass both to setProperties or delProperties. The isXxxIgnored checks go
 * through getProperties. All state lives in static concurrent maps shared by the whole JVM, so a
 * set applies to every caller until a matching del removes it.
 */
package com.talvodex.api.commons.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Weibo API properties
 */
public class TalvodexProperties {
    public static final String setCommandPrefix = "setWeiboProperties";
    public static final String delCommandPrefix = "delWeiboProperties";

    public static final String ignoreRedisKey = "ignoreRedis";
    public static final String ignoreDbKey = "ignoreDb";
    public static final String ignoreMcKey = "ignoreMc";

    /**
     * Keyed by the exact host string given in the command; the value is always true when present,
     * so being in the map alone means ignored.
     */
    private static final ConcurrentMap<String, AtomicBoolean> ignoredRedis = new ConcurrentHashMap<String, AtomicBoolean>();
    private static final ConcurrentMap<String, AtomicBoolean> ignoredDb = new ConcurrentHashMap<String, AtomicBoolean>();
    private static final ConcurrentMap<String, AtomicBoolean> ignoredMc = new ConcurrentHashMap<String, AtomicBoolean>();

    /**
     * Kind names match case-insensitively, so "IGNOREREDIS" also works. Setting the same host
     * again replaces its entry with a fresh true value. Returns false, and logs, only when the
     * kind is unknown.
     */
    private static boolean setProperties(String ignoreKey, String ignoreValue) {
        AtomicBoolean value = new AtomicBoolean(true);
        if (ignoreKey.equalsIgnoreCase(ignoreRedisKey)) {
            ignoredRedis.put(ignoreValue, value);
        } else if (ignoreKey.equalsIgnoreCase(ignoreDbKey)) {
            ignoredDb.put(ignoreValue, value);
        } else if (ignoreKey.equalsIgnoreCase(ignoreMcKey)) {
            ignoredMc.put(ignoreValue, value);
        } else {
            ApiLogger.warn(setCommandPrefix + " key error: " + ignoreKey);
            return false;
        }
        return true;
    }

    /**
     * Removing a host that is absent still returns true; false only means the kind was not
     * recognised.
     */
    private static boolean delProperties(String ignoreKey, String ignoreValue) {
        if (ignoreKey.equalsIgnoreCase(ignoreRedisKey)) {
            ignoredRedis.remove(ignoreValue);
        } else if (ignoreKey.equalsIgnoreCase(ignoreDbKey)) {
            ignoredDb.remove(ignoreValue);
        } else if (ignoreKey.equalsIgnoreCase(ignoreMcKey)) {
            ignoredMc.remove(ignoreValue);
        } else {
            ApiLogger.warn(delCommandPrefix + " key error: " + ignoreKey);
            return false;
        }
        return true;
    }

    /**
     * An unknown kind, which is also logged, and an unlisted host both yield false.
     */
    private static boolean getProperties(String ignoreKey, String ignoreValue) {
        AtomicBoolean result;
        if (ignoreKey.equalsIgnoreCase(ignoreRedisKey)) {
            result = ignoredRedis.get(ignoreValue);
        } else if (ignoreKey.equalsIgnoreCase(ignoreDbKey)) {
            result = ignoredDb.get(ignoreValue);
        } else if (ignoreKey.equalsIgnoreCase(ignoreMcKey)) {
            result = ignoredMc.get(ignoreValue);
        } else {
            ApiLogger.warn("getProperties key error: " + ignoreKey);
            return false;
        }
        if (result != null) {
            return result.get();
        }
        return false;
    }

    public static boolean isDbIgnored(String dbHost) {
        return getProperties(ignoreDbKey, dbHost);
    }

    public static boolean isMcIgnored(String mcHost) {
        return getProperties(ignoreMcKey, mcHost);
    }

    public static boolean isRedisIgnored(String redisHost) {
        return getProperties(ignoreRedisKey, redisHost);
    }

    public static boolean setWeiboProperties(String command) {
        // The prefix may appear anywhere and any text before it is dropped. For example, "x
        // setWeiboProperties ignoreDb db1:3306" finds the prefix at 2, skips its 18 characters,
        // and leaves "ignoreDb db1:3306" after trim.
        int pos = command.indexOf(setCommandPrefix);
        if (pos < 0) {
            ApiLogger.warn(setCommandPrefix + " command error: " + command);
            return false;
        }
        pos += setCommandPrefix.length();
        String cmd = command.substring(pos).trim();
        // Splitting on a single space means that two spaces between kind and host give an empty
        // middle part and a count of 3, which is rejected; exactly one kind and one host are
        // required.
        String[] parts = cmd.split(" ");
        if (parts.length != 2) {
            ApiLogger.warn(setCommandPrefix + " command error: " + command);
            return false;
        }
        return setProperties(parts[0], parts[1]);
    }

    public static boolean delWeiboProperties(String command) {
        int pos = command.indexOf(delCommandPrefix);
        if (pos < 0) {
            ApiLogger.warn(delCommandPrefix + " command error: " + command);
            return false;
        }
        pos += delCommandPrefix.length();
        String cmd = command.substring(pos).trim();
        // Parsing matches setWeiboProperties, so a del command must name the host exactly as it
        // was set, because map lookup is case-sensitive.
        String[] parts = cmd.split(" ");
        if (parts.length != 2) {
            ApiLogger.warn(delCommandPrefix + " command error: " + command);
            return false;
        }
        return delProperties(parts[0], parts[1]);
    }

    /**
     * Lists each set's entries as "host:true" lines under a heading. Iterating a concurrent map is
     * weakly consistent, so entries changed during the call may or may not appear.
     */
    public static String show() {
        StringBuilder sb = new StringBuilder();
        sb.append("ignoredRedis:\n");
        for (String key : ignoredRedis.keySet()) {
            sb.append(key + ":" + ignoredRedis.get(key)).append("\n");
        }

        sb.append("ignoredDb:\n");
        for (String key : ignoredDb.keySet()) {
            sb.append(key + ":" + ignoredDb.get(key)).append("\n");
        }

        sb.append("ignoredMc:\n");
        for (String key : ignoredMc.keySet()) {
            sb.append(key + ":" + ignoredMc.get(key)).append("\n");
        }

        return sb.toString();
    }

    /**
     * Sets one host, sets a second, then deletes the second, printing the sets after each step.
     */
    public static void main(String[] args) {
        System.out.println(show());
        setWeiboProperties("setWeiboProperties ignoreRedis redis1.example:7910");
        System.out.println(show());
        setWeiboProperties("setWeiboProperties ignoreRedis redis2.example:7912");
        System.out.println(show());
        delWeiboProperties("delWeiboProperties ignoreRedis redis2.example:7912");
        System.out.println(show());
    }
}
