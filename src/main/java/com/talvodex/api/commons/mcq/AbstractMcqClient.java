/*
 * Base for MCQ clients, holding settings injected through setters: a memcached-style connection
 * config, a ConfigManager that maps a host name to a set of address strings, whether
 * initialization errors should propagate, and a delayed-close interval in milliseconds. Subclasses
 * build one VikaCacheClient per ip:port with createClient and release it with destroyClient. Only
 * the fields are defined here; how the flag and interval are applied is left to subclasses.
 */
package com.talvodex.api.commons.mcq;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;
import com.talvodex.api.commons.config.ConfigManager;
import com.talvodex.api.commons.memcached.MemcachedConfig;
import com.talvodex.api.commons.util.ApiLogger;

import java.util.Set;

public abstract class AbstractMcqClient {

    protected MemcachedConfig     memcacheqConfig;

    protected ConfigManager<Set<String>> configManager;

    // 初始化是否抛异常
    protected boolean initThrowException = true;

    // client延迟destroy的时间 ms
    protected int                 elegantCloseInterval = 1000;

    /**
     * Every connection option is copied from the argument before init, so init sees the full
     * configuration. The passed config is used, not the memcacheqConfig field. No exception is
     * caught here, so an init failure reaches the caller, and a null config throws
     * NullPointerException.
     */
    protected VikaCacheClient createClient(String ip, int port, MemcachedConfig memcachedConfig) {
        VikaCacheClient vikaCacheClient = new VikaCacheClient();
        vikaCacheClient.setServerPort(ip + ":" + port);
        vikaCacheClient.setCompressEnable(memcachedConfig.isCompressEnable());
        vikaCacheClient.setCompressThreshold(memcachedConfig.getCompressThreshold());
        vikaCacheClient.setConsistentHashEnable(memcachedConfig.isConsistentHashEnable());
        vikaCacheClient.setEnableSwitcher(memcachedConfig.isEnableSwitcher());
        vikaCacheClient.setFailover(memcachedConfig.isFailover());
        vikaCacheClient.setMaxBusyTime(memcachedConfig.getMaxBusyTime());
        vikaCacheClient.setMaxSpareConnections(memcachedConfig.getMaxSpareConnections());
        vikaCacheClient.setMinSpareConnections(memcachedConfig.getMinSpareConnections());
        vikaCacheClient.setPrimitiveAsString(memcachedConfig.isPrimitiveAsString());
        vikaCacheClient.setSocketConnectTimeOut(memcachedConfig.getSocketConnectTimeOut());
        vikaCacheClient.setSocketTimeOut(memcachedConfig.getSocketTimeOut());
        vikaCacheClient.init();
        return vikaCacheClient;
    }
    
    /**
     * A null client is ignored, and a destroy failure is only logged with the host and server
     * port. Callers can therefore release many clients in a loop without guarding each call.
     */
    protected void destroyClient(VikaCacheClient client, String host) {
        if (client != null) {
            try {
                client.destroy();
            } catch (Exception e) {
                ApiLogger.error("McqClient destroy client error, host={" + host + "},serverPort={"
                        + client.getServerPort() + "}", e);
            }
        }   
    }
    
    public void setInitThrowException(boolean initThrowException) {
        this.initThrowException = initThrowException;
    }

    public void setConfigManager(ConfigManager<Set<String>> configManager) {
        this.configManager = configManager;
    }

    public void setElegantCloseInterval(int elegantCloseInterval) {
        this.elegantCloseInterval = elegantCloseInterval;
    }
    
    public void setMemcacheqConfig(MemcachedConfig config) {
        this.memcacheqConfig = config;
    }
}
