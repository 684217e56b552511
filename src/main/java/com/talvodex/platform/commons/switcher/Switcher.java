/*
 * A named boolean flag that can be flipped at runtime. setValue compares and stores under a lock
 * and, only when the value really changes, fires a ValueChangeEvent to the registered listeners
 * after leaving the lock.
 */
package com.talvodex.platform.commons.switcher;

import com.talvodex.platform.commons.events.AbstractValueChangeEventMulticaster;
import com.talvodex.platform.commons.events.ValueChangeEvent;

/**
 * 开关，值改变时通知其监听器
 */
public class Switcher extends AbstractValueChangeEventMulticaster<Boolean, SwitcherChangeListener> {

    private final String name;

    /**
     * volatile so isOpen and isClose see the latest value without locking.
     */
    private volatile boolean value;

    public Switcher(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    public boolean isOpen() {
        return value;
    }

    public boolean isClose() {
        return !value;
    }

    public void setValue(Boolean newValue) {
        boolean oldValue;
        synchronized (this) {
            oldValue = value;
            // newValue is unboxed for this compare, so it must not be null; setting the current
            // value again fires nothing.
            if (oldValue == newValue) {
                return;
            }
            value = newValue;
        }
        onValueChange(new ValueChangeEvent<Boolean>(this, oldValue, newValue));
    }
}
