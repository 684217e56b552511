/*
 * Writer variant whose existence check is true when any inherited queue in rqWriters holds the
 * key.
 */
package com.talvodex.api.mcq;

import com.talvodex.api.commons.redis.queue.RedisQueue;

public class RqBaseWriterImpl2 extends RqBaseWriter {

    @Override
    public boolean exsit(String key) {
        for (RedisQueue queue : rqWriters) {
            // The loop stops at the first queue that has the key; the key is converted with the
            // platform default charset.
            if (queue.exist(key.getBytes())) {
                return true;
            }
        }
        return false;
    }
}
