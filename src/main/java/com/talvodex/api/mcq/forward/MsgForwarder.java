/*
 * Single-method contract that accepts one ForwardMsg to send on.
 */
package com.talvodex.api.mcq.forward;

/**
 * 消息转发者
 */
public interface MsgForwarder {

  public void forward(ForwardMsg msg);

}
