package com.talvodex.api.commons.client.listerner;

/**
 * 对具体的每个query提供的listener
 * 
 *
 */
public interface QueryListener {
	
}
