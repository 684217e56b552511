/*
 * Writes messages under writeKey to a queue, spreading them across clients for every IP that one
 * configured host resolves to. init requires exactly one "host:port", resolves the host through
 * configManager, builds one client per IP and registers for IP changes. onConfigChange rebuilds
 * the client list and reuses the clients of IPs that remain. Every public write variant goes
 * through the private writeMsg. It starts at a hash-derived index, tries the clients in rotation,
 * stops at the first successful set and throws IllegalArgumentException if none succeeds. StatLog
 * counts successes and failures per server and key.
 */
package com.talvodex.api.commons.mcq;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;
import com.talvodex.api.commons.config.ConfigListener;
import com.talvodex.api.commons.util.ApiLogger;
import com.talvodex.api.commons.util.StatLog;
import com.talvodex.api.mcq.BaseWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class McqWriteClient extends AbstractMcqClient implements BaseWriter,
        ConfigListener<Set<String>> {
    protected String writeKey;
    /**
     * 连接mcq队列池
     */
    private List<VikaCacheClient> cacheClients;
    private String host;
    private int port;
    private boolean logEnable = true;
    /**
     * Supplies the default hash key. It starts at 0, so the first write uses 1 and successive
     * writes rotate across clients.
     */
    private AtomicLong currentIndex = new AtomicLong(0);

    public void init() {
        if (memcacheqConfig == null) {
            throw new IllegalArgumentException("McqWriteClient init error, memcacheqConfig is null");
        }
        // Exactly one server port is allowed, because the write client manages the IPs of a single
        // host.
        if (memcacheqConfig.getServerPort() == null
                || memcacheqConfig.getServerPort().length != 1) {
            throw new IllegalArgumentException("McqWriteClient init error, serverPort={"
                    + Arrays.toString(this.memcacheqConfig.getServerPort()) + "}");
        }

        String[] pair = memcacheqConfig.getServerPort()[0].split(":");
        this.host = pair[0];
        this.port = Integer.parseInt(pair[1]);
        Set<String> ips = configManager.initConfig(host);
        // Without initThrowException, an empty lookup leaves no clients, and every write throws
        // until onConfigChange supplies IPs.
        if (initThrowException && (ips == null || ips.isEmpty())) {
            throw new IllegalArgumentException("host dns lookup fail, not ip exist, serverPort={"
                    + host + "},port={" + port + "}");
        }
        if (ips == null) {
            ips = new HashSet<String>();
        }

        // Clients are built before the listener is registered, so onConfigChange always finds a
        // non-null cacheClients list.
        initClient(host, port, ips);
        configManager.registerListener(host, this);
    }

    @Override
    public String getWriteKey() {
        return writeKey;
    }

    @Override
    public void writeMsg(String msg) {
        // Versions without a hash key draw the next counter value, which spreads writes
        // round-robin.
        writeMsg(writeKey, msg, getHashKey());
    }

    @Override
    public void writeMsg(long hashKey, String msg) {
        writeMsg(writeKey, msg, hashKey);
    }

    @Override
    public void writeMsg(byte[] msg) {
        writeMsg(writeKey, msg, getHashKey());
    }

    @Override
    public void writeMsg(long hashKey, byte[] msg) {
        writeMsg(writeKey, msg, hashKey);
    }

    @Override
    public void writeMsg2(String msg) {
        // This behaves the same as writeMsg(String).
        writeMsg(writeKey, msg, getHashKey());
    }

    /**
     * 写Memcached Queue
     * 
     * @param key
     * @param msg
     */
    private void writeMsg(String key, Object msg, long hashKey) {
        // The list is read once into a local variable, so a concurrent onConfigChange swap cannot
        // change it in the middle of the loop.
        List<VikaCacheClient> writers = getCacheClients();
        if (writers == null || writers.isEmpty()) {
            ApiLogger.error("Write mcq false, mc cache clients is empty, key=" + key + ", msg="
                    + msg);
            throw new IllegalArgumentException("Write mcq false, mc cache clients is empty, key="
                    + key + ", msg=" + msg);
        }
        boolean writeRs = false;
        for (int i = 0; i < writers.size(); i++) {
            // The index stays in range only when hashKey + i is non-negative. For hashKey 7 and
            // three writers, the order tried is 1, 2, then 0.
            int index = (int) ((hashKey + i) % writers.size());// 增大进程数据的随机性
            VikaCacheClient mqWriter = writers.get(index);
            try {
                // A false return from set counts as a failure, just like an exception: both fall
                // through to the error count and the next writer.
                if (mqWriter.set(key, msg)) {
                    writeRs = true;
                    StatLog.inc(getMQWriteKey(mqWriter.getServerPort(), key));
                    if (logEnable) {
                        ApiLogger.info("mcq=" + mqWriter.getServerPort() + ", key=" + key + ", msg="
                                + msg);
                    }
                    break;
                }
            } catch (Exception e) {
                ApiLogger.warn("Warn: save msg to one mq false [try next], key=" + key + ", mq="
                        + mqWriter.getServerPort() + ",msg" + msg, e);
            }
            // 统计保存失败
            StatLog.inc(getMQWriteErrorKey(mqWriter.getServerPort(), key));
            ApiLogger.info("Info: save msg to mq false, key=" + key + ",mq="
                    + mqWriter.getServerPort() + ",msg" + msg);
        }
        // The write fails only when every writer returned false or threw.
        if (!writeRs) {
            ApiLogger.error("Write mcq false, key=" + key + ", msg=" + msg);
            throw new IllegalArgumentException("Write mcq false, key=" + key + ", msg=" + msg);
        }
    }

    /**
     * 初始化MCClient
     */
    protected synchronized void initClient(String host, int port, Set<String> ips) {
        // A fresh list is built and then assigned; clients from any earlier list are not destroyed
        // here.
        List<VikaCacheClient> tempClients = new ArrayList<VikaCacheClient>(ips.size());
        for (String ip : ips) {
            VikaCacheClient client = createClient(ip, port, memcacheqConfig);
            tempClients.add(client);
        }
        cacheClients = tempClients;
        ApiLogger.info("McqWriteClient innerConfigInit host={" + host + "},ips={" + ips + "}");
    }

    @Override
    public synchronized void onConfigChange(String key, Set<String> ips) {
        // Existing clients are indexed by the IP part of their "ip:port" server string.
        Set<String> oldIps = new HashSet<String>(cacheClients.size());
        Map<String, VikaCacheClient> map = new HashMap<String, VikaCacheClient>(cacheClients.size());
        for (VikaCacheClient client : cacheClients) {
            String serverPort = client.getServerPort();
            String ip = serverPort.split(":")[0];
            map.put(ip, client);
            oldIps.add(ip);
        }
        List<VikaCacheClient> newList = new ArrayList<VikaCacheClient>(ips.size());
        for (String ip : ips) {
            // Removing reused clients leaves only the clients of dropped IPs in the map, and those
            // are destroyed below.
            VikaCacheClient client = map.remove(ip);
            if (client == null) {
                client = createClient(ip, port, memcacheqConfig);
            }
            newList.add(client);
        }
        // The new list is published before the pause, so new writes avoid clients that are about
        // to be destroyed.
        cacheClients = newList;

        try {
            // The pause lets writes already holding the old list finish. Because the method is
            // synchronized, initClient and further changes wait through it.
            Thread.sleep(elegantCloseInterval);
        } catch (Exception e) {
        }
        // 销毁旧的无效ip的Client
        for (VikaCacheClient client : map.values()) {
            destroyClient(client, host);
        }
        ApiLogger.info("McqWriteClient onConfigChange host={" + host + "},old_ips={" + oldIps
                + "},new_ips={" + ips + "}");
    }

    @Override
    public String toString() {
        // This depends on the config that init validated, and it uses the single server port.
        return "mcq_writeclient_" + memcacheqConfig.getServerPort()[0] + "_" + writeKey;
    }

    private long getHashKey() {
        return currentIndex.incrementAndGet();
    }

    public List<VikaCacheClient> getCacheClients() {
        return cacheClients;
    }

    /**
     * 写队列正常统计Key
     */
    private String getMQWriteKey(String serverPort, String key) {
        return "write_mq_" + serverPort + "_" + key;
    }

    /**
     * 写队列异常统计Key
     */
    private String getMQWriteErrorKey(String serverPort, String key) {
        // Unlike the success key, this key includes the queue key twice.
        return "err_write_" + key + "_" + serverPort + "_" + key;
    }

    /**
     * @param writeKey the writeKey to set
     */
    public void setWriteKey(String writeKey) {
        this.writeKey = writeKey;
    }

    /**
     * When disabled, successful writes are no longer logged one by one; failures are still logged.
     */
    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }
}
