/*
 * One scribe log message: the category it is filed under and its text (scribe's LogEntry struct).
 */
package com.talvodex.api.commons.scribe;

public class LogEntry {

  public final String category;

  public final String message;

  public LogEntry(String category, String message) {
    this.category = category;
    this.message = message;
  }
}
