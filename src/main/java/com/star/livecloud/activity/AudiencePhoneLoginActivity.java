/*
 * Runs the audience login screen, which signs in by phone number with either a password or an SMS
 * code, and optionally through WeChat. initView wires the views, and text watchers plus the slider
 * keep the login button enabled only while the current mode's inputs are complete; clicks all go
 * through onClick. Every network reply comes back to the shared handler, keyed by the CallUtils
 * "type" constant. A successful login stores the user through setUserInfo and opens
 * AudienceWebviewActivity at the returned jump_url. For WeChat, the SDK auth request leads to a
 * local broadcast carrying a code, then a token call, then weixin_oauth_login.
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
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.demo.CountryActivity;
import com.star.livecloud.demo.LanguageSettingActivity;
import com.star.livecloud.demo.zLoginActivity;
import com.star.livecloud.myview.MySeekBar;
import com.star.livecloud.utils.ActivityManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.NetConfiguration;
import org.selrivo.net.RetrofitUtils;

/**
 * Serves as the listener for both the slide verification bar and every clickable view, so onClick
 * and the three SeekBar callbacks hold most of the screen's behaviour.
 */
public class AudiencePhoneLoginActivity extends MyBaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    //手机号验证码登录
    public static final String TYPE_PHONE_VERIFICATION_CODE = "TYPE_PHONE_VERIFICATION_CODE";
    //手机号密码登录
    public static final String TYPE_PHONE_ACCOUNT = "TYPE_PHONE_ACCOUNT";
    private ImageView ivLogo;
    private TextView tvCountryName,tvCountryCode;
    private LinearLayout llCountryInfo,llLanguage;
    private EditText etPhoneNum;
    private ImageView ivClear1;
    private Button btnLogin,btnChangeLoginType;
    private MySeekBar verificateSeekBar;
    private TextView verificateTextView;
    /**
     * Whether the password is currently shown in plain text; ivEyes flips it together with the
     * input type and the eye icon.
     */
    private boolean isShowPasswd=false;
    private TextView tvGetDynamicPassword;
    private EditText etDynamicPassword,etPassword;
    private ImageView ivEyes,ivClear2;
    private TextView tvAccountLogin,tvForgetPassword;
    private TextView tvRegister;
    /**
     * True from a successful code request until the countdown passes zero. While it is true,
     * getDynamicPassword ignores taps, so no second code request goes out during the countdown.
     */
    private boolean isCountdown=false;
    /**
     * The 60 here only lasts until onCreate, which replaces it with the server's
     * send_yzm_interval; timer_handler counts it down and reloads it from the same setting when
     * the countdown ends.
     */
    private int count=60;// 动态密码倒计时
    /**
     * Request code for CountryActivity, matched again in onActivityResult.
     */
    public final static int COUNTRY_CODE = 10086;
    /**
     * Comes from the "loginType" intent extra. Any value other than TYPE_PHONE_ACCOUNT is treated
     * as code login by the watchers and by login().
     */
    private String loginType="";
    /**
     * Arms the double-back exit: it is set on the first back press and cleared 2000 ms later.
     */
    private boolean isPressedBack = false;
    private static final int CountDownCounts = 60;
    /**
     * Becomes true once the slider reaches its maximum, or on switching to code mode when slide
     * verification is turned off. Code mode enables login only while it is true.
     */
    private boolean isSeekBarMax=false;
    /*
        第三方登录
     */
    //点击微信按钮标志
    private boolean isUseWeChatLogin =false;
    //微信登录
    private ImageView wxLoginImageView;
    /**
     * Filled in onCreate from the manifest meta-data "WXAppKey". It is static and read by regToWx
     * and by the broadcast receiver when exchanging the auth code.
     */
    public static String APP_ID ="";//WeChat app id
    public static String SECRET="";//WeChat secret
    /**
     * WeChat SDK handle created in regToWx. wx_login uses it for the install check, and wxLogin
     * sends the auth request through it.
     */
    private IWXAPI api;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initView registered.
     */
    MyBroadcastReceiver myReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_num_login);
        // Must be read before initView, because initView compares loginType to pick the initial
        // layout.
        loginType=getIntent().getStringExtra("loginType");
        initView();
        // Integer.parseInt throws if the setting is not a decimal integer, so the configured
        // interval must be numeric.
        count = Integer.parseInt(myglobal.appBaseInfo.getSend_yzm_interval());
        try {
            // The WeChat id and secret come from the application's manifest meta-data. If the
            // package lookup fails, both keep their previous static values.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            APP_ID = appInfo.metaData.getString("WXAppKey");
            SECRET = appInfo.metaData.getString("WXAppSecret");
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // Has to run after APP_ID is read, since the SDK is created and registered with that
        // value.
        regToWx();
    }

    /**
     * Creates the SDK handle for APP_ID and registers the app. WeChat auth requests made later
     * through api depend on this registration.
     */
    private void regToWx(){
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 初始化ui,设置事件
     */
    public void initView(){
        llLanguage=(LinearLayout)findViewById(R.id.llLanguage);
        ivLogo=(ImageView) findViewById(R.id.ivLogo);
        tvCountryName=(TextView) findViewById(R.id.tvCountryName);
        tvCountryCode=(TextView) findViewById(R.id.tvCountryCode);
        llCountryInfo=(LinearLayout)findViewById(R.id.llCountryInfo);
        ivClear1=(ImageView) findViewById(R.id.ivClear1);
        btnLogin=(Button)findViewById(R.id.btnLogin);
        etPhoneNum=(EditText) findViewById(R.id.etPhoneNum);
        verificateSeekBar = (MySeekBar) findViewById(R.id.activity_verificate_sb);
        verificateTextView = (TextView) findViewById(R.id.activity_verificatetext_tv);
        tvGetDynamicPassword=(TextView) findViewById(R.id.tvGetDynamicPassword);
        btnChangeLoginType=(Button)findViewById(R.id.btnChangeLoginType);
        etDynamicPassword=(EditText) findViewById(R.id.etDynamicPassword);
        tvAccountLogin=(TextView) findViewById(R.id.tvPhoneNumLogin);
        ivClear2=(ImageView) findViewById(R.id.ivClear2);
        tvForgetPassword=(TextView) findViewById(R.id.tvForgetPassword);
        ivEyes=(ImageView) findViewById(R.id.ivEyes);
        etPassword=(EditText) findViewById(R.id.etPassword);
        tvRegister=(TextView) findViewById(R.id.tvRegister);
        wxLoginImageView = (ImageView) findViewById(R.id.wx_login);

        //选择语言
        llLanguage.setOnClickListener(this);

        //返回按钮
        if(getIntent().getStringExtra("previous")!=null){
            findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            findViewById(R.id.btnBack).setOnClickListener(this);
        }else{
            findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getText(R.string.activity_login_audience_login));

        // 切换登录选项
        findViewById(R.id.loOption).setVisibility(View.VISIBLE);
        findViewById(R.id.loOption).setOnClickListener(this);
        findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.btnOption)).setText(getText(R.string.activity_login_anchor_login));

        //logo
        ivLogo.setOnClickListener(this);
        // Glide loads the logo from the server-provided URL into ivLogo asynchronously.
        Glide.with(this).load(myglobal.appBaseInfo.getLogo()).into(ivLogo);

        //选择国家
        llCountryInfo.setOnClickListener(this);
        //清空按钮
        ivClear1.setOnClickListener(this);
        //btnLogin按钮
        btnLogin.setOnClickListener(this);
        // Starts disabled; only the watchers and the slider callbacks turn it on.
        btnLogin.setEnabled(false);
        //电话号码输入框
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the phone field has text.
                if(s.toString().isEmpty()){
                    ivClear1.setVisibility(View.GONE);
                }else{
                    ivClear1.setVisibility(View.VISIBLE);
                }

                // Password mode needs phone and password. Code mode also needs the code and a
                // completed slider. Each edit re-checks the fields for the mode currently active.
                if(loginType.equals(TYPE_PHONE_ACCOUNT)){
                    if(!s.toString().isEmpty() && !etPassword.getText().toString().equals("")){
                        btnLogin.setEnabled(true);
                    }else{
                        btnLogin.setEnabled(false);
                    }
                }else{
                    if(!s.toString().isEmpty() && !etDynamicPassword.getText().toString().equals("") && isSeekBarMax){
                        btnLogin.setEnabled(true);
                    }else{
                        btnLogin.setEnabled(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //保留20位 如果是86国家码（中国）保留11位
        InputFilter filterPhoneNum = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Caps the phone length at 11 characters when the country code text contains "86",
                // and at 20 otherwise. The check uses the current length, not the length after the
                // edit. For example, at 10 digits one more is accepted, making 11, and the next
                // keystroke is dropped.
                if (tvCountryCode.getText().toString().contains("86")) {
                    if (etPhoneNum.getText().toString().length() >= 11) {
                        // Returning "" drops the inserted text, while returning null below keeps
                        // it unchanged.
                        return "";
                    }
                } else{
                    if (etPhoneNum.getText().toString().length() >= 20) {
                        return "";
                    }
                }

                return null;
            }
        };
        etPhoneNum.setFilters(new InputFilter[]{filterPhoneNum});//设置Filter
        // Pre-fills the last stored phone number; a "userName" extra then overrides it.
        etPhoneNum.setText(myglobal.user.getUserPhone());
        if(getIntent().getStringExtra("userName")!=null){
            etPhoneNum.setText(getIntent().getStringExtra("userName"));
        }


        //验证码
        verificateSeekBar.setOnSeekBarChangeListener(this);
        //获取验证码
        tvGetDynamicPassword.setOnClickListener(this);
        //切换登录选项
        btnChangeLoginType.setOnClickListener(this);

        // Enables login in code mode when the code, the phone and the slider check are all
        // satisfied.
        etDynamicPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if(!s.toString().isEmpty() && !etPhoneNum.getText().toString().equals("") && isSeekBarMax){
                    btnLogin.setEnabled(true);
                }else{
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //账号登录
        tvAccountLogin.setOnClickListener(this);
        //清空密码
        ivClear2.setOnClickListener(this);
        //忘记密码
        tvForgetPassword.setOnClickListener(this);
        ivEyes.setOnClickListener(this);
        //密码输入框
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().isEmpty()){
                    ivClear2.setVisibility(View.GONE);
                }else{
                    ivClear2.setVisibility(View.VISIBLE);
                }

                if(!s.toString().isEmpty() && !etPhoneNum.getText().toString().equals("")){
                    btnLogin.setEnabled(true);
                }else{
                    btnLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //密码输入框不能输入空格
        InputFilter filterPassword = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is rejected; any other source text
                // passes through as typed.
                if (source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        etPassword.setFilters(new InputFilter[]{filterPassword});

        // Password mode hides the code row and the slider and shows the password row; the toggle
        // button then offers code login.
        if(loginType.equals(TYPE_PHONE_ACCOUNT)){
            findViewById(R.id.llDynamicPassword).setVisibility(View.GONE);
            findViewById(R.id.rlVerificateSeekBar).setVisibility(View.GONE);
            findViewById(R.id.llPassword).setVisibility(View.VISIBLE);
            btnChangeLoginType.setText(getString(R.string.activity_login_verification_code_login));
        }

        //注册
        if(myglobal.appBaseInfo.getIs_allow_register().equals("1")){
            findViewById(R.id.llRegister).setVisibility(View.VISIBLE);
            findViewById(R.id.llRegister).setVisibility(View.VISIBLE);
            tvRegister.setOnClickListener(this);
        }else{
            findViewById(R.id.llRegister).setVisibility(View.INVISIBLE);
        }
        //微信登录
        if(myglobal.appBaseInfo.getIs_app_weixin_quick_login().equals("1")){
            findViewById(R.id.llThirdLogin).setVisibility(View.VISIBLE);
            wxLoginImageView.setOnClickListener(this);
        }else{
            findViewById(R.id.llThirdLogin).setVisibility(View.GONE);
        }
        //动态注册广播
        myReceiver = new MyBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.dgshanger.wsy.action.wxlogin");
//创建并注册广播接收器（只收本应用发出的广播）
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver!=null){
            // Unregisters the instance registered in initView, so no callbacks reach this activity
            // after it is destroyed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        }
    }

    //微信登录
    private void wxLogin(){
        // Asks WeChat for authorization with the snsapi_userinfo scope. The resulting code comes
        // back through MyBroadcastReceiver as the "code" extra.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wyswxlogin";
        api.sendReq(req);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar's own progress instead of the progress argument. Reaching the maximum
        // marks the check as passed and enables login if phone and code are already filled.
        if(seekBar.getProgress()==seekBar.getMax()){
            isSeekBarMax=true;
            verificateTextView.setVisibility(View.VISIBLE);
            verificateTextView.setTextColor(getResources().getColor(R.color.white));
            verificateTextView.setText(getResources().getString(R.string.activity_login_verificatetext_success));
            if(!etPhoneNum.getText().toString().equals("") && !etDynamicPassword.getText().toString().equals("")){
                btnLogin.setEnabled(true);
            }
        }else{
            // While the thumb is anywhere short of the end, the status text stays hidden.
            verificateTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Letting go before the end snaps the thumb back to 0, clears the pass flag, disables
        // login and shows the failure text.
        if(seekBar.getProgress()!=seekBar.getMax()){
            seekBar.setProgress(0);
            isSeekBarMax=false;
            btnLogin.setEnabled(false);
            verificateTextView.setVisibility(View.VISIBLE);
            verificateTextView.setTextColor(getResources().getColor(R.color.gray_adadad));
            verificateTextView.setText(getResources().getString(R.string.activity_login_verificatetext_unsuccess));
        }else{
            // Once the end is reached, this listener consumes every touch, so the passed slider
            // can't be dragged back. The mode toggle removes it again.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click by view id. Several branches pick their target screen from server
        // flags in myglobal.appBaseInfo.
        switch(v.getId()){
            case R.id.ivLogo:{
                //起始页
                Intent it = new Intent(this, AudienceWebviewActivity.class);
                it.putExtra("url", myglobal.appBaseInfo.getIndex_url());
                it.putExtra("from","logo");
                startActivity(it);
            }break;
            case R.id.btnBack: {
                finish();

            }break;
            case R.id.loOption: {
                Intent it = new Intent(this, zLoginActivity.class);
                startActivity(it);
                finish();

            }break;
            case R.id.llCountryInfo: {
                Intent intent = new Intent(AudiencePhoneLoginActivity.this, CountryActivity.class);
                // The chosen country is returned to onActivityResult under COUNTRY_CODE.
                startActivityForResult(intent, COUNTRY_CODE);
            }break;
            case R.id.llLanguage:{
                Intent it=new Intent(AudiencePhoneLoginActivity.this, LanguageSettingActivity.class);
                startActivity(it);
            }break;
            case R.id.ivClear1: {
                etPhoneNum.setText("");
            }break;
            case R.id.tvGetDynamicPassword:
                getDynamicPassword();
                break;
            case R.id.btnChangeLoginType: {
                // Switching modes always disables login, because the newly shown fields are the
                // ones that have to be filled again.
                if (loginType.equals(TYPE_PHONE_VERIFICATION_CODE)) {
                    loginType = TYPE_PHONE_ACCOUNT;
                    findViewById(R.id.llDynamicPassword).setVisibility(View.GONE);
                    findViewById(R.id.rlVerificateSeekBar).setVisibility(View.GONE);
                    findViewById(R.id.llPassword).setVisibility(View.VISIBLE);
                    btnChangeLoginType.setText(getString(R.string.activity_login_verification_code_login));
                    btnLogin.setEnabled(false);
                } else {
                    loginType = TYPE_PHONE_VERIFICATION_CODE;
                    // With slide verification on, the slider is reset and unlocked. Calling
                    // onStopTrackingTouch at progress 0 then shows the failure prompt and clears
                    // the pass flag. With it off, isSeekBarMax is forced true, so the watchers
                    // only need phone and code.
                    if (myglobal.appBaseInfo.getIs_slide_yzm().equals("1")) {
                        findViewById(R.id.rlVerificateSeekBar).setVisibility(View.VISIBLE);
                        isSeekBarMax = false;
                        // 滑块回到起点，重新可拖
                        verificateSeekBar.setOnTouchListener(null);
                        verificateSeekBar.setProgress(0);
                        onStopTrackingTouch(verificateSeekBar);
                    }else{
                        findViewById(R.id.rlVerificateSeekBar).setVisibility(View.GONE);
                        isSeekBarMax = true;
                    }
                    findViewById(R.id.llDynamicPassword).setVisibility(View.VISIBLE);
                    findViewById(R.id.llPassword).setVisibility(View.GONE);
                    btnChangeLoginType.setText(getString(R.string.activity_login_phone_num_login));
                    btnLogin.setEnabled(false);
                }
            }break;
            case R.id.btnLogin:{
                login();
            }break;
            case R.id.tvPhoneNumLogin: {
                Intent it = new Intent(this, AudienceAccountLoginActivity.class);
                startActivity(it);
                finish();
            }break;
            case R.id.ivClear2: {
                etPassword.setText("");
            }break;
            case R.id.tvForgetPassword:
                //忘记密码
                Intent intent;
                // A system_bind_type of "1" means phone-based recovery; any other value uses email
                // recovery.
                if(myglobal.appBaseInfo.getSystem_bind_type().equals("1")){
                    intent=new Intent(this,ForgetPhonePasswordActivity.class);
                }else{
                    intent=new Intent(this,ForgetEmailPasswordActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.ivEyes:
                //加密显示修改
                if(isShowPasswd){
                    // Changing the input type changes how the text is shown, and setSelection then
                    // puts the caret back at the end of the text.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT); //隐藏密码
                    etPassword.setSelection(etPassword.getText().toString().length());//定位置文本输入框的最后
                    ivEyes.setImageResource(R.drawable.nav_button_eyes_close);
                    isShowPasswd=false;
                }else{
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    etPassword.setSelection(etPassword.getText().toString().length());//定位置文本输入框的最后
                    ivEyes.setImageResource(R.drawable.nav_button_eyes_open);
                    isShowPasswd=true;
                }
                break;
            //注册
            case R.id.tvRegister:
                Intent it;
                // 0 Email注册 1:注册手机验证
                if(myglobal.appBaseInfo.getSystem_bind_type().equals("1")){
                    it = new Intent(this,PhoneRegisterActivity.class);
                }else{
                    it = new Intent(this,EmailRegisterActivity.class);
                }
                startActivity(it);
                break;
            case R.id.wx_login:
                // Logs in directly when the SDK reports WeChat installed with a high enough API
                // level. Otherwise it scans installed packages for the WeChat package name and
                // still tries wxLogin if it is found. Only when it is absent does a toast appear.
                if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345) {
                    wxLogin();
                } else {
                    PackageManager packageManager = getPackageManager();
                    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
                    if (pinfo != null) {
                        for (int i = 0; i < pinfo.size(); i++) {
                            String pn = pinfo.get(i).packageName;
                            if (pn.equalsIgnoreCase("com.tencent.mm")) {
                                wxLogin();
                                return;
                            }
                        }
                    }
                    displayToastShort(getResources().getString(R.string.activity_login_wxuninstall));
                }
                break;
        }
    }
    //登录
    private void login(){
        // Password mode sends the MD5 of the password, while code mode sends the code as typed.
        // The argument order differs between the two calls, phone first in one and prefix first in
        // the other, to follow each getCall signature. Both replies land in handler.
        if(loginType.equals(TYPE_PHONE_ACCOUNT)){
            CallUtils.member_phone_pwd_login member_phone_pwd_login= RetrofitUtils.createAudienceApi(CallUtils.member_phone_pwd_login.class);
            RetrofitUtils.Request(mContext,CallUtils.member_phone_pwd_login,member_phone_pwd_login.getCall("member_phone_pwd_login",etPhoneNum.getText().toString(),
                    MyUtil.MD5(etPassword.getText().toString()),
                    tvCountryCode.getText().toString(),""),handler);
        }else{
            CallUtils.member_phone_login postPhoneLogin=RetrofitUtils.createAudienceApi(CallUtils.member_phone_login.class);
            RetrofitUtils.Request(mContext,CallUtils.member_phone_login,postPhoneLogin.getCall("member_phone_login",tvCountryCode.getText().toString(),
                    etPhoneNum.getText().toString(),
                    etDynamicPassword.getText().toString(),""),handler);
        }
    }

    /**
     * 选择区号返回结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data changes the country. The new code text also changes the
        // phone length limit applied by filterPhoneNum.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case COUNTRY_CODE:
                    if (data != null) {
                        tvCountryName.setText(data.getStringExtra("CountryName"));
                        tvCountryCode.setText(data.getStringExtra("CountryCode"));
                    }
                    break;
            }
        }
    }

    /**
     * 获取动态密码
     */
    private void getDynamicPassword() {
        // An empty phone shows a toast. While the countdown runs, taps do nothing at all.
        if (etPhoneNum.getText().toString().equals("")) {
            displayToastShort(getString(R.string.activity_login_phone_num_empty));
        } else if (!isCountdown) {
            // The timestamp is in seconds. The same curTime goes into both the signed map and the
            // request, so the two must not be computed separately.
            long curTime = System.currentTimeMillis() / 1000;
            // TreeMap keeps the keys sorted, which gives getSignature a fixed order over api_type,
            // prefix, phone, server_id, timestamp and version.
            Map<String, String> map = new TreeMap<String, String>();
            map.put("api_type", "get_member_phone_login_code");
            map.put("prefix", tvCountryCode.getText().toString());
            map.put("phone", etPhoneNum.getText().toString());
            map.put("server_id", "");
            map.put("timestamp", String.valueOf(curTime));
            map.put("version", "" + NetConfiguration.VERSION_VALUE);
            String signature = MyUtil.getSignature(map);
            CallUtils.get_member_phone_login_code get_member_phone_login_code = RetrofitUtils.createAudienceApi(CallUtils.get_member_phone_login_code.class);
            RetrofitUtils.Request(mContext, CallUtils.get_member_phone_login_code, get_member_phone_login_code.getCall("get_member_phone_login_code",tvCountryCode.getText().toString(),etPhoneNum.getText().toString(),"",signature,String.valueOf(curTime)), handler);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown. The first press shows a toast and arms isPressedBack
        // for 2000 ms; a second press within that window calls ActivityManager.finishAll.
        boolean isOK=true;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if(isPressedBack){
                    ActivityManager.finishAll();
                }else{
                    displayToastShort(getString(R.string.activity_live_camera_press_again_to_exit));
                    isPressedBack=true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            isPressedBack=false;
                        }
                    }, 2000);
                }
                isOK=false;
                break;
            default:
                isOK=super.onKeyDown(keyCode,event);
                break;
        }
        return isOK;
    }



    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the loading dialog for every reply, including replies that start a follow-up
            // request and show the dialog again.
            hideLoading();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String  extraInfo=msg.getData().getString("extraInfo");
            if (state == 1) {
                displayToastShort(mContext.getResources().getString(R.string.alert_internet_error));
            } else {
                switch (type) {
                    case CallUtils.member_phone_login:
                        if (state == 0) {
                            try {
                                // On success it stores the user, opens the web view at rs.jump_url
                                // and finishes. Any exception while reading the reply is caught
                                // and ignored, so the screen stays open.
                                JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                                if(jsContentObj!=null){
                                    setUserInfo(extraInfo);

                                    Intent it = new Intent(mContext, AudienceWebviewActivity.class);
                                    it.putExtra("url", ((JSONObject) jsContentObj.get("rs")).get("jump_url").toString());
                                    startActivity(it);
                                    finish();
                                }
                            } catch (Exception e) {
                            }
                        } else{
                            displayToastShort(myglobal.retMsg);
                        }
                        break;
                    case CallUtils.member_phone_pwd_login: {
                        if (state == 0) {
                            try {
                                JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                                if(jsContentObj!=null) {
                                    setUserInfo(extraInfo);

                                    Intent it = new Intent(mContext, AudienceWebviewActivity.class);
                                    it.putExtra("url", ((JSONObject) jsContentObj.get("rs")).get("jump_url").toString());
                                    startActivity(it);
                                    finish();
                                }
                            } catch (Exception e) {}
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }
                    }break;
                    case CallUtils.get_member_phone_login_code: {
                        if (state == 0) {
                            // A sent code greys the link, starts the countdown and posts the first
                            // tick at once; timer_handler then repeats it every second.
                            tvGetDynamicPassword.setTextColor(getResources().getColor(R.color.text8b8a8a));
                            isCountdown=true;
                            tvGetDynamicPassword.setText(" "+getResources().getString(R.string.activity_login_resend)+" ("+count+") ");
                            Message message = Message.obtain();
                            message.what = 1000;
                            timer_handler.sendMessage(message);
                            displayToastShort(myglobal.retMsg);
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }
                    }break;
                    case CallUtils.weixin_oauth_login:{
                        if(state==0) {
                            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            // Here an errcode of 1 counts as success. isUseWeChatLogin is set
                            // before setUserInfo, so the stored login type becomes 11 and no
                            // prefix is read.
                            if (MyUtil.getIntFromObj(jsContentObj.get("errcode")) == 1) {
                                String jump_url = MyUtil.getStrFromObj(((JSONObject) jsContentObj.get("rs")).get("jump_url"));
                                Log.i("-----------跳转链接:", jump_url);
                                isUseWeChatLogin = true;//标记使用了微信登录
                                setUserInfo(extraInfo);
                                Intent it = new Intent(mContext, AudienceWebviewActivity.class);
                                it.putExtra("url", jump_url);
                                startActivity(it);
                                finish();
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            } else {
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            }
                        }else{
                            displayToastShort(myglobal.retMsg);
                        }
                    }break;
                    case CallUtils.wxLogin: {
                        if(state==0){
                            // The token reply supplies openid and unionid, which go straight into
                            // weixin_oauth_login. The dialog is shown again because handleMessage
                            // hid it at the top.
                            JSONObject jsContentObj = (JSONObject)JSONValue.parse(extraInfo);
                            String openid = MyUtil.getStrFromObj(jsContentObj.get("openid"));
                            String unionid = MyUtil.getStrFromObj(jsContentObj.get("unionid"));
                            CallUtils.weixin_oauth_login weixinOauthLogin = RetrofitUtils.createAudienceApi(CallUtils.weixin_oauth_login.class);
                            RetrofitUtils.Request(mContext,CallUtils.weixin_oauth_login, weixinOauthLogin.getCall("weixin_oauth_login",unionid,openid), handler);
                            showLoadingDialog();
                        }else{
                            displayToastShort(getString(R.string.lbl_network_error));
                        }

                    }break;
                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler timer_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    if (isCountdown) {
                        tvGetDynamicPassword.setText(" "+getResources().getString(R.string.activity_login_resend)+" ("+count+") ");
                        count--;
                        if (count < 0) {
                            isCountdown=false;
                        }
                        Message message = Message.obtain();
                        message.what = 1000;
                        timer_handler.sendMessageDelayed(message, 1000);
                    } else {
                        count = Integer.parseInt(myglobal.appBaseInfo.getSend_yzm_interval());
                        tvGetDynamicPassword.setBackgroundColor(Color.TRANSPARENT);
                        tvGetDynamicPassword.setText(getResources().getString(R.string.activity_login_get_verification_code));
                    }
                }
                break;
            }
        }
    };

    /**
     * 公共：赋值user
     */
    private void setUserInfo(String extraInfo){
        JSONObject jsContentObj = null;
        if (extraInfo != null && !extraInfo.equals("")) {
            try {
                jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                if (jsContentObj != null) {
                    myglobal.user.recycle();

                    myglobal.user.setPropertys((JSONObject) jsContentObj.get("rs"));

                    myglobal.user.setUserPass(((JSONObject) jsContentObj.get("rs")).get("login_pwd_md5").toString());


                    // 判断是否使用微信
                    if(isUseWeChatLogin){
                        myglobal.user.setLoginType(11);
                    }else{
                        myglobal.user.setPreFix(((JSONObject) jsContentObj.get("rs")).get("prefix").toString());
                        myglobal.user.setLoginType(12);
                    }

                    // 记录用户信息
                    MyUtil.saveUserAllInfo(mContext);

                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Turns the WeChat auth code from the local broadcast into a token request. It uses APP_ID,
     * SECRET and the "authorization_code" grant type, and its reply is handled under
     * CallUtils.wxLogin. It returns early if the intent, its action or mContext is null.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null) return;
            if(intent.getAction()==null) return;
            if(mContext==null) return;
            if (intent.getAction().equals("com.dgshanger.wsy.action.wxlogin")) {
                CallUtils.wxLogin wxLoginApi = RetrofitUtils.createWXApi(CallUtils.wxLogin.class);
                RetrofitUtils.Request(mContext,CallUtils.wxLogin, wxLoginApi.getCall(APP_ID, SECRET, intent.getStringExtra("code"), "authorization_code"), handler);
                showLoadingDialog();
            }
        }
    }
}
