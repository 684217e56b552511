/*
 * Creates one LocalSwitcherManager per factory and returns that same instance to every caller.
 */
package com.talvodex.platform.commons.switcher;

/**
 * 本地开关管理器工厂，持有一个本地开关管理器实例
 */
public class LocalSwitcherManagerFactory implements SwitcherManagerFactory {

    private SwitcherManager switcherManager = new LocalSwitcherManager();

    @Override
    public SwitcherManager getSwitcherManager() {
        return this.switcherManager;
    }
}
