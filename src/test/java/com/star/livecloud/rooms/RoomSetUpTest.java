/*
 * Drives the whole room set-up path against the stub server. Create opens the media and
 * orientation screen, Next opens the info screen, the info is filled through its dialogs and the
 * category screen, and Start creates the room. Depending on the start time and the media, the new
 * room either gets a reminder alarm and a countdown row, goes on to the parameter screen and the
 * camera, or goes straight to the radio screen. The last test walks every check the info screen
 * makes before sending, and the price check the server makes after.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.selrivo.alarm.AlarmReceive;
import org.selrivo.base.MyUtil;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveCameraActivity;
import com.star.livecloud.activity.LiveRadioActivity;
import com.star.livecloud.demo.RoomMainActivity;
import com.star.livecloud.demo.RoomSetInfoActivity;
import com.star.livecloud.demo.RoomSetParamActivity;

/** Set up a new room (media, orientation, its info, category, access mode) and go live. */
@Config(qualifiers = "w360dp-h1600dp")
public class RoomSetUpTest extends RoomsTestBase {

    @Test
    public void aVideoRoomStartingLaterIsCreatedAndItsReminderSet() {
        RoomMainActivity home = signInToRoomHome();
        RoomSetInfoActivity info = openInfo(home, R.id.lobtnHeng);
        // The orientation and media choices reach the info screen as string extras on the request
        // that openInfo records.
        assertEquals("0", infoRequest.intent.getStringExtra("screenType"));
        assertEquals("0", infoRequest.intent.getStringExtra("playType"));
        edit(info, R.id.lobtnBiaoti, "交互设计直播课");
        edit(info, R.id.lobtnJianli, "原型与动效");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 2);
        // setStartTime fills only the date, hour and minute, so the room's start has zero seconds.
        setStartTime(info, start);
        String startText = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start.getTime());
        assertEquals(startText, text(info.getWindow().getDecorView(), R.id.tvStartTime));
        category(info, "职业技能", "设计");
        assertEquals("职业技能 设计", text(info.getWindow().getDecorView(), R.id.tvFenlei));
        // Paid mode shows the value field, which takes the price as text.
        info.findViewById(R.id.lobtnFufei).performClick();
        ((EditText) info.findViewById(R.id.etContent)).setText("19.90");
        info.findViewById(R.id.btnStart).performClick();
        // The info screen finishes only once the server has accepted the room; only then is its
        // result ready for finishSetUp.
        waitFor(info::isFinishing);
        assertEquals("创建成功", toast());
        // Hands the info screen's result back to the create screen, which must then finish as
        // well.
        finishSetUp(info);

        // the reminder rings ten minutes before the start, on the start's own date
        ShadowAlarmManager alarms = shadowOf((AlarmManager) info.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Zeroing the seconds matches the start the picker produced. For example, a clock reading
        // 12:37:22.5 gives a start of 14:37:00.000, and the alarm must trigger at 14:27:00.000,
        // which is 600000 ms earlier.
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(start.getTimeInMillis() - 10 * 60 * 1000, alarm.triggerAtTime);
        // The alarm's pending intent targets AlarmReceive. Calling onReceive by hand runs the
        // receiver without waiting for the trigger time, and it must post a notification whose
        // text is the room title.
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceive.class.getName(), ring.getComponent().getClassName());
        new AlarmReceive().onReceive(RuntimeEnvironment.getApplication(), ring);
        NotificationManager nm = (NotificationManager) info.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("交互设计直播课", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

        // listed with the price badge's mode, its label and a countdown to its start
        PullToRefreshListView live = tab(home, 0);
        reload(live);
        // The new room's id is not known here, so its row is found by title.
        View row = row(live, "交互设计直播课");
        assertEquals("设计", text(row, R.id.tvLabel));
        assertEquals(str(R.string.list_item_live_ready_to_begin), text(row, R.id.tvStatus));
        // One second of looper time lets the countdown tick. The start is two hours ahead with its
        // seconds dropped, so the time left is just under or at 2:00:00, e.g. 01:59:37, and the
        // hour field reads 01 or 02.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(text(row, R.id.tvTime), text(row, R.id.tvTime).matches("0[12]:\\d\\d:\\d\\d " + str(R.string.list_item_begin_after)));
    }

    @Test
    public void aVideoRoomWhoseTimeHasComeGoesOnToItsParametersAndTheCameraLive() {
        RoomMainActivity home = signInToRoomHome();
        RoomSetInfoActivity info = openInfo(home);
        edit(info, R.id.lobtnBiaoti, "配色速成");
        category(info, "职业技能", "设计");
        info.findViewById(R.id.btnStart).performClick();
        waitFor(info::isFinishing);
        finishSetUp(info);
        // No create-screen choices and no start time are given, so Start leads to the parameter
        // screen, carrying the new room's id.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(RoomSetParamActivity.class.getName(), next.getComponent().getClassName());
        String id = next.getStringExtra("live_id");
        // The QR code extra is the share page address plus the room id, the same SHARE_URL the
        // share sheet copies.
        assertEquals(SHARE_URL + id, next.getStringExtra("QRcode"));
        assertFalse(next.getBooleanExtra("screenType", true));

        RoomSetParamActivity param = start(next);
        assertEquals(str(R.string.activity_live_info_ready_to_begin), text(param.getWindow().getDecorView(), R.id.btnStart));
        param.findViewById(R.id.tvResolution720).performClick();
        // The resolution buttons are exclusive: selecting 720 deselects 540.
        assertTrue(param.findViewById(R.id.tvResolution720).isSelected());
        assertFalse(param.findViewById(R.id.tvResolution540).isSelected());
        // the bars show the preset, and what they show when dragged is what the camera pushes with
        assertEquals("1200", text(param.getWindow().getDecorView(), R.id.tvBitrate));
        assertEquals("25", text(param.getWindow().getDecorView(), R.id.tvFrameNum));
        ((SeekBar) param.findViewById(R.id.seek_Bitrate)).setProgress(1000);
        ((SeekBar) param.findViewById(R.id.seek_FrameNum)).setProgress(15);
        // Dragging the bitrate bar to progress 1000 moves its label from the preset 1200 to 1800,
        // and the camera intent below must carry that 1800.
        assertEquals("1800", text(param.getWindow().getDecorView(), R.id.tvBitrate));
        // Empties the started-activity queue so next(param) returns the camera screen and not an
        // earlier intent.
        forgetStarted(param);
        param.findViewById(R.id.btnStart).performClick();
        Intent camera = next(param);
        assertEquals(LiveCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(AlivcResolutionEnum.RESOLUTION_720P, camera.getBundleExtra("bundle").getSerializable(LiveRadioActivity.VIDEO_RESOLUTION));
        assertEquals(1800, camera.getBundleExtra("bundle").getInt(LiveRadioActivity.TARGET_BITRATE));
        assertEquals(AlivcFpsEnum.FPS_30, camera.getBundleExtra("bundle").getSerializable(LiveRadioActivity.FRAME_RATE));
        // The push address is the stub's local RTMP path plus the room id.
        assertEquals("rtmp://localhost:1935/live/" + id, camera.getBundleExtra("bundle").getString(LiveRadioActivity.URL));
        // The chosen room's id is also kept in preferences under selLiveID.
        assertEquals(id, MyUtil.getStringPreferences(param, "selLiveID"));
        PullToRefreshListView live = tab(home, 0);
        reload(live);
        assertEquals(str(R.string.list_item_live_already_begin), text(row(live, id), R.id.tvStatus));

        // the live ends: the screen tells the server and closes, the home turns to the replays
        LocalBroadcastManager.getInstance(param).sendBroadcast(new Intent("com.star.alivc.action.CloseLiveActivity"));
        // The end-of-live broadcast makes the parameter screen finish. The home then moves its
        // pager to index 1, the replays tab.
        waitFor(param::isFinishing);
        assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        reload(live);
        // Once ended, the room's first row button offers deletion.
        assertEquals(str(R.string.list_item_live_delete), text(row(live, id), R.id.tvButton1));
    }

    @Test
    public void aVoiceRoomWhoseTimeHasComeGoesLive() {
        RoomMainActivity home = signInToRoomHome();
        RoomSetInfoActivity info = openInfo(home, R.id.lobtnDianTai);
        // The radio choice sends playType 1, where the camera room sent 0.
        assertEquals("1", infoRequest.intent.getStringExtra("playType"));
        edit(info, R.id.lobtnBiaoti, "设计夜话");
        category(info, "兴趣爱好", "摄影");
        // This access mode needs no entered value, so Start goes through.
        info.findViewById(R.id.lobtnHuiyuan).performClick();
        info.findViewById(R.id.btnStart).performClick();
        waitFor(info::isFinishing);
        finishSetUp(info);
        // A voice room skips the parameter screen and opens the radio screen directly, with the
        // push address in its bundle.
        Intent radio = shadowOf(info).getNextStartedActivity();
        assertEquals(LiveRadioActivity.class.getName(), radio.getComponent().getClassName());
        // The id is read back from preferences, where set-up also stores the title.
        String id = MyUtil.getStringPreferences(info, "selLiveID");
        assertEquals("rtmp://localhost:1935/live/" + id, radio.getBundleExtra("bundle").getString(LiveRadioActivity.URL));
        assertEquals("设计夜话", MyUtil.getStringPreferences(info, "selTitle"));
        PullToRefreshListView live = tab(home, 0);
        reload(live);
        // The live row marks the room as a radio room in its media-type field.
        assertEquals(str(R.string.list_item_live_diantai_play), text(row(live, id), R.id.video_tpye));
    }

    @Test
    public void theSetUpChecksShowTheirToasts() {
        RoomMainActivity home = signInToRoomHome();
        RoomSetInfoActivity info = openInfo(home);
        View start = info.findViewById(R.id.btnStart);
        // With nothing filled, Start first complains about the title. The category check shows
        // only once a title is set.
        start.performClick();
        assertEquals(str(R.string.activity_live_info_select_title), toast());
        // an empty title in the dialog is refused and the dialog stays
        info.findViewById(R.id.lobtnBiaoti).performClick();
        // idle lets the edit dialog open before its OK is clicked.
        idle();
        dialogClick(R.id.btn_confirm_ok);
        assertEquals(str(R.string.activity_live_info_select_title), toast());
        // The refused title keeps the dialog open, so No is needed to close it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialogClick(R.id.btn_confirm_no);
        edit(info, R.id.lobtnBiaoti, "检查用直播");
        start.performClick();
        assertEquals(str(R.string.activity_live_info_select_type), toast());

        // the category screen wants a second-level label
        Activity fenlei = category(info, null, null);
        assertEquals(str(R.string.activity_live_info_select_type), toast());
        assertFalse(fenlei.isFinishing());
        // A first-level label alone is still refused.
        fenlei = category(info, "语言学习", null);
        assertFalse(fenlei.isFinishing());
        // another first-level label drops the second-level pick
        fenlei = category(info, "语言学习", "日语", "职业技能");
        assertEquals(str(R.string.activity_live_info_select_type), toast());
        assertFalse(fenlei.isFinishing());
        category(info, "语言学习", "日语");

        info.findViewById(R.id.lobtnFufei).performClick();
        // The value field is shared: paid and password modes show it, and public mode hides it.
        assertEquals(View.VISIBLE, info.findViewById(R.id.loContent).getVisibility());
        start.performClick();
        assertEquals(str(R.string.activity_live_info_enter_paid), toast());
        EditText content = info.findViewById(R.id.etContent);
        content.setText("12.345");
        // The field keeps at most two decimals: 12.345 is cut to 12.34, not rounded up.
        assertEquals("12.34", content.getText().toString());
        // Zero passes the screen's own checks and is sent; the server refuses it, so the screen
        // stays open.
        content.setText("0");
        start.performClick();
        waitFor(() -> "请填写正确的价格".equals(toast()));   // the server's refusal
        assertFalse(info.isFinishing());

        info.findViewById(R.id.lobtnJiami).performClick();
        content.setText("");
        start.performClick();
        // In password mode the same field holds the password. Empty gives the password hint, and
        // five digits give the six-digit toast.
        assertEquals(str(R.string.activity_login_passwd_hint), toast());
        content.setText("12345");
        start.performClick();
        assertEquals(str(R.string.activity_live_info_enter_six_digits), toast());
        info.findViewById(R.id.lobtnGongkai).performClick();
        assertEquals(View.GONE, info.findViewById(R.id.loContent).getVisibility());
    }
}
