/*
 * Runs the screen that resets an account password by phone: the user picks a country code, enters
 * a phone number, requests a verification code, types the code and a new password, and drags a
 * slider to its end before confirming. onClick validates input and sends each request through
 * RetrofitUtils, passing `handler` as the reply target, and `handler` dispatches on the request
 * type stored in the message bundle. A successful code request starts a one-second countdown on
 * `timer_handler` that keeps the get-code button disabled until `remainTime` reaches zero. The
 * three text fields and the slider release share one rule that recolors the confirm button, and
 * the fields `prefix`, `remainTime` and `ifFinishSeekBar` carry state between these callbacks.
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
 * 手机重置账号密码
 */
public class ForgetPhonePasswordActivity extends MyBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher {

	private LinearLayout btnBack; // 返回
	private ImageView ivLogo; // 标题logo

	private TextView tvTitle; // 说明
	private LinearLayout choosePlaceLinearLayout; // 选择国家布局
	private TextView countryNameTextView; // 国家名称
	private TextView countryCodeTextView; // 国家代码
	private EditText inputUserNameEditText; // 用户名
	private EditText inputDynamicPasswordEditText; // 动态密码
	private TextView getDynamicPasswordTextView; // 获取动态密码
	private EditText passwordEditText; // 密码
	private ImageView ifShowPasswordImageView; // 显示密码
	private MySeekBar verificateSeekBar; //验证滑动
	private TextView verificateTextView; // 说明文字
	private TextView confirmTextView; // 确定

	/**
	 * Request code passed to startActivityForResult when opening CountryActivity; onActivityResult
	 * matches on it to read the chosen country.
	 */
	public static final int COUNTRY_CODE = 10086; // 国家码和名称请求码

	/**
	 * Sent as "prefix" in both server requests and replaced by the "CountryCode" extra returned
	 * from the country picker.
	 */
	private String prefix = "86"; // 默认国家码
	
	/**
	 * Seconds left before another code may be requested; reset by initReMainTime before each
	 * countdown and decremented once per tick by timer_handler.
	 */
	private int remainTime = 60; // 默认60s倒计时

	private boolean ifShowPassword = false; // 是否显示密码，默认false

