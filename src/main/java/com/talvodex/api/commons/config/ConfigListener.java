/*
 * Callback that receives a key and its config value, registered per key through a manager.
 */
package com.talvodex.api.commons.config;

/**
 * config监听器，支持配置的动态刷等
 */
public interface ConfigListener<T> {

	public void onConfigChange(String key, T config);

}
