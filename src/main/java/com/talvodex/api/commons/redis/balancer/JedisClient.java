package com.talvodex.api.commons.redis.balancer;

/**
 * 已经可以去掉实现
 */
@Deprecated
public interface JedisClient extends com.talvodex.api.commons.redis.JedisClient {

}
