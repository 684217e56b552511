/*
 * Runs a periodic repair pass over two counter stores, one meant to hold only odd values and one
 * only even. For each configured key, and for each date-prefixed key with the current date
 * appended, it seeds missing counters, corrects a wrong parity under a store-side lock, then moves
 * both counters forward so they stay close. The odd and even clients and both key lists must be
 * set before start, since doCheck reads them on every run.
 */
package com.talvodex.api.commons.util;

import com.talvodex.api.commons.cache.driver.VikaCacheClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * mdb的id工厂的监控类：<br>
 * 定时检查奇数库与偶数库中各key的奇偶性，缺失时补充种子；
 * 并同步两边的key值，避免差值过大。
 */
public class IdFactoryMonitor {
	/**
	 * 锁key的过期时间
	 */
	private Date expireDate = new Date(5 * 1000);
	
	private VikaCacheClient idCreatorOdd = null;
	private VikaCacheClient idCreatorEven = null;
	
	private int maxDiffValue = 20; // 奇偶差值的最大值，默认20
	private int incValuePerTime = 2; // 每次增加值；
	
	/** 一次性创建的key列表 */
	private List<String> commonKeys; 
	/** 用日期作后缀的keys的前缀 */
	private List<String> dateKeys;

	private Timer timer = new Timer();
	private Random random = new Random();

