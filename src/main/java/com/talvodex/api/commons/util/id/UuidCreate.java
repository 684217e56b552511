/*
 * Source of long ids: each generateId call yields one id.
 */
package com.talvodex.api.commons.util.id;

public interface UuidCreate {
	
	/**
     * @return id
     */
    public long generateId();
}
