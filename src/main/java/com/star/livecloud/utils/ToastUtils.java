/*
 * Both overloads end in the String showToast, whose body is empty, so no toast appears; the int
 * one only resolves the text first.
 */
package com.star.livecloud.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 用于显示Toast信息的帮助类.
 */
public class ToastUtils {

    public static Toast toast;

    /**
     * 不显示提示。
     **/
    public static void showToast(Context context, String text) {
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
