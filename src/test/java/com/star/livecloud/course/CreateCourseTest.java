/*
 * Tests the course creation screen end to end against the stub server. The host opens it from the
 * home's add button, fills title, cover, category, access, start time and layout through their
 * sub-screens, and saves. The full test then reads the saved course back from StubServer, checks
 * the local broadcast sent on save, and fires the reminder alarm the save scheduled, checking that
 * its notification opens the preview. The other tests check that save refuses missing fields in a
 * fixed order, and that a recreated screen still runs those checks.
 */
package com.star.livecloud.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import com.star.livecloud.R;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.activity.RoomCreateActivity;
import com.star.livecloud.activity.RoomSelectFenLeiActivity;
import com.star.livecloud.activity.RoomSelectTypeActivity;
import com.star.livecloud.receiver.AlarmReceiver;

import stubserver.StubServer;

/** Creating a course from the home's "+" and the checks before saving it. */
public class CreateCourseTest extends CourseTestBase {

    @Test
    public void hostCreatesAPaidVideoCourseAndGetsItsPreviewAndReminder() throws Exception {
        MainActivity main = signIn();
        RoomCreateActivity create = newCourse(main, true);
        // A one-element array lets the anonymous receiver count broadcasts, because a captured
        // local variable must be effectively final.
        final int[] refreshed = {0};
        LocalBroadcastManager.getInstance(create).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0]++;
            }
        }, new IntentFilter(RoomCreateActivity.CREATE_LIVE_BROADCAST_ACTION));

        ((EditText) create.findViewById(R.id.etTitle)).setText("口语新课");
        // cover from the gallery
        create.findViewById(R.id.llCover).performClick();
        // choose taps the gallery entry on the action sheet. The screen then starts the system
        // picker, whose result is faked below with a file Uri.
        choose(create, 1001);
        Intent pick = next(create);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        result(create, pick, new Intent().setData(galleryPicture("cover.png")));
        // category: 职业技能 - 编程
        create.findViewById(R.id.llFenlei).performClick();
        Intent req = next(create);
        RoomSelectFenLeiActivity fenlei = show(RoomSelectFenLeiActivity.class, req);
        ListView first = fenlei.findViewById(R.id.lvFenLei1);
        // The stub server gives three top categories. Tapping position 1, the second one, loads
        // its children into the second list.
        until(() -> first.getChildCount() == 3);
        first.getChildAt(1).performClick();
        ListView second = fenlei.findViewById(R.id.lvFenLei2);
        until(() -> second.getChildCount() == 2);
        second.getChildAt(0).performClick();
        // Tapping the first child finishes the picker. back delivers its result, and the create
        // screen then shows both names joined by a dash.
        back(create, req, fenlei);
        assertEquals("职业技能 - 编程", ((TextView) create.findViewById(R.id.tvFenlei)).getText().toString());
        // access: paid, 9.9
        create.findViewById(R.id.llType).performClick();
        req = next(create);
        RoomSelectTypeActivity type = show(RoomSelectTypeActivity.class, req);
        type.findViewById(R.id.llPay).performClick();
        ((EditText) type.findViewById(R.id.et_paymoney_seletetype_activity)).setText("9.9");
        type.findViewById(R.id.loOption).performClick();
        // Paid at 9.9 returns to the create screen, which shows it as paid; the saved record later
        // carries needpay 3 and price 9.9.
        back(create, req, type);
        assertEquals("付费", ((TextView) create.findViewById(R.id.tvType)).getText().toString());
        // start time and orientation (landscape), privacy on the advanced page
        create.findViewById(R.id.llStartTime).performClick();
        // The date dialog's pickers are driven directly. updateDate takes a zero-based month, so 0
        // is the first month.
        ShadowDialog.getLatestDialog().<DatePicker>findViewById(R.id.dp_dlg_date).updateDate(2031, 0, 15);
        TimePicker time = ShadowDialog.getLatestDialog().findViewById(R.id.tp_dlg_time);
        time.setCurrentHour(20);
        time.setCurrentMinute(0);
        // Confirming formats the choice as yyyy-MM-dd HH:mm, the same text later saved as
        // starttime.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        assertEquals("2031-01-15 20:00", ((TextView) create.findViewById(R.id.tvStartTime)).getText().toString());
        // Landscape is saved as screen_type 1, and the privacy switch as is_privacy 1.
        create.findViewById(R.id.tvLandscape).performClick();
        create.findViewById(R.id.llPrivacySettingSwitch).performClick();

        create.findViewById(R.id.btnCreate).performClick();
        // Save stores the course and then starts the preview with the new id; that Intent is the
        // only place the test learns the id.
        Intent toPreview = next(create);
        assertEquals(PreviewCorseActivity.class.getName(), toPreview.getComponent().getClassName());
        String id = toPreview.getStringExtra("id");
        JSONObject saved = new JSONObject(StubServer.course(id));
        assertEquals("口语新课", saved.getString("title"));
        // type 2 follows from picking the video course in the popup, and label2 21 is the first
        // child of the second top category.
        assertEquals("2", saved.getString("type"));
        assertEquals("21", saved.getString("label2"));
        assertEquals("3", saved.getString("needpay"));
        assertEquals(9.9, saved.getDouble("price"), 0.001);
        assertEquals("2031-01-15 20:00", saved.getString("starttime"));
        assertEquals("1", saved.getString("screen_type"));
        assertEquals("1", saved.getString("is_privacy"));
        assertTrue(saved.getString("cover").contains("/pic/cover_"));
        // Exactly one refresh broadcast is sent for the save.
        assertEquals(1, refreshed[0]);
        assertTrue(create.isFinishing());

        // the reminder: five minutes before the start, a notification that opens the preview
        ShadowAlarmManager alarms = shadowOf((AlarmManager) create.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set five minutes before the start: a 20:00 start triggers at 19:55 local
        // time, parsed with the same pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-01-15 19:55").getTime(), alarm.triggerAtTime);
        // The receiver is called directly with the Intent held by the alarm's PendingIntent, as it
        // would be when the alarm fires.
        new AlarmReceiver().onReceive(create, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) create.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您预约的课程“口语新课”将于20:00开始", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        PreviewCorseActivity p = show(PreviewCorseActivity.class, tap);
        // The tap Intent opens a preview that must show the new title, which proves the course id
        // travels through the alarm.
        until(() -> "口语新课".equals(((TextView) p.findViewById(R.id.tv_title_preview_activity)).getText().toString()));
    }

    @Test
    public void createRefusesAMissingTitleCategoryOrCover() {
        RoomCreateActivity create = newCourse(signIn(), false);
        // Save checks title first, then category, then cover, showing one toast per press, so the
        // test fills each field in turn to reach the next check.
        create.findViewById(R.id.btnCreate).performClick();
        assertEquals("请输入课程标题", toast());
        ((EditText) create.findViewById(R.id.etTitle)).setText("晚间电台");
        create.findViewById(R.id.btnCreate).performClick();
        assertEquals("请选择课程分类", toast());
        create.findViewById(R.id.llFenlei).performClick();
        // The category result is faked with the label1, label2 and name extras the picker returns,
        // without running the picker.
        result(create, next(create), new Intent().putExtra("label1", "1").putExtra("label2", "11").putExtra("name", "语言学习 - 英语"));
        create.findViewById(R.id.btnCreate).performClick();
        assertEquals("请选择封面", toast());
        // None of the refused saves started a screen.
        assertTrue(shadowOf(create).peekNextStartedActivity() == null);
    }

    @Test
    public void theCreateScreenCreatedAgainStillChecksItsFields() {
        MainActivity main = signIn();
        main.findViewById(R.id.iv_newlive_main_activity).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_video_chooseplaytype_popuwindow).performClick();
        // A controller is needed so the screen can be recreated, as on a configuration change.
        ActivityController<RoomCreateActivity> create = controller(RoomCreateActivity.class, next(main));
        create.recreate(); // the phone turned
        settle();
        // After recreation, an empty title is still the first refusal, so the rebuilt views are
        // still wired to the checks.
        create.get().findViewById(R.id.btnCreate).performClick();
        assertEquals("请输入课程标题", toast());
    }
}
