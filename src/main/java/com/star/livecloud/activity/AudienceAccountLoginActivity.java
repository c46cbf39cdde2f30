/*
 * Runs the audience login screen, offering account/password login and WeChat one-tap login.
 * onCreate builds the views through initView, reads the WeChat app id and secret from the manifest
 * metadata, and then registers the WeChat API. The login button sends the account and the MD5 of
 * the password through member_login. The WeChat button sends an auth request; the returned code
 * arrives as a local broadcast, which starts a wxLogin call, and its openid and unionid are then
 * posted through weixin_oauth_login. Every network result lands in the one handler, keyed by
 * request type; a successful login stores the user and opens AudienceWebviewActivity at the
 * returned jump_url before finishing this screen.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.demo.LanguageSettingActivity;
import com.star.livecloud.demo.zLoginActivity;
import com.star.livecloud.utils.ActivityManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class AudienceAccountLoginActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView forgetPasswrod;//忘记密码
    private ImageView ivLogo;//LOGO
    private ImageView ivClear1;//清空用户名
    private ImageView ivClear2;//清空密码
    private ImageView ivEyes;//查看明文密码
    private Button btnLogin;//登录
    private EditText etAccount;//用户名
    private EditText etPassword;//密码

    private TextView tvPhoneNumLogin;//手机验证登录
    private LinearLayout llLanguage;//切换语言

    private TextView tvRegister;

    /**
     * When false, the next tap on ivEyes switches the password to plain text; when true, it
     * switches back to masked input.
     */
    private boolean isShowPasswd = false; // 是否显示明明文密码
    /**
     * Set by the first back press and cleared by a task posted 2000 ms later in onKeyDown, so only
     * a second press inside that window exits.
     */
    boolean isPressedBack = false; // 两次返回键退出

    /**
     * APP_ID and SECRET are filled in onCreate from manifest metadata keys; they stay empty if the
     * package lookup throws, and they are read by regToWx and by the receiver's wxLogin request.
     */
    public static String APP_ID = "";
    public static String SECRET = "";
    private ImageView wxLoginImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audience_account_login);

        // Views are bound and listeners attached before the WeChat keys are read, so initView does
        // not depend on APP_ID.
        initView();

        //获取key
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            APP_ID = appInfo.metaData.getString("WXAppKey");
            SECRET = appInfo.metaData.getString("WXAppSecret");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must follow the metadata read, because createWXAPI and registerApp both take APP_ID; it
        // sets api, which wxLogin and the wx_login click both use.
        regToWx();

    }

    /**
     * Creates the WeChat API handle with the check flag set to true and registers this app id with
     * it.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }


    /**
     * Binds every view, wires click listeners, pre-fills the account, and adds the text watchers
     * and the space filter. It then shows or hides the register and WeChat blocks from the
     * server-side appBaseInfo flags and registers the broadcast receiver for WeChat auth codes.
     */
    public void initView() {
        llLanguage = (LinearLayout) findViewById(R.id.llLanguage);
        forgetPasswrod = (TextView) findViewById(R.id.forget_password);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivClear1 = (ImageView) findViewById(R.id.ivClear1);
        ivClear2 = (ImageView) findViewById(R.id.ivClear2);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etDynamicPassword);
        ivEyes = (ImageView) findViewById(R.id.ivEyes);
        tvPhoneNumLogin = (TextView) findViewById(R.id.tvPhoneNumLogin);

        tvRegister = (TextView) findViewById(R.id.tvRegister);

        wxLoginImageView = (ImageView) findViewById(R.id.wx_login);

        llLanguage.setOnClickListener(this);

        forgetPasswrod.setOnClickListener(this);

        // The back button is shown and clickable only when the caller passed a "previous" extra;
        // otherwise it is INVISIBLE, so it keeps its layout space but takes no clicks.
        if (getIntent().getStringExtra("previous") != null) {
            findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            findViewById(R.id.btnBack).setOnClickListener(this);
        } else {
            findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getText(R.string.activity_login_audience_login));
        // loOption switches to the anchor login screen in onClick, replacing this one.
        findViewById(R.id.loOption).setVisibility(View.VISIBLE);
        findViewById(R.id.loOption).setOnClickListener(this);
        findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.btnOption)).setText(getText(R.string.activity_login_anchor_login));
        ivLogo.setOnClickListener(this);
        Glide.with(this).load(myglobal.appBaseInfo.getLogo()).into(ivLogo);
        ivClear1.setOnClickListener(this);
        ivClear2.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        // Only the two text watchers enable the button again, and only when both fields are
        // non-empty.
        btnLogin.setEnabled(false);//默认灰色 不可点击
        // The two watchers mirror each other: each checks its own new text plus the other field's
        // current text, so the button state is right whichever field changed last.
        etAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.toString().isEmpty()) {
                    ivClear1.setVisibility(View.GONE);// 设置右侧清楚键隐藏
                } else {
                    ivClear1.setVisibility(View.VISIBLE);// 设置右侧清楚键显示
                }

                if (!s.toString().isEmpty() && !etPassword.getText().toString().isEmpty()) {// 用户名和密码都不为空
                    btnLogin.setEnabled(true);// 登录按钮可点击
                } else {
                    btnLogin.setEnabled(false); // 登录按钮不可点击
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set after the account watcher is attached, so a non-empty stored name at once shows
        // ivClear1 and re-runs the button check, which stays disabled while the password is empty;
        // an "userName" intent extra then overrides the stored name.
        etAccount.setText(myglobal.user.getUserName());
        if(getIntent().getStringExtra("userName") != null){
            etAccount.setText(getIntent().getStringExtra("userName"));
        }

        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().isEmpty()) {
                    ivClear2.setVisibility(View.GONE);// 设置右侧清楚键隐藏
                } else {
                    ivClear2.setVisibility(View.VISIBLE);// 设置右侧清楚键显示
                }

                if (!s.toString().isEmpty() && !etAccount.getText().toString().isEmpty()) {// 用户名和密码都不为空
                    btnLogin.setEnabled(true); // 登录按钮可点击
                } else {
                    btnLogin.setEnabled(false);// 登录按钮不可点击
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 过滤密码中输入的空格
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops input only when the inserted text is exactly one space; a paste such as "a
                // b" has source "a b" and passes unchanged. Returning null keeps the source as
                // typed.
                if (source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the EditText's whole filter array with this single filter.
        etPassword.setFilters(new InputFilter[]{filter});
        ivEyes.setOnClickListener(this);
        tvPhoneNumLogin.setOnClickListener(this);
        //根据后台配置判断是否显示注册按钮
        if (myglobal.appBaseInfo.getIs_allow_register().equals("1")) {//是否开启用户注册功能：0关闭,1开启
            findViewById(R.id.llRegister).setVisibility(View.VISIBLE);
            tvRegister.setOnClickListener(this);
        } else {
            findViewById(R.id.llRegister).setVisibility(View.INVISIBLE);
        }
        //  wx_login
        if (myglobal.appBaseInfo.getIs_app_weixin_quick_login().equals("1")) {
            // 是否开启微信一键登录：0关闭，1开启
            findViewById(R.id.llThirdLogin).setVisibility(View.VISIBLE);
            wxLoginImageView.setOnClickListener(this);
        } else {
            findViewById(R.id.llThirdLogin).setVisibility(View.GONE);
        }

        // The receiver listens through LocalBroadcastManager for the wxlogin action, which is
        // expected to carry the auth code in a "code" extra; onDestroy unregisters it.
        myReceiver = new MyBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.dgshanger.wsy.action.wxlogin");
        //注册广播（只收本应用发出的广播）
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, myIntentFilter);
    }

    MyBroadcastReceiver myReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that runs without initView having created the
        // receiver.
        if (myReceiver != null) {//取消注册广播接收器
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
    }

    /**
     * Turns an incoming WeChat auth code into a wxLogin request that sends APP_ID, SECRET, the
     * code and the "authorization_code" grant type. The result goes to handler as type
     * CallUtils.wxLogin, and showProgress here is dismissed by the hideProgress at the top of
     * handleMessage.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Skips the request when mContext is null, since both the request and the progress
                // dialog need it.
                if (mContext != null) {
                    if (intent.getAction().equals("com.dgshanger.wsy.action.wxlogin")) {

                        CallUtils.wxLogin wxLogin = RetrofitUtils.createWXApi(CallUtils.wxLogin.class);
                        RetrofitUtils.Request(mContext, CallUtils.wxLogin,
                                wxLogin.getCall(
                                        APP_ID,
                                        SECRET, intent.getStringExtra("code"), "authorization_code"),
                                handler);
                        showProgress();
                    }
                }
            }
        }
    }

    //登录
    private void login() {
        // Sends the account text and the MD5 hex of the password text, never the plain password,
        // with an empty string as the last argument; the reply reaches handler as type
        // member_login.
        CallUtils.member_login member_login = RetrofitUtils.createAudienceApi(CallUtils.member_login.class);
        RetrofitUtils.Request(mContext, CallUtils.member_login,
                member_login.getCall("member_login", etAccount.getText().toString(), MyUtil.MD5(etPassword.getText().toString()), ""),
                handler);
    }

    /**
     * Builds a SendAuth request with the snsapi_userinfo scope and a fixed state string; the code
     * it yields is expected back through the wxlogin broadcast handled by MyBroadcastReceiver.
     */
    private void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wyswxlogin";
        api.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivEyes:// 是否显示密码
                if (isShowPasswd) { // 当前为明文，切换为密码模式
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Changing the input type resets the cursor, so the selection is moved back to
                    // the end of the text in both branches.
                    etPassword.setSelection(etPassword.getText().toString().length());
                    ivEyes.setImageResource(R.drawable.nav_button_eyes_close);
                    isShowPasswd = false;
                } else { // 切换为明文显示
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    etPassword.setSelection(etPassword.getText().toString().length());
                    ivEyes.setImageResource(R.drawable.nav_button_eyes_open);
                    isShowPasswd = true;
                }
                break;

            case R.id.llLanguage://切换语言
                Intent it = new Intent(this, LanguageSettingActivity.class);
                startActivity(it);
                break;
            case R.id.ivLogo://打开主页
                Intent in = new Intent(AudienceAccountLoginActivity.this, AudienceWebviewActivity.class);
                in.putExtra("url", myglobal.appBaseInfo.getIndex_url());
                in.putExtra("from", "logo");
                startActivity(in);
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.ivClear1:
                // setText("") fires the account watcher, which hides ivClear1 and disables the
                // login button.
                etAccount.setText("");
                break;
            case R.id.ivClear2:
                etPassword.setText("");
                ivClear2.setVisibility(View.GONE);
                break;
            case R.id.btnLogin:
                login();
                break;
            // Opens anchor login and finishes this activity, so back does not return here.
            case R.id.loOption:
                Intent it3 = new Intent(this, zLoginActivity.class);
                startActivity(it3);
                finish();
                break;
            case R.id.tvPhoneNumLogin://手机号登录
                Intent it2 = new Intent(this, AudiencePhoneLoginActivity.class); //转到观众手机号登录页面
                it2.putExtra("loginType", "TYPE_PHONE_ACCOUNT");
                startActivity(it2);
                finish();
                break;

            case R.id.forget_password://忘记密码
                Intent it6;
                // 根据绑定类型选择找回密码方式
                if (myglobal.appBaseInfo.getSystem_bind_type().equals("1")) { //绑定类型 1绑定手机 2绑定邮箱
                    it6 = new Intent(this, ForgetPhonePasswordActivity.class);
                } else {
                    it6 = new Intent(this, ForgetEmailPasswordActivity.class);
                }
                this.startActivity(it6);
                break;
            case R.id.tvRegister://注册
                Intent it7;
                if (myglobal.appBaseInfo.getSystem_bind_type().equals("1")) { //绑定类型 1绑定手机 2绑定邮箱
                    it7 = new Intent(this, PhoneRegisterActivity.class);
                } else {
                    it7 = new Intent(this, EmailRegisterActivity.class);
                }
                this.startActivity(it7);
                break;
            case R.id.wx_login:
                //微信第三方登录
                if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 0x22000001) {
                    wxLogin();
                } else {
                    PackageManager packageManager = this.getPackageManager();// 获取packagemanager
                    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
                    if (pinfo != null) {
                        for (int i = 0; i < pinfo.size(); i++) {
                            String pn = pinfo.get(i).packageName;
                            if (pn.equalsIgnoreCase("com.tencent.mm")) {// 判断是否已经安装微信客户端
                                wxLogin();
                                return;
                            }
                        }
                    }
                    this.displayToastShort(getResources().getString(R.string.activity_login_wxuninstall));
                }
                break;
        }
    }

    /**
     * Receives every request result. The Bundle holds type (which CallUtils request), state (0 for
     * success and 1 for a network failure; other values fall to each case's else branch) and
     * extraInfo (the response body as JSON text). hideProgress runs first for every message,
     * whatever the type.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            // A state of 1 shows the generic internet error for every request type, before the
            // type is even checked.
            if (state == 1) {
                displayToastShort(mContext.getResources().getString(R.string.alert_internet_error));
            } else {
                switch (type) {
                    case CallUtils.member_login:// 账号登录
                        if (state == 0) {
                            // Parse or cast failures, including a missing rs or jump_url, are
                            // swallowed here, so the user stays on this screen with no message.
                            try {
                                JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                                if (jsContentObj != null) {
                                    setUserInfo(extraInfo);
                                    Intent in = new Intent(mContext, AudienceWebviewActivity.class);
                                    in.putExtra("url", ((JSONObject) jsContentObj.get("rs")).get("jump_url").toString());
                                    startActivity(in);
                                    finish();
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }
                        break;

                    //第三方登录
                    case CallUtils.wxLogin:
                        // Second step of the WeChat chain: the openid and unionid from the token
                        // reply are forwarded to the audience server. showProgress is called again
                        // because hideProgress has just dismissed the dialog.
                        if (state == 0) {
                            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            String openid = (MyUtil.getStrFromObj(jsContentObj.get("openid")));
                            String unionid = (MyUtil.getStrFromObj(jsContentObj.get("unionid")));
                            CallUtils.weixin_oauth_login weixin_oauth_login = RetrofitUtils.createAudienceApi(CallUtils.weixin_oauth_login.class);
                            RetrofitUtils.Request(mContext, CallUtils.weixin_oauth_login, weixin_oauth_login.getCall("weixin_oauth_login", unionid, openid), handler);
                            showProgress();

                        } else {
                            displayToastShort(getString(R.string.lbl_network_error));
                        }
                        break;
                    case CallUtils.weixin_oauth_login://微信登录
                        if (state == 0) {
                            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            // For this request, an errcode of 1 means success; in either branch
                            // the server's msg text is shown as a toast.
                            if (MyUtil.getIntFromObj(jsContentObj.get("errcode")) == 1) {
                                String url = MyUtil.getStrFromObj(((JSONObject) jsContentObj.get("rs")).get("jump_url"));
                                Log.i("-----------跳转链接:", url);
                                setUserInfo(extraInfo);
                                Intent it = new Intent(mContext,AudienceWebviewActivity.class);
                                it.putExtra("url", url);
                                startActivity(it);
                                finish();
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            } else {
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            }
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Assigned in regToWx from onCreate, before any click can reach wxLogin.
     */
    private IWXAPI api;

    /**
     * Replaces the global user with the login reply: it recycles the current user, copies the
     * properties under rs, stores rs.login_pwd_md5 as the password, sets login type 11, and saves
     * everything through MyUtil. A null or empty reply is ignored, and any exception silently
     * stops the remaining steps.
     */
    private void setUserInfo(String extraInfo) {
        if (extraInfo != null && !extraInfo.equals("")) {
            try {
                JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                if (jsContentObj != null) {
                    myglobal.user.recycle();
                    myglobal.user.setPropertys((JSONObject) jsContentObj.get("rs"));
                    myglobal.user.setUserPass(((JSONObject) jsContentObj.get("rs")).get("login_pwd_md5").toString());
                    myglobal.user.setLoginType(11);
                    MyUtil.saveUserAllInfo(mContext);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back works as a double-press exit. The first press shows a toast and sets isPressedBack for
     * 2000 ms; a second press in that window calls ActivityManager.finishAll. The back key never
     * reaches super.onKeyDown here, while all other keys do.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回键退出app
                if (isPressedBack) {
                    ActivityManager.finishAll();
                } else {
                    this.displayToastShort(getString(R.string.activity_live_camera_press_again_to_exit));
                    isPressedBack = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPressedBack = false;
                        }
                    }, 2000);
                }
                return false;

            default:
                return super.onKeyDown(keyCode, event);

        }
    }
}
