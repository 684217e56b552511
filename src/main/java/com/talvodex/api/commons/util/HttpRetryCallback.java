package com.talvodex.api.commons.util;

/**
 * http请求重试策略回调
 */
public interface HttpRetryCallback {

	/**
	 * 具体的请求策略
	 * 
	 * @return
	 */
	String execute();

	/**
	 * 重试
	 * 
	 * @return
	 */
	String retry();

}
