/*
 * Initial IP-access setup: refreshes network state, saves its key as the change baseline, loads
 * config and host entries, and then registers ipProvider. Any Throwable silently skips the
 * remaining steps.
 */
package com.tencent.hlyyb.common.access;

import com.tencent.hlyyb.common.data.ConfigCenter;

final class AccessIpInitTask implements Runnable {
  // 初始化逻辑
  @Override
  public final void run() {
    try {
      NetworkState.refresh();

      AccessIpManager.lastNetworkKey = NetworkState.getNetworkKey();

      // 获取ip配置
      ConfigCenter.getInstance().getIpConfig();
      AccessIpManager.reloadEntries();

      NetworkState.register(AccessIpManager.TAG, AccessIpManager.ipProvider);
    } catch (Throwable ex) {}
  }
}
