/*
 * Builds the device label by joining Build.MANUFACTURER and Build.MODEL with one space.
 */
package com.tencent.hlyyb.common.data;

import android.os.Build;

/**
 * <b>功能描述</b>：设备信息。
 */
public final class DeviceUtils {

  /**
   * 设备型号。
   */
  public static String getModel() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }
}
