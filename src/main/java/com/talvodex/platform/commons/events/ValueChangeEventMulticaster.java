/*
 * Contract for registering value-change listeners, fanning one event out to them and exposing that
 * list.
 */
package com.talvodex.platform.commons.events;

import java.util.List;

/**
 * 值改变事件分发器
 */
public interface ValueChangeEventMulticaster<V, L extends ValueChangeListener<V>> {

    void registerListener(L listener);

    void onValueChange(ValueChangeEvent<V> valueChangeEvent);

    List<L> getListeners();
}
