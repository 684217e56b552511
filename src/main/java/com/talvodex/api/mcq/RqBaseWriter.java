/*
 * Spreads messages over a list of Redis queues. String messages become bytes, writes without a key
 * take an ever-rising counter as their key so they rotate round-robin, and keyed writes pick the
 * queue by key modulo the list size. Each push carries the current time in ms, and a failed push
 * is only logged.
 */
package com.talvodex.api.mcq;

import com.talvodex.api.commons.redis.queue.RedisQueue;
import com.talvodex.api.commons.util.ApiLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 写redis队列的BaseWriter：消息带上当前时间写入rqWriters中的一个队列(给了hashKey时按hashKey选).
 */
public abstract class RqBaseWriter implements BaseWriter {

    protected List<RedisQueue> rqWriters;

    private AtomicLong next = new AtomicLong(0L);

    /**
     * 消息是否还在队列中
     */
    public abstract boolean exsit(String key);

    @Override
    public String getWriteKey() {
        // Uses the first queue's key, so rqWriters must be set and not empty.
        return rqWriters.get(0).getKey();
    }

    @Override
    public void writeMsg(String msg) {
        // Encodes with the platform default charset.
        writeMsg(msg.getBytes());
    }

    @Override
    public void writeMsg(long hashKey, String msg) {
        writeMsg(hashKey, msg.getBytes());
    }

    @Override
    public void writeMsg(byte[] msg) {
        writeMsg(next.getAndIncrement(), msg);
    }

    @Override
    public void writeMsg(long hashKey, byte[] msg) {
        // The remainder is taken before abs, so the index is always below the size even for
        // Long.MIN_VALUE or a wrapped counter; e.g. hashKey -7 with 3 queues gives -7 % 3 = -1,
        // abs 1.
        RedisQueue queue = rqWriters.get((int) Math.abs(hashKey % rqWriters.size()));
        if (!queue.push(msg, System.currentTimeMillis())) {
            ApiLogger.warn("RqBaseWriter push fail, key:" + queue.getKey());
        }
    }

    @Override
    @Deprecated
    public void writeMsg2(String msg) {
        writeMsg(msg);
    }

    public void setRqWriters(List<RedisQueue> rqWriters) {
        this.rqWriters = rqWriters;
    }
}
