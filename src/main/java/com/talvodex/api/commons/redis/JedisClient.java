package com.talvodex.api.commons.redis;

/**
 * Jedis客户端的标记接口
 */
public interface JedisClient {

}
