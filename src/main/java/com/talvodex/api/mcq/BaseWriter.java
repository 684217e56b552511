package com.talvodex.api.mcq;

public interface BaseWriter {

    /**
     * 获取发消息的Topic Key
     * 
     * @return
     */
    String getWriteKey();

    /**
     * 发送字符串消息到Msg Server
     * 
     * @param msg
     */
    void writeMsg(String msg);

    /**
     * 发送特定keyHash的消息到消息队列
     * 
     * @param hashKey
     * @param msg
     */
    void writeMsg(long hashKey, String msg);

    /**
     * 发送byte[]消息到Msg Server
     * 
     * @param msg
     */
    void writeMsg(byte[] msg);

    /**
     * 根据特定keyHash发送byte[]消息到消息队列
     * 
     * @param hashKey
     * @param msg
     */
    void writeMsg(long hashKey, byte[] msg);

    /**
     * 检查发送消息发送成功，消息队列可能会丢失消息
     * 
     * @param msg
     */
    @Deprecated
    void writeMsg2(String msg);

}
