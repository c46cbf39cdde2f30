/*
 * Formats epoch milliseconds with the given pattern in the default time zone, creating a new
 * formatter on each call because SimpleDateFormat is not thread-safe.
 */
package com.tencent.hlyyb.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>功能描述</b>：时间格式化。
 */
public final class DateFormatter {

  public static String format(long timeMs, String pattern) {
    return new SimpleDateFormat(pattern).format(new Date(timeMs));
  }
}
