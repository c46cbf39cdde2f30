/*
 * Keeps a process-wide static list of live activities; every addActivity needs a matching
 * removeActivity, and finishAll empties the list before finishing each entry.
 */
package com.star.livecloud.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存活的 Activity：基类 Activity 在 onCreate 时 addActivity，onDestroy 时 removeActivity；
 * finishAll 结束全部已记录的 Activity（退出、注销时使用）。
 */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        // Null and duplicate activities are ignored, so one removeActivity always undoes any
        // number of adds for the same activity.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates over a copy and clears the list first, so removeActivity calls made later from
        // onDestroy find nothing left to remove.
        List<Activity> list = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
