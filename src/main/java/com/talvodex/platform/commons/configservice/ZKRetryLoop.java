/*
 * Runs a ZooKeeper operation supplied as a Loop and maps its failures for the named config server.
 * Connection loss and operation timeout are retried with backoff from a SimpleRetryStrategy. A
 * missing node counts as null only for GET, and every other failure becomes a
 * ConfigServiceException. The retry budget belongs to the instance, so all doLoop calls share it
 * and it is not reset between them.
 */
package com.talvodex.platform.commons.configservice;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZKRetryLoop {

  private static final Logger LOG = LoggerFactory.getLogger(ZKRetryLoop.class);

  private String configServerName;

  private RetryStrategy retry;

  public static abstract class Loop<T> {

    abstract T loop() throws KeeperException, InterruptedException;

  }

  public enum ZK_OP {
    CREATE, GET, DELETE;
  }

  public ZKRetryLoop(String configServerName) {
    super();
    this.configServerName = configServerName;
    this.retry = new SimpleRetryStrategy();
  }

  public <T> T doLoop(Loop<T> loop, ZK_OP op) {

    boolean isRetry = false;
    while (true) {
      try {
        return loop.loop();
      } catch (KeeperException e) {
        switch (e.code()) {
          // NONODE on GET means the entry is absent and yields null; for CREATE or DELETE it is an
          // error.
          case NONODE:
            if (op == ZK_OP.GET) {
              LOG.warn(configServerName + " " + op + " NONODE as null.");
              return null;
            } else {
              throw new ConfigServiceException(e);
            }
          // The order is: check the budget, sleep, then spend one retry. With the defaults, three
          // failures are retried and the fourth throws.
          case CONNECTIONLOSS:
          case OPERATIONTIMEOUT:
            // 如果需要重试，则使用默认的重试策略
            retryOrThrow(e);
            retry.sleep();
            retry.useRetry();
            LOG.warn(configServerName + " " + op + " retry.");
            isRetry = true;
            continue;
          default:
            LOG.error(configServerName + " " + op + " :" + e.getMessage(), e);
            throw new ConfigServiceException(e);
        }
      } catch (InterruptedException e) {
        LOG.warn(configServerName + " " + op + " :" + e.getClass().getName() + ":" + e.getMessage());
        throw new ConfigServiceException(e);
      }
    }
  }

  private void retryOrThrow(KeeperException e) {
    if (!retry.shouldRetry()) {
      throw new ConfigServiceException(e);
    }
  }

}
