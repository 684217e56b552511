/*
 * Delay queue backed by a sorted set under `key`, with each message scored by its time. `push`
 * adds or re-scores a message. `pop` reads one batch of members due by now plus 10 seconds, then
 * tries to remove one member chosen at random. Only a pop whose `zrem` returns 1 gets the message,
 * so two consumers that pick the same member never both receive it. Every call uses the client for
 * shard 0.
 */
package com.talvodex.api.commons.redis.queue;

import com.talvodex.api.commons.redis.balancer.JedisPort;
import com.talvodex.api.commons.util.ApiLogger;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.util.CollectionUtils;

public class SortRedisQueue extends RedisQueue {

    Random random = new Random();

    Random startRandom = new Random();

    AtomicLong atomicLong = new AtomicLong(0L);

    @Override
    public String pop() {
        JedisPort client = shardingSupport.getClient(0L);
        try {
            // The start offset is 0, 20, … 180 (`nextInt(10)` times 20), which spreads concurrent
            // poppers across the first 200 due members. If the offset is past the last due member,
            // the range is empty and null is returned.
            Set<byte[]> ids = client.zrangeByScore(key.getBytes(), 0.0, System.currentTimeMillis() + 10000L, startRandom
                    .nextInt(10) * 20, fetchCount);
            if (CollectionUtils.isEmpty(ids)) {
                return null;
            }
            int chance = random.nextInt(ids.size());
            int i = 0;
            for (byte[] bs : ids) {
                // If another consumer removed the chosen member first, `zrem` gives 0 and this pop
                // returns null instead of trying another member.
                if (i == chance && client.zrem(key.getBytes(), bs).longValue() == 1L) {
                    return new String(bs);
                }
                i++;
            }
            return null;
        } catch (Exception e) {
            ApiLogger.error("get redis queue fail", e);
            return null;
        }
    }

    @Override
    public boolean push(byte[] msg, long time) {
        JedisPort client = shardingSupport.getClient(0L);
        Long result = client.zadd(key.getBytes(), time, msg);
        // ZADD replies 1 for a new member and 0 when an existing one is re-scored, so both count
        // as success.
        return result != null && (result.intValue() == 0 || result.intValue() == 1);
    }

    @Override
    public boolean exist(byte[] msg) {
        JedisPort client = shardingSupport.getClient(0L);
        Double result = client.zscore(key.getBytes(), msg);
        ApiLogger.info("[SortRedisQueue.exist]result :" + result);
        // A null score means the member is absent; -1.0 is also treated as absent.
        if (result != null && result.doubleValue() != -1.0) {
            return true;
        }
        return false;
    }

}
