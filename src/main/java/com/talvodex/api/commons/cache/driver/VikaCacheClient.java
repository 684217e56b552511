/*
 * Settings live in plain fields until init reads them once to build the xmemcached client. After
 * that, only serverPort, enableSwitcher and socketTimeOut still matter, because ignored(), the log
 * lines and incr read them on each call. Each overridden read or write asks ignored() first, so a
 * server can be switched off or back on at run time without a rebuild. set, add and incr catch
 * their own exceptions, log the message with the server list, and report failure through the
 * return value instead of throwing.
 */
package com.talvodex.api.commons.cache.driver;

import com.talvodex.api.commons.util.TalvodexProperties;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.rubyeye.xmemcached.XMemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.Command;
import net.rubyeye.xmemcached.command.CommandType;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.transcoders.SerializingTranscoder;
import net.rubyeye.xmemcached.utils.AddrUtil;
import net.rubyeye.xmemcached.utils.ByteUtils;

/**
 * 基于xmemcached的memcached客户端：先set各项配置，再init()，用完destroy()。
 * <br>Date按秒读取，不超过30天为相对时间，否则为绝对时间（同memcached）。
 * <br>enableSwitcher打开时，被TalvodexProperties忽略(ignoreMc host:port)的mc不再访问(get/set/add/delete/incr)：读返回null，写返回false，incr返回-1。
 * <br>maxBusyTime、max/minSpareConnections仅保存，xmemcached无对应设置。
 */
public class VikaCacheClient extends XMCClient {
	private String serverPort;
	private boolean compressEnable = true;
	private int compressThreshold = 512;
	private boolean consistentHashEnable;
	private boolean enableSwitcher;
	private boolean failover = true;
	private long maxBusyTime;
	private int maxSpareConnections;
	private int minSpareConnections;
	private boolean primitiveAsString;
	private int socketConnectTimeOut = 1000;
	private int socketTimeOut = 1000;

	public void init() {
		try {
			XMemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(serverPort));
			if (consistentHashEnable) {
				builder.setSessionLocator(new KetamaMemcachedSessionLocator());
			}
			builder.setFailureMode(!failover);
			builder.setConnectTimeout(socketConnectTimeOut);
			builder.setOpTimeout(socketTimeOut);
			SerializingTranscoder transcoder = new SerializingTranscoder();
			transcoder.setPrimitiveAsString(primitiveAsString);
			// A disabled flag becomes a threshold of Integer.MAX_VALUE, which no encoded value can
			// exceed, so compression is effectively off while the other transcoder settings still
			// apply.
			transcoder.setCompressionThreshold(compressEnable ? compressThreshold : Integer.MAX_VALUE);
			builder.setTranscoder(transcoder);
			client = builder.build();
			// a queue's get takes the message away, so gets of one key from several threads are not merged
			client.setOptimizeGet(false);
		} catch (Exception e) {
			// Any failure while building, including unparseable addresses, leaves client
			// unassigned and is rethrown unchecked with the server list attached.
			throw new IllegalStateException("init memcached client error, serverPort=" + serverPort, e);
		}
	}

	public void destroy() throws IOException {
		client.shutdown();
	}

	/**
	 * The check is not cached at init, so an ignore-list change takes effect on the next
	 * operation. With enableSwitcher false, the short-circuit means TalvodexProperties is never
	 * consulted.
	 */
	private boolean ignored() {
		return enableSwitcher && TalvodexProperties.isMcIgnored(serverPort);
	}

	@Override
	public Object get(String key) {
		return ignored() ? null : super.get(key);
	}

	@Override
	public boolean set(String key, Object value) {
		// Goes through the dated overload with a null date, so the ignore check and error handling
		// exist in one place.
		return set(key, value, null);
	}

	@Override
	public boolean set(String key, Object value, Date expdate) {
		try {
			// An ignored server gets no request at all, and the caller sees false, the same value
			// as a failed or refused store.
			return !ignored() && client.set(key, exp(expdate), value);
		} catch (Exception e) {
			log.warn("set " + serverPort + " " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean add(String key, Object value) {
		return add(key, value, null);
	}

	@Override
	public boolean add(String key, Object value, Date expdate) {
		try {
			// False covers three cases the caller can't tell apart: the key already existed, the
			// server is ignored, or the call failed.
			return !ignored() && client.add(key, exp(expdate), value);
		} catch (Exception e) {
			log.warn("add " + serverPort + " " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean delete(String key) {
		return !ignored() && super.delete(key);
	}

	/**
	 * @return 新值；key不存在或出错时返回-1（xmemcached的incr在key不存在时会写入初值，故直接发incr命令）
	 */
	@Override
	public long incr(String key, long inc) {
		if (ignored()) {
			return -1;
		}
		try {
			// The command goes straight to the connector instead of through client.incr, so the
			// wait and result check below stay under this method's control.
			Command cmd = ((XMemcachedClient) client).getCommandFactory().createIncrDecrCommand(key,
					ByteUtils.getBytes(key), inc, 0, 0, CommandType.INCR, false);
			client.getConnector().send(cmd);
			// Waits at most socketTimeOut milliseconds, read at call time (default 1000). A
			// timed-out wait, or any result that is not a Long, falls through to -1.
			if (cmd.getLatch().await(socketTimeOut, TimeUnit.MILLISECONDS) && cmd.getResult() instanceof Long) {
				return (Long) cmd.getResult();
			}
		} catch (Exception e) {
			log.warn("incr " + serverPort + " " + e.getMessage());
		}
		return -1;
	}

	@Override
	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setCompressEnable(boolean compressEnable) {
		this.compressEnable = compressEnable;
	}

	public void setCompressThreshold(int compressThreshold) {
		this.compressThreshold = compressThreshold;
	}

	public void setConsistentHashEnable(boolean consistentHashEnable) {
		this.consistentHashEnable = consistentHashEnable;
	}

	public void setEnableSwitcher(boolean enableSwitcher) {
		this.enableSwitcher = enableSwitcher;
	}

	public void setFailover(boolean failover) {
		this.failover = failover;
	}

	public void setMaxBusyTime(long maxBusyTime) {
		this.maxBusyTime = maxBusyTime;
	}

	public void setMaxSpareConnections(int maxSpareConnections) {
		this.maxSpareConnections = maxSpareConnections;
	}

	public void setMinSpareConnections(int minSpareConnections) {
		this.minSpareConnections = minSpareConnections;
	}

	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}

	public void setSocketConnectTimeOut(int socketConnectTimeOut) {
		this.socketConnectTimeOut = socketConnectTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}
}
