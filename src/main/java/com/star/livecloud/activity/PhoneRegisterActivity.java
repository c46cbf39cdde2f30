/*
 * Drives a phone-number sign-up screen: the user picks a country dialing prefix, requests an SMS
 * code, enters the code and a password, drags a slider to its end, then submits. Both network
 * calls go through RetrofitUtils.Request with the same handler, which branches on the request id
 * and on the errcode in the JSON reply. A successful code request starts a one-second countdown on
 * timer_handler that keeps the code button disabled until remainTime reaches zero. The fields
 * prefix, remainTime and ifFinishSeekBar carry state between the click, slider and text callbacks.
 * The register button's colour is recomputed from the same checks that onClick enforces before it
 * registers.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.demo.CountryActivity;
import com.star.livecloud.demo.SimpleWebviewActivity;
import com.star.livecloud.dialog.RegisteredDialog;
import com.star.livecloud.myview.MySeekBar;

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
 * Acts as its own click, slider and text-change listener, so a single onClick switches on view ids
 * from both the layout and the dialog.
 */
public class PhoneRegisterActivity extends MyBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TextWatcher {

    private LinearLayout btnBack;
    private ImageView ivLogo;
    private TextView tvTitle;
    private LinearLayout choosePlaceLinearLayout;
    private TextView countryNameTextView;
    private TextView countryCodeTextView;
    private EditText inputUserNameEditText;
    private EditText inputDynamicPasswordEditText;
    private TextView getDynamicPasswordTextView;
    private EditText passwordEditText;
    private ImageView ifShowPasswordImageView;
    private EditText recomerEditText;
    private TextView registerTextView;
    private MySeekBar verificateSeekBar;
    private TextView verificateTextView;
    private TextView registerRequest;//注册协议

    /**
     * Dialing prefix sent with both the code request and the registration; it is replaced by the
     * CountryActivity result and shown with a leading plus sign.
     */
    private String prefix = "86";// 默认中国区号

    private TextView toLoginTextView;//跳转到登陆页

    /**
     * Created in init and shown when either request returns errcode 40008; its login-now text view
     * is wired to this activity's onClick.
     */
    RegisteredDialog dialog;

    /**
     * Request code for the CountryActivity pick; onActivityResult only acts on results that carry
     * it.
     */
    public static final int COUNTRY_CODE = 10086;

    /**
     * Seconds left before another code may be requested; initReMainTime reloads it each time a
     * code is sent, and timer_handler counts it down.
     */
    private int remainTime = 60; // 获取验证码的倒计时
    /**
     * Tracks whether the password is currently shown as plain text; the eye icon toggles it.
     */
    private boolean ifShowPassword = false;
    /**
     * Set once the slider is released at its maximum and never cleared in this class, because the
     * slider is locked from then on.
     */
    private boolean ifFinishSeekBar = false;

