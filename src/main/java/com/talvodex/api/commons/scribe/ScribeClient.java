/*
 * Contract for a client that delivers LogEntry objects to scribe, with a fail logger set per
 * category name.
 */
package com.talvodex.api.commons.scribe;

import org.apache.log4j.Logger;

public interface ScribeClient {

  public void init();

  public void setFailLogger(String logger, Logger failLogger);

  public void append(LogEntry entry);

  public void close();
}
