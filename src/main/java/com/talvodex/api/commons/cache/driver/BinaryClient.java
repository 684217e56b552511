/*
 * Adapts the spymemcached MemcachedClient to the MemcacheClient interface. setServerPort must run
 * first, because it builds the client field that the cache operations use. It chooses the binary
 * protocol only when the system property "binary" is present. Writes block on the returned Future
 * and turn any exception into false. cas and setCas delegate to each other, and a value without a
 * CAS id falls back to a plain set. Expiry dates are converted to seconds through XMCClient.exp.
 */
package com.talvodex.api.commons.cache.driver;

import cn.vika.memcached.CasValue;

import com.talvodex.api.commons.cache.MemcacheClient;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.BinaryConnectionFactory;
import net.spy.memcached.CASResponse;
import net.spy.memcached.CASValue;
import net.spy.memcached.ConnectionFactory;
import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class BinaryClient implements MemcacheClient {
	protected final Logger log = Logger.getLogger(getClass());
	/**
	 * Null until setServerPort succeeds, and left unchanged if building the client throws
	 * IOException.
	 */
	MemcachedClient client;

	@Override
	public boolean set(String key, Object value) {
		  // An expiry of 0 means the item does not expire.
		  Future<Boolean> future = client.set(key, 0, value);
		try{
			   
			  // This is the only write here with an explicit five-second limit; the other writes
			  // call get() with no argument.
			  return future.get(5, TimeUnit.SECONDS);
			   
		   }catch(Exception e){
			    // give up on the pending operation after a failure or timeout
			    future.cancel(false);
			    return false;
		   }
	}

	@Override
	public boolean setCas(String key, CasValue<Object> value) {
		Object data = value.getValue();
		// Without a CAS id there is nothing to compare, so the value is stored unconditionally.
		if (!value.hasCasUnique()) {
			return set(key, data);
		}
		
		long casId = value.getCasUnique();
		// This compare-and-set is synchronous, and any response other than OK, such as EXISTS or
		// NOT_FOUND, gives false.
		CASResponse response = client.cas(key, casId, data);
		
		return response == CASResponse.OK;
	}
	
	@Override
	public boolean setCas(String key, CasValue<Object> value, Date expdate) {
		Object data = value.getValue();
		if (!value.hasCasUnique()) {
			return set(key, data, expdate);
		}
		
		long casId = value.getCasUnique();
		// Same as the two-argument form, but it adds the expiry in seconds from XMCClient.exp and
		// uses the client's own transcoder.
		CASResponse response = client.cas(key, casId, 
				XMCClient.exp(expdate), data, client.getTranscoder());
		
		return response == CASResponse.OK;
	}

	@Override
	public boolean cas(String key, CasValue<Object> value) {
		return setCas(key, value);
	}
	
	@Override
	public boolean cas(String key, CasValue<Object> value, Date expdate) {
		return setCas(key, value, expdate);
	}

	@Override
	public boolean delete(String key) {
		try{
			// Blocks on the delete future, and any exception is logged at warn and yields false,
			// as in the set with expiry, add and append.
			return client.delete(key).get();
		}catch(Exception e){
			log.warn("delete exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public Object get(String key) {
		// Unlike the writes, this passes any exception from the library straight to the caller; a
		// missing key returns null.
		return client.get(key);
	}

	@Override
	public void setServerPort(String serverPort) {
		// Only the presence of this system property matters, not its value.
		String binary = System.getProperty("binary");
	    try{
	    	if (binary != null) {
				   ConnectionFactory cf = new BinaryConnectionFactory();
				   // AddrUtil.getAddresses parses serverPort as a list of host:port entries
				   // separated by whitespace or commas.
				   client = new MemcachedClient(cf, AddrUtil.getAddresses(serverPort));
			}else {	
				   client = new MemcachedClient(AddrUtil.getAddresses(serverPort));
			}
	    }catch(IOException e){
	    	// The failure is only printed, so client keeps its previous value, which is null on
	    	// first use.
	    	e.printStackTrace();
	    }
		
	}

	@Override
	public void setServerPortList(String[] serverPort) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public boolean set(String key, Object value, Date expdate) {
		// A null expdate becomes 0, so the item then never expires.
		Future<Boolean> result = client.set(key, XMCClient.exp(expdate), value);
		try{
			return result.get();
		}catch(Exception e){
			log.warn("set exp " + e.getMessage());
			return false;
		}
				
	}

	@Override
	public boolean add(String key, Object value) {
		// add stores only when the key is absent, so an existing key gives false rather than being
		// overwritten.
		Future<Boolean> result = client.add(key, 0, value);
		try{
			return result.get();
		}catch(Exception e){
			log.warn("add exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		Future<Boolean> result = client.add(key, XMCClient.exp(expdate), value);
		try{
			return result.get();
		}catch(Exception e){
			log.warn("add exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public Map<String, Object> getMulti(String[] keys) {
		// Keys not found on the server are left out of the returned map, and exceptions propagate
		// to the caller.
		return client.getBulk(keys);
	}

	@Override
	public boolean append(String key, Object value) {
		try{
			// Passes 0 as the CAS argument; memcached append stores nothing when the key does not
			// yet exist, which gives false.
			return client.append(0, key, value).get();
		}catch(Exception e){
			log.warn("append exp " + e.getMessage());
			return false;
		}
	}

	@Override
	public CasValue<Object> gets(String key) {
		CasValue<Object> result = null;
		// Wraps the value and its CAS id in a CasValue that can later be passed to setCas; a
		// missing key gives null.
		CASValue<Object> casValue = client.gets(key);
		if (casValue != null) {
			result = new CasValue<Object>(casValue.getValue(), casValue.getCas());
		}
		return result;
	}

	@Override
	public long decr(String key) {
		// incr and decr pass straight through, so exceptions reach the caller and a missing key
		// yields the library's -1.
		return client.decr(key, 1);
	}

	@Override
	public long decr(String key, int inc) {
		return client.decr(key, inc);
	}

	@Override
	public long incr(String key) {
		return client.incr(key, 1);
	}

	@Override
	public long incr(String key, long inc) {
		return client.incr(key, inc);
	}

	@Override
	public Map<String, Object> getsMulti(String[] keys) {
		// Sends one gets per key instead of a bulk request, so n keys cost n round trips; keys
		// that miss are left out, and the map's values are CasValue objects.
		Map<String, Object> result = new HashMap<String, Object>(keys.length);
		for (String key : keys) {
			CasValue<Object> value = gets(key);
			if (value != null) {
				result.put(key, value);
			}
		}
		return result;
	}
}
