/*
 * Hands out unique long ids by adding 2 to a counter in one of two stores; the local store is
 * seeded with idcLocal and the backup with the other parity, so one yields only odd ids and the
 * other only even. The public nextID overloads pick a store from the shared localCreatorAlive flag
 * and fall back to the other store on failure. A probe scheduled by setIdCreators updates that
 * flag every five seconds. setIdcLocal must run before setIdCreators, since the store lookup and
 * the seeds read idcLocal.
 */
package com.talvodex.api.commons.util;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * mdb的id工厂类；<br>
 * 功能：每次获得唯一的id，每次自增2，本地与备份mdb分别产生奇数或偶数；<br>
 * 仅适用于mdb的key在一段时间内不重复的情况！<br>
 * 
 * <p>
 * 高可用：
 * <br>定时探测本地mdb，本地失败时切换到备份mdb；两者都失败则抛异常。
 */
public class IdFactory {
	
	private static final byte IDC_ODD = 1;
	private static final byte IDC_EVEN = 2;
	private byte idcLocal;
	
	private VikaCacheClient idCreatorLocal;
	private VikaCacheClient idCreatorBackup;
	/**
	 * Written by request threads and by the prober thread, hence atomic; false makes requests try
	 * the backup first.
	 */
	private AtomicBoolean localCreatorAlive = new AtomicBoolean(true);
	private static final int INC_DELTA = 2;
	
	private ScheduledThreadPoolExecutor scheduledPool =	(ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);  
	private static final String CHECK_KEY = IdType.statusId.toString(); 
	private AtomicBoolean proberStart = new AtomicBoolean(false);
	
	public enum IdType {
		statusId, commentId, dmId, listId, listMemberId, listSubscriberId, mentionId, tagId;
	}
	
	/**
	 * 生成一个无过期时间的id
	 * @param idType
	 * @return newid
	 */
	public long nextID(IdType idType) {
		return nextID(idType.toString(), null, true);
	}

	/**
	 * 根据给定的idkey生成唯一的id
	 * @param idKey 多部分内容请以冒号分隔
	 * @param expireDate
	 * @return newid
	 */
	public long nextID(String idKey, Date expireDate) {
		return nextID(idKey, expireDate, false);
	}
	
	/**
	 * 根据给定的idkey生成唯一的id
	 * @param idKey 多部分内容请以冒号分隔
	 * @param expireDate
	 * @param incRandom 仅用于出错时的日志
	 * @return
	 */
	public long nextID(String idKey, Date expireDate, boolean incRandom) {
		long id = 0;
        
        // If the preferred store fails, the other is tried once and the flag flips to match the
        // outcome; an exception is thrown, after logging, only when both return below 1.
        if (localCreatorAlive.get()) {
        	id = nextID(idCreatorLocal, idKey, expireDate, INC_DELTA);
            if (id < 1) {
            	id = nextID(idCreatorBackup, idKey, expireDate, INC_DELTA);
            	localCreatorAlive.set(false);
            }
        } else {
        	id = nextID(idCreatorBackup, idKey, expireDate, INC_DELTA);
            if (id < 1) {
            	id = nextID(idCreatorLocal, idKey, expireDate, INC_DELTA);

            	if (id > 0) {
            		localCreatorAlive.set(true);
            	}
            }
        }
        
        if (id > 0) {
        	return id;
        } else {
    		ApiLogger.warn(new StringBuilder(128).
    				append("Error: when create id, idkey=").append(idKey).
    				append(", id=").append(id).
    				append(", exprirDate=").append(expireDate).
    				append(", random=").append(incRandom));
    		throw new IdCreateFalseException(
    				new StringBuilder(128).
    				append("Error: false when inc for mdb, idKey=").append(idKey).
    				append(", id=").append(id).
    				append(", exprirDate=").append(expireDate).
    				append(", random=").append(incRandom).toString());
        }
	}
	
	/**
	 * 该id是否是本机房生产的
	 * @param id
	 * @return true-本机房，false-异机房
	 */
	public boolean isLocalId(long id) {
		// With idcLocal 1 the right side is 1, so odd ids count as local; with idcLocal 2 it is 0,
		// so even ids count as local.
		return (id % 2) == (IDC_EVEN - idcLocal); 
	}
	
