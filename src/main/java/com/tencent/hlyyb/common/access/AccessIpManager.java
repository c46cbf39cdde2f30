/*
 * Maps business host names to access IPs and candidate records from ConfigCenter's IP config.
 * startInit loads the entries in the background. getAccessInfo checks for a network change before
 * each lookup, and recordResult feeds outcomes back into an entry or into ipRecordStore, keyed by
 * network. All state is static, and the maps are ConcurrentHashMaps.
 */
package com.tencent.hlyyb.common.access;

import com.tencent.hlyyb.common.SdkContext;
import com.tencent.hlyyb.common.access.model.HostIpResult;
import com.tencent.hlyyb.common.data.ConfigCenter;
import com.tencent.hlyyb.common.data.store.ip.IpRecordStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>功能描述</b>：IP接入的管理器。
 */
public final class AccessIpManager {
  static String TAG = "AccessIpMgr";

  /** entry查找表 */
  private static Map<Integer, AccessIpEntry> entriesById;
  private static Map<String, AccessIpEntry> entriesByHost;

  /** 结果记录 */
  private static IpRecordStore ipRecordStore = new IpRecordStore();

  /** 上次取ip时的网络key */
  static String lastNetworkKey;

  /** 注册到网络状态的回调 */
  static IpProvider ipProvider = new ReportSender();

  static {
    entriesById = new ConcurrentHashMap<Integer, AccessIpEntry>();
    entriesByHost = new ConcurrentHashMap<String, AccessIpEntry>();
  }

  /**
   * 取域名对应的ip和可用列表
   * 
   * @param host — 业务域名。
   * @return ip结果实体。
   */
  public static HostIpResult getAccessInfo(String host) {
    // 判断网络是否变化
    NetworkState.refresh();
    // The first call only records the key. A later change in NetworkState.getNetworkKey() reloads
    // config and entries, clears stored results, and then saves the new key.
    if (lastNetworkKey != null && !lastNetworkKey.equals(NetworkState.getNetworkKey())) {
      ConfigCenter.getInstance().getIpConfig();

      // reloadEntries runs before the clear, so it can still restore results stored earlier under
      // the new network key.
      reloadEntries();

      // 网络环境变化，直接清除。
      ipRecordStore.clear();

      lastNetworkKey = NetworkState.getNetworkKey();

    } else if (lastNetworkKey == null) {
      lastNetworkKey = NetworkState.getNetworkKey();
    }

    // A host known from the config returns its configured ip plus the entry's records.
    AccessIpEntry entry = entriesByHost.get(host);
    if (entry != null) {
      HostIpResult result = new HostIpResult(entry.host, entry.ip);
      result.records = entry.getRecords();
      return result;
    } else {
      // 没有该域名的记录，使用域名本身接入
      IpAccessRecord defaultRecord = new IpAccessRecord(host, -1);
      defaultRecord.setType((byte) 3);
      HostIpResult result = new HostIpResult(host, "");
      List<IpAccessRecord> list = new ArrayList<IpAccessRecord>();
      list.add(defaultRecord);
      result.records = list;

      return result;
    }
  }

  /**
   * 开始初始化ip接入。主要是取ip列表。
   */
  public static void startInit() {
    // Runs asynchronously on the SdkContext.getHandler() handler and returns at once.
    SdkContext.getHandler().post(new AccessIpInitTask());
  }

  /**
   * 记录最近一次业务访问中某个ip的结果
   */
  public static void recordResult(final String host, final IpAccessRecord record, final int type) {
    // Results for hosts without an entry are dropped. A nonzero type updates the entry only; type
    // 0 is stored under the current network key, where a later reloadEntries restores it.
    AccessIpEntry entry = entriesByHost.get(host);
    if (entry != null) {
      if (type != 0) {
        entry.recordLastAccess(record);
      } else {
        ipRecordStore.put(NetworkState.getNetworkKey(), host, record);
      }
    }
  }

  /**
   * 取一次IP配置。
   */
  public static void refreshConfig() {
    ConfigCenter.getInstance().getIpConfig();
  }

  /**
   * 清ip缓存
   */
  public static void clearCache() {
    ipRecordStore.clear();
  }

  /**
   * 用最新的配置更新内部记录
   */
  public static void reloadEntries() {
    // Each listed host gets a new entry that replaces its old one; hosts missing from the list
    // keep their old entry, and a null list changes nothing.
    List<HostIpResult> list = ConfigCenter.getInstance().getIpConfig().getHostIps();
    if (list != null) {
      for (HostIpResult hostIpResult : list) {
        AccessIpEntry entry =
            new AccessIpEntry(NetworkState.getNetworkKey());
        entry.host = hostIpResult.host;
        entry.ip = hostIpResult.ip;

        for (IpAccessRecord record : hostIpResult.records) {
          entry.addRecord(record);
        }

        IpAccessRecord lastResult = ipRecordStore.get(NetworkState.getNetworkKey(), hostIpResult.host);
        if (lastResult != null) {
          entry.restoreLastResult(lastResult);
        }
        // The type-3 record for the host itself is added after the configured records and any
        // restored result.
        IpAccessRecord defaultRecord =
            new IpAccessRecord(hostIpResult.host, -1);
        defaultRecord.setType((byte) 3);
        entry.addRecord(defaultRecord);
        entriesByHost.put(hostIpResult.host, entry);
      }
    }
  }
}
