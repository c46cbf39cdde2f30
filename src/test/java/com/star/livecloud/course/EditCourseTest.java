/*
 * Tests editing a seed course and the reminders tied to courses. The edit test enters the create
 * screen from a preview, checks every field filled in from course 101, changes the title and
 * category, saves, and follows the saved course into its updated reminder and preview. The other
 * tests call AlarmTimerUtils directly. They start the service form of a reminder through
 * AlarmService, cancel a repeating alarm, and check that the category picker keeps a tapped top
 * entry after its list scrolls.
 */
package com.star.livecloud.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.Config;

import com.star.livecloud.R;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.activity.RoomCreateActivity;
import com.star.livecloud.activity.RoomSelectFenLeiActivity;
import com.star.livecloud.receiver.AlarmReceiver;
import com.star.livecloud.receiver.AlarmService;
import com.star.livecloud.utils.AlarmTimerUtils;

import stubserver.StubServer;

/** Editing a course from its preview: the same screens, filled from the course. */
public class EditCourseTest extends CourseTestBase {

    @Test
    public void hostRenamesAndRecategorisesACourseFromItsPreview() throws Exception {
        // fromList taps course 101, the first row of the seed list.
        PreviewCorseActivity p = fromList(signIn());
        // the reminder its creation set
        AlarmTimerUtils.setAlarmTimer(p, 1906572300000L, "COM.TIME.TO.LIVE", 0, "19:30", "英语口语直播课", "101", 101);
        p.findViewById(R.id.ll_edit_preview_activity).performClick();
        RoomCreateActivity edit = next(p, RoomCreateActivity.class);
        // The preview finishes when it opens the edit screen; the save later starts a fresh
        // preview instead of returning to this one.
        assertTrue(p.isFinishing());
        // In edit mode the button reads as saving changes, and each row shows the stored value,
        // with the intro row marked as filled.
        assertEquals("保存修改", ((Button) edit.findViewById(R.id.btnCreate)).getText().toString());
        assertEquals("英语口语直播课", text(edit, R.id.etTitle));
        assertEquals("语言学习 - 英语", text(edit, R.id.tvFenlei));
        assertEquals("公开", text(edit, R.id.tvType));
        assertEquals("2030-06-01 19:30", text(edit, R.id.tvStartTime));
        assertEquals("已填写", text(edit, R.id.tvIntroduction));

        ((EditText) edit.findViewById(R.id.etTitle)).setText("英语口语直播课（第二期）");
        // the category screen starts on the course's category; pick 兴趣爱好 - 摄影
        edit.findViewById(R.id.llFenlei).performClick();
        Intent req = next(edit);
        RoomSelectFenLeiActivity fenlei = show(RoomSelectFenLeiActivity.class, req);
        // The picker opens on the course's own category: once its child name shows, its top name
        // is already set.
        until(() -> "英语".equals(text(fenlei, R.id.tvFenLei2)));
        assertEquals("语言学习", text(fenlei, R.id.tvFenLei1));
        ListView first = fenlei.findViewById(R.id.lvFenLei1);
        until(() -> first.getChildCount() == 3);
        // Position 2 is the third top category, which has a single child; save stores them as
        // label1 3 and label2 31.
        first.getChildAt(2).performClick();
        ListView second = fenlei.findViewById(R.id.lvFenLei2);
        until(() -> second.getChildCount() == 1);
        second.getChildAt(0).performClick();
        back(edit, req, fenlei);

        edit.findViewById(R.id.btnCreate).performClick();
        Intent again = next(edit);
        // Save starts the preview again with the same id 101, so the existing course was changed
        // rather than a new one made.
        assertEquals("101", again.getStringExtra("id"));
        JSONObject saved = new JSONObject(StubServer.course("101"));
        assertEquals("英语口语直播课（第二期）", saved.getString("title"));
        assertEquals("3", saved.getString("label1"));
        assertEquals("31", saved.getString("label2"));
        // The cover was not touched, so the stored cover stays the seed's picture.
        assertTrue(saved.getString("cover").endsWith("/pic/cover_blue.png"));
        assertEquals("2030-06-01 19:30", saved.getString("starttime"));
        // the reminder moved to the saved course tells its new title
        AlarmManager alarms = (AlarmManager) p.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm that is now scheduled shows the new title, so the save updated the
        // title the reminder carries.
        new AlarmReceiver().onReceive(p, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("您预约的课程“英语口语直播课（第二期）”将于19:30开始",
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        PreviewCorseActivity shown = shown(show(PreviewCorseActivity.class, again));
        assertEquals("英语口语直播课（第二期）", text(shown, R.id.tv_title_preview_activity));
    }

    private static AlarmManager alarms() {
        // The application's alarm manager; its shadow records every alarm set during the test.
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** Sets the service-mode reminder of a course and returns the Intent its alarm starts the service with. */
    private static Intent serviceReminder(String id, String title) {
        // Every id uses the same trigger time and action string. The id goes in both as text and
        // parsed to an int, so it must be numeric.
        AlarmTimerUtils.setAlarmTimerService(RuntimeEnvironment.getApplication(), 1906572300000L, "COM.TIME.TO.LIVE", 0, "19:30", title, id, Integer.parseInt(id));
        // Alarms are searched by the LIVE_ID extra of their saved Intent, because several
        // reminders can be scheduled at once.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
            Intent ring = shadowOf(a.operation).getSavedIntent();
            if (id.equals(ring.getStringExtra(AlarmTimerUtils.LIVE_ID))) return ring;
        }
        // Reached only when no scheduled alarm carries that id.
        throw new AssertionError("no reminder for " + id);
    }

    @Test
    public void eachCoursesReminderNotificationOpensItsOwnCourse() {
        for (String id : new String[] {"101", "102"}) {
            // Each Intent creates and starts the service once, which posts a notification for that
            // course.
            Robolectric.buildService(AlarmService.class, serviceReminder(id, "课程" + id)).create().startCommand(0, 1);
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 102 is looked up by the course number, and its tap Intent must carry id
        // 102, so each course's notification keeps its own target.
        assertEquals("102", shadowOf(shadowOf(nm).getNotification(102).contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void theReminderServiceAsksNotToBeRestartedWithoutItsAlarm() {
        Intent ring = serviceReminder("101", "英语口语直播课");
        AlarmService service = Robolectric.buildService(AlarmService.class, ring).create().get();
        // onStartCommand is called directly to read its return value. START_NOT_STICKY tells the
        // system not to recreate the service after killing it, which leaves ringing to the alarm.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(ring, 0, 1));
    }

    @Test
    public void aCancelledRepeatingReminderNoLongerRings() {
        AlarmTimerUtils.setRepeatingAlarmTimer(RuntimeEnvironment.getApplication(), 1906572300000L, AlarmManager.INTERVAL_DAY, "COM.TIME.TO.LIVE", AlarmManager.RTC_WAKEUP);
        // Cancelling with the same action string must remove the repeating alarm, leaving nothing
        // scheduled.
        AlarmTimerUtils.cancelAlarmTimer(RuntimeEnvironment.getApplication(), "COM.TIME.TO.LIVE");
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    /** On a short screen the first list scrolls: the course's own category is bound again, the tapped one stays picked. */
    @Test
    @Config(qualifiers = "+h100dp")
    public void anotherTopCategoryStaysPickedWhenTheListScrolls() {
        // The h100dp qualifier gives a screen too short for the first list to show all its rows.
        signIn();
        // The extras name the course's current category, in the form the create screen passes it.
        RoomSelectFenLeiActivity fenlei = show(RoomSelectFenLeiActivity.class, new Intent(app(), RoomSelectFenLeiActivity.class)
                .putExtra("label1", "1").putExtra("label2", "11").putExtra("labelName", "语言学习 - 英语"));
        ListView first = fenlei.findViewById(R.id.lvFenLei1);
        until(() -> first.getChildCount() > 1);
        first.getChildAt(1).performClick();
        // Scrolling away and back makes the list rebind its rows, which marks the course's own
        // category again; the tapped second entry must stay picked.
        first.scrollListBy(100);
        settle();
        first.scrollListBy(-100);
        settle();
        ListView second = fenlei.findViewById(R.id.lvFenLei2);
        // Tapping a child finishes with the label1, label2 and joined name of the tapped entries:
        // here 2, 21 and the second top category's name.
        second.getChildAt(0).performClick();
        Intent picked = shadowOf(fenlei).getResultIntent();
        assertEquals("2", picked.getStringExtra("label1"));
        assertEquals("21", picked.getStringExtra("label2"));
        assertEquals("职业技能 - 编程", picked.getStringExtra("name"));
    }
}
