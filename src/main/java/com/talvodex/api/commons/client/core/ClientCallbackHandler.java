package com.talvodex.api.commons.client.core;

/**
 * client 接口中的状态信息回调
 * 
 * 
 */
public interface ClientCallbackHandler {
	
}
