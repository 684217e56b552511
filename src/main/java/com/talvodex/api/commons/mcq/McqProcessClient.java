/*
 * Starts queue-reading worker threads for every configured server port and keeps them matched to
 * the set of IPs that each host name resolves to. startReading builds one McqProcessTask per
 * "host:port" entry. Each task resolves its host through configManager, creates one client and
 * readThreadCountEachMcq daemon McqProcessThreads per IP, and registers itself so later IP changes
 * add or retire threads. Each thread passes its client and its stop flag to processMsg, then waits
 * elegantCloseInterval before destroying the client. Subclasses must override handleMsq, because
 * the default here always throws.
 */
package com.talvodex.api.commons.mcq;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;
import com.talvodex.api.commons.config.ConfigListener;
import com.talvodex.api.commons.memcached.MemcachedConfig;
import com.talvodex.api.commons.util.ApiLogger;
import com.talvodex.api.mcq.McqUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class McqProcessClient extends AbstractMcqProcess {
    /**
     * Holds one task per server port, in configuration order; it stays empty until startReading
     * runs.
     */
    private List<McqProcessTask> tasks = new ArrayList<McqProcessTask>();

    @Override
    public void startReading() {
        // processorName has to be set before any task is built, because tasks and threads use it
        // as their log prefix.
        processorName = "McqProcessClient[" + getReadKey() + "]";
        ApiLogger.info(processorName + " serverports={"
                + Arrays.toString(this.memcacheqConfig.getServerPort())
                + "} startReading...");
        for (String serverPort : memcacheqConfig.getServerPort()) {
            // The task constructor needs serverPort in "host:port" form.
            McqProcessTask task = new McqProcessTask(serverPort, this.memcacheqConfig);
            task.init();
            tasks.add(task);
        }
    }

    /**
     * 默认handleMsq方法
     */
    @Override
    protected void handleMsq(Object msg) {
        // Any message that reaches this default handler fails with a RuntimeException.
        throw new RuntimeException(processorName + " default handleMsq method not support");
    }

    public List<McqProcessTask> getTasks() {
        return tasks;
    }

    /**
     * 处理任务
     * 
     */
    class McqProcessTask implements ConfigListener<Set<String>> {
        /**
         * Maps each resolved IP to the threads reading from it. onConfigChange replaces the whole
         * map rather than editing it, so a map taken earlier from getReadThreads can go stale.
         */
        private Map<String, List<McqProcessThread>> readThreads = new HashMap<String, List<McqProcessThread>>();
        private String host;
        private int port;
        private String serverPort;
        private MemcachedConfig config;

        public McqProcessTask(String serverPort, MemcachedConfig memcachedConfig) {
            this.serverPort = serverPort;
            // For "h:1234", host becomes "h" and port becomes 1234. A missing port part throws
            // ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
            String[] pair = serverPort.split(":");
            this.host = pair[0];
            this.port = Integer.parseInt(pair[1]);
            // The task's config copy is narrowed to this single serverPort before any client is
            // built from it.
            this.config = memcachedConfig.clone();
            this.config.setServerPort(serverPort);
        }

        public void init() {
            Set<String> ips = configManager.initConfig(host);
            // When initThrowException is set, an unresolvable host stops startup. Otherwise the
            // task starts with no threads and waits for onConfigChange to supply IPs.
            if (initThrowException && (ips == null || ips.isEmpty())) {
                throw new IllegalArgumentException(processorName
                        + " host dns lookup fail, not ip exist, serverPort={" + serverPort + "}");
            }
            if (ips == null) {
                ips = new HashSet<String>();
            }
            for (String ip : ips) {
                List<McqProcessThread> list = createReadThread(ip, port);
                readThreads.put(ip, list);
            }
            // The listener is registered only after the initial threads exist, so the first change
            // is compared against them.
            configManager.registerListener(host, this);
            ApiLogger.info(processorName + " innerConfigInit, serverPort={" + serverPort
                    + "},ips={" + ips.toString() + "}");
        }

        private List<McqProcessThread> createReadThread(String ip, int port) {
            ApiLogger.info(processorName + " createReadThread, serverPort={" + serverPort
                    + "},ip={" + ip + "}");
            // All threads for one IP share the single client created below.
            List<McqProcessThread> list = new ArrayList<McqProcessThread>(readThreadCountEachMcq);
            VikaCacheClient client = createClient(ip, port, config);
            for (int i = 0; i < readThreadCountEachMcq; i++) {
                // processorId is a shared counter, so names such as "thread_5_mq_<ip>:1234" stay
                // unique across processors.
                McqProcessThread t =
                        new McqProcessThread("thread_" +
                                McqUtil.processorId.incrementAndGet() + "_mq_" + ip + ":" + port,
                                serverPort, client);
                // Daemon threads do not keep the JVM running at shutdown.
                t.setDaemon(true);
                t.start();
                list.add(t);
            }
            return list;
        }

        private void destroyReadThread(String ip, List<McqProcessThread> list) {
            for (McqProcessThread thread : list) {
                // This only raises each thread's flag and never calls Thread.interrupt; a thread
                // ends once its processMsg call returns.
                thread.setInterrupted();
            }
            ApiLogger.info(processorName + " destroyReadThread, serverPort={" + serverPort
                    + "},ip={" + ip + "}");
        }

        @Override
        public synchronized void onConfigChange(String host, Set<String> ips) {
            ApiLogger.info(processorName + " onConfigChange, serverPort={" + serverPort
                    + "},old_ips={" + readThreads.keySet() + "},new_ips={" + ips + "}");

            // 处理readThreads
            Map<String, List<McqProcessThread>> newWorkThreads =
                    new HashMap<String, List<McqProcessThread>>(ips.size());
            for (String ip : ips) {
                List<McqProcessThread> list = readThreads.get(ip);
                if (list == null) {
                    list = createReadThread(ip, port);
                }
                newWorkThreads.put(ip, list);
            }

            for (Map.Entry<String, List<McqProcessThread>> entry : readThreads.entrySet()) {
                if (!ips.contains(entry.getKey())) {
                    destroyReadThread(entry.getKey(), entry.getValue());
                }
            }
            // The map is swapped only after all threads are started or flagged.
            readThreads = newWorkThreads;
        }

        public Map<String, List<McqProcessThread>> getReadThreads() {
            return readThreads;
        }

    }

    /**
     * 读取管道并处理队列消息的线程
     * 
     */
    class McqProcessThread extends Thread {
        private String serverPort;
        private VikaCacheClient cacheClient;
        /**
         * An AtomicBoolean is used because the config thread writes the flag while the worker
         * thread reads it.
         */
        private AtomicBoolean interrupted = new AtomicBoolean(false);

        public McqProcessThread(String name, String serverPort, VikaCacheClient cacheClient) {
            super(name);
            this.serverPort = serverPort;
            this.cacheClient = cacheClient;
        }

        @Override
        public void run() {
            try {
                // processMsg receives the flag object itself, so a later setInterrupted can reach
                // the running loop.
                processMsg(cacheClient, interrupted);
            } finally {
                try {
                    // The pause gives in-flight work time to finish before the client is torn
                    // down.
                    Thread.sleep(elegantCloseInterval);
                } catch (Exception e) {
                }
                // 等待一段时间后再销毁cacheClient
                if (cacheClient != null) {
                    // Every thread sharing this client destroys it on exit, so locking on the
                    // client serializes those calls.
                    synchronized (cacheClient) {
                        try {
                            cacheClient.destroy();
                        } catch (Exception e) {
                            ApiLogger.error(
                                    processorName + " destroy cacheClient error, serverPort={"
                                            + serverPort + "},ip={"
                                            + cacheClient.getServerPort().split(":")[0] + "}", e);
                        }
                    }
                }
                ApiLogger.info(processorName + ": Thread " +
                        Thread.currentThread().getName() + " stop ");
            }
        }

        // 标志位,如果为true则退出线程
        public boolean getInterrupted() {
            return interrupted.get();
        }

        public void setInterrupted() {
            interrupted.set(true);
        }

        public VikaCacheClient getCacheClient() {
            return cacheClient;
        }

        public void setCacheClient(VikaCacheClient cacheClient) {
            this.cacheClient = cacheClient;
        }
    }

}
