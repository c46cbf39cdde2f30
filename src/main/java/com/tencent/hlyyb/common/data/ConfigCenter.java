/*
 * Lazily created singleton whose single IpConfig is built with it and returned by reference, so
 * every caller shares and changes the same config.
 */
package com.tencent.hlyyb.common.data;

/**
 * <b>功能描述</b>：配置中心，持有当前的ip配置。
 */
public final class ConfigCenter {

  private static ConfigCenter instance;

  private IpConfig ipConfig = new IpConfig();

  public static synchronized ConfigCenter getInstance() {
    if (instance == null) {
      instance = new ConfigCenter();
    }
    return instance;
  }

  /**
   * 当前的ip配置。
   */
  public IpConfig getIpConfig() {
    return ipConfig;
  }
}
