/*
 * JedisPoolConfig extended with two settings used alongside CustomJedisPool: a period for
 * discarding one pooled connection at a time, and a socket timeout. The inherited lifo flag also
 * gets a getter and setter pair.
 */
package com.talvodex.api.commons.redis.jedis;

import redis.clients.jedis.JedisPoolConfig;

/**
 * JedisPool的配置类.增加了timeBetweenInvalidateConnect和soTimeout参数.
 * @see JedisPoolConfig
 */
public class CustomJedisConfig extends JedisPoolConfig{
	/**
	 * invalidate对象间隔.单位：毫秒
	 */
	int timeBetweenInvalidateConnect = 30*1000;
	private Integer soTimeout;
    
    public boolean getLifo() {
		return lifo;
	}
	public void setLifo(boolean lifo) {
		this.lifo = lifo;
	}
	/**
	 * CustomJedisPool's constructor reads this value straight from the field. A value of zero or
	 * below means the invalidator thread is never started.
	 */
	public int getTimeBetweenInvalidateConnect() {
		return timeBetweenInvalidateConnect;
	}
	public void setTimeBetweenInvalidateConnect(int timeBetweenInvalidateConnect) {
		this.timeBetweenInvalidateConnect = timeBetweenInvalidateConnect;
	}
    public Integer getSoTimeout()
    {
        return soTimeout;
    }
    
    /**
     * Timeout for the jedis create socket
     * 
     * @param soTimeout
     */
    public void setSoTimeout(Integer soTimeout)
    {
        this.soTimeout = soTimeout;
    }

	public static void main(String[] args) {
	}
	
}
