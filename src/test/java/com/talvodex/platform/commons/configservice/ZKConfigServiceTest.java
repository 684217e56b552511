/*
 * Runs ZKConfigService and ConfigServerSwitcherManager against a ZooKeeper server started once for
 * the class. Two services on the same server act as two clients, one writing and the other reading
 * or watching. Every assert therefore shows what reached ZooKeeper. The tests share the server but
 * use separate namespaces (app, dflt, w, switchers), so their data doesn't collide whatever the
 * run order.
 */
package com.talvodex.platform.commons.configservice;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.talvodex.platform.commons.events.ValueChangeEvent;
import com.talvodex.platform.commons.switcher.ConfigServerSwitcherManager;
import com.talvodex.platform.commons.switcher.SwitcherChangeListener;

/** The config service on a real ZooKeeper server started in-process on 127.0.0.1:22181. */
public class ZKConfigServiceTest {

    /**
     * Must match the port the factory binds below.
     */
    private static final String ZK = "127.0.0.1:22181";

    /**
     * Kept so the server can be shut down after all tests.
     */
    private static ServerCnxnFactory factory;

    private static ZKConfigService service, other;

    @BeforeClass
    public static void startZooKeeper() throws Exception {
        // One temporary directory serves as both snapshot and log directory, with a 2000 ms tick
        // and at most 60 client connections.
        File dir = Files.createTempDirectory("zk").toFile();
        factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 22181), 60);
        factory.startup(new ZooKeeperServer(dir, dir, 2000));
        service = new ZKConfigService(ZK);
        other = new ZKConfigService(ZK);
    }

    @AfterClass
    public static void stopZooKeeper() throws Exception {
        // Clients close before the server shuts down.
        service.close();
        other.close();
        factory.shutdown();
    }

    /** Waits until the list holds n entries: ZooKeeper watches arrive on their own thread. */
    private static void await(List<?> heard, int n) throws InterruptedException {
        // Waits at most 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && heard.size() < n; i++) {
            Thread.sleep(50);
        }
        assertEquals(n, heard.size());
    }

    @Test
    public void setGetKeysExistDelete() {
        // An absent key gives null, false and an empty key set.
        assertNull(service.getData("app", "a"));
        assertFalse(service.exist("app", "a"));
        assertTrue(service.keys("app").isEmpty());
        assertTrue(service.setData("app", "a", "1"));
        assertTrue(service.setData("app", "b", "2"));
        assertTrue(service.setData("app", "a", "3"));
        assertEquals("3", service.getData("app", "a"));
        assertEquals("2", other.getData("app", "b"));
        assertTrue(service.exist("app", "a"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), service.keys("app"));
        assertTrue(service.namespaces().contains(new ConfigNamespace("app")));
        assertTrue(service.delete("app", "a"));
        // A second delete of the same key gives false.
        assertFalse(service.delete("app", "a"));
        assertNull(service.getData("app", "a"));
        assertFalse(other.exist("app", "a"));
    }

    @Test
    public void defaultIsStoredOnlyWhenThereIsNoValue() {
        // The default is written when the key is absent, so the other client reads it, and a later
        // default "e" is ignored.
        assertEquals("d", service.getDataWithDefault("dflt", "k", "d"));
        assertEquals("d", other.getData("dflt", "k"));
        assertEquals("d", other.getDataWithDefault("dflt", "k", "e"));
    }

    @Test
    public void watcherHearsAnotherClientsChanges() throws Exception {
        final List<String> heard = new ArrayList<String>();
        ConfigDataListener listener = new ConfigDataListener() {
            public void onValueChange(ValueChangeEvent<String> event) {
                // The event source is the Config that changed; the old value is null on creation
                // and the new value null on deletion.
                Config config = (Config) event.getSource();
                heard.add(config.getKey() + ":" + event.getOldValue() + "->" + event.getNewValue());
            }
        };
        // Waiting after each write keeps the writes apart; ZooKeeper watches fire once and must be
        // set again, so two quick writes could arrive as one change.
        assertTrue(service.watch("w", "k", listener));
        other.setData("w", "k", "1");
        await(heard, 1);
        other.setData("w", "k", "2");
        await(heard, 2);
        other.delete("w", "k");
        await(heard, 3);
        assertEquals("[k:null->1, k:1->2, k:2->null]", heard.toString());
        assertNull(service.getData("w", "k"));
    }

    @Test
    public void switcherFollowsConfigService() throws Exception {
        // Registering x with default true stores "true" under namespace switchers, where the other
        // client reads it.
        ConfigServerSwitcherManager manager = new ConfigServerSwitcherManager(service);
        final List<String> heard = new ArrayList<String>();
        manager.registerSwitcher("x", new SwitcherChangeListener() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                heard.add(event.getOldValue() + "->" + event.getNewValue());
            }
        }, true);
        assertEquals("true", other.getData("switchers", "x"));
        assertTrue(manager.getSwitcher("x").isOpen());
        // A write by the other client flips the switcher, and the listener hears true->false.
        other.setData("switchers", "x", "false");
        await(heard, 1);
        assertTrue(manager.getSwitcher("x").isClose());
        assertEquals("[true->false]", heard.toString());
    }

    @Test
    public void registeringTakesTheStoredValue() {
        // A stored value wins over the default: y comes up closed and stays "false".
        service.setData("switchers", "y", "false");
        ConfigServerSwitcherManager manager = new ConfigServerSwitcherManager(other);
        assertTrue(manager.registerSwitcher("y", true).isClose());
        assertEquals("false", service.getData("switchers", "y"));
    }
}
