/*
 * Static holder of the current network state. refresh enumerates the interfaces and builds a
 * sorted key from the names of those that are up and not loopback. It also updates available and
 * unreadable. Registered providers are notified synchronously, on the calling thread, only when
 * the key differs from the stored one. The getters return the values from the last refresh.
 */
package com.tencent.hlyyb.common.access;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>功能描述</b>：网络状态。refresh() 读取本机已启用的网络接口，据此得出网络key（接口名的组合）与是否有网；
 * 网络key变化时通知注册的回调。
 */
public final class NetworkState {

  private static String networkKey = "none";
  private static boolean available = false;
  /** 上次刷新时读不到网络接口 */
  private static boolean unreadable = false;

  /**
   * A concurrent map, so register can run during a refresh without breaking the iteration over
   * values.
   */
  private static Map<String, IpProvider> providers = new ConcurrentHashMap<String, IpProvider>();

  /**
   * 刷新网络状态。
   */
  public static synchronized void refresh() {
    String key;
    try {
      List<String> names = new ArrayList<String>();
      Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
      // 没有任何接口时为 null
      if (all != null) {
        for (NetworkInterface ni : Collections.list(all)) {
          // Loopback is excluded, so a device that has only lo counts as having no network.
          if (ni.isUp() && !ni.isLoopback()) {
            names.add(ni.getName());
          }
        }
      }
      // Sorting makes the key independent of enumeration order; e.g. interfaces wlan0 and rmnet0
      // give the key [rmnet0, wlan0].
      Collections.sort(names);
      available = !names.isEmpty();
      key = available ? names.toString() : "none";
      unreadable = false;
    } catch (SocketException ex) {
      available = false;
      key = "none";
      unreadable = true;
    }

    // The stored key starts as none, so a first refresh that finds no network notifies no one.
    if (!key.equals(networkKey)) {
      networkKey = key;
      for (IpProvider provider : providers.values()) {
        provider.onNetworkChanged(key);
      }
    }
  }

  /**
   * 网络key。
   */
  public static String getNetworkKey() {
    return networkKey;
  }

  /**
   * qua2：系统与机型的描述。
   */
  public static String getQua2() {
    return "ANDROID_" + android.os.Build.VERSION.RELEASE + "_" + android.os.Build.MODEL;
  }

  /**
   * 是否有网。
   */
  public static boolean isAvailable() {
    return available;
  }

  /**
   * 网络接口无法读取（无权限）。
   */
  public static boolean isUnreadable() {
    return unreadable;
  }

  /**
   * 注册网络变化的回调。
   */
  public static void register(String tag, IpProvider provider) {
    // Registering again with the same tag replaces the earlier provider.
    providers.put(tag, provider);
  }
}
