/*
 * Contract for objects that can render themselves as a JSON string.
 */
package com.talvodex.api.commons.util.json;

/**
 * 
 * 对象转换为JSON的接口
 * 
 */
public interface Jsonable {

  public String toJson();

}
