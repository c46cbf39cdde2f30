/*
 * Callback that NetworkState.refresh invokes, inside its lock, only when the network key actually
 * changes.
 */
package com.tencent.hlyyb.common.access;

/**
 * <b>功能描述</b>：注册到 NetworkState 的回调，网络环境变化时收到新的网络key。
 */
public interface IpProvider {
  void onNetworkChanged(String networkKey);
}
