package com.talvodex.api.commons.mcq;

/**
 * Msq消息路由器
 *
 */
public interface McqRouter {

    /**
     * 处理给定Key对应的消息
     * @param key
     * @param msg
     * @return 是否处理成功
     */
    public boolean handle(String key, Object msg);
}
