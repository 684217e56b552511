/*
 * Keeps a shared millisecond clock that callers can read without asking the system clock each
 * time. One scheduled task adds 1000 to a counter about every second, and another sets the
 * counter to the real system time every 60 seconds. Both executors start when the class loads
 * on daemon threads, so they do not keep a program running, and a shutdown hook stops them.
 */
package com.talvodex.api.commons.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SecondTimer {

    private static final ThreadFactory daemonThreads = r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    };
    private static final ScheduledExecutorService execMinutes  = Executors.newSingleThreadScheduledExecutor(daemonThreads);
    private static final ScheduledExecutorService execSeconds  = Executors.newSingleThreadScheduledExecutor(daemonThreads);
    
    private static AtomicLong  now            = new AtomicLong(System.currentTimeMillis());
    
    static {
		init();
	}
    
    private static void init() {
        execMinutes.scheduleAtFixedRate(new Thread("Timer-Fixer") {
            @Override
            public void run() { now.set(System.currentTimeMillis());}
        }, 1, 60, TimeUnit.SECONDS);
        
        // This task runs every 1010 ms but adds only 1000, so the value can fall behind real time
        // until the 60-second task reloads it from the system clock.
        execSeconds.scheduleAtFixedRate(new Thread("Timer") {
            @Override
            public void run() { now.addAndGet(1000);}
        }, 10, 1010, TimeUnit.MILLISECONDS);
        
        Runtime.getRuntime().addShutdownHook(new Thread("stop-timer") {
            @Override
            public void run() { 
            	execMinutes.shutdownNow(); 
            	execSeconds.shutdownNow(); 
            }
        } );
    }
    
    public static long currentTimeMillis() {
        return now.get();
    }
    
    public static long currentTimeSeconds() {
        return now.get() / 1000;
    }
    
    public static void main(String[] args) {
    }
    
}
