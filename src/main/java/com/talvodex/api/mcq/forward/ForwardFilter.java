package com.talvodex.api.mcq.forward;

/**
 * 是否需要进行转发，时间标记
 * 
 */
public interface ForwardFilter {

  /**
   * 根据相关配置得到相应的时间标记来确定当前对象是否需要转发
   * 
   * @param flag
   * @return
   */
  public boolean needForward(long flag);

}
