/*
 * Contract for a two-level config store keyed by namespace and then by key. It holds Config
 * entries, can list its namespaces and can print its contents.
 */
package com.talvodex.platform.commons.configservice;

import java.io.PrintWriter;
import java.util.Set;

public interface ConfigCache {

  public Config get(String namespace, String key);

  public Config set(String namespace, String key, String value);

  public Config remove(String namespace, String key);

  public ConfigNamespace getNamespace(String namespace);

  public Set<ConfigNamespace> namespaces();

  public boolean exist(String namespace, String key);

  public boolean exist(String namespace);

  public void print(PrintWriter writer);

}
