/*
 * Hands every caller the same LocalSwitcherManagerFactory, created once when the class loads.
 */
package com.talvodex.platform.commons.switcher;

/**
 * 取库内使用的开关管理器工厂，共用一个本地开关管理器工厂
 */
public class SwitcherManagerFactoryLoader {

    private static final SwitcherManagerFactory factory = new LocalSwitcherManagerFactory();

    public static SwitcherManagerFactory getSwitcherManagerFactory() {
        return factory;
    }
}
