/*
 * Unchecked wrapper that lets checked ZooKeeper, I/O and interrupt failures leave methods that
 * declare none.
 */
package com.talvodex.platform.commons.configservice;

/**
 * 配置服务异常，包装 ZooKeeper 的异常
 */
public class ConfigServiceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ConfigServiceException(Throwable cause) {
    super(cause);
  }
}
