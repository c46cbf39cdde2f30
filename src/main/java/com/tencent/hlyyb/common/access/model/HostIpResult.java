/*
 * Data holder pairing a host with its resolved IP; records is not set by the constructor and stays
 * null until it is assigned.
 */
package com.tencent.hlyyb.common.access.model;

import com.tencent.hlyyb.common.access.IpAccessRecord;

import java.util.List;

/**
 * <b>功能描述</b>：域名对应的ip和可用地址列表。
 */
public final class HostIpResult {

  public String host;
  public String ip;
  public List<IpAccessRecord> records;

  public HostIpResult(String host, String ip) {
    this.host = host;
    this.ip = ip;
  }
}