	/**
	 * 在指定mdb上自增获取id，key不存在时以种子初始化，最多尝试3次<BR>
	 * 
	 * @param creator
	 * @param idKey
	 * @param expireDate
	 * @return id:成功时为正整数，失败时小于1
	 */
	private long nextID(VikaCacheClient creator, String idKey, Date expireDate, int incDelta) {
		long nextId = 0;
		
		// Up to three attempts; an exception from the store is logged and counts as a failed
		// attempt.
		for (int i = 0; i < 3; i++) {
			try {
				nextId = creator.incr(idKey, incDelta);
	
				// A result below 1 is taken as a missing key, which is created with this store's
				// seed, e.g. 1 for the odd store, and the seed itself is returned as the first id;
				// if add returns false the attempt fails.
				if (nextId < 1) {
					// 创建新ID失败，此处认为该key不存在
					int seed = getInitSeed(creator);

					if (creator.add(idKey, seed, expireDate)) {
						ApiLogger.info(new StringBuilder(64).
								append("Add id creator key:").append(idKey).
								append(", seed:").append(seed));

						// ID创建成功，返回
						return seed;
					}
				}
			} catch (Exception e) {
				ApiLogger.error(new StringBuilder(64).
						append("Error: in IdFactory.nextID(), idKey=").append(idKey), e);
			}
			
			// Between failed attempts the sleep grows as 0, 2, then 4 (2 * i); after the third
			// failure the last non-positive value goes back to the caller.
			if (nextId > 0) {
				return nextId;
			} else {
				// 重试前加入线性延迟
				ApiUtil.safeSleep(2 * i);
				ApiLogger.warn(new StringBuilder(64).
						append("Warn - retry create id, mdb:").append(creator.getServerPort()).
						append(", tryTime:").append(i).
						append(", idKey:").append(idKey).
						append(", id=").append(nextId));
			}
		}

		return nextId;
	}
	
	private int getInitSeed(VikaCacheClient creator) {
		// Compares by reference, so a store is seeded with idcLocal only when it is the exact
		// local instance.
		if (idCreatorLocal == creator) {
			return idcLocal;
		} else {
			return getIdcBackup();
		}
	}
	
	private byte getIdcBackup() {
		return (idcLocal == IDC_ODD) ? IDC_EVEN : IDC_ODD;
	}
	
	/** 
	 * 按本地机房编号设置本地及备份id生成器，并启动本地mdb探测
	 * @param idCreators 机房编号到id生成器的映射
	 */
	public void setIdCreators(Map<Byte, VikaCacheClient> idCreators) {
		// The map is keyed by the byte of each store's parity, and idcLocal is boxed for the
		// lookup; the backup is whichever key has the other parity.
		this.idCreatorLocal = idCreators.get(idcLocal);
		this.idCreatorBackup = idCreators.get(getIdcBackup());
		
		probeLocalCreator();
	}
	
	public void setIdcLocal(byte idcLocal) {
		this.idcLocal = idcLocal;
	}
	
	private synchronized void probeLocalCreator() {
		// Together with synchronized, the flag makes repeated setIdCreators calls schedule the
		// probe only once.
		if (proberStart.get()) {
			return;
		}
		
		proberStart.set(true);
		scheduledPool.
				scheduleWithFixedDelay(new Runnable() {
							@Override
							public void run() {
							  try {
								long startTime = System.currentTimeMillis();
								// Each probe consumes a real statusId value from the local store,
								// and the measured time includes any retry sleeps inside nextID.
								long id = nextID(idCreatorLocal, CHECK_KEY, null, INC_DELTA);
						        long checkTime = System.currentTimeMillis() - startTime;
						        
						        // The local store counts as alive only when it answered with a
						        // positive id in under 100 ms.
						        if (checkTime < 100 && id > 0) {
						        	localCreatorAlive.set(true);
						        } else {
						        	localCreatorAlive.set(false);
						        	ApiLogger.warn(new StringBuilder("mdb - check false: ").append(CHECK_KEY).
						        			append("=").append(id).
						        			append(", time=").append(checkTime));
						        }

						        ApiLogger.info(new StringBuilder("mdb - check: ").append(CHECK_KEY).
				        			append("=").append(id).
				        			append(", time=").append(checkTime));
						        
							  } catch (Exception e) {
								// one failed check must not end the schedule
								ApiLogger.error("mdb - check error", e);
							  }
							}
		}, 5, 5, TimeUnit.SECONDS);
		ApiLogger.info("Start mdb prober!");
	}
}
