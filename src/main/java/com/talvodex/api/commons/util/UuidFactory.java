/*
 * Hands out numeric ids read from a cache client and retries when the answer is not a valid id. It
 * also tells whether an id's IDC id belongs to the configured API set or the local set. The
 * creator client and both sets come in through setters and must be set before use. A factory is
 * either special or ordinary, decided once from its local IDC ids, and that choice decides whether
 * callers must pass a BizFlag.
 */
package com.talvodex.api.commons.util;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;
import com.talvodex.api.commons.util.id.UuidConst;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class UuidFactory {

    public static final int RETRY_TIMES = 5;
    public static final Random randomGenerator = new Random();
    
    private VikaCacheClient uuidCreator;
    private Set<Long> apiIdcIdSet;
    private Set<Long> localIdcIdSet;

    /**
     * Stays null until the first id request, then caches the special-or-ordinary decision, so
     * later changes to localIdcIdSet do not alter it.
     */
    private AtomicBoolean createSpecUuid = null;
    
    public long nextId() {
        return getNextId(null);
    }

    public long nextId(UuidConst.BizFlag bizFlag) {
        return getNextId(bizFlag);
    }
    
    /**
     * Makes up to five attempts, each reading a key built from a random int and prefixed with the
     * flag's value when a flag is given. A failed read leaves nextId at 0, which then goes through
     * the validity check like any other bad value. Between attempts it calls safeSleep with 0, 2,
     * 4, 6 and 8, and after the fifth failure it throws IdCreateFalseException.
     */
    private long getNextId(UuidConst.BizFlag bizFlag) {
        assertValidParam(bizFlag);
        
        for (int i = 0; i < RETRY_TIMES; i++) {
            long nextId = 0L;
            try {
                String uuidKey = "_uuid" + randomGenerator.nextInt();
                if (bizFlag != null) {
                    uuidKey = bizFlag.getValue() + uuidKey;
                }

                // 从uuidCreator中取id
                String uuid = (String) uuidCreator.get(uuidKey);
                nextId = Util.convertLong(uuid);
            } catch (Exception e) {
                ApiLogger.error("Error: in uuidCreator get");
            }
            
            if (UuidHelper.isValidId(nextId)){
                return nextId;
            }
            else {
                ApiUtil.safeSleep(2*i);
                ApiLogger.warn("Warn - retry create id, uuidCreator:" + uuidCreator.getServerPort() 
                        + ", tryTime:" + i + ", nextId=" + nextId);
            }
        }
        
        throw new IdCreateFalseException("Error: false when get uuid from uuidCreator:" + uuidCreator.getServerPort());
    }
    
    public boolean isApiId(long id) {
        if(!UuidHelper.isValidId(id)) {
            return false;
        }
        
        Long idcId = UuidHelper.getIdcIdFromId(id);
        return apiIdcIdSet.contains(idcId);
    }
    
    public boolean isLocalId(long id) {
        if(!UuidHelper.isValidId(id)) {
            return false;
        }
        
        Long idcId = UuidHelper.getIdcIdFromId(id);
        return localIdcIdSet.contains(idcId);
    }
    
    /**
     * Throws when no local IDC ids are configured. Otherwise only the first id the set's iterator
     * yields decides the answer.
     */
    private boolean isSpecUuidFactory() {
        if (getLocalIdcIdSet() == null || getLocalIdcIdSet().size()==0) {
            throw new IllegalArgumentException("UuidFactory has no config of localIdcIds!");
        }
        
        if (createSpecUuid == null) {
            for (long idc : getLocalIdcIdSet()) {
                if (UuidHelper.isSpecIdc(idc)) {
                    createSpecUuid = new AtomicBoolean(true);
                }
                else {
                    createSpecUuid = new AtomicBoolean(false);                    
                }
                break;
            }
        }
        
        return createSpecUuid.get();
    }
    
    private void assertValidParam(UuidConst.BizFlag bizFlag) {
        // A special factory demands a non-null flag and an ordinary one demands null; any other
        // pairing throws.
        boolean useRightFactory = (isSpecUuidFactory() == (bizFlag != null));
        if (!useRightFactory) {
            throw new IllegalArgumentException(
                    String.format("Use wrong UuidFactory, isSpecFactory=%s, bizFlag=%s",
                            isSpecUuidFactory(), bizFlag));
        }
    }
    
    //==============setter/getter======================
    
    public VikaCacheClient getUuidCreator() {
        return uuidCreator;
    }

    public void setUuidCreator(VikaCacheClient uuidCreator) {
        this.uuidCreator = uuidCreator;
    }

    public Set<Long> getApiIdcIdSet() {
        return apiIdcIdSet;
    }

    public void setApiIdcIdSet(Set<Long> apiIdcIdSet) {
        this.apiIdcIdSet = apiIdcIdSet;
    }

    public Set<Long> getLocalIdcIdSet() {
        return localIdcIdSet;
    }

    public void setLocalIdcIdSet(Set<Long> localIdcIdSet) {
        this.localIdcIdSet = localIdcIdSet;
    }
}
