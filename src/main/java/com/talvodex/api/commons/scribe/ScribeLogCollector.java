/*
 * LogCollector that writes each record to the log4j logger of that name, so a ScribeAppender or
 * FailOverScribeAppender configured on the logger sends it on to scribe.
 */
package com.talvodex.api.commons.scribe;

import com.talvodex.api.commons.log4j.LogCollector;

import org.apache.log4j.Logger;

public class ScribeLogCollector implements LogCollector {

  public void log(String logger, String type, String content) {
    Logger.getLogger(logger).info(type + " " + content);
  }
}
