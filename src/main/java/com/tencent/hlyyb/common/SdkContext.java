/*
 * Static environment shared by the SDK: a lazily started worker thread for posting tasks, and
 * getters and fields that supply app, SDK and device values for reports.
 */
package com.tencent.hlyyb.common;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.UUID;

/**
 * <b>功能描述</b>：SDK 的运行环境：工作线程的 Handler，以及上报时带上的应用/SDK/设备信息。
 */
public final class SdkContext {

  /** 应用版本（B2） */
  public static String appVersion = "";

  /** 渠道（D3） */
  public static String channel = "";

  /** SDK 版本 */
  private static final String SDK_VERSION = "1.0";

  private static Handler handler;
  private static String guid;

  /**
   * 工作线程的 Handler，首次调用时创建线程。
   */
  public static synchronized Handler getHandler() {
    // Synchronized so that concurrent first callers start only one HandlerThread; the thread is
    // never quit, so its looper lives as long as the process.
    if (handler == null) {
      HandlerThread thread = new HandlerThread("hlyyb-worker");
      thread.start();
      handler = new Handler(thread.getLooper());
    }
    return handler;
  }

  /**
   * 应用标识（B1）：进程所属的包名未知时为空。
   */
  public static String getAppId() {
    return "";
  }

  /**
   * SDK 版本（B30）。
   */
  public static String getSdkVersion() {
    return SDK_VERSION;
  }

  /**
   * 进程号（D2）。
   */
  public static int getPid() {
    return android.os.Process.myPid();
  }

  /**
   * 本机的 guid（B4），进程内生成一次。
   */
  public static synchronized String getGuid() {
    // A random UUID created on first use and kept only in memory, so a new one is generated after
    // every process restart.
    if (guid == null) {
      guid = UUID.randomUUID().toString();
    }
    return guid;
  }

  /**
   * 系统版本（D1）。
   */
  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }
}
