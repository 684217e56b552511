/*
 * Contract for objects that can render themselves as an XML string.
 */
package com.talvodex.api.commons.util.xml;

public interface Xmlable {

  public String toXml();

}
