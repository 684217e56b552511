package com.talvodex.platform.commons.switcher;

import com.talvodex.platform.commons.events.ValueChangeListener;

/**
 * 开关改变事件的监听器
 */
public interface SwitcherChangeListener extends ValueChangeListener<Boolean> {
}
