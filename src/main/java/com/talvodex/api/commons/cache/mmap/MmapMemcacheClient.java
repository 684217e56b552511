/*
 * Implements MemcacheClient over a MapDB file-backed tree map that holds byte-array values under
 * numeric ids, each with an expiry in epoch seconds. A size-bounded LRU map holds only the keys. A
 * modification listener on the store adds or removes keys in the LRU on every store change, and
 * each LRU eviction removes that entry from the store, so the LRU capacity caps the store. init()
 * must run before any other call, because it creates both maps. set, get, getMulti and delete
 * work; the CAS, gets, add, append, incr and decr calls throw UnsupportedOperationException.
 * Atomic counters track calls for stat().
 */
package com.talvodex.api.commons.cache.mmap;

import cn.vika.memcached.CasValue;

import com.talvodex.api.commons.cache.MemcacheClient;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.mapdb.BTreeMap;
import org.mapdb.Bind;
import org.mapdb.DBMaker;
import org.mapdb.Fun;
import org.mapdb.LongConcurrentLRUMap;
import org.mapdb.LongMap;

public class MmapMemcacheClient implements MemcacheClient {
	/**
	 * Expiries of at most this many seconds (2,592,000) count as relative to now; larger ones are
	 * absolute epoch seconds.
	 */
	static final long MINEXPTIME = 60*60*24*30; //30 days in seconds
	private static Logger log = Logger.getLogger("mmap");
	
	/**
	 * Default LRU capacity, counted in entries.
	 */
	static int defaultCacheSize = 10240;
	static String defaultFileLocation = System.getProperty("java.io.tmpdir");
	static String fileName = "mapdb.cache";
	static String dbName = "mapdb";
	
	int size = defaultCacheSize;
	String file = defaultFileLocation + "/" + fileName;
	
	//item is key -> (value,expdate)
	BTreeMap<Long,Fun.Tuple2<byte[],Long>> primaryStore;
	/**
	 * Its capacity bounds the number of stored entries; every value is the shared placeholder.
	 */
	LongMap<Object> lruMap;
	static Object lruPlaceholder = new Object();
	
	/**
	 * getCmd counts calls, while getKey counts keys requested, so a getMulti of three keys adds 1
	 * and 3.
	 */
	AtomicLong getCmd = new AtomicLong(0);
	AtomicLong getKey = new AtomicLong(0);
	AtomicLong setCmd = new AtomicLong(0);
	AtomicLong delCmd = new AtomicLong(0);
	AtomicLong evictCmd = new AtomicLong(0);
	AtomicLong hits = new AtomicLong(0);
	AtomicLong miss = new AtomicLong(0);
	AtomicLong outdate = new AtomicLong(0);
	
	/**
	 * Read only by init, so it must be set before init.
	 */
	public void setSize(int size){
		this.size = size;
	}
	
	public void setFile(String file){
		this.file = file;
	}
	
	/**
	 * Cuts the key at its first dot and parses the rest as a long, e.g. "10500.u3" gives 10500, so
	 * "10500.u4" maps to the same entry; a non-numeric prefix throws NumberFormatException.
	 */
	public static Long getkey(String keyString){
		if(keyString.indexOf(".")>=0){
			keyString = keyString.substring(0,keyString.indexOf("."));
		}
		return Long.parseLong(keyString);
	}
	
	/**
	 * Deletes any existing file so every start begins empty; the DB files are deleted on close and
	 * closed at JVM shutdown.
	 */
	public void init(){
		File f = new File(file);
		if(f.exists()) f.delete();
		
		primaryStore = DBMaker
                .newFileDB(f).deleteFilesAfterClose().closeOnJvmShutdown()
                .writeAheadLogDisable()
                .make()
                .getTreeMap(dbName);
		
		// Second bound is 80% of size, e.g. (int)(10240*0.8) = 8192.
		lruMap = new LongConcurrentLRUMap<Object>(this.size,(int)(this.size*0.8)){
			@Override
			protected void evictedEntry(long key, Object value) {
				// Removing from the store fires the listener below, which also removes the key
				// from lruMap.
				primaryStore.remove(key);
				evictCmd.incrementAndGet();
				log.debug("EVICTING: "+key);
			}
		};
		
		// A null new value means a removal; any put marks the key as used in the LRU, which may
		// trigger an eviction.
		primaryStore.addModificationListener(new Bind.MapListener<Long, Fun.Tuple2<byte[], Long>>() {
            @Override
            public void update(Long key, Fun.Tuple2<byte[], Long> oldVal, Fun.Tuple2<byte[], Long> newVal) {
                if(newVal==null){
                    lruMap.remove(key);
                    log.debug("remove: "+key+" "+tuple2String(oldVal));
                }else {
                    lruMap.put(key,lruPlaceholder);
                    log.debug("update: "+key+" "+tuple2String(oldVal)+" "+tuple2String(newVal));
                }
            }
            
            public String tuple2String(Fun.Tuple2<byte[],Long> val){
            	if(val==null) return "[]";
            	// Logs only the expiry, never the bytes.
            	return String.format("[byte[...],%d]", val.b);
            }
        });
		
	}
	
