/*
 * Adapts the xmemcached client to the MemcacheClient interface and provides the exp helper that
 * BinaryClient also uses to turn a Date into seconds. setServerPort must be called first to build
 * the client field. It selects the binary command factory only when the system property "binary"
 * exists, then sets a 512-byte compression threshold and a 5000 ms operation timeout. The data
 * operations catch any exception and return false, null or 0, and most skip logging when the
 * message is null or contains "stopped". setCas falls back to a plain set when the value carries
 * no CAS id.
 */
package com.talvodex.api.commons.cache.driver;

import cn.vika.memcached.CasValue;

import com.talvodex.api.commons.cache.MemcacheClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.rubyeye.xmemcached.GetsResponse;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.log4j.Logger;

public class XMCClient implements MemcacheClient {
	protected final Logger log = Logger.getLogger(getClass());
	/**
	 * Shared by all operations; it is null until setServerPort succeeds and stays unchanged if
	 * that throws IOException.
	 */
	MemcachedClient client;

	/** An expiry Date as memcached takes it, in seconds; 0, no expiry, for null. */
	static int exp(Date expdate) {
		// Example: epoch millisecond 1,700,000,000,500 becomes 1,700,000,000 seconds, which
		// memcached reads as an absolute Unix time because it exceeds 30 days of seconds; times
		// beyond Integer.MAX_VALUE seconds overflow the int cast.
		return expdate == null ? 0 : (int) (expdate.getTime() / 1000);
	}

	@Override
	public Object get(String key) {
		try {
			return client.get(key);
		} catch (Exception e) {
			String err = e.getMessage();
			// Null is returned for both a miss and a failure, so callers cannot tell them apart.
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("get " + e.getMessage());
			}
			return null;
		}
	}

	@Override
	public boolean set(String key, Object value) {
		try {
			// xmemcached's set is synchronous and returns the store result directly, with no
			// Future; a timeout arrives as an exception.
			return client.set(key, 0, value);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("set " +  e.getMessage());
			}
		}
		return false;
	}

	@Override
	public boolean setCas(String key, CasValue<Object> value) {
		// Passes a null date, which exp turns into 0, meaning no expiry.
		return setCas(key, value, null);
	}
	
	@Override
	public boolean setCas(String key, CasValue<Object> value, Date expdate) {
		Object data = value.getValue();
		if (!value.hasCasUnique()) {
			return set(key, data, expdate);
		}
		
		long casId = value.getCasUnique();
		try {
			// xmemcached takes the expiry before the value and the CAS id last; false means the
			// stored CAS id no longer matches or the key is gone.
			return client.cas(key, exp(expdate), data, casId);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("set cas " +  err);
			}
			return false;
		}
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
	public boolean add(String key, Object value) {
		try {
			// Fails with false when the key already exists.
			return client.add(key, 0, value);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("set " +  e.getMessage());
			}
		}
		return false;
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		try {
			return client.add(key, exp(expdate),
					value);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("add " +  e.getMessage());
			}
		}
		return false;
	}

	@Override
	public void setServerPort(String serverPort) {
		try {
			String binary = System.getProperty("binary");
			if (binary == null) {
				// Without the property, the text-protocol client is created directly from the
				// parsed address list.
				client = new XMemcachedClient(AddrUtil.getAddresses(serverPort));
			} else {
				MemcachedClientBuilder builder = new XMemcachedClientBuilder(
						AddrUtil.getAddresses(serverPort));
				// The builder path is what allows BinaryCommandFactory to be swapped in for the
				// binary protocol.
				builder.setCommandFactory(new BinaryCommandFactory());
				client = builder.build();
			}
			// Values larger than 512 bytes are compressed by the transcoder; this threshold and
			// the 5000 ms operation timeout apply on both protocol branches.
			client.getTranscoder().setCompressionThreshold(512);
			client.setOpTimeout(5000);
			log.info("INIT memcache client " + client.getClass().getCanonicalName());
		} catch (IOException e) {
			// The failure is only logged, so client keeps its earlier value, which is null on
			// first use.
			log.fatal("FAIL to init memcached client: " + e.getMessage());
		}
	}

	@Override
	public void setServerPortList(String[] serverPort) {
		throw new UnsupportedOperationException();
	}

	// only the first gets failure prints its stack trace
	private static int stackTraceCount = 0;
	
	@Override
	public boolean set(String key, Object value, Date expdate) {
		try {
			return client.set(key, exp(expdate), value);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("set exp " + e.getMessage() + value.getClass().getCanonicalName());
			}
			return false;
		}
	}

	@Override
	public boolean delete(String key) {
		try {
			// Returns false both when the key was absent and when the call fails.
			return client.delete(key);
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("delete " +  e.getMessage());
			}
			return false;
		}
	}

	@Override
	public Map<String, Object> getMulti(String[] keys) {
	    try {
			// Fetches all keys in one bulk request, and missing keys are absent from the map;
			// unlike get, a failure here is always logged and yields null rather than an empty
			// map.
			return client.get(Arrays.asList(keys));
		} catch (Exception e) {
			log.warn("getMulti " +  e.getMessage());
			return null;
		}
	}
	
	@Override
	public boolean append(String key, Object value) {
		try {
			// Appends only to a key that already exists; failures are logged without the "stopped"
			// filter.
			return client.append(key, value);
		} catch (Exception e) {
			log.warn("append " +  e.getMessage());
			return false;
		}
	}

	@Override
	public CasValue<Object> gets(String key) {
		CasValue<Object> result = null;
		try {
			// A null response means the key was not found, which leaves result null.
			GetsResponse<Object> response = client.gets(key);
			if (response != null) {
				result = new CasValue<Object>(response.getValue(), response.getCas());
			}
		} catch (Exception e) {
			if(stackTraceCount == 0){
				e.printStackTrace();
				stackTraceCount ++;
			}
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("gets " +  e.getMessage());
			}
		}
		return result;
	}

	@Override
	public long decr(String key) {
		// Steps by 1 through the two-argument form, so both share its error handling.
		return decr(key, 1);
	}

	@Override
	public long decr(String key, int inc) {
		try {
			// Any exception yields 0, which callers cannot tell apart from a counter that really
			// is 0.
			return client.decr(key, inc);
		} catch (Exception e) {
			log.warn("decr " +  e.getMessage());
			return 0;
		}
	}

	@Override
	public long incr(String key) {
		// Steps by 1 through the two-argument form, so the same 0-on-failure rule applies.
		return incr(key, 1);
	}

	@Override
	public long incr(String key, long inc) {
		try {
			return client.incr(key, inc);
		} catch (Exception e) {
			log.warn("incr " +  e.getMessage());
			return 0;
		}
	}
	
	@Override
	public Map<String, Object> getsMulti(String[] keys) {
		Map<String, Object> result = null;
		try {
			// One bulk gets request; only keys that were found appear in responses, so the result
			// can be smaller than keys, and it stays null on failure.
			Map<String, GetsResponse<Object>> responses = client.gets(Arrays.asList(keys));
			if (responses != null) {
				result = new HashMap<String, Object>(responses.size());
				for (String key : responses.keySet()) {
					GetsResponse<Object> response = responses.get(key); 
					// Each value is wrapped as a CasValue carrying its CAS id, the same value type
					// that BinaryClient.getsMulti puts in its map.
					CasValue<Object> value = new CasValue<Object>(response.getValue(), response.getCas());
					result.put(key, value);
				}
			}
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null  && err.indexOf("stopped") == -1) {
				log.warn("getsMulti " +  e.getMessage());
			}
		}
		return result;
	}
}
