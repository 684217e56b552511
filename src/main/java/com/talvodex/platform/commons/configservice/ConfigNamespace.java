/*
 * Holds the config entries of one namespace in a concurrent map keyed by config key. It derives
 * the namespace path as "/" plus the name. Identity rests on the name alone, so two instances with
 * the same name are equal and hash alike whatever entries they hold. setConfig either adds a new
 * Config or updates the existing one in place, so callers holding a Config keep seeing the current
 * value.
 */
package com.talvodex.platform.commons.configservice;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 配置名的命名空间，即配置的项目
 */

public final class ConfigNamespace implements Serializable {

  private static final long serialVersionUID = -8108841172217285655L;

  private final String name;

  private final ConcurrentMap<String, Config> configs;

  private final String path;

  public ConfigNamespace(String name) {
    super();
    // intern shares one String per distinct name; a null name fails here with a
    // NullPointerException.
    this.name = name.intern();
    this.configs = new ConcurrentHashMap<String, Config>();
    // For the name "app", the path is "/app".
    path = ConfigUtils.buildPath(name);
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  /**
   * 根据KEY，获得对应的配置项
   * 
   * @param key 配置项KEY
   * @return 配置项VALUE
   */
  public Config getConfig(String key) {
    return configs.get(key);
  }

  /**
   * 修改配置项
   * 
   * @param key 配置项KEY
   * @param value 配置项VALUE
   * @return
   */
  public Config setConfig(String key, String value) {
    // A fresh Config is built on every call and is thrown away when the key already exists.
    Config config = new Config(this, key, value);

    // putIfAbsent makes insertion atomic, so when two threads add the same key both return the
    // single Config that was stored.
    Config cacheConfig = configs.putIfAbsent(key, config);
    if (cacheConfig == null) {
      cacheConfig = config;
    } else {
      cacheConfig.setValue(value);
    }

    return cacheConfig;
  }

  public Config removeConfig(String key) {
    return configs.remove(key);
  }

  /**
   * Returns an unmodifiable copy, so later changes to the namespace do not show in it.
   */
  public Set<Config> configs() {
    return Collections.unmodifiableSet(new HashSet<Config>(configs.values()));
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (ConfigNamespace.class != obj.getClass()) {
      return false;
    }
    ConfigNamespace other = (ConfigNamespace) obj;
    return name.equals(other.name);
  }

  public boolean existConfig(String key) {
    return configs.containsKey(key);
  }

  public Set<String> keys() {
    // Unlike configs(), this returns the map's live key view, which reflects later additions and
    // removals.
    return configs.keySet();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(name);
    builder.append("[");
    for (Config config : configs.values()) {
      // The result has a trailing comma, for example "app[a,b,]"; an empty namespace gives
      // "app[]".
      builder.append(config.toString());
      builder.append(",");
    }
    builder.append("]");
    return builder.toString();
  }
}
