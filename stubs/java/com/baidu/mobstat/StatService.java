// Stand-in for Baidu Mobile Statistics com.baidu.mobstat.StatService (analytics): only logs the
// page sessions it is told about.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void onResume(Context context) {
        Log.d("StatService", "onResume " + (context == null ? "" : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.d("StatService", "onPause " + (context == null ? "" : context.getClass().getSimpleName()));
    }
}
