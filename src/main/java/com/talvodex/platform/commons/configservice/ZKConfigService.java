/*
 * Stores each config value as a persistent ZooKeeper node whose path is built from namespace and
 * key. Reads go through load, which caches one Config per key on first access; read sets an
 * exists-watch on that node. When a watch fires, process re-reads the node, arming a new watch,
 * and pushes the value into the cached Config, which notifies its listeners. Every ZooKeeper call
 * runs inside ZKRetryLoop, and the constructor waits for the session to connect before returning.
 */
package com.talvodex.platform.commons.configservice;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;

import com.talvodex.platform.commons.configservice.ZKRetryLoop.ZK_OP;

/**
 * 基于 ZooKeeper 的配置服务，每个 namespace/key 是一个节点，值缓存在 MapConfigCache 中，
 * 缓存的节点都有数据监听，节点改变时更新缓存并通知配置项的监听器
 */
public class ZKConfigService implements ConfigService, Watcher {

  private static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Used both as the ZooKeeper session timeout and as the longest wait for the first connection,
   * in ms.
   */
  private static final int SESSION_TIMEOUT = 30000;

  private final ZooKeeper zk;

  private final ZKRetryLoop retryLoop;

  /**
   * Holds one Config per namespace/key loaded so far; only these keys are watched and refreshed by
   * process.
   */
  private final ConfigCache cache = new MapConfigCache();

  /**
   * Released by the first SyncConnected state event; later reconnects count down a latch already
   * at zero, which does nothing.
   */
  private final CountDownLatch connected = new CountDownLatch(1);

  /**
   * @param connectString ZooKeeper 地址，如 127.0.0.1:2181
   */
  public ZKConfigService(String connectString) {
    retryLoop = new ZKRetryLoop(connectString);
    try {
      zk = new ZooKeeper(connectString, SESSION_TIMEOUT, this);
      // Blocks until process sees SyncConnected or 30 s pass; construction continues either way.
      connected.await(SESSION_TIMEOUT, TimeUnit.MILLISECONDS);
    } catch (IOException e) {
      // Both checked failures are rethrown unchecked, so the constructor declares none.
      throw new ConfigServiceException(e);
    } catch (InterruptedException e) {
      throw new ConfigServiceException(e);
    }
  }

  public void close() throws InterruptedException {
    zk.close();
  }

  @Override
  public void process(WatchedEvent event) {
    // Session state events carry no path; only node events have one.
    String path = event.getPath();
    if (path == null) {
      if (event.getState() == Event.KeeperState.SyncConnected) {
        connected.countDown();
      }
      return;
    }
    // Searching from index 1 skips the leading separator; if the separator is "/", a path
    // "/app/timeout" splits into namespace "app" and key "timeout", while "/app" has no second
    // separator and is ignored.
    int i = path.indexOf(ConfigUtils.PATH_SEPARATOR, 1);
    if (i < 0) {
      return;
    }
    String namespace = path.substring(1, i);
    String key = path.substring(i + 1);
    // Events for keys never loaded are dropped, since no Config exists to update.
    Config config = cache.get(namespace, key);
    if (config != null) {
      // Re-reading sets a fresh watch, since ZooKeeper watches fire only once; a deleted node
      // reads as null, and setValue notifies only when the value actually differs.
      config.setValue(read(namespace, key));
    }
  }

  /**
   * 读节点的值并设置监听，节点不存在时为 null
   */
  private String read(String namespace, String key) {
    final String path = ConfigUtils.buildPath(namespace, key);
    return retryLoop.doLoop(new ZKRetryLoop.Loop<String>() {
      @Override
      String loop() throws KeeperException, InterruptedException {
        // Watching through exists rather than getData sets the watch even on a missing node, so a
        // later create also reaches process.
        if (zk.exists(path, ZKConfigService.this) == null) {
          return null;
        }
        // getData sets no watch of its own, the exists-watch already covers changes; a node
        // deleted between the two calls makes getData throw into ZKRetryLoop.
        byte[] data = zk.getData(path, false, null);
        // Node bytes are decoded as UTF-8, matching how setData encodes them.
        return data == null ? null : new String(data, UTF8);
      }
    }, ZK_OP.GET);
  }

  private Config load(String namespace, String key) {
    Config config = cache.get(namespace, key);
    if (config == null) {
      // The first access reads from ZooKeeper, arming the watch, and caches the result; later
      // calls are served from the cache with no ZooKeeper round trip.
      config = cache.set(namespace, key, read(namespace, key));
    }
    return config;
  }

  @Override
  public String getData(String namespace, String key) {
    // Null when the node did not exist at load time and has not been written since.
    return load(namespace, key).getValue();
  }