    /**
     * 处理网络请求结果的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread with the result of either request. hideProgress runs first, so
        // the spinner closes whatever the outcome. The reply is only parsed when CheckHttpReturn
        // accepts the state, and only state 0 carries JSON in extraInfo; any other state shows
        // myglobal.retMsg instead.
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            hideProgress();
            if (CheckHttpReturn(mContext, state)) {
                // The types match the request ids passed to RetrofitUtils.Request: get_register_code
                // for the SMS code and phone_register for registration.
                switch (type) {
                    case CallUtils.get_register_code:
                        if (state == 0) {
                            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
                            // errcode 1 means the code was sent: the button is greyed and
                            // disabled, remainTime is reloaded, the first value is drawn at once,
                            // and the first tick is queued one second later.
                            if (errcode == 1) {
                                getDynamicPasswordTextView.setTextColor(getResources().getColor(R.color.text8b8a8a));
                                getDynamicPasswordTextView.setEnabled(false);
                                initReMainTime();
                                showRemainTime();
                                Message message = Message.obtain();
                                message.what = 1000;
                                timer_handler.sendMessageDelayed(message, 1000);
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            } else if (errcode == 40008) {
                                // errcode 40008 opens the dialog instead of a toast, so the user
                                // can go to login from there.
                                dialog.show();
                            } else {
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                            }
                        } else {
                            displayToastShort(myglobal.retMsg);
                        }
                        break;
                    case CallUtils.phone_register:
                        if (state == 0) {
                            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
                            // On success the reply's rs object must hold jump_url. That URL is
                            // opened in AudienceWebviewActivity, and this screen is finished so
                            // Back does not return to the form.
                            if (errcode == 1) {
                                String jump_url=MyUtil.getStrFromObj(((JSONObject)jsContentObj.get("rs")).get("jump_url"));
                                Log.i("-----------跳转链接:",jump_url);
                                displayToastShort(MyUtil.getStrFromObj(jsContentObj.get("msg")));
                                Intent it = new Intent(mContext, AudienceWebviewActivity.class);
                                it.putExtra("url",jump_url);
                                startActivity(it);
                                finish();

                            } else if (errcode == 40008) {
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
    /**
     * 获取短信验证码的
     */
    private Handler timer_handler = new Handler() {
        // Each 1000 message lowers remainTime by one and redraws the button, and it reschedules
        // itself only while time remains. Example: with remainTime 60 after a send, ticks show 59
        // down to 1. The tick that reaches 0 makes showRemainTime restore the label and enable the
        // button, and no further message is queued.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // When mContext is null the tick does nothing and queues no successor, so the
                    // chain ends there.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        init();

    }

    /**
     * Takes the countdown length in seconds from the send_yzm_interval setting. If reading or
     * parsing it throws, for example on non-numeric text, it falls back to 60.
     */
    private void initReMainTime() {
        try {
            remainTime = Integer.parseInt(myglobal.appBaseInfo.getSend_yzm_interval());
        } catch (Exception e) {
            remainTime = 60;
        }
    }

