/*
 * Packs many per-user privacy settings into one long, two bits per setting. Each setting is
 * converted between the value stored in its bits and the value exposed through the API. Each
 * constant carries its slot number and two lookup arrays. Instance methods use the constant's
 * precomputed position and mask, while the static overloads accept any position. Maps built at
 * class load find a constant by case-insensitive name or by bit position.
 */
package com.talvodex.api.commons.util;

import java.util.HashMap;
import java.util.Map;

public enum UserPrivacyFactor {

    VISIBLE_EMAIL    (0, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }), // 对外显示email
    VISIBLE_QQ       (1, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }), // 对外显示qq
    VISIBLE_MSN      (2, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }), // 对外显示msn
    NOTICE_FANS      (3, new int[] { 1, 0 }, new int[] { 1, 0 }),       // 新增粉丝提醒
    NOTICE_CMT       (4, new int[] { -1, 0, 2, -1 },                    // 新评论的提醒
            new int[] { 1, 0, 2, 0 }), // 新评论的提醒
    NOTICE_MSG        (5, new int[] { 1, 0 }, new int[] { 1, 0 }),      // 新私信的提醒
    NOTICE_AT         (6, new int[] { 1, 0 }, new int[] { 1, 0 }),      // 新@的提醒
    ACT_CMT           (7, new int[] { 0, 1, 2 }, new int[] { 0, 1, 2 }),//被转发或评论的提醒
    ACT_MSG           (8, new int[] { 1, 0, 2 }, new int[] { 1, 0, 2 }),// 允许谁给我发私信
    SEARCH_BY_REALNAME(9, new int[] { 0, 1 }, new int[] { 0, 1 }),      // 是否允许通过真实姓名找到我
    VISIBLE_REALNAME  (10, new int[] { 0, 1, 2 }, new int[] { 0, 1, 2}),  // 对外显示真名
    EMAIL_FANS        (11, new int[] { 1,0 }, new int[] { 1,0 }),        // Email新增粉丝通知
    EMAIL_CMT         (12, new int[] { 1,0 }, new int[] { 1,0 }),        // Email新增评论通知
    EMAIL_MSG         (13, new int[] { 1,0 }, new int[] { 1,0 }),        // Email新增私信通知
    EMAIL_AT          (14, new int[] { 1,0 }, new int[] { 1,0 }),        // Email新增@通知
    VISIBLE_BLOGADDR  (15, new int[] { 2,1,0}, new int[] { 2,1,0}),     // 对外显示博客地址
    VISIBLE_LOCATION  (16, new int[] { 1,0}, new int[] { 1,0 }),         // 对外显示该用户的地域信息
    VISIBLE_BIRTHDAY  (17, new int[] { 1,2,3,0 }, new int[] { 3,0,1,2}), // 对外显示生日信息的级别
    AT_RELATION       (18, new int[] { 0,1}, new int[] { 0,1 }),         // 是否允许非粉丝通过@来和我联系
    AT_MBLOGTYPE      (19, new int[] { 0,1,2 }, new int[] { 0,1,2 }),    // @列表接收的微博类型( 0:关注人微博+@我+粉丝那儿来的陌生人给我发的微博,1:关注人微博+只@我+粉丝那儿来的陌生人给我发的微博,2:@所有人给我发的微博)
    VISIBLE_MEDAL     (20, new int[] { 1,0}, new int[] { 1,0 }),         // 对外显示勋章
    
    NOTICE_MGROUP     (21, new int[] { 1,0}, new int[] { 1,0 }),
    NOTICE_EMAIL      (22, new int[] { 1,0}, new int[] { 1,0 }),
    NOTICE_NEW        (23, new int[] { 1,0}, new int[] { 1,0 }),
    SEARCH_BY_MOBILE  (24, new int[] { 1,0}, new int[] { 1,0 }),
    NOTICE_INVITE     (26, new int[] { 1,0}, new int[] { 1,0 }),
    TOOGLE_CHATTING   (27, new int[] { 1,0}, new int[] { 1,0 }),       // 聊天开关(关:被禁止)

    NOTICE_PHOTO_NEW  (28, new int[] { 1,0}, new int[] { 1,0 }),        // （开：允许）有新照片时通知我
    TOOGLE_FEED_FILTER(29, new int[] { 0,1}, new int[] { 0,1 }),        // 搜索相关微博（开：搜索相关微博）

    TOOGLE_DOMAIN_WEIHAO (30, new int[] { 0,1}, new int[] { 0,1 }),        // 域名转换为个人微号（开：通过个人微号来访问你的微博）

    ;
    /**
     * Slot numbers run from 0 to 30, with 25 unused. Slot 30 occupies bits 60 and 61, so every
     * setting fits in 64 bits.
     */
    public static int USER_PRIVACY_TOTAL = 31;

    private static Map<String, UserPrivacyFactor> nameMap = new HashMap<String, UserPrivacyFactor>();
    private static Map<Integer, UserPrivacyFactor> idxMap = new HashMap<Integer, UserPrivacyFactor>();
    
    static{
        for( UserPrivacyFactor pf : values() ){
            nameMap.put( pf.name().toUpperCase(), pf );
            idxMap.put(pf.position, pf );
        }
    }
    /**
     * One-based index of the setting's low bit: slot 1 (VISIBLE_QQ) gives 3, which covers bits 2
     * and 3.
     */
    public final int position;
    int[] apiIndex;
    int[] iIndex;
    /**
     * All bits set except the setting's two bits, for example ~0b1100 for VISIBLE_QQ, so an AND
     * clears only that setting.
     */
    public long mask;

    UserPrivacyFactor(int idx, int[] apiIndex, int[] iIndex) {
        this.position = idx * 2 + 1;
        this.apiIndex = apiIndex;
        this.iIndex = iIndex;
        mask = ~(0x03l << (position - 1));
    }

    public int getApiPrivacy(long privacy) {
        return dbToApi(getPrivacy(privacy));
    }

    public long setApiPrivacy(long privacy, int value) {
        return setPrivacy(privacy, apiToDB(value));
    }

    public int getPrivacy(long privacy) {
        return getPrivacy(privacy, position );
    }
    
    public long setPrivacy(long privacy, int value){
        return setPrivacy(privacy, position, value, mask);
    }

    /**
     * Shifts the setting's bits down and keeps the low two, so the result is always 0 to 3. With
     * privacy 42 (binary 101010), positions 1, 3 and 5 each give 2, and higher positions give 0.
     */
    public static int getPrivacy(long privacy,int position ) {
        return (int) (privacy >> (position - 1)) & 0x03;
    }
    
    public static long setPrivacy(long privacy,int position, int value ) {
        long mask = ~(0x03l << (position - 1));
        return setPrivacy(privacy, position, value, mask);
    }
    /**
     * Rejects values outside 0 to 3, then clears the two bits with the mask and ORs in the value,
     * leaving all other settings unchanged.
     */
    public static long setPrivacy(long privacy,int position, int value , long mask ) {
        if (value < 0 || value > 3)
            throw new IllegalArgumentException("  0 <= value <=3 ");
        long v = ((long) value) << (position - 1);
        return (privacy & mask) | v;
    }

    /**
     * Uses the API value as an index into apiIndex, reading values past the end as 0 and throwing
     * ArrayIndexOutOfBoundsException on negatives. For VISIBLE_BIRTHDAY, API 0 stores 1 and API 3
     * stores 0. For NOTICE_CMT, API values 0 and 3 map to -1, which setPrivacy rejects.
     */
    public int apiToDB(int value) {
        if (value >= apiIndex.length) value = 0;
        return this.apiIndex[value];
    }

    /**
     * Looks up the stored value in iIndex with the same out-of-range rule; for VISIBLE_BIRTHDAY, a
     * stored 1 reads back as API 0.
     */
    public int dbToApi(int value) {
        if (value >= iIndex.length) value = 0;
        return this.iIndex[value];
    }

    public static UserPrivacyFactor getPrivacyFactorByName(String name){
        return nameMap.get(name.toUpperCase());
    }
    
    /**
     * Expects the odd one-based position, not the slot number: slot 2 is found with 5.
     */
    public static UserPrivacyFactor getPrivacyFactorByPos(int position){
        return idxMap.get(position);
    }
    
    public static void main(String[] args) {
        long priv = 42;
        
        System.out.println( Long.toBinaryString(priv));

        for(UserPrivacyFactor upf : values() ){
            System.out.println( upf.position/2 + "," + upf.getPrivacy(priv));
        }
    }

}
