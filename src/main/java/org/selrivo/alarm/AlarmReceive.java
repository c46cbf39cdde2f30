/*
 * Turns an alarm broadcast into a notification. It reads the title and index from the intent and
 * makes sure the channel exists on Android O and later. It then builds a tap intent for
 * RoomMainActivity and posts the notification with the index as its id.
 */
package org.selrivo.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.star.livecloud.R;
import com.star.livecloud.demo.RoomMainActivity;

/**
 * 房间开播提醒（RoomSetInfoActivity.setAlarm 在开播前10分钟触发）：
 * 发出一条通知，标题为应用名，内容为房间标题（extra "title"），点击打开房间主界面 RoomMainActivity。
 * extra "pend_index" 作为通知 id 和 PendingIntent 的请求码，不同房间的提醒各占一条。
 */
public class AlarmReceive extends BroadcastReceiver {

	private static final String CHANNEL_ID = "room_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		// A missing pend_index falls back to 0, so all such alarms share one notification slot and
		// replace each other.
		int pend_index = intent.getIntExtra("pend_index", 0);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// targetSdk 26 起通知必须属于一个通道
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists is allowed, so this safely runs on every
			// alarm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.widgets_alarm_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}

		Intent onclickIntent = new Intent(context, RoomMainActivity.class);
		// Different request codes keep each room's PendingIntent separate; with flags 0, an
		// existing one for the same code and intent is reused.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, pend_index, onclickIntent, 0);

		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(title)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		manager.notify(pend_index, notification);
	}
}
