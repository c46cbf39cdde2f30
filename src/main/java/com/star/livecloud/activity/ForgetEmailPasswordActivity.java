/*
 * Implements the screen for resetting an account password through an emailed verification code.
 * The user enters an email and requests a code with a signed request, then enters the code and a
 * new password of at least six characters and confirms. Both requests report back through
 * `handler`, which tells them apart by the "type" value in the message bundle. A successful code
 * request disables the code button and starts a countdown in `timer_handler`, which reposts itself
 * every second and shares `remainTime` with `showRemainTime`.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.dialog.NoEmailDialog;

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
 * One instance serves as the click listener for every tappable view and as the text watcher for
 * all three input fields.
 */
public class ForgetEmailPasswordActivity extends MyBaseActivity implements View.OnClickListener, TextWatcher {
    private LinearLayout btnBack;
    private TextView tvTitle;
    private ImageView ivLogo;
    private EditText inputUserNameEditText;
    private EditText inputDynamicPasswordEditText;
    private TextView getDynamicPasswordTextView;
    private EditText passwordEditText;
    private ImageView ifShowPasswordImageView;
    private TextView confirmTextView;
    private TextView noEmail;
    /**
     * Seconds left before another code may be requested. `initReMainTime` sets it from the app's
     * base info, and `timer_handler` lowers it once per tick.
     */
    private int remainTime = 60; //剩余时间
    /**
     * False means the password field is masked. The eye icon flips it.
     */
    private boolean ifShowPassword = false;  //是否显示密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_email_password);
        init();
    }

    /**
     * Parses the configured interval, so "90" gives a 90-second countdown. Any exception, such as
     * null or non-numeric text, falls back to 60. It runs again on each successful code request,
     * so every countdown starts at full length.
     */
    private void initReMainTime() {
        try {
            remainTime = Integer.parseInt(myglobal.appBaseInfo.getSend_yzm_interval());
        } catch (Exception e) {
            remainTime = 60;
        }
    }

    /**
     * Must run after `setContentView`, or the view lookups find nothing. All three edit texts
     * register this activity as their watcher, so typing in any of them runs `afterTextChanged`.
     */
    private void init() {
        initReMainTime();
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ivLogo = (ImageView) findViewById(R.id.activity_froget_email_logo_iv);
        ivLogo.setOnClickListener(this);
        Glide.with(this).load(myglobal.appBaseInfo.getLogo()).into(ivLogo);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.activity_forget_phone_password_title));
        inputUserNameEditText = (EditText) findViewById(R.id.activity_froget_email_inputusername_et);
        inputUserNameEditText.addTextChangedListener(this);
        inputDynamicPasswordEditText = (EditText) findViewById(R.id.activity_froget_email_inputdynamicpassword_et);
        inputDynamicPasswordEditText.addTextChangedListener(this);
        getDynamicPasswordTextView = (TextView) findViewById(R.id.activity_froget_email_getdynamicpassword_tv);
        getDynamicPasswordTextView.setOnClickListener(this);
        passwordEditText = (EditText) findViewById(R.id.activity_froget_email_password_et);
        ifShowPasswordImageView = (ImageView) findViewById(R.id.activity_froget_email_ifshowpassword_iv);
        ifShowPasswordImageView.setOnClickListener(this);
        passwordEditText.addTextChangedListener(this);
        confirmTextView = (TextView) findViewById(R.id.activity_froget_email_register_tv);
        confirmTextView.setOnClickListener(this);
        noEmail = (TextView) findViewById(R.id.activity_forget_email_no_email_tv);
        noEmail.setOnClickListener(this);

        // `onClick` uses this dialog without a null check, so it has to exist before any view can
        // be tapped.
        noEmailDialog = new NoEmailDialog(this);
    }

    NoEmailDialog noEmailDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_forget_email_no_email_tv:
                noEmailDialog.show();
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.activity_froget_email_logo_iv:
                Intent logoToWebIt = new Intent(this, AudienceWebviewActivity.class);
                logoToWebIt.putExtra("url", myglobal.appBaseInfo.getIndex_url());
                logoToWebIt.putExtra("from", "logo");
                startActivity(logoToWebIt);
                break;
            case R.id.activity_froget_email_register_tv:
                // The checks run in order: email, then code, then password. The first one that
                // fails shows a toast and breaks out without sending anything. A five-character
                // password like "abc12" is rejected.
                if (inputUserNameEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_emali_register_input_email));
                    break;
                }
                if (inputDynamicPasswordEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_code));
                    break;
                }
                if (passwordEditText.getText().toString().length() < 6) {
                    displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_password));
                    break;
                }
                // The reply arrives later in `handler` under this type constant. `showProgress`
                // runs right after the call, and `handler` hides the progress on every reply.
                CallUtils.account_reset_pwd_email_code resetApi = RetrofitUtils.createAudienceApi(CallUtils.account_reset_pwd_email_code.class);
                // Request type account_reset_pwd_email_code must match its case in handler.
                // Likewise get_member_email_register_code for the code request.
                RetrofitUtils.Request(mContext, CallUtils.account_reset_pwd_email_code, resetApi.getCall("account_reset_pwd_email_code", inputUserNameEditText.getText()
                        .toString(), inputDynamicPasswordEditText.getText().toString(), passwordEditText.getText()
                        .toString()), handler);
                showProgress();
                break;
            case R.id.activity_froget_email_getdynamicpassword_tv:
                if (inputUserNameEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_emali_register_input_email));
                    break;
                }
                // Seconds since the epoch. The same value is both signed and sent with the call.
                long curTime = System.currentTimeMillis() / 1000;
                // A TreeMap iterates its keys in sorted order (api_type, email, timestamp,
                // version), so the map handed to `getSignature` always has the same order.
                Map<String, String> map = new TreeMap<>();
                map.put("api_type", "get_account_reset_pwd_email_code");
                map.put("email", inputUserNameEditText.getText().toString());
                map.put("timestamp", String.valueOf(curTime));
                map.put("version", "" + NetConfiguration.VERSION_VALUE);
                String signature = MyUtil.getSignature(map);
                CallUtils.get_member_email_register_code api = RetrofitUtils.createAudienceApi(
                        CallUtils.get_member_email_register_code.class);
                RetrofitUtils.Request(mContext, CallUtils.get_member_email_register_code, api
                        .getCall("get_account_reset_pwd_email_code", inputUserNameEditText.getText().toString(), String
                                .valueOf(curTime), signature), handler);

                showProgress();
                break;

            case R.id.activity_froget_email_ifshowpassword_iv:
                // `HideReturnsTransformationMethod` shows the password as plain text, while
                // `PasswordTransformationMethod` masks it. The icon changes along with the mode.
                if (ifShowPassword) {
                    ifShowPassword = false;
                    ifShowPasswordImageView.setImageDrawable(getResources().getDrawable(R.drawable
                            .nav_button_eyes_close));
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ifShowPassword = true;
                    ifShowPasswordImageView.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_open));
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            default:
                break;
        }
    }

    /**
     * While time remains, the button shows the count followed by a suffix string, so 42 shows as
     * "42" plus that text. At zero it restores the label, re-enables the button and resets its
     * color. The button is disabled only in `handler`.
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            hideProgress();
            if (CheckHttpReturn(mContext,state)) {
                switch (type) {

                    case CallUtils.get_member_email_register_code:   //获取邮箱验证码
                        // A state of 0 means a reply body arrived. `extraInfo` is then JSON whose
                        // `errcode` of 1 means success and whose "msg" is shown either way. Any
                        // other state shows `myglobal.retMsg` instead.
                        if (state == 0) {
                            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
                            if (errcode == 1) {
                                // Greys out and disables the button, reloads the interval, and
                                // shows the first count at once. It then posts the first tick one
                                // second later.
                                getDynamicPasswordTextView.setTextColor(getResources().getColor(R.color.text8b8a8a));
                                getDynamicPasswordTextView.setEnabled(false);
                                initReMainTime();
                                showRemainTime();
                                Message message = Message.obtain();
                                message.what = 1000;
                                timer_handler.sendMessageDelayed(message, 1000);
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));

                            } else {
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            }
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }
                        break;
                    case CallUtils.account_reset_pwd_email_code:    // 忘记密码

                        if (state == 0) {
                            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
                            // After a successful reset the toast is shown and the activity closes,
                            // going back to the previous screen.
                            if (errcode == 1) {
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                                finish();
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
     * A self-rescheduling one-second tick. Starting at 60, the first tick shows 59. Once the
     * decrement reaches 0, `showRemainTime` re-enables the button and no further message is
     * posted. A null `mContext` skips the tick and stops the chain.
     */
    private Handler timer_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (mContext != null) {
                        remainTime--;
                        showRemainTime();
                        if (remainTime > 0) {
                            Message message = Message.obtain();
                            message.what = 1000;
                            timer_handler.sendMessageDelayed(message, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Applies the same three checks as `onClick`, but only to set the confirm button's
        // background. `green_30dp` is used while any check fails and `deep_green_30dp` once all
        // pass. The button stays clickable either way, since `onClick` validates again.
        if (inputUserNameEditText.getText().toString().length() == 0) {
            confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else if (inputDynamicPasswordEditText.getText().toString().length() == 0) {
            confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else if (passwordEditText.getText().toString().length() < 6) {
            confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else {
            confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_green_30dp));
        }
    }

}
