/*
 * Requests the app base info, then opens one of two login pages and closes itself. The reply
 * arrives through handler, which fills myglobal.appBaseInfo only when state is 0 but routes in
 * every case. A failed request therefore still moves on, using whatever base info was already
 * held.
 */
package com.star.livecloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * 启动页：先取 app_get_baseinfo（登录页的注册、微信、找回密码、验证码间隔都读它），
 * 再按 system_bind_type 打开手机号登录或账号登录，与 zLoginActivity 的"观众登录"相同。
 */
public class SplashActivity extends MyBaseActivity {

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getInt("state") == 0) {
                JSONObject result = (JSONObject) JSONValue.parse(data.getString("extraInfo"));
                myglobal.appBaseInfo.setPropertys((JSONObject) result.get("rs"));
            }
            Intent it;
            // Bind type "1" opens the phone login with TYPE_PHONE_ACCOUNT; every other value opens
            // the account login.
            if (myglobal.appBaseInfo.getSystem_bind_type().equals("1")) {
                it = new Intent(mContext, AudiencePhoneLoginActivity.class);
                it.putExtra("loginType", "TYPE_PHONE_ACCOUNT");
            } else {
                it = new Intent(mContext, AudienceAccountLoginActivity.class);
            }
            startActivity(it);
            // Finishing the splash means Back from the login page does not return here.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RetrofitUtils.Request(mContext, CallUtils.app_get_baseinfo,
                RetrofitUtils.createAudienceApi(CallUtils.app_get_baseinfo.class).getCall("app_get_baseinfo", ""), handler);
    }
}