  @Override
  public String getData(String namespace, String key, ConfigDataListener listener) {
    Config config = load(namespace, key);
    // The listener is held by the cached Config, so it fires on later node changes picked up by
    // process.
    config.registerListener(listener);
    return config.getValue();
  }

  @Override
  public String getDataWithDefault(String namespace, String key, String defaultValue) {
    String value = getData(namespace, key);
    if (value == null) {
      // A missing node is created with the default; because getData cached the key, setData also
      // updates the cached value. E.g. an absent "app"/"timeout" with default "30" is written as
      // "30" and returned.
      setData(namespace, key, defaultValue);
      return defaultValue;
    }
    return value;
  }

  @Override
  public Set<String> keys(String namespace) {
    final String path = ConfigUtils.buildPath(namespace);
    List<String> keys = retryLoop.doLoop(new ZKRetryLoop.Loop<List<String>>() {
      @Override
      List<String> loop() throws KeeperException, InterruptedException {
        // No watch is set: key lists are read fresh on every call.
        return zk.getChildren(path, false);
      }
    }, ZK_OP.GET);
    // A null result from the retry loop becomes an empty set.
    return keys == null ? new HashSet<String>() : new HashSet<String>(keys);
  }

  @Override
  public Set<ConfigNamespace> namespaces() {
    Set<ConfigNamespace> namespaces = new HashSet<ConfigNamespace>();
    // Children of the path built from an empty namespace are treated as namespace names;
    // "zookeeper" is ZooKeeper's own reserved node and is skipped.
    for (String name : keys("")) {
      if (!"zookeeper".equals(name)) {
        ConfigNamespace namespace = cache.getNamespace(name);
        // Prefers the cached ConfigNamespace instance, otherwise makes a new one by name.
        namespaces.add(namespace != null ? namespace : new ConfigNamespace(name));
      }
    }
    return namespaces;
  }

  @Override
  public boolean exist(String namespace, String key) {
    final String path = ConfigUtils.buildPath(namespace, key);
    return retryLoop.doLoop(new ZKRetryLoop.Loop<Boolean>() {
      @Override
      Boolean loop() throws KeeperException, InterruptedException {
        // No watch is left, so exist does not touch the cache or its listeners.
        return zk.exists(path, false) != null;
      }
    }, ZK_OP.GET);
  }

  @Override
  public boolean setData(final String namespace, String key, String value) {
    final String path = ConfigUtils.buildPath(namespace, key);
    // value must not be null, since it is encoded to UTF-8 bytes here.
    final byte[] data = value.getBytes(UTF8);
    retryLoop.doLoop(new ZKRetryLoop.Loop<Object>() {
      @Override
      Object loop() throws KeeperException, InterruptedException {
        if (zk.exists(path, false) != null) {
          // Version -1 overwrites the node whatever its current version.
          return zk.setData(path, data, -1);
        }
        try {
          // ZooKeeper only creates a node whose parent exists, so the namespace node is made
          // first; if it already exists that is fine.
          zk.create(ConfigUtils.buildPath(namespace), null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        } catch (KeeperException.NodeExistsException e) {
          // 命名空间节点已存在
        }
        // A node created by another writer since the exists check makes this throw into
        // ZKRetryLoop.
        return zk.create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
      }
    }, ZK_OP.CREATE);
    // Only keys already cached are updated, so writes never add cache entries; the watch on that
    // node also fires and re-reads the same value, which setValue ignores as unchanged.
    if (cache.exist(namespace, key)) {
      cache.set(namespace, key, value);
    }
    // Reaching this line always yields true.
    return true;
  }

  @Override
  public boolean watch(String namespace, String key, ConfigDataListener listener) {
    // Same as a listened getData without returning the value: load, then register.
    load(namespace, key).registerListener(listener);
    return true;
  }

  @Override
  public boolean delete(String namespace, String key) {
    final String path = ConfigUtils.buildPath(namespace, key);
    // A missing key returns false without a delete call; the check and the delete are separate
    // round trips.
    if (!exist(namespace, key)) {
      return false;
    }
    retryLoop.doLoop(new ZKRetryLoop.Loop<Object>() {
      @Override
      Object loop() throws KeeperException, InterruptedException {
        // Version -1 deletes whatever the node's version; a node with children cannot be deleted
        // in ZooKeeper.
        zk.delete(path, -1);
        return null;
      }
    }, ZK_OP.DELETE);
    if (cache.exist(namespace, key)) {
      // Cached entries are set to null rather than removed, so listeners see the change to null
      // and stay registered.
      cache.set(namespace, key, null);
    }
    return true;
  }
}
