/*
 * Retry budget contract: test it, consume one retry, and wait between tries.
 */
package com.talvodex.platform.commons.configservice;

public interface RetryStrategy {

  public boolean shouldRetry();

  public void useRetry();

  public void sleep();

}
