/*
 * Log4j appender that formats each event and may prefix it with a bracketed tag. It wraps the
 * result in a LogEntry for the configured category and hands it to a ScribeClient that
 * ScribeClientFactory shares per host and port. activateOptions must run after the setters and
 * before append, close or setFailLogger, because it computes the tag, obtains the client and
 * attaches a fail logger to it. The fail logger is a log4j logger that writes raw messages to a
 * daily rolling file.
 */
package com.talvodex.api.commons.scribe;

import com.talvodex.api.commons.util.IPUtils;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class FailOverScribeAppender extends AppenderSkeleton {

  /**
   * Receives one line for each event that could not be handed to the client.
   */
  static Logger scribeError = Logger.getLogger("scribe_error");
  private String hostname; // Address of the Scribe Server
  private String logger; // Category matching the Scribe server
  public int port; // Port number for the Scribe server
  private String projectName = null; // Project Name
  private boolean appendHostName = true; // append hostname to log

  private String failLoggerFile; // fail log file

  private ScribeClient scribeClient;

  
  /**
   * Tag placed before each message: the project name if set, otherwise the local IP with a leading
   * "10." removed.
   */
  private String localhost = "";

  public String getLocalhost() {
    return localhost;
  }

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

  public void setFailLoggerFile(String failLoggerFile) {
    this.failLoggerFile = failLoggerFile;
  }

  public void setFailLogger(Logger failLogger) {
    // Needs scribeClient, so it only works after activateOptions.
    scribeClient.setFailLogger(logger, failLogger);
  }

  /**
   * @return the appendHostName
   */
  public boolean isAppendHostName() {
    return appendHostName;
  }

  /**
   * @param appendHostName the appendHostName to set
   */
  public void setAppendHostName(boolean appendHostName) {
    this.appendHostName = appendHostName;
  }

  public void activateOptions() {
    if (projectName == null) {
      localhost = trimIp(IPUtils.getLocalIp());
    } else {
      localhost = projectName;
    }
    scribeClient = ScribeClientFactory.getScribeClient(hostname, port);
    scribeClient.setFailLogger(logger, initFailLogger());
  }

  /**
   * Remove the starting ip: 10.
   */
  static String trimIp(String ip) {
    if (ip.startsWith("10.")) {
      ip = ip.substring(3);
    }
    return ip;
  }

  private Logger initFailLogger() {
    // With category "api" this is logger "api_fail" with appender "api_fail_appender".
    Logger failLogger = Logger.getLogger(logger + "_fail");
    String appendName = logger + "_fail_appender";
    // The name check keeps repeated activation from adding a second file appender. Without
    // failLoggerFile the logger is returned with only the appenders it already has.
    if (failLogger.getAppender(appendName) == null && failLoggerFile != null) {

      DailyRollingFileAppender appender = new DailyRollingFileAppender();
      appender.setName(appendName); // 設定日誌名稱
      appender.setFile(failLoggerFile); // 目前寫入的日誌檔
      appender.setDatePattern(".yyyyMMdd"); // 滾動檔名的規則.
      appender.setLayout(new PatternLayout("%m%n")); // 設定格式化的方式
      appender.activateOptions();

      failLogger.addAppender(appender);
    }
    return failLogger;
  }

  @Override
  public void append(LoggingEvent event) {
    try {
      StringBuilder sb = new StringBuilder(100);
      if (appendHostName) {
        sb.append("[").append(localhost).append("] ");
      }
      sb.append(this.layout.format(event));
      LogEntry entry = new LogEntry(logger, sb.toString());
      scribeClient.append(entry);
    } catch (Exception te) {
      scribeError.error(projectName + " ScribeAppender error: " + te.getMessage());
    }
  }

  public synchronized void close() {
    if (this.closed) {
      return;
    }
    // The factory gives the same client to every appender using this host and port, so closing it
    // here closes it for them too.
    scribeClient.close();
    this.closed = true;
  }

  public boolean requiresLayout() {
    return true;
  }

}
