/*
 * Holds one process-wide flag, volatile so a value set by one thread is seen by readers in others.
 */
package com.talvodex.api.data.dao.util;

/**
 * 数据库异常检查的开关，由 JDBCSwitcherChangeListener 设置
 */
public class InvalidDBCheck {

  private static volatile boolean switcher;

  public static void setSwitcher(Boolean value) {
    switcher = value;
  }

  public static boolean isSwitcher() {
    return switcher;
  }
}
