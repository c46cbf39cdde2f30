/*
 * Decides whether to report and then sends. getUploadMethod returns a percentage, sample turns it
 * into a yes or no, and send encodes the params as a form and issues a POST or a GET. As an
 * IpProvider it stores the latest network key in a static field shared by all instances.
 */
package com.tencent.hlyyb.common.access;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

/**
 * <b>功能描述</b>：上报的抽样、配置与发送。作为 IpProvider 注册到 NetworkState，记下当前网络key。
 */
public class ReportSender implements IpProvider {

  static String TAG = "ReportSender";

  private static Random random = new Random();

  /** 最近一次网络变化后的网络key */
  static String networkKey;

  public ReportSender() {
  }

  @Override
  public void onNetworkChanged(String key) {
    networkKey = key;
  }

  /**
   * 抽样：按百分比 ratio 决定本次是否上报（100 即总是上报）。
   */
  public static boolean sample(int ratio) {
    // nextInt(100) yields 0 to 99, so a ratio of 10 passes about one call in ten, 0 never passes,
    // and 100 or more always passes.
    return random.nextInt(100) < ratio;
  }

  /**
   * 配置值：系统属性 key 的整数值，没有时为 def，限制在 [min, max]。
   */
  public static int getConfigInt(String key, int def, int min, int max) {
    // Integer.getInteger reads a system property and uses def when it is missing or not a number;
    // e.g. a value of 150 with max 100 becomes 100.
    int value = Integer.getInteger(key, def);
    if (value < min) value = min;
    if (value > max) value = max;
    return value;
  }

  /**
   * 上报方式，即本次的抽样百分比：失败的总是上报，成功的按配置 "access_report_success_ratio"（默认10）。
   */
  public static int getUploadMethod(String host, int type, int errCode, Map params) {
    // Any non-zero error code reports at 100 percent, whatever the host, type or params.
    if (errCode != 0) {
      return 100;
    }
    return getConfigInt("access_report_success_ratio", 10, 0, 100);
  }

  /**
   * 发送：把参数作为表单发到 http://host/ 。
   *
   * @param gzip 请求体是否 gzip 压缩
   * @param post true 用 POST，false 用 GET（参数在查询串中）
   */
  public static void send(String host, boolean success, Map params, boolean gzip, boolean post) {
    HttpURLConnection conn = null;
    try {
      StringBuilder sb = new StringBuilder();
      for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        // Keys and values are URL-encoded as UTF-8 and joined with & in the map's iteration order;
        // e.g. {a=1, b=x y} gives a=1&b=x+y.
        if (sb.length() > 0) sb.append('&');
        sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
      }
      String url = host.startsWith("http") ? host : "http://" + host + "/";
      if (!post) {
        // For a GET the query is appended after ? or &, depending on whether the URL already has a
        // query.
        url = url + (url.contains("?") ? "&" : "?") + sb;
      }
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      if (post) {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (gzip) conn.setRequestProperty("Content-Encoding", "gzip");
        // Closing the stream writes the gzip trailer and ends the body; the request is not
        // complete before this.
        OutputStream os = gzip ? new GZIPOutputStream(conn.getOutputStream()) : conn.getOutputStream();
        os.write(sb.toString().getBytes("UTF-8"));
        os.close();
      }
      // getResponseCode sends the request and waits for the status, so a GET is actually issued
      // here; any failure is only logged and never rethrown.
      Log.i(TAG, "report " + (success ? "success" : "failure") + " -> " + conn.getResponseCode());
    } catch (Exception ex) {
      Log.i(TAG, "report failed: " + ex);
    } finally {
      if (conn != null) conn.disconnect();
    }
  }
}
