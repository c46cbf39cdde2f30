/*
 * Taps the country field on the phone sign-in screen and checks that it starts the country list
 * for a result. It picks the 美国 row from that list and hands the picker's result back to the
 * sign-in screen by hand. The sign-in screen then shows the chosen name and code, and the sign-in
 * that follows stores that code as the user's prefix.
 */
package com.star.livecloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.selrivo.items.CountryEntity;

import com.star.livecloud.R;
import com.star.livecloud.demo.CountryActivity;

/** Picking the country code on the phone sign-in screen, then signing in with a number of that country. */
public class CountryPickerTest extends AccountsTestBase {

    @Test
    public void pickCountryCodeThenSignIn() {
        Activity login = startApp();
        login.findViewById(R.id.llCountryInfo).performClick();
        Intent pick = next(login);
        assertEquals(CountryActivity.class.getName(), screen(pick));
        // This start is also read as a for-result request; its request code and original Intent
        // are what receiveResult needs below to route the answer back.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(10086, request.requestCode);

        Activity picker = start(pick);
        assertEquals("选择国家和地区", text(picker, R.id.tvTitle));
        ListView list = picker.findViewById(R.id.lvCountry);
        ListAdapter adapter = list.getAdapter();
        // 索引行（字母）由 CompanyIndexViewHolder 画出
        assertEquals("A", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_index)).getText().toString());
        int us = 0;
        while (!((CountryEntity) adapter.getItem(us)).getName().equals("美国")) us++;
        assertEquals("+1", ((TextView) adapter.getView(us, null, list).findViewById(R.id.tv_country_code)).getText().toString());
        list.performItemClick(adapter.getView(us, null, list), us, us);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // receiveResult hands the picker's result to the sign-in screen, paired with the request
        // that started the picker.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("美国", text(login, R.id.tvCountryName));
        // The code field holds the digits without the plus sign that the list shows.
        assertEquals("1", text(login, R.id.tvCountryCode));

        type(login, R.id.etPhoneNum, "5551234567");
        type(login, R.id.etPassword, "mary2024");
        login.findViewById(R.id.btnLogin).performClick();
        assertPortal(login);
        assertEquals("1", app().user.getPreFix());
    }
}
