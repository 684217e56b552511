/*
 * Eagerly built singleton listener for a boolean switcher change. It logs the old and new values,
 * then passes the new value to InvalidDBCheck.setSwitcher.
 */
package com.talvodex.api.data.dao.util;

import com.talvodex.api.commons.util.ApiLogger;
import com.talvodex.platform.commons.events.ValueChangeEvent;
import com.talvodex.platform.commons.switcher.SwitcherChangeListener;

/**
 * JDBC 数据库异常检查监听器
 */
public class JDBCSwitcherChangeListener implements SwitcherChangeListener {

  private static JDBCSwitcherChangeListener instance = new JDBCSwitcherChangeListener();

  public static JDBCSwitcherChangeListener getInstance() {
    return instance;
  }

  @Override
  public void onValueChange(ValueChangeEvent<Boolean> event) {
    ApiLogger.info("Invalid JDBCSwitcherChangeListener.onValueChange old:" + event.getOldValue() + ",new:"
        + event.getNewValue());
    // Only the new value is forwarded; the old value appears only in the log line.
    InvalidDBCheck.setSwitcher(event.getNewValue());
  }
}
