/*
 * Sends one access report through ReportSender. AccessReporter.reportSampled posts it only after
 * its own sampling passes, so no further sampling happens here. With pingFirst it checks the
 * network first and may replace the caller's result code. It then reformats the timestamps in
 * extraParams and adds common device and SDK fields. Detail fields go in only when the
 * access_report_detail config reads 1.
 */
package com.tencent.hlyyb.common.access.report;

import android.text.TextUtils;

import com.tencent.hlyyb.common.SdkContext;
import com.tencent.hlyyb.common.access.NetworkState;
import com.tencent.hlyyb.common.access.PingChecker;
import com.tencent.hlyyb.common.access.ReportSender;
import com.tencent.hlyyb.common.data.DeviceUtils;
import com.tencent.hlyyb.common.util.DateFormatter;

import java.util.HashMap;
import java.util.Map;

final class ReportTask implements Runnable {

  /** 上报域名，一般为专有域名 */
  private String host;

  /** 上报业务类型，用以区分 */
  private int type;

  /** 业务返回码 */
  private int errorCode;

  /** 业务返回内容 */
  private String errorMsg;

  /** HTTP请求参数，双方约定好的参数传递 */
  private Map params;

  /** 额外的信息，主要是用于分析定位问题 */
  private Map extraParams;

  /** 是否需要网络check */
  private boolean pingFirst;

  /**
   * 构造函数。
   * 
   * @param host 上报域名，一般为专有域名
   * @param type 上报业务类型，用以区分
   * @param errorCode 业务返回码
   * @param errorMsg 业务返回内容
   * @param params HTTP请求参数，双方约定好的参数传递
   * @param extraParams 额外的信息，主要是用于分析定位问题
   * @param pingFirst 是否需要做测速
   */
  ReportTask(String host, int type, int errorCode, String errorMsg, Map params, Map extraParams,
      boolean pingFirst) {
    this.host = host;
    this.type = type;
    this.errorCode = errorCode;
    this.errorMsg = errorMsg;
    this.params = params;
    this.extraParams = extraParams;
    this.pingFirst = pingFirst;
  }

  /**
   * 异步执行上报任务
   */
  @Override
  public final void run() {
    try {
      // Overwrites the caller's code: -288 when NetworkState.isUnreadable(), -4 when
      // NetworkState.isAvailable() is false, -3 when the ping fails. Otherwise the caller's code
      // stays.
      if (pingFirst) {
        if (NetworkState.isUnreadable()) {
          errorCode = -288;
        } else {
          NetworkState.refresh();
          if (!NetworkState.isAvailable()) {
            errorCode = -4;
          } else if (!PingChecker.canConnect()) {
            errorCode = -3;
          }
        }

        // Only a ping failure adds the prefix, e.g. "timeout" becomes "ping failed, timeout"; a -3
        // passed in by the caller with pingFirst set gets it too.
        if (errorCode == -3) {
          errorMsg = "ping failed, " + errorMsg;
        }
      }

      // success is true only for code 0, judged after the checks above.
      boolean success = errorCode == 0;
      // The upload method is fixed at 1 here and sent as B31.
      int uploadMethod = 1;

      // B83 and B84 hold millisecond number strings and are overwritten in the caller's map with
      // formatted times; a value that does not parse throws, and the catch then drops the whole
      // report.
      if (extraParams != null) {
        if (extraParams.containsKey("B83")) {
          String beginTime = (String) extraParams.get("B83");
          beginTime =
              DateFormatter.format(Long.parseLong(beginTime),
                  "yyyy-MM-dd HH:mm:ss.SSS");
          extraParams.put("B83", beginTime);
        }
        if (extraParams.containsKey("B84")) {
          String endTime = (String) extraParams.get("B84");
          endTime =
              DateFormatter.format(Long.parseLong(endTime),
                  "yyyy-MM-dd HH:mm:ss.SSS");
          extraParams.put("B84", endTime);
        }
      }

      // A caller's params map is written into directly; a new map is made only when none was
      // given.
      if (params == null) params = new HashMap();
      params.put("B31", "" + uploadMethod);
      params.put("B7", "" + errorCode);
      params.put("B1", "" + SdkContext.getAppId());
      params.put("B2", "" + SdkContext.appVersion);
      params.put("B30", "" + SdkContext.getSdkVersion());
      params.put("B3", "" + type);
      String guidStr = SdkContext.getGuid();
      if (!TextUtils.isEmpty(guidStr)) {
        params.put("B4", guidStr);

      }
      params.put("B5", "" + DeviceUtils.getModel());
      String qua2Str = NetworkState.getQua2();
      if (!TextUtils.isEmpty(qua2Str)) {
        params.put("B29", qua2Str);

      }
      // extraParams, the network key, the message, OS version, pid and channel are added only when
      // this config value is 1.
      int detailSampleRatio =
          ReportSender.getConfigInt("access_report_detail", 0, 1, 1);
      if (detailSampleRatio == 1) {
        if (extraParams != null) params.putAll(extraParams);
        params.put("B6", "" + NetworkState.getNetworkKey());

        // The message is left out for the -4 no-network code.
        if (errorCode != -4) {
          if (!TextUtils.isEmpty(errorMsg)) {
            params.put("B8", errorMsg);

          }
        }
        params.put("D1", SdkContext.getOsVersion());
        params.put("D2", "" + SdkContext.getPid());
        params.put("D3", "" + SdkContext.channel);
      }

      ReportSender.send(host, success, params, false, true);

    } catch (Throwable ex) {}
  }
}
