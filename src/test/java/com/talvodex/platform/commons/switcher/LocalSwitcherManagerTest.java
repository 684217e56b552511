/*
 * Tests the in-memory SwitcherManager: registering, looking up, setting and watching switchers by
 * name, and JDBCSwitcherChangeListener passing a switcher's value on to InvalidDBCheck. Each test
 * makes its own manager. InvalidDBCheck is read statically, so its value outlives the manager.
 */
package com.talvodex.platform.commons.switcher;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.talvodex.api.data.dao.util.InvalidDBCheck;
import com.talvodex.api.data.dao.util.JDBCSwitcherChangeListener;
import com.talvodex.platform.commons.events.ValueChangeEvent;

public class LocalSwitcherManagerTest {

    /**
     * Records each change as "old->new".
     */
    static class Recorder implements SwitcherChangeListener {
        final List<String> heard = new ArrayList<String>();

        public void onValueChange(ValueChangeEvent<Boolean> event) {
            heard.add(event.getOldValue() + "->" + event.getNewValue());
        }
    }

    @Test
    public void registerSetAndWatch() {
        SwitcherManager manager = new LocalSwitcherManagerFactory().getSwitcherManager();
        Switcher switcher = manager.registerSwitcher("feature.a", true);
        assertTrue(switcher.isOpen());
        Recorder recorder = new Recorder();
        assertTrue(manager.watch("feature.a", recorder));
        manager.setSwitcher("feature.a", false);
        assertTrue(manager.getSwitcher("feature.a").isClose());
        // Setting the same value again sends no event, so only one change is heard.
        manager.setSwitcher("feature.a", false);
        assertEquals("[true->false]", recorder.heard.toString());
    }

    @Test
    public void secondRegistrationKeepsTheFirstSwitcher() {
        SwitcherManager manager = new LocalSwitcherManager();
        Switcher first = manager.registerSwitcher("feature.b", false);
        // A second registration returns the first switcher and keeps its value false, ignoring the
        // new default true.
        assertSame(first, manager.registerSwitcher("feature.b", true));
        assertTrue(first.isClose());
        assertEquals(1, manager.listSwitchers().size());
        manager.clearAll();
        assertTrue(manager.listSwitchers().isEmpty());
    }

    @Test
    public void unknownNameThrows() {
        SwitcherManager manager = new LocalSwitcherManager();
        // watch reports an unknown name by returning false, while get and set throw
        // SwitcherNotFindException.
        assertFalse(manager.watch("none", new Recorder()));
        try {
            manager.getSwitcher("none");
            fail();
        } catch (SwitcherNotFindException e) {
        }
        try {
            manager.setSwitcher("none", true);
            fail();
        } catch (SwitcherNotFindException e) {
        }
    }

    @Test
    public void jdbcListenerCarriesTheValueIntoInvalidDBCheck() {
        SwitcherManager manager = new LocalSwitcherManager();
        manager.registerSwitcher("jdbc.check", JDBCSwitcherChangeListener.getInstance(), false);
        // The listener copies each new value into InvalidDBCheck.
        manager.setSwitcher("jdbc.check", true);
        assertTrue(InvalidDBCheck.isSwitcher());
        manager.setSwitcher("jdbc.check", false);
        assertFalse(InvalidDBCheck.isSwitcher());
    }
}
