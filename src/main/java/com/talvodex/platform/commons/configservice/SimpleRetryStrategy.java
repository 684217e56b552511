/*
 * Counts down a fixed retry budget and sleeps with exponential backoff between attempts.
 */
package com.talvodex.platform.commons.configservice;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleRetryStrategy implements RetryStrategy {

  private static final Logger LOG = LoggerFactory.getLogger(SimpleRetryStrategy.class);

  private final int maxRetries;

  private int retriesRemaining;

  private final int retryIntervalMillis;

  private final TimeUnit timeUnit;

  public SimpleRetryStrategy() {
    this(3, 500, TimeUnit.MILLISECONDS);
  }

  public SimpleRetryStrategy(int maxRetries, int retryIntervalMillis, TimeUnit timeUnit) {
    super();
    this.maxRetries = maxRetries;
    // The budget starts full and only useRetry lowers it; nothing refills it.
    this.retriesRemaining = maxRetries;
    this.retryIntervalMillis = retryIntervalMillis;
    this.timeUnit = timeUnit;
  }

  @Override
  public boolean shouldRetry() {
    return retriesRemaining > 0;
  }

  @Override
  public void useRetry() {
    --retriesRemaining;
  }

  @Override
  public void sleep() {
    // The attempt number is retries used plus one, and the backoff doubles with each attempt. With
    // the defaults of 3 retries and 500, the sleeps are 1000, 2000 and then 4000 while the
    // remaining budget is 3, 2 and 1.
    int attempts = getAttemptTimes();
    long sleepTime = (long) (retryIntervalMillis * Math.pow(2, attempts));
    LOG.info("Sleeping " + sleepTime + "ms before retry #" + attempts + "...");
    try {
      // sleepTime is counted in timeUnit.
      timeUnit.sleep(sleepTime);
    } catch (InterruptedException e) {
      // On interrupt the flag is restored and the method returns early without throwing.
      Thread.currentThread().interrupt();
    }
  }

  public int getAttemptTimes() {
    return maxRetries - retriesRemaining + 1;
  }

}
