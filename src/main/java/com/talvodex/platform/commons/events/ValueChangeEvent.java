/*
 * Immutable event carrying its source plus the value before and after a change; Config and
 * Switcher fire it with themselves as source.
 */
package com.talvodex.platform.commons.events;

import java.util.EventObject;

/**
 * 值改变事件，带有旧值和新值
 */
public class ValueChangeEvent<V> extends EventObject {

    private static final long serialVersionUID = 1L;

    private final V oldValue;

    private final V newValue;

    public ValueChangeEvent(Object source, V oldValue, V newValue) {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public V getOldValue() {
        return oldValue;
    }

    public V getNewValue() {
        return newValue;
    }
}
