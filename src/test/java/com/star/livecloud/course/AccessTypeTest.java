/*
 * Tests the access-type picker under Robolectric. Each test opens it with a starting payType
 * extra, taps an option row, fills that option's field and presses the confirm row, then reads
 * either the refusal toast or the result Intent. Confirm keeps the screen open until every field
 * of the chosen option passes. Only then does it finish, with the option's codes as extras, and
 * reopening with those extras fills the fields back in.
 */
package com.star.livecloud.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import com.star.livecloud.R;
import com.star.livecloud.activity.RoomSelectTypeActivity;

/** The checks of the access-type screen: a price above 0, a trial time above 0, a password of 6. */
public class AccessTypeTest extends CourseTestBase {

    /**
     * Builds and shows the screen from the caller's Intent. Its extras are the starting choice, as
     * the reopened paid case below shows.
     */
    private static RoomSelectTypeActivity typeScreen(Intent in) {
        return open(RoomSelectTypeActivity.class, in);
    }

    /**
     * Presses confirm while a field is still invalid. The latest toast must be the expected
     * refusal and the screen must not be finishing, which proves that check blocks the result.
     */
    private static void finish(RoomSelectTypeActivity a, String expectedToast) {
        a.findViewById(R.id.loOption).performClick();
        assertEquals(expectedToast, toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void paidNeedsAPriceAboveZeroAndATrialTimeAboveZero() {
        RoomSelectTypeActivity a = typeScreen(new Intent().putExtra("payType", 0));
        a.findViewById(R.id.llPay).performClick();
        EditText price = a.findViewById(R.id.et_paymoney_seletetype_activity);
        finish(a, "请输入付费金额");
        price.setText("0");
        finish(a, "金额必须大于0");
        // The price field keeps at most two decimals: typing 12.345 leaves 12.34, and 12.34 is
        // also what the result carries as payMoney.
        price.setText("12.345");
        assertEquals("12.34", price.getText().toString());
        // Turning the trial on adds a second field, which confirm checks after the price passes.
        a.findViewById(R.id.ll_freetimechoose_selecttype_activity).performClick();
        EditText trial = a.findViewById(R.id.et_freetime_selecttype_activity);
        finish(a, "请输入试看时长");
        trial.setText("0");
        finish(a, "试看时长必须大于0");
        trial.setText("5");
        // With price 12.34 and trial 5 both valid, confirm finishes. The result reports paid as
        // payType 3, the trial as cantry 1, and its length as canseetime.
        a.findViewById(R.id.loOption).performClick();
        assertTrue(a.isFinishing());
        Intent out = shadowOf(a).getResultIntent();
        assertEquals(3, out.getIntExtra("payType", -1));
        assertEquals(12.34f, out.getFloatExtra("payMoney", 0), 0.001);
        assertEquals(1, out.getIntExtra("cantry", -1));
        assertEquals(5, out.getIntExtra("canseetime", -1));
    }

    @Test
    public void aPriceThatIsNoNumberIsRefused() {
        RoomSelectTypeActivity a = typeScreen(new Intent().putExtra("payType", 0));
        a.findViewById(R.id.llPay).performClick();
        ((EditText) a.findViewById(R.id.et_paymoney_seletetype_activity)).setText(".");
        // A lone dot is not empty, so it gets past the empty check and is refused by the
        // above-zero check with the same toast as 0.
        finish(a, "金额必须大于0");
    }

    @Test
    public void passwordNeedsSixCharactersAndTheScreenShowsTheCurrentChoice() {
        RoomSelectTypeActivity a = typeScreen(new Intent().putExtra("payType", 0));
        a.findViewById(R.id.llPasswd).performClick();
        EditText pwd = a.findViewById(R.id.et_password_seletetype_activity);
        // Five characters are refused; six is the least the password check accepts.
        pwd.setText("12345");
        finish(a, "口令至少6位");
        pwd.setText("123456");
        a.findViewById(R.id.loOption).performClick();
        // The password option finishes with payType 4 and the typed text as the password extra.
        assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("payType", -1));
        assertEquals("123456", shadowOf(a).getResultIntent().getStringExtra("password"));

        // reopened on a paid course with a trial: its price and trial time are filled in
        RoomSelectTypeActivity paid = typeScreen(new Intent().putExtra("payType", 3).putExtra("payMoney", 19.9f)
                .putExtra("cantry", 1).putExtra("canseetime", 8));
        assertEquals("19.9", ((EditText) paid.findViewById(R.id.et_paymoney_seletetype_activity)).getText().toString());
        assertEquals("8", ((EditText) paid.findViewById(R.id.et_freetime_selecttype_activity)).getText().toString());
        // a public course: no price
        paid.findViewById(R.id.llPublic).performClick();
        // Switching to public after a price was filled in sends payType 0 without the payMoney
        // extra, so the old price does not travel along.
        paid.findViewById(R.id.loOption).performClick();
        assertEquals(0, shadowOf(paid).getResultIntent().getIntExtra("payType", -1));
        assertFalse(shadowOf(paid).getResultIntent().hasExtra("payMoney"));
    }
}
