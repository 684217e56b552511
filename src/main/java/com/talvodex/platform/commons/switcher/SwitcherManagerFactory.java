/*
 * Supplies a SwitcherManager; LocalSwitcherManagerFactory returns one held local instance.
 */
package com.talvodex.platform.commons.switcher;

/**
 * 开关管理器工厂
 */
public interface SwitcherManagerFactory {
    public SwitcherManager getSwitcherManager();
}
