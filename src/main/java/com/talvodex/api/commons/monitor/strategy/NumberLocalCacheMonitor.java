/*
 * Counts accesses per key in recordMap. Each call also bumps a shared access counter, and the call
 * that brings it to statStep runs statHot. statHot marks as hot every key counted more than
 * statStep times sortRatio, stores that set in a HotRecord and clears the counts. getAllKeys hands
 * out the set only until the record's five-second expiry passes, so hot keys vanish when a window
 * takes longer than that.
 */
package com.talvodex.api.commons.monitor.strategy;

import com.talvodex.api.commons.monitor.pojo.HotRecord;
import com.talvodex.api.commons.util.ApiLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NumberLocalCacheMonitor implements LocalCacheMonitor {

    private String useType;

    private HotRecord hotRecord = new HotRecord();

    private ConcurrentHashMap<String, AtomicInteger> recordMap;

    private AtomicInteger accessNum;

    /**
     * Highest count of any hot key across all passes; it is never reset.
     */
    public int maxUserNum = 0;

    public  double sortRatio = 0.005;

    public int statStep = 1000;

    private void statHot() {
       try {
           Set<String> hotSet = new HashSet<String>(40);
           for ( Map.Entry<String, AtomicInteger> entry : recordMap.entrySet() ) {
               int num = entry.getValue().intValue();
               // With the defaults the threshold is 1000 * 0.005 = 5, so a key needs 6 or more of
               // the last 1000 accesses to be hot.
               if ( num > statStep * sortRatio ) {
                   hotSet.add( entry.getKey() );
                   maxUserNum = maxUserNum > num ? maxUserNum : num;
                   ApiLogger.info( "NumberMonitor collections useNum:" + num + " uid:" + entry.getKey() );
               }
           }

           hotRecord.setHotSet( hotSet );

           ApiLogger.info( "NumberMonitor collections size:" + recordMap.size() + "  accessNum:" + accessNum.intValue() + "  maxUserNum:" + maxUserNum);
       }
       catch ( Exception ex ) {

       }
       finally {
           // Clearing here, even after an exception, makes each window count from zero.
           recordMap.clear();
       }

    }

    public NumberLocalCacheMonitor() {
        // The capacity is worked out from statStep at construction, so setStatStep does not resize
        // the map.
        recordMap = new ConcurrentHashMap<String, AtomicInteger>( statStep +200);
        accessNum = new AtomicInteger( 0 );
    }

    public NumberLocalCacheMonitor( String useType ) {
        this.useType = useType;
        recordMap = new ConcurrentHashMap<String, AtomicInteger>( statStep +200);
        accessNum = new AtomicInteger( 0 );
    }

    @Override
    public Set<String> getAllKeys() {
        // Before the first pass the expiry is 0, so the result is empty; after a pass the set is
        // served for five seconds only.
        if ( System.currentTimeMillis() - hotRecord.getOverTimeStamp() >= 0 ) {
            return new HashSet<String>();
        }
        return hotRecord.getHotSet();
    }

    @Override
    public void statistic( String key ) {
        try {
            AtomicInteger num = recordMap.get( key );
            if ( null == num ) {
                num = new AtomicInteger( 1 );
                // If another thread inserted the key first, its counter is incremented instead, so
                // neither hit is lost.
                AtomicInteger existNum = recordMap.putIfAbsent( key, num );
                if ( existNum != null ) {
                    existNum.incrementAndGet();
                }
            }
            else {
                num.incrementAndGet();
            }

            int accessCount = accessNum.incrementAndGet();
            // Only the caller whose increment equals statStep runs the pass, and the counter is
            // reset only after statHot returns.
            if ( accessCount == statStep ) {
                statHot();
                accessNum.set( 0 );
            }

        }
        catch ( Exception ex ) {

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
        // The access is counted first, so it feeds the next window, not the set checked here.
        statistic(key);
        Set<String> keys = getAllKeys();

        return keys.contains( key );
    }

    public int getStatStep() {
        return statStep;
    }

    public void setStatStep( int statStep ) {
        this.statStep = statStep;
    }

    public double getSortRatio() {
        return sortRatio;
    }

    public void setSortRatio( double sortRatio ) {
        this.sortRatio = sortRatio;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType( String useType ) {
        this.useType = useType;
    }

}
