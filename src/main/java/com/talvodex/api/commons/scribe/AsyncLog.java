/*
 * Drains a shared queue of LogEntry objects on its own thread and sends them to a scribe.Client in
 * batches. run calls readQueue over and over until stopLog is set, then makes ten final passes.
 * hasError is set when sending fails or there is no client. The owner can read it, supply a new
 * client with setClient and call clearError.
 */
package com.talvodex.api.commons.scribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;

/**
 * Logger thread that reads log entries from a queue and sends them to scribe
 * in batches. When the queue is empty it sleeps briefly before polling again.
 */
class AsyncLog implements Runnable {

  public static final int LOOP_COUNT = 50;

  private scribe.Client client;

  private AtomicBoolean stopLog = new AtomicBoolean(false);

  private AtomicBoolean hasError = new AtomicBoolean(false);

  private Queue<LogEntry> logQueue;

  private List<LogEntry> logEntries;

  public AsyncLog(scribe.Client client, Queue<LogEntry> logQueue) {
    this.logEntries = new ArrayList<LogEntry>(LOOP_COUNT);
    this.client = client;
    this.logQueue = logQueue;
  }

  public void setClient(scribe.Client client) {
    this.client = client;
  }

  public void stopLog(boolean stop) {
    stopLog.set(stop);
  }

  public boolean hasError() {
    return hasError.get();
  }

  public void clearError() {
    hasError.set(false);
  }

  @Override
  public void run() {
    System.out.println("Start ScribeAppender thread.");
    do {
      // Each pass sleeps 20 ms when the queue is empty, so the stop flag is rechecked at least
      // that often.
      readQueue(LOOP_COUNT, true);
    } while (!stopLog.get());

    // drain what is left in the queue before stopping
    for (int i = 0; i < 10; i++) {
      // The final passes take up to 501 entries each and never sleep, so at most about 5010 queued
      // entries are sent after stopping.
      readQueue(LOOP_COUNT * 10, false);
    }
    System.out.println("Stop ScribeAppender thread.");
  }

  private final void readQueue(final int loopCount, boolean sleepForNoData) {
    LogEntry entry = null;
    int count = 0;
    try {
      while ((entry = logQueue.poll()) != null) {
        logEntries.add(entry);
        // The post-increment compares before counting, so with loopCount 50 the break comes after
        // the 51st entry.
        if (count++ >= loopCount) {
          break;
        }
      }
      // Entries already polled are not sent on this path; the finally block clears them.
      if (client == null) {
        hasError.set(true);
        return;
      }
      if (count > 0) {
        client.Log(logEntries);
      } else {
        Thread.sleep(20);
      }
    } catch (TException ex) {
      if (ex.getMessage() != null) {
        System.err.println(ex.getMessage());
      }
      hasError.set(true);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      logEntries.clear();
    }
  }
 
}
