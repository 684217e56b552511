package com.talvodex.api.commons.cache.local;

import java.io.Serializable;

/**
 * An Object that is cacheable should implement this interface
 *
 */
public interface Cacheable extends Serializable {
	/**
     * Returns an estimate of the number of bytes this object takes when held in 
     * memory, NOT the size of it stored in database. This is used when we need 
     * to know how much memory the entire cache is using. If it's difficult to 
     * determine, guess something reasonable, such as the size of the object 
     * being cached.
	 * @return number of bytes takes when held in memory
	 */
	public int getCachedSize();
}
