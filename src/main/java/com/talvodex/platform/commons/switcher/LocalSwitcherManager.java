/*
 * Keeps named switchers in a concurrent map for the life of the process. Registration is
 * first-wins: registering a name again returns the existing switcher and ignores the new default,
 * while still attaching the new listener. getSwitcher throws SwitcherNotFindException for unknown
 * names, and setSwitcher goes through it, so only registered switchers can be changed.
 */
package com.talvodex.platform.commons.switcher;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 本地开关管理器，开关保存在内存中
 */
public class LocalSwitcherManager implements SwitcherManager {

    private final ConcurrentMap<String, Switcher> switchers = new ConcurrentHashMap<String, Switcher>();

    @Override
    public Switcher registerSwitcher(String switcherName, SwitcherChangeListener switcherChangeListener, boolean defaultValue) {
        // A Switcher is built on every call even when the name exists; putIfAbsent decides which
        // instance is kept, so concurrent registrations share one.
        Switcher switcher = new Switcher(switcherName, defaultValue);
        Switcher old = switchers.putIfAbsent(switcherName, switcher);
        if (old != null) {
            // E.g. registering "x" as true and then again as false returns the same switcher,
            // still open.
            switcher = old;
        }
        if (switcherChangeListener != null) {
            switcher.registerListener(switcherChangeListener);
        }
        return switcher;
    }

    @Override
    public Switcher registerSwitcher(String switcherName, boolean defaultValue) {
        return registerSwitcher(switcherName, null, defaultValue);
    }

    @Override
    public boolean watch(String switcherName, SwitcherChangeListener switcherChangeListener) {
        // Unknown names return false here rather than throwing as getSwitcher does.
        Switcher switcher = switchers.get(switcherName);
        if (switcher == null) {
            return false;
        }
        switcher.registerListener(switcherChangeListener);
        return true;
    }

    @Override
    public Switcher getSwitcher(String switcherName) {
        Switcher switcher = switchers.get(switcherName);
        if (switcher == null) {
            throw new SwitcherNotFindException("switcher not found: " + switcherName);
        }
        return switcher;
    }

    @Override
    public Switcher setSwitcher(String switcherName, boolean newValue) {
        Switcher switcher = getSwitcher(switcherName);
        switcher.setValue(newValue);
        return switcher;
    }

    @Override
    public Collection<Switcher> listSwitchers() {
        // The map's live view, so later registrations and clearAll show through it.
        return switchers.values();
    }

    @Override
    public void clearAll() {
        // Switcher objects that callers still hold keep working, but can no longer be found by
        // name.
        switchers.clear();
    }
}
