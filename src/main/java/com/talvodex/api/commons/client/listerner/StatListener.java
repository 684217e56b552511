package com.talvodex.api.commons.client.listerner;

/**
 * stat listener 输出和ngx类似
 * 
 *
 */
public class StatListener {
	
}
