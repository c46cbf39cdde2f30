/*
 * Receives the result of a login authorization from the chat client. onCreate reads the app id
 * from manifest metadata and hands the launching intent to the SDK, which calls back onReq or
 * onResp on this object. The activity then closes itself. onResp passes only an accepted login
 * code on, as a local broadcast to the login screens.
 */
package com.star.livecloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：微信授权登录的结果由微信客户端交给这里。
 * 授权成功时把 code 用广播 "com.dgshanger.wsy.action.wxlogin" 发给两个观众登录页
 * （AudienceAccountLoginActivity / AudiencePhoneLoginActivity 用 LocalBroadcastManager 注册的接收器），然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取key
        String appId = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The key comes from the manifest meta-data entry WXAppKey; if the package lookup
            // fails, appId keeps its initial value.
            appId = appInfo.metaData.getString("WXAppKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api = WXAPIFactory.createWXAPI(this, appId, false);
        // The SDK dispatches the result for the intent that started this activity to the handler
        // given here; the activity has no layout of its own, so it finishes immediately
        // afterwards.
        api.handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests coming from the client are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // 只处理登录页发出的授权请求（state 相同），并且用户已同意
            if ("wyswxlogin".equals(authResp.state) && authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The receivers are registered through LocalBroadcastManager, so this broadcast
                // stays inside the process, and its action string must match theirs exactly.
                Intent it = new Intent("com.dgshanger.wsy.action.wxlogin");
                it.putExtra("code", authResp.code);
                LocalBroadcastManager.getInstance(this).sendBroadcast(it);
            }
        }
    }
}
