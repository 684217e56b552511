/*
 * Collects latency counts per URL and reports them every five minutes. Callers record an elapsed
 * time under a key; the key is normalized and the time is counted in the first bucket whose bound
 * exceeds it. A daemon thread started at class load logs each key's counts and then starts that
 * key over with empty counters. The buckets are 50, 100, 300 and 500, and the total counts every
 * call.
 */
package com.talvodex.api.commons.util;

import com.talvodex.api.commons.log4j.LogCollectorFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TimeHttpUtil {
    private final static int[] TIMEARR = new int[] {50, 100, 300, 500};
    private static class TimeStat{
        private TimeStat(){
            for(int t:TIMEARR){
                timeMap.put(t, new AtomicLong(0));
            }
        }
        AtomicLong total = new AtomicLong(0);
        ConcurrentHashMap<Integer, AtomicLong> timeMap = new ConcurrentHashMap<Integer, AtomicLong>();
    }

    public static ConcurrentHashMap<String, TimeStat> map = new ConcurrentHashMap<String, TimeStat>();
    private static Thread printThread = new Thread("TimeHttpUtil"){
        @Override
        public void run() {
            while(true){
                printMap();
                try {
                    Thread.sleep(5*60*1000);
                } catch (InterruptedException e) {
                }
            }
        }
        
    };
    static{
        try{
            printThread.setDaemon(true);
        }catch (Exception e) {}
        printThread.start();
    }
    
    /**
     * Reports only keys with at least one recorded call. Putting a new TimeStat in the map before
     * logging makes each report cover just the calls since the previous one. Logging errors are
     * swallowed.
     */
    public static void printMap(){
        JsonBuilder jb = null;
        for(String key:map.keySet()){
            TimeStat timeStat = map.get(key);
            if(timeStat.total.get() > 0){
                map.put(key, new TimeStat());
                try{
                    jb = new JsonBuilder();
                    jb.append("name", key);
                    jb.append("total", timeStat.total.get());
                    for(int i=0;i<TIMEARR.length;i++){
                        jb.append(TIMEARR[i]+"", timeStat.timeMap.get(TIMEARR[i]).get());
                    }
                    ApiLogger.warn("resourceInterval" +key+jb.flip().toString());
                    LogCollectorFactory.getLogCollector().log("resourceInterval", "http", jb.flip().toString());
                }catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Calling putIfAbsent and then get means that concurrent first callers for a key end up
     * sharing one TimeStat.
     */
    private static TimeStat getTimeStat(String key){
        TimeStat timeStat = map.get(key);
        if(timeStat == null){
            map.putIfAbsent(key, new TimeStat());
            return map.get(key);
        }
        return timeStat;
    }
    
    public static void addElapseTimeStat(String key, long cost){
        try{
            if(key.contains("?")){
                key = key.substring(0,key.indexOf("?"));
            }
            key = key.replaceAll(":", "=");
            TimeStat timeStat = getTimeStat(key);
            for(int t:TIMEARR){
                if(cost < t){
                    timeStat.timeMap.get(t).incrementAndGet();
                    break;
                }
            }
            timeStat.total.incrementAndGet();
        }catch (Exception e) {
        }
    }
    
    
    public static void main(String[] args) {
        String url = "http://localhost:8080/mm.java?source=12345&b=1";
        long time = 51;
        for(int i=0;i<10;i++){
            addElapseTimeStat(url.replaceAll("mm", "abc"+i), time+i*50);
        }
        printMap();
    }
    
}
