/*
 * Converts a formatted time string into epoch milliseconds, using the pattern it is given.
 */
package com.star.livecloud.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具。
 */
public class TimeUtils {

    /**
     * 按 pattern 解析时间，返回毫秒数；解析失败返回 0。
     */
    public static long stringToLong(String time, String pattern) {
        try {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe;
            // a bad pattern and unparsable text both end in the catch.
            Date date = new SimpleDateFormat(pattern).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
