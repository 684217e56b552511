/*
 * Picks a client by hashKey modulo list size. With 3 clients, key 7 gives index 1, and so does key
 * -7.
 */
package com.talvodex.api.commons.shard;

import java.util.List;

/**
 * 按hash把请求分到配置的一组client中的一个.
 */
public class ShardingSupport<T> {

    private List<T> clients;

    public T getClient(long hashKey) {
        return clients.get((int) Math.abs(hashKey % clients.size()));
    }

    public void setClients(List<T> clients) {
        this.clients = clients;
    }
}
