/*
 * A plain settings holder whose fields and defaults match VikaCacheClient's, except that the
 * server list is stored already split into an array. clone makes a shallow copy: primitives are
 * copied, but the serverPort array is shared by original and clone until either side calls
 * setServerPort, which assigns a fresh array.
 */
package com.talvodex.api.commons.memcached;

/**
 * memcached客户端(VikaCacheClient)的配置；serverPort为逗号分隔的host:port列表。
 */
public class MemcachedConfig implements Cloneable {
	private String[] serverPort;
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

	@Override
	public MemcachedConfig clone() {
		try {
			return (MemcachedConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable. The exception is wrapped unchecked
			// so clone() can drop it from its signature.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the stored array itself, so changes made through it show in this config and in any
	 * clone that shares it.
	 */
	public String[] getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		// Splits on bare commas without trimming: "a:11211, b:11211" yields "a:11211" and "
		// b:11211" with the space kept. Trailing empty pieces are dropped by String.split, and a
		// null argument throws NullPointerException.
		this.serverPort = serverPort.split(",");
	}

	public boolean isCompressEnable() {
		return compressEnable;
	}

	public void setCompressEnable(boolean compressEnable) {
		this.compressEnable = compressEnable;
	}

	public int getCompressThreshold() {
		return compressThreshold;
	}

	public void setCompressThreshold(int compressThreshold) {
		this.compressThreshold = compressThreshold;
	}

	public boolean isConsistentHashEnable() {
		return consistentHashEnable;
	}

	public void setConsistentHashEnable(boolean consistentHashEnable) {
		this.consistentHashEnable = consistentHashEnable;
	}

	public boolean isEnableSwitcher() {
		return enableSwitcher;
	}

	public void setEnableSwitcher(boolean enableSwitcher) {
		this.enableSwitcher = enableSwitcher;
	}

	public boolean isFailover() {
		return failover;
	}

	public void setFailover(boolean failover) {
		this.failover = failover;
	}

	public long getMaxBusyTime() {
		return maxBusyTime;
	}

	public void setMaxBusyTime(long maxBusyTime) {
		this.maxBusyTime = maxBusyTime;
	}

	public int getMaxSpareConnections() {
		return maxSpareConnections;
	}

	public void setMaxSpareConnections(int maxSpareConnections) {
		this.maxSpareConnections = maxSpareConnections;
	}

	public int getMinSpareConnections() {
		return minSpareConnections;
	}

	public void setMinSpareConnections(int minSpareConnections) {
		this.minSpareConnections = minSpareConnections;
	}

	public boolean isPrimitiveAsString() {
		return primitiveAsString;
	}

	public void setPrimitiveAsString(boolean primitiveAsString) {
		this.primitiveAsString = primitiveAsString;
	}

	public int getSocketConnectTimeOut() {
		return socketConnectTimeOut;
	}

	public void setSocketConnectTimeOut(int socketConnectTimeOut) {
		this.socketConnectTimeOut = socketConnectTimeOut;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}
}
