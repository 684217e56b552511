/*
 * Keeps one ScribeClient per "host:port" key. A ScribeAsyncClient is built on every call, but
 * putIfAbsent lets only the first stored one be initialized and returned to all callers.
 * Candidates that lose the race are dropped without init.
 */
package com.talvodex.api.commons.scribe;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Shares one client per host and port in one JVM
 */
public class ScribeClientFactory {

  private static ConcurrentHashMap<String, ScribeClient> instances
    = new ConcurrentHashMap<String, ScribeClient>();

  public static ScribeClient getScribeClient(String hostname, int port) {
    String key = hostname + ":" + port;
    ScribeAsyncClient newClient = new ScribeAsyncClient(hostname, port);
    ScribeClient client =instances.putIfAbsent(key, newClient);
    if (client == null) {
      client = newClient;
      client.init();
    }
    return client;
  }

}
