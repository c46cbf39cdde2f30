package com.tencent.hlyyb.common.access.report;

import android.os.Handler;

import com.tencent.hlyyb.common.SdkContext;
import com.tencent.hlyyb.common.access.ReportSender;

import java.util.Map;

/**
 * <b>功能描述</b>：上报入口，提供两种上报方式。
 */
public final class AccessReporter {
  /**
   * Captured once at class load. Both methods post to it, so reports run on that handler's thread.
   */
  private static Handler handler = SdkContext.getHandler();

  /**
   * 异步上报。
   * 
   * @param host 上报域名，一般为专有域名。
   * @param type 上报业务类型，用以区分。
   * @param rspCode 业务返回码。
   * @param rspMsg 业务返回内容。
   * @param params HTTP请求参数，双方约定好的参数传递。
   * @param extras 额外的信息，主要是用于分析定位问题。
   * @param check 是否需要做测速。
   */
  public static void reportAsync(String host, int type, int rspCode, String rspMsg, Map<String, String> params,
      Map<String, String> extras, boolean check) {
    ReportWithCheckTask job =
        new ReportWithCheckTask(host, type, rspCode, rspMsg, params, extras, check);
    // Always queued. ReportWithCheckTask decides later whether anything is sent.
    handler.post(job);
  }

  /**
   * 按抽样结果进行上报。
   * 
   * @param host 上报域名，一般为专有域名。
   * @param type 上报业务类型，用以区分。
   * @param rspCode 业务返回码。
   * @param rspMsg 业务返回内容。
   * @param params HTTP请求参数，双方约定好的参数传递。
   * @param extras 额外的信息，主要是用于分析定位问题。
   * @param check 是否需要做测速。
   * @param ratio 未使用。
   * @return 是否上报。
   */
  public static boolean reportSampled(String host, int type, int rspCode, String rspMsg, Map<String, String> params,
      Map<String, String> extras, boolean check, int ratio) {
    // The decision comes from ReportSender.sample(100), not from ratio. When it is false, nothing
    // is queued and false is returned.
    boolean isQuality = ReportSender.sample(100);

    if (isQuality) {
      // 满足抽样条件，走普通的上报
      ReportTask job = new ReportTask(host, type, rspCode, rspMsg, params, extras, check);
      handler.post(job);
    }
    return isQuality;
  }
}
