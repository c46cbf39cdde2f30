/*
 * Posts the same live-course notification as AlarmReceiver, but as a started service, the target
 * of AlarmTimerUtils.setAlarmTimerService. onStartCommand reads the LIVE_* extras, formats the
 * message and posts a notification that opens PreviewCorseActivity with the course id.
 */
package com.star.livecloud.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.star.livecloud.R;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.utils.AlarmTimerUtils;

/**
 * 通知栏推送service
 */
public class AlarmService extends Service {

    private static final int NOTIFICATION_ID = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String text = getResources().getString(R.string.app_name);
        String preTime = intent.getStringExtra(AlarmTimerUtils.LIVE_TIME);
        String title = intent.getStringExtra(AlarmTimerUtils.LIVE_TITLE);
        String id = intent.getStringExtra(AlarmTimerUtils.LIVE_ID);
        int activityId = intent.getIntExtra(AlarmTimerUtils.LIVE_ID_INT, 0);

        // As in AlarmReceiver, the quoted title fills the first format slot and preTime the
        // second.
        String msg = String.format(getResources().getString(R.string.notice_content), "“" + title + "”", preTime);

        //点击跳转预览页面
        Intent onclickIntent = new Intent(this, PreviewCorseActivity.class);
        onclickIntent.putExtra("id", id);
        // activityId is the request code, so each course keeps its own tap intent; it is 0 when
        // the extra is missing.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), activityId, onclickIntent, 0);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 构建通知
        Notification notification = new NotificationCompat.Builder(getApplication())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(text)
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // The notification id is activityId rather than a fixed value, so alarms for different
        // courses show side by side, and a repeat for the same course replaces its earlier
        // notification.
        manager.notify(activityId, notification);

        // Not restarted after the process is killed: the notification is already posted, and a
        // restart would bring no intent.
        return START_NOT_STICKY;
    }
}
