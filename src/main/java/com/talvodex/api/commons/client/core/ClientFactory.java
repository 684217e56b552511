package com.talvodex.api.commons.client.core;

/**
 * get ClientTemplate from config info
 * 
 *
 */
public interface ClientFactory {
	
}
