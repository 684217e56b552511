/*
 * Base for message queues kept under a single Redis key. Subclasses obtain clients through
 * `shardingSupport` and implement pop, push and membership checks.
 */
package com.talvodex.api.commons.redis.queue;

import com.talvodex.api.commons.redis.balancer.JedisPort;
import com.talvodex.api.commons.shard.ShardingSupport;

public abstract class RedisQueue {
    protected ShardingSupport<JedisPort> shardingSupport;

    protected String key;

    /**
     * Upper bound on how many entries one pop may read; defaults to 20.
     */
    protected int fetchCount = 20;

    public abstract String pop();

    public abstract boolean push(byte[] msg, long time);

    public abstract boolean exist(byte[] msg);

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public ShardingSupport<JedisPort> getShardingSupport() {
        return shardingSupport;
    }

    public void setShardingSupport(ShardingSupport<JedisPort> shardingSupport) {
        this.shardingSupport = shardingSupport;
    }

}
