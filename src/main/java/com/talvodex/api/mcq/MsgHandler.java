/*
 * Callback contract that receives a topic, a message body and JSON extras, and returns an int.
 */
package com.talvodex.api.mcq;

import com.talvodex.api.commons.util.JsonWrapper;

/**
 * 消息接口
 */
public interface MsgHandler {

    int handleMsq(String topic, String body, JsonWrapper extParam);

}
