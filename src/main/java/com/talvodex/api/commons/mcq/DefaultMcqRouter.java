/*
 * Routes one queue message through an optional pre-forwarder, the required MsgHandler and an
 * optional post-forwarder. The JSON is parsed once and shared with the handler, and the message's
 * "type" field labels what is forwarded. Messages whose processing throws are passed to an
 * optional error writer.
 */
package com.talvodex.api.commons.mcq;

import com.talvodex.api.commons.util.ApiLogger;
import com.talvodex.api.commons.util.JsonWrapper;
import com.talvodex.api.mcq.BaseWriter;
import com.talvodex.api.mcq.MsgHandler;
import com.talvodex.api.mcq.forward.ForwardMsg;
import com.talvodex.api.mcq.forward.MsgForwarder;

public class DefaultMcqRouter implements McqRouter {

    // 收到消息后首先被转发者
    private MsgForwarder   beforeMsgForwarder;

    // 被handler之后，被转发者
    private MsgForwarder   afterMsgForwarder;

    // 有异常，并且handler处理失败的，采取的处理
    private BaseWriter     errorMsgWriter;

    // 消息业务处理逻辑
    private MsgHandler     msgHandler;

    /**
     * Returns true unless something fails. A handler result of -1 means abort and becomes a
     * RuntimeException. Any exception from parsing, forwarding or handling, including a null
     * msgHandler, saves the raw message and is rethrown wrapped. msg must be a String, and because
     * the cast sits outside the try, a failed cast saves nothing.
     */
    public boolean handle(String key, Object msg) {
        int result = -1;
        String msgStr = (String) msg;
        try {
            JsonWrapper msgJson = new JsonWrapper(msgStr);
            String type = msgJson.get("type");
            ForwardMsg forwardMsg = new ForwardMsg(type, msgStr);
            if (beforeMsgForwarder != null) {
                beforeMsgForwarder.forward(forwardMsg);
            }
            // 消息处理
            result = msgHandler.handleMsq(key, msgStr, msgJson);
            // The post-forwarder runs before the -1 check, so an aborted message has already been
            // forwarded when the exception is thrown.
            if (afterMsgForwarder != null) {
                afterMsgForwarder.forward(forwardMsg);
            }
        } catch (Exception e) {
            // 处理异常时保存异常消息后抛出
            result = 0;
            saveErrorMsg(key, msgStr);
            throw new RuntimeException(e);
        }

        // 结果为-1，表示放弃该消息
        if (result == -1) {
            throw new RuntimeException("McqHandler Abort msg");
        }
        return true;
    }

    /**
     * A null message is skipped. Without a writer the message is only logged, so after the
     * caller's exception nothing else keeps it.
     */
    protected void saveErrorMsg(String key, String msg) {
        if (msg == null) {
            return;
        }

        if (errorMsgWriter == null) {
            ApiLogger.error("key : " + key + " process false and ignore msg:" + msg);
            return;
        }
        errorMsgWriter.writeMsg(msg);
    }

    public void setBeforeMsgForwarder(MsgForwarder beforeMsgForwarder) {
        this.beforeMsgForwarder = beforeMsgForwarder;
    }

    public void setAfterMsgForwarder(MsgForwarder afterMsgForwarder) {
        this.afterMsgForwarder = afterMsgForwarder;
    }

    public void setErrorMsgWriter(BaseWriter errorMsgWriter) {
        this.errorMsgWriter = errorMsgWriter;
    }

    public void setMsgHandler(MsgHandler msgHandler) {
        this.msgHandler = msgHandler;
    }

}
