/*
 * Holds the latest hot-key set with an expiry time; storing a set stamps the expiry as the current
 * time plus liftTime milliseconds.
 */
package com.talvodex.api.commons.monitor.pojo;

import java.util.Set;

public class HotRecord {

    public Set<String> hotSet;

    public long overTimeStamp;

    //5s过期
    public int liftTime = 5000;

    public Set<String> getHotSet() {
        return hotSet;
    }

    /**
     * Expiry uses the liftTime in force when the set is stored: storing at 1000 with 5000 gives
     * 6000, and changing liftTime later moves only the next stamp.
     */
    public void setHotSet( Set<String> hotSet ) {
        this.hotSet = hotSet;
        overTimeStamp = System.currentTimeMillis() + liftTime;
    }

    public long getOverTimeStamp() {
        return overTimeStamp;
    }

    public int getLiftTime() {
        return liftTime;
    }

    public void setLiftTime( int liftTime ) {
        this.liftTime = liftTime;
    }
}
