package com.talvodex.platform.commons.configservice;

import java.util.Set;

/**
 * 
 * 配置服务
 * 
 */
public interface ConfigService {
  
  /**
   * 根据命名空间及KEY 获取配置数据
   * 
   * @param namespace
   * @param key
   * @return
   */
  public String getData(String namespace, String key);

  /**
   * 根据namespace及Key 获取配置数据,并且增加一个数据变化监听器
   * 
   * @param namespace
   * @param key
   * @param listener
   * @return
   */
  public String getData(String namespace, String key, ConfigDataListener listener);
  
  /**
   * 返回配置值，如果配置值为null，则返回默认值
   * 
   * @param namespace
   * @param key
   * @param defaultValue
   * @return
   */
  public String getDataWithDefault(String namespace, String key, String defaultValue);

  /**
   * 获得命名空间中所有配置项KEY
   * 
   * @param namespace
   * @return
   */
  public Set<String> keys(String namespace);

  /**
   * 获得所有命名空间
   * 
   * @return
   */
  public Set<ConfigNamespace> namespaces();

  /**
   * 查询某个NAMESPACE和KEY是否存在
   * 
   * @param namespace
   * @param key
   * @return
   */
  public boolean exist(String namespace, String key);

  /**
   * 根据NAMESPACE和KEY，设置配置项VALUE
   * 
   * @param namespace
   * @param key
   * @param value
   * @return
   */
  public boolean setData(String namespace, String key, String value);

  /**
   * 根据NAMESPACE及KEY，设置配置数据变化的监听
   * 
   * @param namespace
   * @param key
   * @param listener
   * @return
   */
  public boolean watch(String namespace, String key, ConfigDataListener listener);

  /**
   * 根据NAMESPACE和KEY，删除配置项
   * 
   * @param namespace
   * @param key
   * @return
   */
  public boolean delete(String namespace, String key);

}
