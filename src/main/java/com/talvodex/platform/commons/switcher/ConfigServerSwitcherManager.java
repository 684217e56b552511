/*
 * Extends the local switcher manager so each switcher's value is backed by an entry in the
 * "switchers" domain of a config service. Registration first builds the local switcher, then calls
 * getDataWithDefault with the default as text, then reads the entry with this manager as the
 * config listener and applies it. The manager itself receives config change events and copies each
 * pushed value onto the local switcher with the same key.
 */
package com.talvodex.platform.commons.switcher;

import com.talvodex.platform.commons.configservice.Config;
import com.talvodex.platform.commons.configservice.ConfigDataListener;
import com.talvodex.platform.commons.configservice.ConfigService;
import com.talvodex.platform.commons.events.ValueChangeEvent;

/**
 * 基于配置服务的开关管理器，在本地开关管理器的基础上，从配置服务读取开关的值并监听其改变
 *
 *  注册一个开关，如果不存在配置服务的值，会注册一个，默认值等于注册开关的值
 *
 *  配置服务的值改变时，会同步修改本地的开关
 */
public class ConfigServerSwitcherManager extends LocalSwitcherManager implements ConfigDataListener {

    private ConfigService configService;

    /**
     * 开关的域前缀，配置服务中会有个前缀为 switchers 的域
     */
    public static final String SWITCHER_DOMAIN = "switchers";

    public ConfigServerSwitcherManager(ConfigService configService) {
        this.configService = configService;
    }


    @Override
    public Switcher registerSwitcher(String switcherName, SwitcherChangeListener switcherChangeListener, boolean defaultValue) {
        Switcher switcher = super.registerSwitcher(switcherName, switcherChangeListener, defaultValue);
        // Runs before the read below; the default goes in as the text "true" or "false".
        configService.getDataWithDefault(SWITCHER_DOMAIN, switcherName, Boolean.toString(defaultValue));
        String value = configService.getData(SWITCHER_DOMAIN, switcherName, this);
        // Boolean.valueOf gives false for null or any text but a case-insensitive "true", so a
        // malformed entry turns the switcher off whatever defaultValue was.
        switcher.setValue(Boolean.valueOf(value));
        return switcher;
    }

    @Override
    public Switcher registerSwitcher(String switcherName, boolean defaultValue) {
        // Passes a null listener so the config-backed path still runs.
        return registerSwitcher(switcherName, null, defaultValue);
    }

    @Override
    public boolean watch(String switcherName, SwitcherChangeListener switcherChangeListener) {

        boolean result = super.watch(switcherName, switcherChangeListener);

        // 监听配置服务的值的改变
        configService.watch(SWITCHER_DOMAIN, switcherName, this);

        // Reflects only the local watch result, not the config-service watch.
        return result;
    }

    @Override
    public Switcher setSwitcher(String switcherName, boolean newValue) {
        return super.setSwitcher(switcherName, newValue);
    }

    @Override
    public void onValueChange(ValueChangeEvent<String> event) {
        // 配置服务的值发生了改变，会自动修改本地的开关
        Config config = (Config) event.getSource();
        String key = config.getKey();
        String value = config.getValue();
        // The config key serves as the switcher name, because registration used switcherName as
        // the key.
        setSwitcher(key, Boolean.valueOf(value));
    }
}
