/*
 * Concurrent map that keeps the last accessed record for each pair of network key and host.
 */
package com.tencent.hlyyb.common.data.store.ip;

import com.tencent.hlyyb.common.access.IpAccessRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>功能描述</b>：按 网络key + 域名 保存最近一次访问结果。
 */
public final class IpRecordStore {

  private Map<String, IpAccessRecord> records = new ConcurrentHashMap<String, IpAccessRecord>();

  public IpRecordStore() {
  }

  /**
   * 清除全部记录。
   */
  public void clear() {
    records.clear();
  }

  public void put(String networkKey, String host, IpAccessRecord record) {
    // The composite key is networkKey|host; e.g. network [wlan0] and host a.b give [wlan0]|a.b. A
    // later put for the same pair replaces the record, and a null record throws from
    // ConcurrentHashMap.
    records.put(networkKey + "|" + host, record);
  }

  public IpAccessRecord get(String networkKey, String host) {
    return records.get(networkKey + "|" + host);
  }
}
