/*
 * Keeps a map from host name to its resolved IP addresses and tells registered listeners when DNS
 * answers change. initConfig resolves a host the first time it is requested and caches the result.
 * init starts a periodic task on a scheduler shared by all instances, and that task re-resolves
 * every cached host. When a host's set differs, the new set is handed to that host's listeners on
 * a shared pool, or on the scanning thread if the pool rejects the task, and the cache is then
 * overwritten whether or not notification succeeded.
 */
package com.talvodex.api.commons.mcq;

import com.talvodex.api.commons.config.ConfigListener;
import com.talvodex.api.commons.config.ConfigManager;
import com.talvodex.api.commons.util.ApiLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.SetUtils;
import org.jboss.netty.util.internal.ConcurrentHashMap;

public class McqHostManager implements ConfigManager<Set<String>> {
    // 通知线程池相关
    private static int                      maxThread               = 40;
    private static long                     keepAliveTimeout        = 30000L;
    private static int                      maxThreadQueueSize      = 1000;
    /**
     * The pool is built once, when the class initializes, from the field values at that time, so
     * the static setters below change only the fields and never resize an existing pool.
     */
    protected static ThreadPoolExecutor     configChangeExecutor    = new ThreadPoolExecutor(1, maxThread, keepAliveTimeout,
                                                                            TimeUnit.MILLISECONDS,
                                                                            new LinkedBlockingQueue<Runnable>(
                                                                                    maxThreadQueueSize),
                                                                            new ThreadPoolExecutor.AbortPolicy());

    // 域名访问线程池
    private static ScheduledExecutorService hostVisitorScheduled    = Executors.newScheduledThreadPool(1);

    private ConcurrentHashMap<String, List<ConfigListener<Set<String>>>> listeners            = new ConcurrentHashMap<String, List<ConfigListener<Set<String>>>>();
    private ConcurrentHashMap<String, Set<String>>           configs              = new ConcurrentHashMap<String, Set<String>>();

    // 参数
    private int                                             hostVisitorInterval  = 30000;
    /**
     * This is the number of DNS attempts per lookup; zero or less makes getAllIps return an empty
     * set without resolving.
     */
    private int                                             hostLookupRetry      = 5;

    public McqHostManager() {
    }

    /**
     * Without init, initConfig still resolves each host once, but hosts are never checked again.
     * Each call schedules another periodic scan.
     */
    public void init() {
        startVisitHostChange();
    }

    public void registerListener(String host, ConfigListener<Set<String>> listener) {
        List<ConfigListener<Set<String>>> list = getListeners(host);
        list.add(listener);
    }
    
    public void destroyListener(String host, ConfigListener<Set<String>> listener) {
        List<ConfigListener<Set<String>>> list = getListeners(host);
        list.remove(listener);
    }

    /**
     * A cached non-empty set is returned as the stored object itself. A missing or empty entry
     * triggers a fresh lookup, so a host that failed to resolve is tried again on every call.
     */
    public Set<String> initConfig(String host) {
        Set<String> ips = configs.get(host);
        if (ips != null && !ips.isEmpty()) {
            return ips;
        }
        
        // 不存在，或者数据为空
        Set<String> temp = getAllIps(host);
        ips = (temp != null) ? temp : new HashSet<String>(0);
        configs.put(host, ips);
        ApiLogger.info("McqHostManager initConfig hostname={" + host + "}, ips={" + ips + "}");
        return ips;
    }
    
    /**
     * 每间隔一段时间解析域名，查看域名对应ip变更情况
     */
    private void startVisitHostChange() {
        // With the default 30000 ms interval, the first scan starts 30 s after init. The interval
        // must be set before init. As with any scheduleAtFixedRate task, an exception escaping
        // hostVisitor cancels all later runs.
        hostVisitorScheduled.scheduleAtFixedRate(new Runnable() {
            public void run() {
                hostVisitor();
            }
        }, hostVisitorInterval, hostVisitorInterval, TimeUnit.MILLISECONDS);
    }

