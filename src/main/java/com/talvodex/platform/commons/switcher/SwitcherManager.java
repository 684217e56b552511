/*
 * Contract for a registry of named boolean switchers: register with a default and optional
 * listener, watch, read, set, list, or clear all.
 */
package com.talvodex.platform.commons.switcher;

import java.util.Collection;

/**
 * 开关管理器的接口
 */
public interface SwitcherManager {

    /**
     * 注册一个开关
     * 
     * @param defaultValue
     *            默认值
     */
    public Switcher registerSwitcher(String switcherName, SwitcherChangeListener switcherChangeListener, boolean defaultValue);

    /**
     * Overload with no listener; ConfigServerSwitcherManager implements it by passing null.
     */
    public Switcher registerSwitcher(String switcherName, boolean defaultValue);

    /**
     * 对已经注册的开关，添加事件监听器
     */
    public boolean watch(String switcherName, SwitcherChangeListener switcherChangeListener);

    /**
     * 根据名称取一个开关
     */
    public Switcher getSwitcher(String switcherName);

    /**
     * 给开关赋值，一般为配置中心推送信息时调用
     */
    public Switcher setSwitcher(String switcherName, boolean newValue);

    public Collection<Switcher> listSwitchers();

    public void clearAll();
}
