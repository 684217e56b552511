/*
 * Single-method callback invoked with a value-change event typed by V.
 */
package com.talvodex.platform.commons.events;

/**
 * 值改变事件的监听器
 */
public interface ValueChangeListener<V> {
    void onValueChange(ValueChangeEvent<V> event);
}