    private void hostVisitor() {
        for (String host : configs.keySet()) {
            Set<String> newIps = getAllIps(host);
            // An empty answer keeps the old set, so a DNS outage neither clears addresses nor
            // notifies anyone.
            if (newIps == null || newIps.isEmpty()) {
                ApiLogger.info("McqHostManager Dns reslove empty, hostname={" + host + "}");
                continue;
            }

            Set<String> oldIps = configs.get(host);
            // 数据未变更，不处理
            if (SetUtils.isEqualSet(newIps, oldIps)) {
                if (ApiLogger.isDebugEnabled()) {
                    ApiLogger.debug("McqHostManager Dns not changed, hostname={" + host + "}, ips={" + oldIps + "}");
                }
                continue;
            }
            
            // 数据变更
            ApiLogger.info("McqHostManager Dns changed, hostname={" + host + "}, newIps={" + newIps + "}, oldIps={" + oldIps
                    + "}");
            
            ConfigChangeEventProcess process = new ConfigChangeEventProcess(host, newIps, getListeners(host));
            try {
                configChangeExecutor.execute(process);
            } catch (RejectedExecutionException e) {
                ApiLogger.error("McqHostManager config change async process reject, hostname={" + host + "}, newIps={" + newIps
                        + "}, oldIps={" + oldIps + "}", e);
                // 拒绝后，在本线程中直接执行
                process.run();
                ApiLogger.info("McqHostManager config change sync process finish, hostname={" + host + "}, newIps={" + newIps + "}, oldIps={"
                        + oldIps + "}");
            } catch (Exception e) {
                // 防止着异常线程终止
                ApiLogger.error("McqHostManager config change process error, hostname={" + host + "}, newIps={" + newIps
                        + "}, oldIps={" + oldIps + "}", e);
            }

            // DNS更改后更新镜像
            configs.put(host, newIps);
        }
    }

    /**
     * Makes up to hostLookupRetry attempts: an unknown host sleeps 100 ms before the next try, and
     * an empty answer retries at once. With the default of 5 retries, a host that stays unknown
     * costs about 500 ms and yields an empty set, not null.
     */
    protected Set<String> getAllIps(String hostname) {
        Set<String> ips = new HashSet<String>();
        int tryCount = 0;
        while (tryCount++ < hostLookupRetry) {
            try {
                InetAddress[] addresses = InetAddress.getAllByName(hostname);
                for (InetAddress ia : addresses) {
                    ips.add(ia.getHostAddress());
                }

                // 结果为空则重试
                if (ips.size() <= 0) {
                    continue;
                }
                return ips;
            } catch (UnknownHostException e) {
                ApiLogger.error("McqHostManager The hostname {" + hostname + "} is unknown! tryCount={" + tryCount + "}");
                // 休息一会
                safeSleep(100);
            }
        }
        ApiLogger.warn("McqHostManager Not found ips, hostname {" + hostname + "}, ips={" + ips + "}");
        return ips;
    }

    private List<ConfigListener<Set<String>>> getListeners(String host) {
        List<ConfigListener<Set<String>>> list = listeners.get(host);
        if (list == null) {
            list = new CopyOnWriteArrayList<ConfigListener<Set<String>>>();
            // putIfAbsent followed by a fresh get makes concurrent first callers for a host share
            // the one list that won, so no registration is lost.
            listeners.putIfAbsent(host, list);
            list = listeners.get(host);
        }
        return list;
    }

    private void safeSleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            ApiLogger.error("McqHostManager Error when thread sleep", e);
        }
    }

    /**
     * Delivers one change to every listener of a host. Each listener gets its own copy of the set,
     * so a listener that edits its set cannot alter another's set or the cached one. A listener
     * that throws is logged, and the remaining listeners still run.
     */
    private class ConfigChangeEventProcess implements Runnable {
        private String                            host;
        private Set<String>                       ips;
        private List<ConfigListener<Set<String>>> list;

        public ConfigChangeEventProcess(String host, Set<String> ips, List<ConfigListener<Set<String>>> list) {
            this.host = host;
            this.ips = ips;
            this.list = list;
        }

        public void run() {
            for (ConfigListener<Set<String>> listener : list) {
                try {
                    listener.onConfigChange(this.host, new HashSet<String>(this.ips));
                } catch (Exception e) {
                    ApiLogger.error("McqHostManager ConfigChangeEventProcess process error: hostname={" + host + "}, ips={"
                            + ips + "}, listener={" + listener + "}", e);
                }
            }
        }
    }

    public void setHostVisitorInterval(int hostVisitorInterval) {
        this.hostVisitorInterval = hostVisitorInterval;
    }

    public static void setMaxThread(int maxThread) {
        McqHostManager.maxThread = maxThread;
    }

    public static void setKeepAliveTimeout(long keepAliveTimeout) {
        McqHostManager.keepAliveTimeout = keepAliveTimeout;
    }

    public static void setMaxThreadQueueSize(int maxThreadQueueSize) {
        McqHostManager.maxThreadQueueSize = maxThreadQueueSize;
    }

    public void setHostLookupRetry(int hostLookupRetry) {
        this.hostLookupRetry = hostLookupRetry;
    }

}