	@Override
	public void setServerPort(String serverPort) {
		//not used by mmap
	}

	@Override
	public void setServerPortList(String[] serverPort) {
		//not used by mmap
	}

	/**
	 * Zero or negative means no expiry; otherwise the entry is valid while the current epoch
	 * second is at most expdate.
	 */
	private boolean isValidateExp(long expdate){
		if(expdate <= 0){
			return true;
		}else{
			long t = System.currentTimeMillis()/1000;
			return (expdate>=t);
		}
	}
	
	/**
	 * Date(0) gives 0, which means no expiry; Date(3600000) gives 3600, which is within 30 days
	 * and so becomes now+3600; larger values stay absolute.
	 */
	private long getExpdate(Date exp){
		long t = exp.getTime()/1000;
		if(t>0 && t<=MINEXPTIME){
			t += System.currentTimeMillis()/1000; 
		}
		return t;
	}
	
	@Override
	public boolean set(String key, Object value) {
		return set(key, value, new Date(0));
	}

	@Override
	public boolean set(String key, Object value, Date expdate) {
		setCmd.incrementAndGet();
		// The value must be a byte[], or the cast throws ClassCastException.
		primaryStore.put(getkey(key), new Fun.Tuple2<byte[],Long>((byte[])value,getExpdate(expdate)));
		return true;
	}

	@Override
	public Object get(String key) {
		getCmd.incrementAndGet();
		getKey.incrementAndGet();
		return doGet(key);
	}
	
	private Object doGet(String key){
		Fun.Tuple2<byte[], Long> result = primaryStore.get(getkey(key));
		if(result==null){
			miss.incrementAndGet();
			return null;
		}
		
		if(isValidateExp(result.b)){
			hits.incrementAndGet();
			// Touches the key to refresh its LRU recency; the result is ignored.
			lruMap.get(getkey(key));
			return result.a;
		}else{
			outdate.incrementAndGet();
			// Expired entries are removed on read and counted as outdate, not as a miss.
			primaryStore.remove(getkey(key));
			return null;
		}
	}

	@Override
	public boolean delete(String key) {
		delCmd.incrementAndGet();
		// Returns true whether or not the key existed.
		primaryStore.remove(getkey(key));
		return true;
	}

	@Override
	public Map<String, Object> getMulti(String[] keys) {
		// Counts as one command; missing and expired keys are left out of the result.
		getCmd.incrementAndGet();
		getKey.addAndGet(keys.length);
		
		Map<String, Object> result = new HashMap<String, Object>();
		for(String key:keys){
			Object value = doGet(key);
			if(value!=null){
				result.put(key, value);
			}
		}
		return result;
	}
	
	@Override
	@Deprecated
	public boolean setCas(String key, CasValue<Object> value) {
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public boolean setCas(String key, CasValue<Object> value, Date expdate) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean cas(String key, CasValue<Object> value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean cas(String key, CasValue<Object> value, Date expdate) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean append(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean add(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long incr(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long incr(String key, long inc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long decr(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long decr(String key, int inc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public CasValue<Object> gets(String key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Object> getsMulti(String[] keys) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString(){
		// primaryStore exists only after init.
		return String.format("mmapClient{file=%s, size=%d, keysize=%d}", this.file,this.size,this.primaryStore.size());
	}

	public String stat(){
		StringBuilder sb = new StringBuilder();
		sb.append(this.toString());
		sb.append(String.format(" stat{getCmd=%d,getKey=%d,", this.getCmd.get(),this.getKey.get()));
		sb.append(String.format("set=%d,del=%d,evict=%d,", this.setCmd.get(),this.delCmd.get(),this.evictCmd.get()));
		sb.append(String.format("hit=%d,miss=%d,outdate=%d}", this.hits.get(),this.miss.get(),this.outdate.get()));
		return sb.toString();
	}
	
	/**
	 * Demo with capacity 10 that writes 15 keys (10500 to 10514), reads them back, and prints hit
	 * and miss counts, which reflect LRU eviction.
	 */
	public static void main(String[] args){
		MmapMemcacheClient client = new MmapMemcacheClient();
		client.setSize(10);
		client.init();
		
		long uidmin = 10500;
		long uidmax = 10515;
		int hit=0;
		int miss=0;
		for(long uid=uidmin;uid<uidmax;uid++){
			String key = uid+".u3";
			byte[] value = key.getBytes();
			client.set(key, value);
		}
		
		for(long uid=uidmin;uid<uidmax;uid++){
			String key = uid+".u3";
			byte[] value = (byte[]) client.get(key);
			if(value==null){
				miss++;
			}else{
				String s = new String(value);
				if(!s.equals(key)){
					miss++;
				}else{
					hit++;
				}
			}
		}
		System.out.println("hit:"+hit+" miss:"+miss);
		System.out.println(client.stat());
	}

}
