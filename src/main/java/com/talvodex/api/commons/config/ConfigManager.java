/*
 * Adds and removes per-key listeners, and loads a key's config, for first setup or a forced
 * refresh.
 */
package com.talvodex.api.commons.config;

/**
 * config管理器，底层可以访问各种类型的 meta 存储
 */
public interface ConfigManager<T> {

	public void registerListener(String key, ConfigListener<T> listener);

	public void destroyListener(String key, ConfigListener<T> listener);

	/**
	 * 用于初次init variable，以及一些情况下强制刷新variable
	 */
	public T initConfig(String key);
}
