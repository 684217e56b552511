/*
 * Counts accesses per key while one scheduled thread, starting 50 seconds after construction and
 * then every 5 seconds, ranks the counts. Each pass keeps keys counted more than sortKey times,
 * sorts them by count descending through HotCompare, publishes the top topNum as the hot set, then
 * clears the counts for the next window. statistic only increments, and getAllKeys returns the
 * last published set with no expiry check, so a set stays valid until the next pass replaces it.
 */
package com.talvodex.api.commons.monitor.strategy;

import com.talvodex.api.commons.monitor.pojo.HotCompare;
import com.talvodex.api.commons.monitor.pojo.HotRecord;
import com.talvodex.api.commons.util.ApiLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TimerLocalCacheMonitor implements LocalCacheMonitor {

    /**
     * Largest top-ranked count seen in any pass; it only grows.
     */
    private int maxUserNum = 0;

    /**
     * A key needs more than this many hits in one window to be ranked.
     */
    private int sortKey = 5;

    /**
     * Recomputed by every pass, so a value from setTopNum lasts only until the next run.
     */
    private int topNum = 30;

    private AtomicInteger accessNum = new AtomicInteger( 0 );

    private String useType;

    /**
     * Filled and then replaced only inside the scheduled task.
     */
    private ArrayList<HotCompare> userSortList = new ArrayList<HotCompare>(300);

    private HotRecord hotRecord = new HotRecord();

    private ConcurrentHashMap<String, AtomicInteger> recordMap = new ConcurrentHashMap<String, AtomicInteger>(10000 );

    /**
     * A single thread means passes never overlap, so the task's unsynchronized fields are touched
     * by one pass at a time.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    public TimerLocalCacheMonitor() {
        // Construction starts the schedule, and each instance owns its own executor thread.
        statHot();
    }

    public TimerLocalCacheMonitor( String useType ) {
        this.useType = useType;
        statHot();
    }

    private void statHot() {

        executor.scheduleAtFixedRate( new Runnable() {
            @Override
            public void run() {
                try {
                    int recordSize = recordMap.size();
                    Set<String> hotSet = new HashSet<String>(75);
                    for ( Map.Entry<String, AtomicInteger> entry : recordMap.entrySet() ) {
                        int num = entry.getValue().intValue();
                        if ( num > sortKey ) {
                            userSortList.add( new HotCompare( entry.getKey(), num ) );
                        }
                    }

                    // Counts are cleared right after the snapshot, so the next pass sees only the
                    // next five seconds.
                    recordMap.clear();

                    Collections.sort( userSortList );

                    int hotSize = userSortList.size();

                    // Candidate counts map to kept keys: 30 keeps 30, 100 keeps 100/2+25 = 75, 200
                    // keeps 125, and anything above 200 keeps 150.
                    if(hotSize < 50){
                        topNum = hotSize;
                    }
                    else if(hotSize >= 50 && hotSize <= 200){
                        topNum = hotSize/2 + 25;
                    }
                    else{
                        topNum = 150;
                    }

                    for ( int ii = 0; ii < topNum; ii++ ) {
                        HotCompare userCompare = userSortList.get( ii );
                        // After the descending sort, index 0 holds this pass's highest count.
                        if ( ii == 0 ) {
                            int tmpUserNum = userCompare.getUseNum();
                            maxUserNum = maxUserNum < tmpUserNum ? tmpUserNum : maxUserNum;
                        }
                        hotSet.add( userCompare.getUid() );
                        ApiLogger.info( "TimerMonitor collections useNum:" + userCompare.getUseNum() + "| uid:" + userCompare.getUid() + "| topNum:" + ii );
                    }

                    hotRecord.setHotSet( hotSet );

                    // The summary is logged only when the window saw accesses.
                    if (accessNum.intValue() > 0 ) {
                        ApiLogger.info( "TimerMonitor collections size:" + recordSize + "  accessNum:" + accessNum.intValue() +
                                "  userSortList size:" + hotSize + "  maxUserNum:" + maxUserNum + "  sortKey:" + sortKey + "  topNum:" + topNum );
                    }
                }
                catch ( Exception ex ) {
                    ApiLogger.error( "TimerMonitor statHot ex :" + ex );
                }

                finally {
                    // A fresh list and a zeroed counter, even after an error, keep a failed pass's
                    // candidates out of the next ranking.
                    userSortList = new ArrayList<HotCompare>(300);
                    accessNum.set(0);
                }
            }
        }, 50, 5, TimeUnit.SECONDS );

    }

    @Override
    public Set<String> getAllKeys() {
        // Unlike the count-based monitor, the record's expiry is not consulted here.
        Set<String> hotSet = hotRecord.getHotSet();
        // no statistics have run yet before the first scheduled pass
        return hotSet == null ? new HashSet<String>() : hotSet;
    }

    @Override
    public void statistic( String key ) {
        try {
            accessNum.incrementAndGet();

            AtomicInteger num = recordMap.get( key );
            if ( null == num ) {
                num = new AtomicInteger( 1 );
                // When another thread inserted the key first, its counter is incremented so the
                // hit still counts.
                AtomicInteger existNum = recordMap.putIfAbsent( key, num );
                if ( existNum != null ) {
                    existNum.incrementAndGet();
                }
            }
            else {
                num.incrementAndGet();
            }
        }
        catch ( Exception ex ) {
            ApiLogger.error( "TimerMonitor statistic ex :" + ex+ " key:"+key);

        }

    }

    @Override
    public void statistic( String... key ) {
        for(String uid : key) {
            statistic(uid);
        }
    }

    @Override
    public boolean isHotKey( String key ) {

        Set<String> keys = getAllKeys();

        return keys.contains( key );
    }

    @Override
    public boolean isHotKeyAndStats( String key ) {
        // The access is counted before the lookup, so it affects only the next pass's ranking.
        statistic(key);

        Set<String> keys = getAllKeys();

        return keys.contains( key );
    }

    public int getSortKey() {
        return sortKey;
    }

    /**
     * Each pass reads sortKey when it runs, so a change applies from the next run.
     */
    public void setSortKey( int sortKey ) {
        this.sortKey = sortKey;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType( String useType ) {
        this.useType = useType;
    }

    public int getTopNum() {
        return topNum;
    }

    public void setTopNum( int topNum ) {
        this.topNum = topNum;
    }
}
