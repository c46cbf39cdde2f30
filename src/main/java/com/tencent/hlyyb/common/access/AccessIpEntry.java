/*
 * Holds the candidate addresses for one host under one network key. addRecord builds the list, and
 * recordLastAccess or restoreLastResult set a preferred record. getRecords returns a fresh list
 * with the preferred record placed first.
 */
package com.tencent.hlyyb.common.access;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述</b>：一个域名在某网络下的接入记录：可用地址列表，最近一次的结果排在最前。
 */
public final class AccessIpEntry {

  public String host;
  public String ip;

  /** 取得该记录时的网络key */
  private String networkKey;

  private List<IpAccessRecord> records = new ArrayList<IpAccessRecord>();
  /**
   * Set by both recordLastAccess and restoreLastResult; it does not have to be one of the entries
   * in records.
   */
  private IpAccessRecord last;

  public AccessIpEntry(String networkKey) {
    this.networkKey = networkKey;
  }

  /**
   * 添加一个地址。
   */
  public synchronized void addRecord(IpAccessRecord record) {
    records.add(record);
  }

  /**
   * 记录最近一次访问的地址。
   */
  public synchronized void recordLastAccess(IpAccessRecord record) {
    last = record;
  }

  /**
   * 恢复保存的最近一次结果。
   */
  public synchronized void restoreLastResult(IpAccessRecord record) {
    last = record;
  }

  /**
   * 地址列表，最近一次访问的地址在最前。
   */
  public synchronized List<IpAccessRecord> getRecords() {
    List<IpAccessRecord> list = new ArrayList<IpAccessRecord>();
    if (last != null) list.add(last);
    for (IpAccessRecord record : records) {
      // Skips any record matching last by host and port, so last appears only once; e.g. records
      // [a:80, b:80] with last b:80 give [b:80, a:80].
      if (last != null && record.port == last.port && record.host != null && record.host.equals(last.host)) {
        continue;
      }
      list.add(record);
    }
    return list;
  }
}
