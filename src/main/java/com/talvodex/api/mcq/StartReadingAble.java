package com.talvodex.api.mcq;

/**
 * 
 * 此接口标识需要在工程项目启动时进行读取消息处理
 * 
 */
public interface StartReadingAble {

  /**
   * 如果实现 {@link StartReadingAble} 接口的类，需要在工程启动时调用此方法，从MCQ读取消息并处理
   */
  public void startReading();

}
