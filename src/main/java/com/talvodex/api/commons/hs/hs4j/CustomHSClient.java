/*
 * Holds one write and one read HandlerSocket client and caches opened index sessions per client.
 * Repeated requests for the same server, db, table, index and columns reuse one session. Each
 * cache is a HashMap guarded by synchronizing on the map itself, so for a given key the lookup,
 * open and store steps run once even when callers race. Each new session is wrapped in
 * SwitcherSupportIndexSession before caching, and callers receive that wrapper. Entries are never
 * removed from either cache.
 */
package com.talvodex.api.commons.hs.hs4j;

import com.google.code.hs4j.HSClient;
import com.google.code.hs4j.IndexSession;
import com.google.code.hs4j.exception.HandlerSocketException;
import com.google.code.hs4j.impl.HSClientImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class CustomHSClient {

	private static final Logger log = Logger.getLogger(CustomHSClient.class);
	/**
	 * Read once at class load, so later changes to the log level do not affect key logging.
	 */
	private static final boolean debugEnabled = log.isDebugEnabled();

	//1 client per instance now
	private final HSClientImpl hsClientWrite;
	private final HSClientImpl hsClientRead;

	/**
	 * Keyed by getKey strings; access only inside a block synchronized on the same map.
	 */
	private final Map<String,IndexSession> indexSessionCacheWrite = new HashMap<String, IndexSession>();
	private final Map<String,IndexSession> indexSessionCacheRead = new HashMap<String, IndexSession>();

	public CustomHSClient(HSClientImpl hsClientWrite,HSClientImpl hsClientRead){
		this.hsClientWrite = hsClientWrite;
		this.hsClientRead = hsClientRead;
	}

	public IndexSession getOrOpenIndexSessionWrite(String dbName, String tableName,String index, String[] columns) throws InterruptedException, TimeoutException, HandlerSocketException {
		// The key includes the client's remote host and port, so sessions on different servers
		// never share an entry.
		final String key = getKey(hsClientWrite,dbName, tableName, index, columns);

		// 同一client，使用同一个openIndexSession不用打开多个

		synchronized (indexSessionCacheWrite) {
			IndexSession session = indexSessionCacheWrite.get(key);
			if (session != null) {
				return session;
			} else {
				// Opening happens while the lock is held, so other callers wait; if it throws,
				// nothing is cached and the exception propagates.
				session = hsClientWrite.openIndexSession(dbName, tableName, index, columns);
				session = new SwitcherSupportIndexSession(hsClientWrite,session);
				indexSessionCacheWrite.put(key, session);
				return session;
			}
		}
	}

	public IndexSession getOrOpenIndexSessionRead(String dbName, String tableName,String index, String[] columns) throws InterruptedException, TimeoutException, HandlerSocketException {
		final String key = getKey(hsClientRead,dbName, tableName, index, columns);

		// 同一client，使用同一个openIndexSession不用打开多个
		synchronized (indexSessionCacheRead) {
			IndexSession session = indexSessionCacheRead.get(key);
			if (session != null) {
				return session;
			} else {
				session = hsClientRead.openIndexSession(dbName, tableName, index, columns);
				session = new SwitcherSupportIndexSession(hsClientRead,session);
				indexSessionCacheRead.put(key, session);
				return session;
			}
		}
	}

	/**
	 * Joins the parts with no separators, e.g. host db1, port 9999, db app, table user, index
	 * PRIMARY and columns {id,name} give "db19999appuserPRIMARY[id, name]"; with no client or
	 * address the prefix is the text "null".
	 */
	private String getKey(HSClientImpl hsClient, String dbname, String tableName, String index, String[] columns){
		String host = null;
		//add host-port for key
		if(hsClient!=null && hsClient.getRemoteAddr()!=null){
			host = hsClient.getRemoteAddr().getHostName()+hsClient.getRemoteAddr().getPort();
		}
		String key = host+dbname+tableName+index+ Arrays.toString(columns);
		if(debugEnabled) {
			log.debug("CustomHSClient getKey key:" + key);
		}
		return key;
	}

	public HSClient getHsClientWrite() {
		return hsClientWrite;
	}

	public HSClient getHsClientRead() {
		return hsClientRead;
	}

}
