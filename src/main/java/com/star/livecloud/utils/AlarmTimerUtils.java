package com.star.livecloud.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.star.livecloud.receiver.AlarmReceiver;
import com.star.livecloud.receiver.AlarmService;

/**
 * 闹钟工具类
 */
public class AlarmTimerUtils {

    /**
     * These extra keys are shared with AlarmReceiver and AlarmService, which read them back.
     * Renaming a key here breaks that side.
     */
    public static final String LIVE_TIME = "LIVE_TIME";
    public static final String LIVE_TITLE = "LIVE_TITLE";
    public static final String LIVE_ID = "LIVE_ID";
    public static final String LIVE_ID_INT = "LIVE_ID_INT";

    /**
     * 设置重复时间闹钟 广播模式
     *
     * @param context          上下文环境
     * @param firstTime        第一次启动时间
     * @param cycTime          循环时间间隔
     * @param action           广播action
     * @param AlarmManagerType AlarmManager类型
     */
    public static void setRepeatingAlarmTimer(Context context, long firstTime, long cycTime, String action, int AlarmManagerType) {
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        myIntent.setAction(action);
        // Request code 0 and flags 0 mean that calling this again with the same action reuses the
        // PendingIntent. AlarmManager then replaces the earlier repeating alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, myIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cycTime is the interval between triggers after firstTime, in milliseconds.
        alarm.setRepeating(AlarmManagerType, firstTime, cycTime, sender);
    }

    /**
     * 设置一次性闹钟 广播模式
     *
     * @param context          上下文环境
     * @param cycTime          触发时间
     * @param action           广播action
     * @param AlarmManagerType AlarmManager类型
     * @param preTime          提前通知的时间
     * @param title            课程标题
     * @param id               课程id
     * @param activityId       PendingIntent的请求码
     */
    public static void setAlarmTimer(Context context, long cycTime, String action, int AlarmManagerType
            , String preTime, String title, String id, int activityId) {

        Intent myIntent = new Intent(context, AlarmReceiver.class);
        myIntent.setAction(action);

        myIntent.putExtra(LIVE_TIME, preTime);
        myIntent.putExtra(LIVE_TITLE, title);
        myIntent.putExtra(LIVE_ID, id);
        myIntent.putExtra(LIVE_ID_INT, activityId);

        // activityId separates alarms per course. Scheduling the same activityId again replaces
        // the pending alarm, and FLAG_UPDATE_CURRENT gives it the new title and time.
        PendingIntent sender = PendingIntent.getBroadcast(context, activityId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cycTime is an absolute trigger time, read according to AlarmManagerType: wall clock for
        // RTC types, time since boot for ELAPSED types.
        alarm.set(AlarmManagerType, cycTime, sender);
    }

    /**
     * 设置一次性闹钟 service模式
     *
     * @param context          上下文环境
     * @param cycTime          触发时间
     * @param action           广播action
     * @param AlarmManagerType AlarmManager类型
     * @param preTime          提前通知的时间
     * @param title            课程标题
     * @param id               课程id
     * @param activityId       PendingIntent的请求码
     */
    public static void setAlarmTimerService(Context context, long cycTime, String action, int AlarmManagerType
            , String preTime, String title, String id, int activityId) {

        Intent myIntent = new Intent(context, AlarmService.class);
        myIntent.setAction(action);

        myIntent.putExtra(LIVE_TIME, preTime);
        myIntent.putExtra(LIVE_TITLE, title);
        myIntent.putExtra(LIVE_ID, id);

        myIntent.putExtra(LIVE_ID_INT, activityId);


        // This variant starts AlarmService at trigger time. Its alarms and those from
        // setAlarmTimer never replace each other, even with equal activityId, because they target
        // different components.
        PendingIntent sender = PendingIntent.getService(context, activityId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManagerType, cycTime, sender);
    }

    /**
     * 取消闹钟服务
     *
     * @param context 上下文
     * @param action  广播action
     */
    public static void cancelAlarmTimer(Context context, String action) {
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        myIntent.setAction(action);
        // cancel removes only an alarm whose PendingIntent matches this intent with request code
        // 0.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, myIntent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(sender);
    }
}
