package com.talvodex.api.commons.client.listerner;

/**
 * query 监控
 * 
 *
 */
public interface QueryMonitor {
	
}
