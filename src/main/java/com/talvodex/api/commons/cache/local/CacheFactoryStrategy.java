package com.talvodex.api.commons.cache.local;

import java.util.Map;
import java.util.concurrent.locks.Lock;

@SuppressWarnings("unchecked")
public interface CacheFactoryStrategy {

	public boolean startCluster();
	
	public void stopCluster();
	
	public Cache createCache(String name);
	
	public void destroyCache(Cache cache);
	
	/**
	 * Returns true if this member is the senior cluster member. The senior
     * cluster member will be responsible for sending all database and
     * plugin tasks to the proper location within the cluster.
	 */
	public boolean isSeniorClusterMember();
	
	/**
     * Returns the maximum number of cluster nodes allowed as part of the
     * cluster.
	 */
	public int getMaxClusterNodes();
	
	/**
     * Returns the node ID byte array of the senior cluster member.
	 */
	public byte[] getSeniorClusterMemberID();
	
	/**
     * Returns the node ID byte array of the local cluster member. If not running
     * in a cluster, this should return a zero-length byte array
	 */
	public byte[] getClusterMemberID();
	
	/**
     * Passes cache statistics to cluster CacheFactoryStrategy which will take
     * care of logging the information appropriately. By default, the
     * stats should just get logged. However, for special cases (the
     * distributed caching, for example), it might make sense to do things
     * slightly differently.
	 */
	public void updateCacheStats(Map<String, Cache> stats);
	
	public Lock getLock(Object key, Cache cache);
	
}
