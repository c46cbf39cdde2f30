/*
 * Turns a live-course alarm broadcast into a status-bar notification. It reads the LIVE_* extras
 * that AlarmTimerUtils.setAlarmTimer packs into the intent and builds the message from them;
 * tapping the notification opens PreviewCorseActivity with the course id.
 */
package com.star.livecloud.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.utils.AlarmTimerUtils;

/**
 * 直播闹钟广播接收
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only broadcasts with MainActivity.NOTIFICATION_ACTION are handled; any other action
        // posts nothing.
        if (intent.getAction().equals(MainActivity.NOTIFICATION_ACTION)) {
            String text = context.getResources().getString(R.string.app_name);
            String preTime = intent.getStringExtra(AlarmTimerUtils.LIVE_TIME);
            String title = intent.getStringExtra(AlarmTimerUtils.LIVE_TITLE);
            String id = intent.getStringExtra(AlarmTimerUtils.LIVE_ID);
            int activityId = intent.getIntExtra(AlarmTimerUtils.LIVE_ID_INT, 0);

            // The title, wrapped in Chinese quotes, is the first format argument and preTime the
            // second, so notice_content needs two %s slots in that order.
            String msg = String.format(context.getResources().getString(R.string.notice_content), "“" + title + "”", preTime);

            //点击跳转预览页面
            Intent onclickIntent = new Intent(context, PreviewCorseActivity.class);
            onclickIntent.putExtra("id", id);
            // activityId is the request code, so taps for different courses get separate
            // PendingIntents; it falls back to 0 when the extra is absent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, activityId, onclickIntent, 0);
            // 构建通知
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(text)
                    .setContentText(msg)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            // Every alarm posts under the fixed NOTIFICATION_ID, so a new alarm replaces a
            // notification still showing.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 前面定义的Notification的id
            manager.notify(NOTIFICATION_ID, notification);
        }
    }
}
