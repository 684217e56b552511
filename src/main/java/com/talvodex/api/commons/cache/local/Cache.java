package com.talvodex.api.commons.cache.local;

import java.util.Map;

public interface Cache<K, V> extends Map<K, V> {

	public String getName();
	public void setName(String name);
	
	/**
     * Returns the maximum size that the cache can grow to. Upper limit on # of
     * entries in the cache.
     */
    public long getMaxCacheSize();

    /**
     * Sets the maximum number of entries in the cache.
     */
    public void setMaxCacheSize(int maxCacheSize);
    
    /**
     * Returns the maximum number of milliseconds that entries may live in
     * the cache.
     */
    public long getMaxLifetime();

    /**
     * Sets the maximum number of milliseconds that entries may live in the
     * cache.
     */
    public void setMaxLifetime(long maxLifetime);
    
    /**
     * Returns the current size of the cache in bytes.
     */
    public int getCacheSize();

    /**
     * Returns the number of times an element in the cache was requested.
     */
    public long getCacheHits();

    /**
     * Returns the number of times an element was requested and it wasn't in
     * the cache.
     */
    public long getCacheMisses();

}
