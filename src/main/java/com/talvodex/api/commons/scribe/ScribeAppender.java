/*
 * Log4j appender with its own Thrift connection to scribe. append formats events into a concurrent
 * queue, and an AsyncLog thread sends the queue in batches over a framed binary transport. Errors
 * come back through AsyncLog.hasError: the next append sees the flag, reconnects on the calling
 * thread and clears it. activateOptions must run before append, because it creates asyncLog.
 */
package com.talvodex.api.commons.scribe;

import com.talvodex.api.commons.util.ApiLogger;
import com.talvodex.api.commons.util.IPUtils;

import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;

public class ScribeAppender extends AppenderSkeleton {

  /**
   * Unbounded; append slows callers rather than dropping entries when it grows large.
   */
  private Queue<LogEntry> logQueue = new ConcurrentLinkedQueue<LogEntry>();

  private AsyncLog asyncLog = null;
  private scribe.Client client;
  private TSocket sock;
  private TFramedTransport transport;
  private TBinaryProtocol protocol;
  private String hostname; // Address of the Scribe Server
  private String logger; // Category matching the Scribe server
  public int port; // Port number for the Scribe server
  private String projectName = null; // Project Name

  public String localhost = "";

  /**
   * Get the host name of the Scribe server
   */
  public String getHostname() {
    return hostname;
  }

  /**
   * The hostname parameter is set with the hostname of the scribe server.
   */
  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  /**
   * Get the port number of the Scribe server
   */
  public int getPort() {
    return port;
  }

  /**
   * The port parameter is set with the port number of the scribe server.
   */
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Get the Scribe category
   */
  public String getLogger() {
    return logger;
  }

  /**
   * The logger parameter is set with the scribe category name.
   */
  public void setLogger(String logger) {
    this.logger = logger;
  }

  /**
   * Get the project name
   */
  public String getProjectName() {
    return projectName;
  }

  /**
   * The projectName parameter is set with the project name.
   */
  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public void connect() {
    if (transport != null) {
      try {
        transport.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reconnecting goes through activateOptions, which keeps the existing AsyncLog thread and only
    // swaps its client.
    activateOptions();
  }

  public void activateOptions() {
    try {
      // Builds socket, transport, protocol and client as one unit. If the socket cannot be opened,
      // the warning is logged and client keeps its previous value, which may be null. AsyncLog
      // then reports an error, and the next append retries the connection.
      synchronized (this) {
        sock = new TSocket(new Socket(hostname, port));
        transport = new TFramedTransport(sock);
        // The two false flags turn off strict version checks on read and on write.
        protocol = new TBinaryProtocol(transport, false, false);
        client = new scribe.Client(protocol, protocol);
      }
      if (projectName == null) {
        localhost = FailOverScribeAppender.trimIp(IPUtils.getLocalIp());
      } else {
        localhost = projectName;
      }
    } catch (Exception ioe) {
      ApiLogger.warn(projectName + " ScribeAppender error: " + ioe.getMessage());
    }

    if (asyncLog == null) {
      asyncLog = new AsyncLog(client, logQueue);
      new Thread(asyncLog).start();
    } else {
      // Clears any stop request, so a reconnect after close resumes sending.
      asyncLog.stopLog(false);
      asyncLog.setClient(client);
    }

  }

  @Override
  public void append(LoggingEvent event) {
    if (asyncLog.hasError()) {
      connect();
      asyncLog.clearError();
    }

    try {
      StringBuilder sb = new StringBuilder(100);
      sb.append("[").append(localhost).append("] ");
      sb.append(this.layout.format(event));
      LogEntry entry = new LogEntry(logger, sb.toString());
      // Once more than 50000 entries are queued, every call sleeps 50 ms; above 60000 the size is
      // also printed.
      logQueue.add(entry);
      // slow down producers when the queue backs up
      if (logQueue.size() > 50000) {
        if (logQueue.size() > 60000) {
          System.out.println(logQueue.size());
        }
        Thread.sleep(50);
      }
    } catch (Exception te) {
      te.printStackTrace();
    }
  }

  @Override
  public void close() {
    if (asyncLog != null) {
      asyncLog.stopLog(true);
      try {
        // Gives the AsyncLog thread time to run its final passes before the transport it writes to
        // is closed.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    if (transport != null && transport.isOpen()) {
      transport.close();
    }
  }

  public boolean requiresLayout() {
    return true;
  }

}
