/*
 * In-memory ConfigCache that maps each namespace name to a ConfigNamespace, which in turn holds
 * that namespace's Config entries. A namespace is created on its first set and is never removed
 * here. Removing its last key therefore still leaves exist(namespace) true. Reads and removals on
 * an unknown namespace return null or false and do not create it.
 */
package com.talvodex.platform.commons.configservice;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MapConfigCache implements ConfigCache {

  private final ConcurrentMap<String, ConfigNamespace> cache;

  public MapConfigCache() {
    super();
    this.cache = new ConcurrentHashMap<String, ConfigNamespace>();
  }

  @Override
  public Config get(String namespace, String key) {
    ConfigNamespace configNamespace = cache.get(namespace);
    if (configNamespace == null) {
      return null;
    }
    return configNamespace.getConfig(key);
  }

  @Override
  public Config set(String namespace, String key, String value) {
    // A candidate namespace is built on every call but kept only if none exists yet. putIfAbsent
    // makes concurrent first writes share one ConfigNamespace.
    ConfigNamespace configNamespace = new ConfigNamespace(namespace);

    ConfigNamespace cacheConfigNamespace = cache.putIfAbsent(namespace, configNamespace);
    if (cacheConfigNamespace == null) {
      cacheConfigNamespace = configNamespace;
    }
    return cacheConfigNamespace.setConfig(key, value);
  }

  @Override
  public Set<ConfigNamespace> namespaces() {
    // Unmodifiable snapshot copy; print iterates over this snapshot, not the live map.
    return Collections.unmodifiableSet(new HashSet<ConfigNamespace>(cache.values()));
  }

  @Override
  public ConfigNamespace getNamespace(String namespace) {
    return cache.get(namespace);
  }

  @Override
  public Config remove(String namespace, String key) {
    ConfigNamespace configNamespace = cache.get(namespace);
    if (configNamespace == null) {
      return null;
    }
    return configNamespace.removeConfig(key);
  }

  @Override
  public boolean exist(String namespace, String key) {
    ConfigNamespace configNamespace = cache.get(namespace);
    if (configNamespace == null) {
      return false;
    }
    return configNamespace.existConfig(key);
  }

  @Override
  public void print(PrintWriter writer) {
    Set<ConfigNamespace> configNamespaces = namespaces();
    for (ConfigNamespace configNamespace : configNamespaces) {
      // Output is a "/namespace" line followed by an indented " /key" line per entry, for example
      // "/app\n /timeout\n". Values are not printed.
      writer.append("/" + configNamespace.getName() + "\n");
      for (Config config : configNamespace.configs()) {
        writer.append(" /" + config.getKey() + "\n");
      }
    }
    writer.flush();
  }

  @Override
  public boolean exist(String namespace) {
    return cache.containsKey(namespace);
  }

}
