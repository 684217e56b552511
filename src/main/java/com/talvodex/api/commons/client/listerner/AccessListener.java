package com.talvodex.api.commons.client.listerner;

/**
 * access listener like NGX
 * 
 *
 */
public class AccessListener implements QueryListener {
	
}
