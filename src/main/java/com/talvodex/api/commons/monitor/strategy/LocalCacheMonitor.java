/*
 * Contract for counting key accesses and asking whether a key is in the current hot set;
 * isHotKeyAndStats counts the access before checking.
 */
package com.talvodex.api.commons.monitor.strategy;

import java.util.Set;

public interface LocalCacheMonitor {

    /**
     * 获取集合
     *
     */
    Set<String> getAllKeys();

     /**
     * 每次访问 统计
     *
     */
     void statistic( String key );

    /**
     * 每次访问 统计
     *
     */
    void statistic( String... key );

    /**
     * 查看key是否缓存在本地
     */
    public boolean isHotKey( String key );

    /**
     * 是热点key统计
     */
    public boolean isHotKeyAndStats( String key );

}
