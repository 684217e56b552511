/*
 * Immutable pair of a message type and its raw text, handed to a MsgForwarder.
 */
package com.talvodex.api.mcq.forward;

/**
 * 转发的消息：消息类型和原始消息
 */
public class ForwardMsg {

  private String type;

  private String msg;

  public ForwardMsg(String type, String msg) {
    this.type = type;
    this.msg = msg;
  }

  public String getType() {
    return type;
  }

  public String getMsg() {
    return msg;
  }

}
