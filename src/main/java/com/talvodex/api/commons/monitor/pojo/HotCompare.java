/*
 * Pairs a key with a use count and orders instances by count, largest first, so sorting a list of
 * them ranks the busiest keys at the front.
 */
package com.talvodex.api.commons.monitor.pojo;

public class HotCompare implements Comparable {

    private String uid;
    private int useNum;

    public HotCompare(String uid, int useNum) {
        this.uid = uid;
        this.useNum = useNum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid( String uid ) {
        this.uid = uid;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum( int useNum ) {
        this.useNum = useNum;
    }

    /**
     * Subtracts this count from the other's, so 9 against 4 gives -5 and the 9 sorts first; an
     * argument of another type throws ClassCastException.
     */
    @Override
    public int compareTo( Object o ) {
        return ((HotCompare) o).getUseNum() - useNum;
    }
}