	/**
	 * Becomes true only when the slider is released at its maximum; nothing in this activity sets
	 * it back to false.
	 */
	private boolean ifFinishSeekBar = false; //判断是否完成seekbar

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_phone_password);
		init();
	}
	
	/**
	 * Parses the interval from the app base info, so "90" gives a 90-second countdown; any
	 * exception while reading or parsing it falls back to 60. Called again each time a code is
	 * sent so every countdown starts full.
	 */
	private void initReMainTime() {
		try {
			remainTime = Integer.parseInt(myglobal.appBaseInfo.getSend_yzm_interval());
		} catch (Exception e) {
			remainTime = 60;
		}
	}

	/**
	 * The three EditTexts share this activity as their TextWatcher, so an edit in any of them
	 * re-runs afterTextChanged and recolors the confirm button.
	 */
	private void init() {
		initReMainTime();
		
		btnBack = (LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		ivLogo = (ImageView) findViewById(R.id.activity_froget_phone_logo_iv);
		ivLogo.setOnClickListener(this);
		Glide.with(this).load(myglobal.appBaseInfo.getLogo()).into(ivLogo);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.activity_forget_phone_password_title));

		choosePlaceLinearLayout = (LinearLayout) findViewById(R.id.activity_froget_phone_chooseplace_ll);
		choosePlaceLinearLayout.setOnClickListener(this);

		countryNameTextView = (TextView) findViewById(R.id.activity_froget_phone_country_name_tv);
		countryCodeTextView = (TextView) findViewById(R.id.activity_froget_phone_country_code_tv);

		inputUserNameEditText = (EditText) findViewById(R.id.activity_froget_phone_inputusername_et);
		inputUserNameEditText.addTextChangedListener(this);

		inputDynamicPasswordEditText = (EditText) findViewById(R.id.activity_froget_phone_inputdynamicpassword_et);
		inputDynamicPasswordEditText.addTextChangedListener(this);

		getDynamicPasswordTextView = (TextView) findViewById(R.id.activity_froget_phone_getdynamicpassword_tv);
		getDynamicPasswordTextView.setOnClickListener(this);

		passwordEditText = (EditText) findViewById(R.id.activity_froget_phone_password_et);
		ifShowPasswordImageView = (ImageView) findViewById(R.id.activity_froget_phone_ifshowpassword_iv);
		ifShowPasswordImageView.setOnClickListener(this);
		passwordEditText.addTextChangedListener(this);

		verificateSeekBar = (MySeekBar) findViewById(R.id.activity_froget_phone_verificate_sb);
		verificateSeekBar.setOnSeekBarChangeListener(this);
		verificateTextView = (TextView) findViewById(R.id.activity_froget_phone_verificatetext_tv);
		
		confirmTextView = (TextView) findViewById(R.id.activity_froget_phone_register_tv);
		confirmTextView.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker leaves the prefix and both country
		// labels unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COUNTRY_CODE:
				if (data != null) {
					countryNameTextView.setText(data.getStringExtra("CountryName"));
					prefix = data.getStringExtra("CountryCode");
					// The code is shown with a leading "+" while `prefix` itself is stored without
					// it.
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
		// Dispatches on the clicked view's id; every view registered with setOnClickListener(this)
		// in init has a case here.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.activity_froget_phone_logo_iv: // 点击logo
			Intent logoToWebIt = new Intent(this, AudienceWebviewActivity.class);
			logoToWebIt.putExtra("url", myglobal.appBaseInfo.getIndex_url());
			logoToWebIt.putExtra("from", "logo");
			startActivity(logoToWebIt);
			break;

		case R.id.activity_froget_phone_chooseplace_ll: // 获取国家码和名称
			Intent locationIntent = new Intent(ForgetPhonePasswordActivity.this,CountryActivity.class);
			startActivityForResult(locationIntent, COUNTRY_CODE);
			break;

		case R.id.activity_froget_phone_getdynamicpassword_tv: // 获取动态码
			// An empty phone number stops here with a toast and no request is sent.
			if(inputUserNameEditText.getText().toString().length() == 0){
				displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_phone));
				break;
			}
			// Timestamp is in seconds. The TreeMap keeps its keys sorted (api_type, phone, prefix,
			// timestamp, version), so getSignature always receives them in that fixed order.
			long curTime = System.currentTimeMillis() / 1000L;
			Map<String, String> map = new TreeMap<String, String>();
			map.put("api_type", "get_account_reset_password_code");
			map.put("prefix", prefix);
			map.put("phone", inputUserNameEditText.getText().toString());
			map.put("timestamp", String.valueOf(curTime));
			map.put("version", "" + NetConfiguration.VERSION_VALUE);
			String signature = MyUtil.getSignature(map);

			CallUtils.get_register_code get_register_code = RetrofitUtils.createAudienceApi(CallUtils.get_register_code.class);
			// Request type get_register_code must match its case in handler, or the reply is ignored.
			RetrofitUtils.Request(mContext, CallUtils.get_register_code, get_register_code.getCall("get_account_reset_password_code",
					inputUserNameEditText.getText().toString(), prefix, String.valueOf(curTime),
					signature), handler);
			// The progress indicator stays up until handler receives a reply and calls
			// hideProgress.
			showProgress();
			break;

		case R.id.activity_froget_phone_ifshowpassword_iv: // 是否显示密码
			// Toggles between masking the password (PasswordTransformationMethod) and showing it
			// as plain text (HideReturnsTransformationMethod), swapping the eye icon to match.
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

		case R.id.activity_froget_phone_register_tv:	// 确定重置密码
			// Checks run in order and the first failure shows its toast and stops: empty phone,
			// empty code, password under 6 characters, then unfinished slider. A 5-character
			// password, for example, fails at the third check.
			if(inputUserNameEditText.getText().toString().length() == 0){
				displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_phone));
				break;
			}
			
			if(inputDynamicPasswordEditText.getText().toString().length() == 0){
				displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_code));
				break;
			}
			
			if(passwordEditText.getText().toString().length() < 6){
				displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_password));
				break;
			}
			
			if(!ifFinishSeekBar){
				displayToastShort(getResources().getString(R.string.activity_phone_register_please_input_push_seekbar));
				break;
			}
			
			// The reset request is sent only after all four checks have passed.
			CallUtils.account_reset_password_code account_reset_password_code = RetrofitUtils.createAudienceApi(CallUtils.account_reset_password_code.class);
			// Request type account_reset_password_code must match its case in handler.
			RetrofitUtils.Request(mContext, CallUtils.account_reset_password_code, account_reset_password_code.getCall("account_reset_password_code",inputUserNameEditText.getText().toString(), prefix, inputDynamicPasswordEditText.getText().toString(),passwordEditText.getText().toString()), handler);
			showProgress();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Success text appears in white only while the thumb sits at the maximum; any other
		// position hides it.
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
		// Releasing short of the end snaps the thumb back to 0 and shows the gray failure text, so
		// the drag must reach the end in a single gesture.
		if (seekBar.getProgress() != seekBar.getMax()) {
			seekBar.setProgress(0);
			verificateTextView.setVisibility(View.VISIBLE);
			verificateTextView.setTextColor(getResources().getColor(R.color.gray_adadad));
			verificateTextView.setText(getResources().getString(R.string.activity_phone_register_verificatetext_unsuccess));
		} else {
			ifFinishSeekBar = true;
			// Returning true consumes every later touch, which locks the slider at its maximum for
			// the rest of this screen.
			seekBar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			// Applies the same color rule as afterTextChanged, so if the fields are already
			// complete, finishing the slider turns the confirm button deep green right away.
			if(inputUserNameEditText.getText().toString().length() == 0){
				confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
			}else if(inputDynamicPasswordEditText.getText().toString().length() == 0){
				confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
			}else if(passwordEditText.getText().toString().length() < 6){
				confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
			}else if(!ifFinishSeekBar){
				confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
			}else{
				confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_green_30dp));
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int type = data.getInt("type");
			int state = data.getInt("state");
			String extraInfo = data.getString("extraInfo");

			// The indicator is hidden before CheckHttpReturn, so it is cleared even when that
			// check rejects the reply.
			hideProgress();

			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
				case CallUtils.get_register_code: // 获取重置密码验证码
					// State 0 means the body in extraInfo is parsed as JSON and its errcode is
					// read; errcode 1 is success, and any other code shows the server's "msg". Any
					// other state shows myglobal.retMsg.
					if (state == 0) {
						JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
						int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
						if (errcode == 1) {
							// On success the button is grayed and disabled, remainTime is
							// refilled, the first count is displayed, and the first tick is posted
							// one second later.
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

				case CallUtils.account_reset_password_code: // 重置密码
					if (state == 0) {
						JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
						int errcode = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
						// A successful reset shows the server message and then closes this screen.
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
					
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * While time remains the button reads the number of seconds followed by the wait text, for
	 * example "60" plus that suffix; at zero it gets its label back, is re-enabled and returns to
	 * the dark text color.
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
	 * Each message with what 1000 takes one second off and reposts itself until remainTime reaches
	 * 0. Starting from 60, the last tick about 60 seconds later shows the get-code label and posts
	 * nothing further.
	 */
	private Handler timer_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Ticks stop without rescheduling once mContext is null.
				if (mContext != null) {
					remainTime -= 1;
					showRemainTime();
					if (remainTime > 0) {
						Message message = Message.obtain();
						message.what = 1000;
						timer_handler.sendMessageDelayed(message, 1000);
					}
				}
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
		// The confirm button turns deep green only when the phone and code are non-empty, the
		// password has at least 6 characters and the slider is done; in every other case it stays
		// plain green. This changes appearance only, since onClick repeats the same checks.
		if(inputUserNameEditText.getText().toString().length() == 0){
			confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
		}else if(inputDynamicPasswordEditText.getText().toString().length() == 0){
			confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
		}else if(passwordEditText.getText().toString().length() < 6){
			confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
		}else if(!ifFinishSeekBar){
			confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_30dp));
		}else{
			confirmTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.deep_green_30dp));
		}
	}
}
