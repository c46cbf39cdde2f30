/*
 * Tries to open a TCP connection to the anchor server's host within 3 seconds and reports whether
 * it worked. Any exception, including a URI parse error, gives false, and the socket is always
 * closed.
 */
package com.tencent.hlyyb.common.access;

import org.selrivo.base.ConfigInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * <b>功能描述</b>：连通性检查：能否在3秒内连上应用服务器的端口。
 */
public final class PingChecker {

  public static boolean canConnect() {
    Socket socket = new Socket();
    try {
      URI uri = new URI(ConfigInfo.get_anchor_server_url());
      int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
      socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
      return true;
    } catch (Exception ex) {
      return false;
    } finally {
      try {
        socket.close();
      } catch (Exception ex) {}
    }
  }
}
