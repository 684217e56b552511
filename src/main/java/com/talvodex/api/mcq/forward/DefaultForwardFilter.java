/*
 * Forward filter that approves every flag, so nothing is filtered out.
 */
package com.talvodex.api.mcq.forward;

public class DefaultForwardFilter implements ForwardFilter {

  @Override
  public boolean needForward(long flag) {
    return true;
  }

}
