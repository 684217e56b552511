/*
 * ScribeClient with one framed binary Thrift connection to a scribe server. append queues entries
 * and an AsyncLog thread sends them in batches. While the server can't be reached, and for a batch
 * whose Log call fails, the entries go to the fail logger set for their category instead; each
 * append after such a failure tries to connect again first. After close, the next append starts a
 * new AsyncLog thread on the same queue, since the factory hands the closed client out again.
 */
package com.talvodex.api.commons.scribe;

import com.talvodex.api.commons.util.ApiLogger;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class ScribeAsyncClient implements ScribeClient {

  private final String hostname;
  private final int port;
  private final Queue<LogEntry> logQueue = new ConcurrentLinkedQueue<LogEntry>();
  private final Map<String, Logger> failLoggers = new ConcurrentHashMap<String, Logger>();
  private volatile TTransport transport;
  private AsyncLog asyncLog;
  private volatile Thread thread;

  public ScribeAsyncClient(String hostname, int port) {
    this.hostname = hostname;
    this.port = port;
  }

  public void init() {
    asyncLog = new AsyncLog(connect(), logQueue);
    startThread();
  }

  private void startThread() {
    thread = new Thread(asyncLog, "AsyncLog " + hostname + ":" + port);
    thread.start();
  }

  /**
   * Opens a new connection, closing the old one. The client is returned even when the server
   * can't be reached: its Log calls then fail and hand their entries to the fail loggers.
   */
  private scribe.Client connect() {
    if (transport != null) {
      transport.close();
    }
    transport = new TFramedTransport(new TSocket(hostname, port));
    try {
      transport.open();
    } catch (TException e) {
      ApiLogger.warn("ScribeAsyncClient " + hostname + ":" + port + " error: " + e.getMessage());
    }
    // The two false flags turn off strict version checks on read and on write, as in ScribeAppender.
    TBinaryProtocol protocol = new TBinaryProtocol(transport, false, false);
    return new scribe.Client(protocol, protocol) {
      @Override
      public ResultCode Log(List<LogEntry> messages) throws TException {
        try {
          return super.Log(messages);
        } catch (TException e) {
          for (LogEntry entry : messages) {
            fail(entry);
          }
          throw e;
        }
      }
    };
  }

  private synchronized void reconnect() {
    if (asyncLog.hasError() || !transport.isOpen()) {
      asyncLog.setClient(connect());
      asyncLog.clearError();
    }
    if (!thread.isAlive()) {
      asyncLog.stopLog(false);
      startThread();
    }
  }

  private void fail(LogEntry entry) {
    Logger failLogger = failLoggers.get(entry.category);
    if (failLogger != null) {
      failLogger.error(entry.message);
    }
  }

  public void setFailLogger(String logger, Logger failLogger) {
    failLoggers.put(logger, failLogger);
  }

  public void append(LogEntry entry) {
    if (asyncLog.hasError() || !transport.isOpen() || !thread.isAlive()) {
      reconnect();
    }
    if (transport.isOpen()) {
      logQueue.add(entry);
    } else {
      fail(entry);
    }
  }

  public void close() {
    asyncLog.stopLog(true);
    try {
      // AsyncLog sends what is left in the queue before its thread ends.
      thread.join(1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    transport.close();
  }
}
