/*
 * Mutable address value: a host or IP, a port, and a type byte that stays 0 until setType is
 * called.
 */
package com.tencent.hlyyb.common.access;

/**
 * <b>功能描述</b>：一个接入地址（主机/ip 与端口，-1 为默认端口）及其类型。
 */
public final class IpAccessRecord {

  public String host;
  public int port;
  public byte type;

  public IpAccessRecord(String host, int port) {
    this.host = host;
    this.port = port;
  }

  /**
   * 设置类型（3 = 直接用域名接入）。
   */
  public void setType(byte type) {
    this.type = type;
  }
}
