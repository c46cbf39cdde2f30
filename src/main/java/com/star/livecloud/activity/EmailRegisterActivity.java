/*
 * Drives email sign-up: the user enters an email, asks the server for a verification code, then
 * submits email, code, password and an optional recommender to register. Clicks go through one
 * onClick switch that validates fields and sends requests with RetrofitUtils.Request. Results come
 * back as messages to handler, which switches on the request type to update the UI. A successful
 * code request starts a one-second countdown on timer_handler that keeps the code button disabled
 * until remainTime reaches zero. The TextWatcher callbacks restyle the register button whenever
 * the email, code or password field changes.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.demo.SimpleWebviewActivity;
import com.star.livecloud.dialog.NoEmailDialog;
import com.star.livecloud.dialog.RegisteredDialog;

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
 * Acts as its own click listener and text watcher, so one instance handles every button, the
 * dialog's login link and all watched fields.
 */
public class EmailRegisterActivity extends MyBaseActivity implements View.OnClickListener, TextWatcher {

    private LinearLayout btnBack;  //返回按钮
    private ImageView ivLogo;
    private TextView tvTitle;
    private EditText inputUserNameEditText;  //输入用户名
    private EditText inputDynamicPasswordEditText;  //输入验证码
    private TextView getDynamicPasswordTextView;  //获取动态码
    private EditText passwordEditText;  //输入密码
    private ImageView ifShowPasswordImageView;  //是否显示密码
    private EditText recomerEditText;  //推荐人
    private TextView registerTextView;  //注册
    private TextView registerRequest;  //注册须知
    private TextView noEmail;  //没有邮箱怎么办?
    /**
     * Shown when either request returns errcode 40016; its login link is wired to this activity in
     * init.
     */
    RegisteredDialog dialog;
    NoEmailDialog noEmailDialog;
    private TextView toLoginTextView;  //去登录
    /**
     * Seconds left before another code may be requested; counted down by timer_handler and reset
     * by initReMainTime.
     */
    private int remainTime = 60;
    /**
     * Tracks the password field's current visibility so the eye icon click can flip it.
     */
    private boolean ifShowPassword = false; //是否显示明文密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_email_register);
        init();
    }


    //初始化获取动态码等待间隔时间,获取不到用默认值60s
    private void initReMainTime() {
        // Reads the interval string from the app's base info, so "30" gives a 30-second wait.
        try {
            remainTime = Integer.parseInt(myglobal.appBaseInfo.getSend_yzm_interval());
        } catch (Exception e) {
            remainTime = 60;
        }
    }


    private void init() {
        // Runs before the views are bound so remainTime has its configured value from the start;
        // it runs again after each successful code request.
        initReMainTime();

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        ivLogo = findViewById(R.id.activity_email_register_logo_iv);
        ivLogo.setOnClickListener(this);
        Glide.with(this).load(myglobal.appBaseInfo.getLogo()).into(ivLogo);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.activity_phone_register_title));

        inputUserNameEditText = findViewById(R.id.activity_email_register_inputusername_et);
        // The email, code and password fields share one watcher; the recommender field is not
        // watched because it never affects the button style.
        inputUserNameEditText.addTextChangedListener(this);

        inputDynamicPasswordEditText = findViewById(R.id.activity_email_register_inputdynamicpassword_et);
        inputDynamicPasswordEditText.addTextChangedListener(this);


        getDynamicPasswordTextView = findViewById(R.id.activity_email_register_getdynamicpassword_tv);
        getDynamicPasswordTextView.setOnClickListener(this);

        passwordEditText = findViewById(R.id.activity_email_register_password_et);

        ifShowPasswordImageView = findViewById(R.id.activity_email_register_ifshowpassword_iv);
        ifShowPasswordImageView.setOnClickListener(this);
        passwordEditText.addTextChangedListener(this);
        recomerEditText = findViewById(R.id.activity_email_register_recomer_et);

        registerTextView = findViewById(R.id.activity_email_register_register_tv);
        registerTextView.setOnClickListener(this);

        registerRequest = findViewById(R.id.activity_email_register_registerrequest_tv);
        // Setting the flag directly on the paint underlines the whole notice text so it reads as a
        // link.
        registerRequest.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerRequest.setOnClickListener(this);

        noEmail = findViewById(R.id.activity_email_register_no_email_tv);
        noEmail.setOnClickListener(this);

        dialog = new RegisteredDialog(this, 2);
        noEmailDialog = new NoEmailDialog(this);

        // The login link lives in the dialog's own view, so it is found through the dialog, and
        // its clicks still reach this activity's onClick.
        toLoginTextView = dialog.findViewById(R.id.dialog_registered_login_now_tv);
        toLoginTextView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        Intent tologinIntent;
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.activity_email_register_logo_iv:
                Intent logoToWebIt = new Intent(this, AudienceWebviewActivity.class);
                logoToWebIt.putExtra("url", myglobal.appBaseInfo.getIndex_url());
                logoToWebIt.putExtra("from", "logo");
                startActivity(logoToWebIt);
                break;
            case R.id.dialog_registered_login_now_tv:
                tologinIntent = new Intent(this, AudienceAccountLoginActivity.class);
                // Passes the typed email on to the login screen so the user does not have to enter
                // it again.
                tologinIntent.putExtra("userName", inputUserNameEditText.getText().toString());
                tologinIntent.putExtra("previous", "1");
                startActivity(tologinIntent);
                break;
            case R.id.activity_email_register_getdynamicpassword_tv:
                //应加正则
                if (inputUserNameEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_emali_register_input_email));
                } else {
                    // The timestamp is in whole seconds and is the same value used in the
                    // signature and passed to the call.
                    long curTime = System.currentTimeMillis() / 1000;
                    //计算签名
                    Map<String, String> map = new TreeMap<>();
                    map.put("api_type", "get_member_email_register_code");
                    map.put("email", inputUserNameEditText.getText().toString());
                    map.put("timestamp", String.valueOf(curTime));
                    map.put("version", NetConfiguration.VERSION_VALUE + "");
                    String signature = MyUtil.getSignature(map);
                    CallUtils.get_member_email_register_code get_member_email_register_code = RetrofitUtils.createAudienceApi(CallUtils.get_member_email_register_code.class);
                    // Request type get_member_email_register_code comes back as the "type" field
                    // in handler and selects the send-code branch there. Keep the two in step.
                    RetrofitUtils.Request(mContext, CallUtils.get_member_email_register_code,
                            get_member_email_register_code.getCall("get_member_email_register_code",
                                    inputUserNameEditText.getText().toString(), String.valueOf(curTime),
                                    signature), handler);
                    // The spinner is shown after the request is queued and is hidden at the top of
                    // handler when any reply arrives.
                    showProgress();
                }
                break;
            case R.id.activity_email_register_no_email_tv:
                noEmailDialog.show();
                break;
            case R.id.activity_email_register_ifshowpassword_iv:
                // Switches between the masked and plain transformation and updates the eye icon to
                // match the new state.
                if (ifShowPassword) {
                    ifShowPassword = false;
                    ifShowPasswordImageView.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_close));
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ifShowPassword = true;
                    ifShowPasswordImageView.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_open));
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.activity_email_register_registerrequest_tv:
                Intent intent = new Intent(this, SimpleWebviewActivity.class);
                intent.putExtra("url", myglobal.appBaseInfo.getRegister_protocol_url());
                startActivity(intent);
                break;
            case R.id.activity_email_register_register_tv:

                // The checks run in the same order as afterTextChanged, and the first field that
                // fails shows its toast. For example, a five-character password like "abc12" fails
                // the length check.
                if (inputUserNameEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_emali_register_input_email));
                } else if (inputDynamicPasswordEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string
                            .activity_phone_register_please_input_code));
                } else if (passwordEditText.getText().toString().length() < 6) {
                    displayToastShort(getResources().getString(R.string
                            .activity_phone_register_please_input_password));
                } else {
                    // The recommender is sent as typed, so an empty field goes to the server as an
                    // empty string.
                    CallUtils.member_email_register member_email_register = RetrofitUtils.createAudienceApi(CallUtils.member_email_register.class);
                    // Request type member_email_register is matched by the register case in handler.
                    RetrofitUtils.Request(mContext, CallUtils.member_email_register,
                            member_email_register.getCall("member_email_register",
                                    inputUserNameEditText.getText().toString(),
                                    inputDynamicPasswordEditText.getText().toString(),
                                    passwordEditText.getText().toString(),
                                    recomerEditText.getText().toString()), handler);
                    showProgress();
                }
                break;
            default:
                break;
        }


    }

    /**
     * While time remains, the label shows the number plus a suffix, for example 60 followed by the
     * "try again" text. At zero it restores the original label, re-enables the button and resets
     * the darker text color.
     */
    private void showRemainTime() {
        if (remainTime > 0) {
            getDynamicPasswordTextView.setText(remainTime + getString(R.string.activity_phone_register_please_input_again_time));
        } else {
            getDynamicPasswordTextView.setText(getString(R.string.activity_phone_register_getdynamicpassword));
            getDynamicPasswordTextView.setEnabled(true);
            getDynamicPasswordTextView.setTextColor(getResources().getColor(R.color.text444444));
        }
    }

    /**
     * Created when the activity object is built, so it is bound to the main looper and may touch
     * views directly. Each reply carries the request type, a transport state and the raw response
     * body in its data bundle.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            // Hides the spinner before any checks, so every reply clears it, including failed
            // ones.
            hideProgress();
            // Replies are only processed when CheckHttpReturn accepts the state.
            if (CheckHttpReturn(mContext, state)) {
                JSONObject jsContentObj;
                switch (type) {
                    case CallUtils.get_member_email_register_code:
                        // State 0 means a body arrived and is parsed as JSON. Any other state
                        // shows the global return message instead.
                        if (state == 0) {
                            jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
                            // errcode 1 means the code was sent. The button is greyed out and
                            // disabled, remainTime is reset, and the first tick is queued one
                            // second later.
                            if (errcode == 1) {
                                getDynamicPasswordTextView.setTextColor(getResources().getColor(R.color.text8b8a8a));
                                getDynamicPasswordTextView.setEnabled(false);
                                initReMainTime();
                                showRemainTime();
                                Message message = Message.obtain();
                                message.what = 1000;
                                timer_handler.sendMessageDelayed(message, 1000L);
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            } else if (errcode == 40016) {
                                dialog.show();
                            } else {
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            }
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }


                        break;
                    case CallUtils.member_email_register:  //注册
                        String jump_url;
                        Intent it;
                        JSONObject jsData;
                        if (state == 0) {
                            jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
                            if (errcode == 1) {
                                // On success the server's rs object holds jump_url, the page
                                // opened next in the web view.
                                jsData = (JSONObject) jsContentObj.get("rs");
                                jump_url = MyUtil.getStrFromObj(jsData.get("jump_url"));
                                Log.i("-----------跳转链接:", jump_url);
                                //注册成功
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                                it = new Intent(mContext, AudienceWebviewActivity.class);
                                it.putExtra("url", jump_url);
                                startActivity(it);
                                // The activity finishes after starting the web page, so Back does
                                // not return to the filled-in form.
                                finish();
                            } else if (errcode == 40016) {
                                dialog.show();
                            } else {
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            }
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The changed text is ignored. All three fields are checked on every edit, using the same
     * order and thresholds as the register click, so the button turns deep green only when email
     * and code are non-empty and the password has at least six characters.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (inputUserNameEditText.getText().toString().length() == 0) {//邮箱
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else if (inputDynamicPasswordEditText.getText().toString().length() == 0) {//验证码
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else if (passwordEditText.getText().toString().length() < 6) {//密码
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else {
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_green_30dp));
        }
    }

    /**
     * Each message with what 1000 is one tick. It lowers remainTime, refreshes the label and
     * queues the next tick one second later while time remains.
     */
    private Handler timer_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    // Ticks are skipped when no context is available; a skipped tick neither
                    // counts down nor queues the next one.
                    if (mContext != null) {
                        remainTime--;
                        showRemainTime();
                        // Example: from 1 the tick lowers remainTime to 0, showRemainTime restores
                        // and re-enables the button, and no further message is sent, so the
                        // countdown ends.
                        if (remainTime > 0) {
                            Message message = Message.obtain();
                            message.what = 1000;
                            timer_handler.sendMessageDelayed(message, 1000L);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