	public void start() {
		// Exceptions are caught so the Timer thread keeps running; the first pass comes after 500
		// ms, then one every 5000 ms.
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					doCheck();
				} catch (Exception e) {
					ApiLogger.error("Error: in IdFactoryMonitor", e);
				}
			}
		}, 500, 5000);
	}

	public void doCheck() {
		StringBuilder keyValueOdd = new StringBuilder(128).
					append("odd=[").append(idCreatorOdd.getServerPort()).append(", ");
		StringBuilder keyValueEven = new StringBuilder(128).
					append("even=[").append(idCreatorEven.getServerPort()).append(", ");
		
		// Copied so appending the date keys leaves the configured list unchanged.
		List<String> allKeys = new ArrayList<String>(commonKeys);
		
		for (String dk : dateKeys) {
			String key = dk + Base62Parse.getCurrDate();
			allKeys.add(key);
		}

		// A failure on one key is logged and the loop moves to the next key; the values gathered
		// afterwards feed only the debug log.
		for (String key : allKeys) {
			try {
            	checkCreatorValid(key, true);
            	checkCreatorValid(key, false);
            	syncKeyValue(key);
			} catch (Exception e) {
				ApiLogger.warn(new StringBuilder(32).
						append("Error: when chck key:").append(key), e);
			}
			
			keyValueOdd.append(key).append(":").append(idCreatorOdd.get(key)).append(", ");
			keyValueEven.append(key).append(":").append(idCreatorEven.get(key)).append(", ");
		}

		if (ApiLogger.isDebugEnabled()) {
			ApiLogger.debug(new StringBuilder(64).
					append("After check, ").
					append(keyValueOdd.append("]")).
					append(keyValueEven.append("]")));
		}
	}

	public void checkCreatorValid(String key, boolean isOdd) {
		VikaCacheClient cacheClient = isOdd ? idCreatorOdd : idCreatorEven;
		String idStr = (String) cacheClient.get(key);
		
		// 检查该键是否不存在
		if (idStr == null) {
			// A missing key is seeded with 1 in the odd store or 2 in the even store, without
			// expiry, and no parity check follows in this call.
			int seed = isOdd ? 1 : 2;
			cacheClient.add(key, seed);
			ApiLogger.warn(new StringBuilder(64).
					append("Warn - not found key=").append(key).
					append(", so add seed ").append(seed).
					append(" mc=").append(cacheClient.getServerPort()));
			return;
		}
		
		// 检查该键是否奇偶有误
		long id = Long.parseLong(idStr);
		int unexpectedMod = isOdd ? 0 : 1;
		
		// Wrong parity is repaired by adding 1, e.g. an odd store holding 10 becomes 11.
		if (id % 2 == unexpectedMod) {
			try {
				lock(cacheClient, key);
				// MDB锁中获取旧id，再次判断，可能其他的JVM已经处理了
				id = Long.parseLong((String) cacheClient.get(key));
				
				if (id % 2 == unexpectedMod) {
					if (cacheClient.incr(key, 1L) > 0) {
						ApiLogger.warn(new StringBuilder(64).
								append("Warn - [invalid id] Incr 1 for key:").append(key).
								append(", oldId=").append(id).
								append(", mdb:").append(cacheClient.getServerPort()));
					} else {
						ApiLogger.warn(new StringBuilder(64).
								append("Warn - [invalid id] Incr 1 for key false! key").append(key).
								append(", oldId=").append(id).
								append(", mdb:" + cacheClient.getServerPort()));
					}
				} 
			} catch(Exception e) {
				ApiLogger.warn(new StringBuilder(64).
						append("Error: when check odd creator for key:").append(key).
						append(", mc=").append(cacheClient.getServerPort()));
			} finally {
				// Runs after any exception too, deleting the lock key so a later pass can take it.
				releaseLock(cacheClient, key);
			}
		}
	}
	
	/**
	 * 同步奇数库和偶数库中的key值；
	 */
	public void syncKeyValue(String key) {
		String idOddStr = (String) idCreatorOdd.get(key);
		String idEvenStr = (String) idCreatorEven.get(key);
		
		// If either side lacks the key nothing is changed; in doCheck, checkCreatorValid runs
		// first and seeds missing keys.
		if (idOddStr == null || idEvenStr == null) {
			ApiLogger.warn(new StringBuilder(128).
					append("Not exist for key=").append(key).
					append(", idOddStr=").append(idOddStr).
					append(", idEvenStr=").append(idEvenStr));
		} else {
			long idOdd = Long.parseLong(idOddStr);
			long idEven = Long.parseLong(idEvenStr);
			// The side with the smaller value is the slow one; on equal values the odd store is
			// treated as slow.
			VikaCacheClient slowMcClient = idOdd > idEven ? idCreatorEven : idCreatorOdd;
			VikaCacheClient fastMcClient = idOdd > idEven ? idCreatorOdd : idCreatorEven;

			// 差值过大时，按差值比例增加较慢的一方
			if (Math.abs(idOdd - idEven) > maxDiffValue) {
				// The catch-up is 2 times a tenth of the gap, always even so parity holds: odd 151
				// and even 100 give gap 51, and even is raised by 10 to 110; a result of 0 falls
				// back to incValuePerTime.
				long incValue = 2L 
							* (Math.abs(idOdd - idEven) / 10);
				
				incValue = incValue > 0 ? incValue : incValuePerTime;
				slowMcClient.incr(key, incValue);
				
				ApiLogger.info(new StringBuilder(128).
						append("Sync - slow-mc=").append(slowMcClient.getServerPort()).
						append(", key=").append(key).
						append(", rawV=min{").append(idOdd).append(",").append(idEven).append("}").
						append(", incValue=").append(incValue).
						append(", now [").
						append(idCreatorEven.getServerPort()).append("=").append(idCreatorEven.get(key)).
						append(", ").
						append(idCreatorOdd.getServerPort()).append("=").append(idCreatorOdd.get(key)).
						append("]"));
			}
			
			// 两边都增加一个随机偶数，差值大于2时慢的一方多加2
			int incRd = 2 * random.nextInt(20);
			// Both sides then get the same random even step from 0 to 38, and the slow side 2 more
			// when the gap read at the start exceeded 2; in the example with a step of 6, odd ends
			// at 157 and even at 118. The log shows the values read before any increment.
			fastMcClient.incr(key, incRd);
			if (Math.abs(idOdd-idEven)>2) {
				slowMcClient.incr(key, incRd+2);
			} else{
				slowMcClient.incr(key, incRd);
			}
			
			ApiLogger.info(new StringBuilder(128).
					append("Before random inc").
					append(",key=").append(key).
					append(" idOdd=").append(idOdd).
					append(", idEven:").append(idEven));
		}
	}

	private void lock(VikaCacheClient cacheClient, String key) {
		String lockKey = getLockKey(key);

		// Spins until add of the lock key returns true, sleeping between tries; the lock key is
		// stored with expireDate.
		while (!cacheClient.add(lockKey, 1, expireDate)) {
			ApiUtil.safeSleep(50l);

			ApiLogger.info(new StringBuilder(64).
							append("wait for lock, key=").append(key).
							append(", mc=").append(cacheClient.getServerPort()));
		}
	}

	private boolean releaseLock(VikaCacheClient cacheClient, String key) {
		String lockKey = getLockKey(key);
		return cacheClient.delete(lockKey);
	}

	private String getLockKey(String rawKey) {
		// Lock keys are the id key with "_lock" appended, kept in the same store as the counter.
		return rawKey + "_lock";
	}

	public VikaCacheClient getIdCreatorOdd() {
		return idCreatorOdd;
	}

	/**
	 * 语义只设定为奇数
	 * 
	 * @param creatorOdd
	 */
	public void setIdCreatorOdd(VikaCacheClient creatorOdd) {
		this.idCreatorOdd = creatorOdd;
	}

	/**
	 * 语义只设定为偶数
	 * 
	 * @param creatorEven
	 */
	public void setIdCreatorEven(VikaCacheClient creatorEven) {
		this.idCreatorEven = creatorEven;
	}

	public void setMaxDiffValue(int maxDiffValue) {
		this.maxDiffValue = maxDiffValue;
	}

	public void setIncValuePerTime(int incValuePerTime) {
		this.incValuePerTime = incValuePerTime;
	}

	public void setCommonKeys(List<String> commonKeys) {
		this.commonKeys = commonKeys;
	}

	public void setDateKeys(List<String> dateKeys) {
		this.dateKeys = dateKeys;
	}
	
}
