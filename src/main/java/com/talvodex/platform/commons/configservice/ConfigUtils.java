/*
 * Static helpers that build slash-separated config paths and check config keys. A valid key is
 * non-empty and contains neither '/' nor a space, because '/' joins the parts of a path.
 */
package com.talvodex.platform.commons.configservice;

public class ConfigUtils {

  public final static char PATH_SEPARATOR = '/';

  /**
   * 根据命名空间 创建路径
   * 
   * @param namespace
   * @return
   */
  public static String buildPath(String namespace) {
    // The capacity is exact, one separator plus the name; for example, "app" gives "/app".
    StringBuilder builder = new StringBuilder(namespace.length() + 1);
    builder.append(PATH_SEPARATOR).append(namespace);
    return builder.toString();
  }

  /**
   * 根据命名空间及Key 创建路径
   * 
   * @param namespace
   * @param key
   * @return
   */
  public static String buildPath(String namespace, String key) {
    // The capacity is two separators plus both parts; for example, ("app", "timeout") gives
    // "/app/timeout".
    StringBuilder builder = new StringBuilder(namespace.length() + key.length() + 2);
    builder.append(PATH_SEPARATOR).append(namespace).append(PATH_SEPARATOR).append(key);
    return builder.toString();
  }

  /**
   * 判断配置名是否是合法的.
   * 
   * @param key
   * @return
   */
  public static boolean isValidKey(String key) {
    // For example, "a/b" and "a b" fail, "" fails, and "ab" passes. A null key throws a
    // NullPointerException.
    return key.indexOf(PATH_SEPARATOR) < 0 && !key.isEmpty() && key.indexOf(' ') < 0;
  }

  /**
   * 检查配置名是否合法
   * 
   * @param key
   * @param argName
   */
  public static void checkKey(String key, String argName) {
    if (!isValidKey(key)) {
      throw new IllegalArgumentException(argName + " is invalid, can not contains '/'. ");
    }
  }

}
