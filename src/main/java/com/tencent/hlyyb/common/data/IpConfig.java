/*
 * Holds the per-host IP results in a plain ArrayList that is returned directly, so callers change
 * it in place without any locking.
 */
package com.tencent.hlyyb.common.data;

import com.tencent.hlyyb.common.access.model.HostIpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述</b>：ip配置：各域名的ip与地址列表。
 */
public final class IpConfig {

  private List<HostIpResult> hostIps = new ArrayList<HostIpResult>();

  public List<HostIpResult> getHostIps() {
    return hostIps;
  }
}
