/*
 * Takes a record for the named log: its type and its content.
 */
package com.talvodex.api.commons.log4j;

public interface LogCollector {

	public void log(String logger, String type, String content);

}
