/*
 * Builds 64-bit ids in memory from a millisecond timestamp, this instance's idc number and
 * per-instance counters. generateId packs seconds, idc and an 18-bit sequence. generateSpecId is
 * allowed only when UuidHelper.isSpecIdc accepts the idc; it packs seconds, idc, a 2-bit bizFlag,
 * a 15-bit sequence and a 1-bit haId. It keeps one counter per bizFlag, created in the
 * constructor. Counters are AtomicLongs, so concurrent calls get different sequence values until
 * the counter wraps within its bit width.
 */
package com.talvodex.api.commons.util.id;

import com.talvodex.api.commons.util.ApiUtil;
import com.talvodex.api.commons.util.UuidHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class UuidSimulator {
    public static final int IDC_ID_FOR_DEFAULT_UUID = 6;
    public static final int IDC_ID_FOR_SPEC_UUID = 13;

    // sequence increment per generated id
    private static int ID_INTEVAL = 1;

    // set once and can't change after the instance init
    private final long idcId;

    private int haId = 1;

    // used by generateId
    private AtomicLong seq = new AtomicLong();

    // used by generateSpecId
    private Map<UuidConst.BizFlag, AtomicLong> specSeqIds = new HashMap<UuidConst.BizFlag, AtomicLong>();

    /**
     * Initializes the simulator with the given idcId; spec idcs also get one
     * sequence per bizFlag.
     */
    public UuidSimulator(long idcId) {
        this.idcId = idcId;
        if (UuidHelper.isSpecIdc(idcId)) {
            for (UuidConst.BizFlag bizFlag : UuidConst.BizFlag.values()) {
                // Counters start at 0, so the first spec id for each bizFlag carries sequence 1.
                specSeqIds.put(bizFlag, new AtomicLong(0L));
            }
        }
    }

    /**
     * generate id without bizFlag - format: - logged time - idc/dcId - seq id
     */
    public long generateId(long time) {
        // seq starts at 0, so the first id carries sequence 1.
        return generateId(time, idcId, seq.addAndGet(ID_INTEVAL));
    }

    /**
     * generate ids for a bizFlag, only on a spec idc.
     * 
     * format: - logged time - idc/dcId - biz_flag - seq id - ha_id
     */
    public long generateSpecId(long time, UuidConst.BizFlag bizFlag) {
        // Rejects a null bizFlag or a non-spec idc rather than falling back to generateId.
        if (bizFlag == null || !UuidHelper.isSpecIdc(idcId))
            throw new IllegalArgumentException(String.format(
                    "Cannot generate spec ids, for bizFlag=%s, idc=%s, isSpecUuidSimulator=%s", bizFlag, idcId,
                    UuidHelper.isSpecIdc(idcId)));
        long bizFlagValue = bizFlag.getValue();
        return generateSpecId(time, idcId, bizFlagValue, specSeqIds.get(bizFlag).addAndGet(ID_INTEVAL), haId);
    }

    /**
     * format: - logged time - idc/dcId - seq id
     */
    private long generateId(long time, long idc, long seq) {
        // Layout: the offset seconds sit at bit 22 and up, the idc in bits 18-21, and the sequence
        // in bits 0-17. The idc must stay below 16 to keep its 4 bits. For example, seq 262145
        // becomes 262145 % 262144 = 1, so the sequence wraps after 262144 ids.
        long uuid = time / 1000; // 秒精度
        uuid -= 515483463L;
        uuid <<= 22;

        uuid += (idc << 18); // 4 bits

        uuid += (seq % (1 << 18)); // 预备18 bits自增
        return uuid;
    }

    /**
     * format: - logged time - idc/dcId - biz_flag - seq id - ha_id
     */
    private long generateSpecId(long time, long idc, long bizFlag, long seq, long haId) {
        long uuid = time / 1000; // 秒精度
        uuid -= 515483463L;
        uuid <<= 22;

        uuid += (idc << 18); // 4 bits

        // bizFlag fills bits 16-17, so its value must fit in 2 bits.
        uuid += (bizFlag << 16); // 2 bits

        // seq % 32768 keeps 15 bits, shifted into bits 1-15; for example, seq 32769 wraps to 1 and
        // adds 2 to the id.
        uuid += ((seq % (1 << 15)) << 1); // 预备15 bits自增,左移出一位用于保留 ha_id标识位

        // haId fills bit 0, defaulting to 1; only 0 or 1 stays out of the sequence bits above it.
        uuid += haId; // 1 bits

        return uuid;
    }

    public int getHaId() {
        return haId;
    }

    /**
     * Affects only later generateSpecId calls, because generateId does not use haId.
     */
    public void setHaId(int haId) {
        this.haId = haId;
    }

    public static void main(String[] args) {
        UuidSimulator simulator = new UuidSimulator(1L);
        long uuid1 = simulator.generateSpecId(new Date().getTime(), UuidConst.BizFlag.activity);
        System.out.println(String.format("non_def_uuid1=%s, binary=%s", uuid1, Long.toBinaryString(uuid1)));

        ApiUtil.safeSleep(1000);
        long uuid2 = simulator.generateSpecId(new Date().getTime(), UuidConst.BizFlag.activity);
        System.out.println(String.format("non_def_uuid2=%s, binary=%s", uuid2, Long.toBinaryString(uuid2)));

        long uuid3 = simulator.generateId(new Date().getTime());
        System.out.println(String.format("def_uuid=%s, binary=%s", uuid3, Long.toBinaryString(uuid3)));
    }

}
