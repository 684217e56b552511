/*
 * A config entry, named by namespace and key, whose value can be replaced at runtime. setValue
 * compares old and new null-safely and swaps them under a lock; only a real change fires a
 * ValueChangeEvent, carrying both values, to the listeners.
 */
package com.talvodex.platform.commons.configservice;

import com.talvodex.platform.commons.events.AbstractValueChangeEventMulticaster;
import com.talvodex.platform.commons.events.ValueChangeEvent;

/**
 * 配置项，值改变时通知其监听器，事件源为配置项本身
 */
public class Config extends AbstractValueChangeEventMulticaster<String, ConfigDataListener> {

  private final ConfigNamespace namespace;

  private final String key;

  /**
   * volatile so getValue sees the latest value without taking the lock.
   */
  private volatile String value;

  public Config(ConfigNamespace namespace, String key, String value) {
    this.namespace = namespace;
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String newValue) {
    String oldValue;
    // The lock makes compare-and-set atomic; listeners are notified after it is released, so a
    // slow listener does not hold up other setters.
    synchronized (this) {
      oldValue = value;
      if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
        return;
      }
      value = newValue;
    }
    onValueChange(new ValueChangeEvent<String>(this, oldValue, newValue));
  }

  @Override
  public String toString() {
    return namespace.getName() + "/" + key + "=" + value;
  }
}