    /**
     * Binds every view and listener once, from onCreate. The phone, code and password fields share
     * afterTextChanged. The recommender field has no watcher, so it never affects the button
     * colour.
     */
    private void init() {

        initReMainTime();
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ivLogo = (ImageView) findViewById(R.id.activity_phone_register_logo_iv);
        ivLogo.setOnClickListener(this);
        // 加载店铺logo
        Glide.with(this).load(myglobal.appBaseInfo.getLogo()).into(ivLogo);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.activity_phone_register_title));
        choosePlaceLinearLayout = (LinearLayout) findViewById(R.id.activity_phone_register_chooseplace_ll);
        choosePlaceLinearLayout.setOnClickListener(this);
        countryNameTextView = (TextView) findViewById(R.id.activity_phone_register_country_name_tv);
        countryCodeTextView = (TextView) findViewById(R.id.activity_phone_register_country_code_tv);
        inputUserNameEditText = (EditText) findViewById(R.id.activity_phone_register_inputusername_et);
        inputUserNameEditText.addTextChangedListener(this);
        inputDynamicPasswordEditText = (EditText) findViewById(R.id.activity_phone_register_inputdynamicpassword_et);
        inputDynamicPasswordEditText.addTextChangedListener(this);
        getDynamicPasswordTextView = (TextView) findViewById(R.id.activity_phone_register_getdynamicpassword_tv);
        getDynamicPasswordTextView.setOnClickListener(this);

        passwordEditText = (EditText) findViewById(R.id.activity_phone_register_password_et);
        ifShowPasswordImageView = (ImageView) findViewById(R.id.activity_phone_register_ifshowpassword_iv);
        ifShowPasswordImageView.setOnClickListener(this);
        passwordEditText.addTextChangedListener(this);
        recomerEditText = (EditText) findViewById(R.id.activity_phone_register_recomer_et);
        registerTextView = (TextView) findViewById(R.id.activity_phone_register_register_tv);
        registerTextView.setOnClickListener(this);
        verificateSeekBar = (MySeekBar) findViewById(R.id.activity_phone_register_verificate_sb);
        verificateSeekBar.setOnSeekBarChangeListener(this);
        verificateTextView = (TextView) findViewById(R.id.activity_phone_register_verificatetext_tv);

        registerRequest = (TextView) findViewById(R.id.activity_phone_register_registerrequest_tv);
        // Sets only the underline flag on the paint, which marks the agreement text as a link.
        registerRequest.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerRequest.setOnClickListener(this);
        // The dialog is built up front so that its login-now view can be found and given this
        // click listener before the dialog is ever shown.
        dialog = new RegisteredDialog(this, 1);
        toLoginTextView = (TextView) dialog.findViewById(R.id.dialog_registered_login_now_tv);
        toLoginTextView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for COUNTRY_CODE with non-null data updates three things: the
        // shown country name, the prefix used by later requests, and the displayed code with its
        // plus sign.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case COUNTRY_CODE:
                    if (data != null) {
                        countryNameTextView.setText(data.getStringExtra("CountryName"));
                        prefix = data.getStringExtra("CountryCode");
                        countryCodeTextView.setText("+" + prefix);

                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {

                this.finish();
                break;
            }
            case R.id.activity_phone_register_chooseplace_ll: {
                Intent locationIntent = new Intent(PhoneRegisterActivity.this, CountryActivity.class);
                startActivityForResult(locationIntent, COUNTRY_CODE);
                break;
            }
            case R.id.activity_phone_register_getdynamicpassword_tv: {
                // The code request needs only a non-empty phone number.
                if (inputUserNameEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_phone));
                } else {
                    // Seconds since the epoch. The same curTime string is both signed and sent, so
                    // the two values agree.
                    long curTime = System.currentTimeMillis() / 1000;
                    // A TreeMap keeps its keys in ascending order, so the map handed to
                    // MyUtil.getSignature is always iterated the same way.
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("api_type", "get_member_phone_register_code");
                    map.put("prefix", prefix);
                    map.put("phone",inputUserNameEditText.getText().toString()  );

                    map.put("timestamp", String.valueOf(curTime));
                    map.put("version", "" + NetConfiguration.VERSION_VALUE);
                    String signature = MyUtil.getSignature(map);

                    CallUtils.get_register_code audienceApi = RetrofitUtils.createAudienceApi(CallUtils.get_register_code.class);
                    // The reply comes back to handler tagged with get_register_code, and the
                    // progress indicator is closed there.
                    RetrofitUtils.Request(mContext, CallUtils.get_register_code
                            , audienceApi.getCall("get_member_phone_register_code",inputUserNameEditText.getText().toString(),prefix,String.valueOf(curTime), signature),
                            handler);
                    showProgress();

                }
                break;

            }
            case R.id.activity_phone_register_register_tv: {
                // The checks run in order and only the first failure is toasted: empty phone,
                // empty code, password shorter than 6 characters, then slider not completed. These
                // are the same checks that choose the button colour.
                if (inputUserNameEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_phone));
                } else if (inputDynamicPasswordEditText.getText().toString().length() == 0) {
                    displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_code));
                } else if (passwordEditText.getText().toString().length() < 6) {
                    displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_password));
                } else if (!ifFinishSeekBar) {
                    displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_push_seekbar));
                } else {

                    // Registration sends the prefix, phone, code, password and the recommender
                    // text, which may be empty; no signature is built for this call.
                    CallUtils.phone_register audienceApi = RetrofitUtils.createAudienceApi(CallUtils.phone_register.class);
                    RetrofitUtils.Request(mContext, CallUtils.phone_register
                            , audienceApi.getCall("member_phone_register", prefix,
                                    inputUserNameEditText.getText().toString(),
                                    inputDynamicPasswordEditText.getText().toString(),
                                    passwordEditText.getText().toString(),
                                    recomerEditText.getText().toString()),
                            handler);
                    showProgress();
                }

                break;
            }
            case R.id.activity_phone_register_ifshowpassword_iv: {
                // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
                // shows it plainly, so the flag and the icon always follow whichever method was
                // set last.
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
            }
            // Reached from the dialog after errcode 40008. It passes the typed phone number and
            // the login type to the login screen without finishing this one.
            case R.id.dialog_registered_login_now_tv:{
                Intent tologinIntent=new Intent(this,AudiencePhoneLoginActivity.class);
                tologinIntent.putExtra("userName",inputUserNameEditText.getText().toString());
                tologinIntent.putExtra("loginType","TYPE_PHONE_ACCOUNT");
                tologinIntent.putExtra("previous","1");
                startActivity(tologinIntent);
                break;
            }
            // Tapping the logo opens the index URL from appBaseInfo, tagged with from=logo.
            case R.id.activity_phone_register_logo_iv:{
                Intent logoToWebIt = new Intent(this, AudienceWebviewActivity.class);
                logoToWebIt.putExtra("url", myglobal.appBaseInfo.getIndex_url());
                logoToWebIt.putExtra("from","logo");
                startActivity(logoToWebIt);
                break;
            }
            case R.id.activity_phone_register_registerrequest_tv:{
                // Opens the registration agreement URL from appBaseInfo in SimpleWebviewActivity.
                Intent intent = new Intent(this,SimpleWebviewActivity.class);
                intent.putExtra("url",myglobal.appBaseInfo.getRegister_protocol_url());
                startActivity(intent);
                break;
            }


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Compares the bar's current progress with its maximum: only a full drag shows the white
        // success text, and any lower value hides the label.
        if (seekBar.getProgress() == seekBar.getMax()) {
            verificateTextView.setVisibility(View.VISIBLE);
            verificateTextView.setTextColor(getResources().getColor(R.color.white));
            verificateTextView.setText(getResources().getString(R.string.activity_phone_register_verificatetext_success));
        } else {
            verificateTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // If the bar is released short of its maximum, it snaps back to 0 and shows the failure
        // hint in grey.
        if (seekBar.getProgress() != seekBar.getMax()) {
            seekBar.setProgress(0);
            verificateTextView.setVisibility(View.VISIBLE);
            verificateTextView.setTextColor(getResources().getColor(R.color.gray_adadad));
            verificateTextView.setText(getResources().getString(R.string.activity_phone_register_verificatetext_unsuccess));
        } else {
            ifFinishSeekBar = true;
            // 验证完成后锁定滑块
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the bar keeps its maximum and cannot
                    // be dragged back.
                    return true;
                }
            });

            // With ifFinishSeekBar now true, these checks mirror afterTextChanged, so the button
            // turns deep green here if the fields were already filled in.
            if (inputUserNameEditText.getText().toString().length() == 0) {
                registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
            } else if (inputDynamicPasswordEditText.getText().toString().length() == 0) {
                registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
            } else if (passwordEditText.getText().toString().length() < 6) {
                registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
            } else if (!ifFinishSeekBar) {
                registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
            } else {
                registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_green_30dp));
            }
        }
    }

    /**
     * 显示剩余时间
     */
    private void showRemainTime() {
        // A positive value shows the seconds left followed by the wait text. At 0 or below, the
        // default label returns and the button is enabled and recoloured, which undoes the state
        // set on a successful send.
        if (remainTime > 0) {
            getDynamicPasswordTextView.setText(remainTime + getString(R.string.activity_phone_register_please_input_again_time));
        } else {
            getDynamicPasswordTextView.setText(getString(R.string.activity_phone_register_getdynamicpassword));
            getDynamicPasswordTextView.setEnabled(true);
            getDynamicPasswordTextView.setTextColor(getResources().getColor(R.color.text444444));
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after any edit in the three watched fields. The button turns deep green only when
        // all four onClick checks pass; for example, a 5-character password keeps it light green.
        // The colour is visual only, since onClick repeats the checks.
        if (inputUserNameEditText.getText().toString().length() == 0) {
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else if (inputDynamicPasswordEditText.getText().toString().length() == 0) {
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else if (passwordEditText.getText().toString().length() < 6) {
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else if (!ifFinishSeekBar) {
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
        } else {
            registerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_green_30dp));
        }

    }
}
