/*
 * Anchor login screen: it collects an account and password, keeps the login button enabled only
 * while both fields hold non-blank text, and sends the login call through RetrofitUtils with
 * replies delivered to handler. A reply with errcode 10108 is passed to SelectServerActivity; any
 * other success is stored into myglobal.user by setUserInfo before MainActivity opens. A thread
 * flag set in checkUser and cleared at the start of every handler message stops duplicate
 * requests. A protocol path runs getProtocolInfo, then handler, then show_Protocol, whose buttons
 * come back into onClick. A local broadcast closes the screen, and back must be pressed twice
 * within two seconds to finish all activities.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.activity.AudienceAccountLoginActivity;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.activity.AudienceWebviewActivity;
import com.star.livecloud.activity.MainActivity;
import com.star.livecloud.activity.SelectServerActivity;
import com.star.livecloud.utils.ActivityManager;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * Acts as the click listener for the screen's views and for the protocol dialog's buttons, so
 * every tap goes through the single onClick switch.
 */
public class zLoginActivity extends MyBaseActivity implements View.OnClickListener{
	 /**
	  * Registered in onCreate and unregistered in onDestroy, so it only lives as long as the
	  * screen.
	  */
	 private MyBroadcastReceiver myReceiver;

	private ImageView ivLogo,ivEyes,ivClear1,ivClear2;
	private EditText etAccount;
	private  EditText etPassword;  
	/**
	 * Tracks whether the password is shown in plain text; ivEyes flips it on every tap.
	 */
	private boolean isShowPasswd=false; 
	private int callType ;
	/**
	 * isPressedBack marks the first back press for two seconds; isProtocol starts from a saved
	 * preference and is set true by either protocol dialog button.
	 */
	boolean isPressedBack=false,isProtocol=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor_login);
		// Reads the stored flag that the dialog's OK button writes back, so the choice persists
		// between launches.
		isProtocol =MyUtil.getBooleanPreferences(mContext, "isProtocol");

		IntentFilter myIntentFilter = new IntentFilter();
		// The same action string is compared in MyBroadcastReceiver; both must change together.
		myIntentFilter.addAction("com.star.alivc.action.CloseDengluActivity");
		myReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);

		callType = getIntent().getIntExtra("callType", 0);
		
		initView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
	}

	private void initView(){
		ivLogo  = (ImageView) findViewById(R.id.ivLogo);
		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tvTitle)).setText(getText(R.string.activity_login_anchor_login));	
		findViewById(R.id.loOption).setVisibility(View.VISIBLE);
		findViewById(R.id.loOption).setOnClickListener(this);
		
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.btnOption)).setText(getText(R.string.activity_login_audience_login));	

		ivEyes =(ImageView) findViewById(R.id.ivEyes);		
		ivEyes.setOnClickListener(this);
		findViewById(R.id.llLanguage).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		ivClear1 =(ImageView) findViewById(R.id.ivClear1);
		ivClear1.setOnClickListener(this);
		ivClear2 =(ImageView) findViewById(R.id.ivClear2);
		ivClear2.setOnClickListener(this);

		etAccount  =(EditText) findViewById(R.id.etAccount);
		// This watcher only ever enables the login button, and only when the password is also
		// non-blank; disabling is left to the password watcher and to ivClear2.
		etAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

				// Trimming makes a space-only account count as empty for the clear icon.
				if(etAccount.getText().toString().trim().equals("")){
					ivClear1.setVisibility(View.GONE);
				}else{
					if(etPassword.getText().toString().trim().length()>0)
						findViewById(R.id.btnLogin).setEnabled(true);
					ivClear1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		etPassword  =(EditText) findViewById(R.id.etDynamicPassword);
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// An empty password disables the button whatever the account holds, so both fields
				// must be non-blank for it to stay enabled.
				if(etPassword.getText().toString().trim().equals("")){
					findViewById(R.id.btnLogin).setEnabled(false);
					ivClear2.setVisibility(View.GONE);
				}else{
					if(!etAccount.getText().toString().trim().equals(""))
						findViewById(R.id.btnLogin).setEnabled(true);
					ivClear2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});	
		
		ivLogo.setOnClickListener(this);
		// The logo comes from the app's base info; tapping it opens the index page handled in
		// onClick.
		Glide.with(this).load(myglobal.appBaseInfo.getLogo()).into(ivLogo);
		// Pre-fills the account only when a user is loaded and its user name is non-empty.
		if (myglobal.user!=null && !myglobal.user.getUserName().equals("")){
			etAccount.setText(myglobal.user.getAccount());
		}
			
		// The protocol row stays hidden when no master protocol URL is configured, so tvProtocol
		// has no listener in that case.
		if(!myglobal.appBaseInfo.getMaster_protocol_url().isEmpty()){
			findViewById(R.id.llProtocol).setVisibility(View.VISIBLE);
			findViewById(R.id.tvProtocol).setOnClickListener(this);
		}
	}

		
		private void getProtocolInfo(){
			CallUtils.getProtocol getProtocol = RetrofitUtils.createApi(CallUtils.getProtocol.class);
			// The reply reaches handler tagged with CallUtils.getProtocol, where the decision to
			// show the dialog is made.
			RetrofitUtils.Request(mContext, CallUtils.getProtocol,  getProtocol.getCall(myglobal.PHPSESSID,"get_protocol"), handler);
		}

		private void checkUser(){
			// Unlike the text watchers, these checks do not trim, so a space-only entry passes
			// them.
			if(etAccount.getText().toString().equals("")){
				MyUtil.showToast(mContext, "请输入账号！");
			}else if(etPassword.getText().toString().equals("")){
				MyUtil.showToast(mContext, "请输入密码！");	
			}else{
				// The flag is cleared at the top of handleMessage, so one request is in flight at
				// a time and the next is allowed once any reply arrives.
				if(!getThread_flag()){
					setThread_flag(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus supplies the window token; one of the text fields normally
					// holds focus after typing.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);

					// The login type is set on the shared user before the request is sent and
					// before setUserInfo later reloads that user.
					myglobal.user.setLoginType(2);
					CallUtils.login login = RetrofitUtils.createApi(CallUtils.login.class);
					RetrofitUtils.Request(mContext, CallUtils.login,  login.getCall("login",etAccount.getText().toString(), etPassword.getText().toString(), "1"), handler);
					// The dialog is dismissed by hideLoading when the handler receives the reply.
					showLoadingDialog();
				}
			}
		}

		@Override
		public void onClick(View v) {
			Intent it;
			switch(v.getId()){
			case R.id.btnBack:
				this.finish();
				break;
			case R.id.btnLogin:
				checkUser();
				break;
			case R.id.btn_confirm_no:
				if (dlg!=null)
					dlg.dismiss();
				// Both dialog buttons set isProtocol, but only OK saves it and moves on to
				// MainActivity.
				isProtocol =true;
				break;
			case R.id.btn_confirm_ok:
				if (dlg!=null)
					dlg.dismiss();
				isProtocol =true;
				MyUtil.putBooleanPreferences(mContext, "isProtocol", isProtocol);
				onMainActivity();
				break;
			case R.id.ivClear1:
				etAccount.setText("");
				ivClear1.setVisibility(View.GONE);
				break;
			case R.id.ivClear2:
				etPassword.setText("");
				ivClear2.setVisibility(View.GONE);
				findViewById(R.id.btnLogin).setEnabled(false);
				break;
			case R.id.ivEyes:
				if(isShowPasswd){
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Moving the selection to the end keeps the caret after the text once the
					// input type changes.
					etPassword.setSelection(etPassword.getText().toString().length()); 
					ivEyes.setImageResource(R.drawable.nav_button_eyes_close);
					isShowPasswd=false;
				}else{
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
					etPassword.setSelection(etPassword.getText().toString().length()); 
					ivEyes.setImageResource(R.drawable.nav_button_eyes_open);
					isShowPasswd=true;
				}
				break;
			case R.id.llLanguage:
				 it =new Intent(this, LanguageSettingActivity.class);
				 startActivity(it);
				break;
			case R.id.loOption:
				 // A bind type of "1" sends the user to phone login with a TYPE_PHONE_ACCOUNT
				 // extra; any other value goes to account login. This screen finishes either way.
				 if(myglobal.appBaseInfo.getSystem_bind_type().equals("1")){
					it = new Intent(mContext, AudiencePhoneLoginActivity.class);
					it.putExtra("loginType", "TYPE_PHONE_ACCOUNT");
				 }else{
					it = new Intent(mContext, AudienceAccountLoginActivity.class);
				 }
				 startActivity(it);
				 this.finish();
				break;
			case R.id.ivLogo:
				 it =new Intent(this, AudienceWebviewActivity.class);
				 it.putExtra("url", myglobal.appBaseInfo.getIndex_url());
				 it.putExtra("from", "logo");
				 startActivity(it);
				break;
			case R.id.tvProtocol:
				Intent intent = new Intent(this, SimpleWebviewActivity.class);
				intent.putExtra("url", myglobal.appBaseInfo.getMaster_protocol_url());
				startActivity(intent);
				break;
			}
		}

		/**
		 * Finishing here removes the login screen from the back stack once the main screen is
		 * started.
		 */
		private void onMainActivity(){
			Intent it = new Intent(mContext, MainActivity.class);
			startActivity(it);
			this.finish();
		}


	private MyBaseDialog dlg=null;
	public void show_Protocol(String content)
	{
		try{
			// Passing this twice routes the dialog's buttons to onClick, where btn_confirm_no and
			// btn_confirm_ok are handled.
			dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgProtocol", "", content, this, this);
			dlg.show();
		}catch (Exception e){}
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Messages carry type (which call), state (0 is success) and extraInfo (the raw JSON text)
		// in their data bundle.
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");// 0:succ
			String extraInfo = msg.getData().getString("extraInfo");
			JSONObject jsContentObj;
			// The flag is reset and loading hidden before CheckHttpReturn, so even a failed reply
			// lets the user retry.
			setThread_flag(false);
			hideLoading();
			if (CheckHttpReturn(mContext, state)) {
				switch(type) {// type 请求服务器类型
					case CallUtils.getProtocol:
						if(state == 0){
							if(extraInfo != null && !extraInfo.equals("")){
								try {
									jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
									if (jsContentObj != null) {
										JSONObject retObj = (JSONObject) jsContentObj.get("rs");
										String content = MyUtil.getStrFromObj(retObj.get("website_agreement"));
										// protocol_isagree equal to "1" skips the dialog and opens
										// MainActivity; any other value shows website_agreement in
										// the dialog.
										if (MyUtil.getStrFromObj(retObj.get("protocol_isagree")).equals("1")) {
											onMainActivity();
										} else {
											show_Protocol(content);
										}
									}
								} catch (Exception e){}
							}
						} else {
							displayToastShort(myglobal.retMsg);
						}
						break;
					case CallUtils.login:// 登陆返回结果
						if (state == 0) {
							try{
								 jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
								if (jsContentObj != null) {
									int result = MyUtil.getIntFromObj(jsContentObj.get("errcode"));
									// On 10108 the raw reply and the typed credentials go to
									// server selection with a visible back button, and this screen
									// is not finished here.
									if (result == 10108) {
										// errcode 10108: hand the login result over to server selection
										Intent it = new Intent(mContext,SelectServerActivity.class);
										it.putExtra("login_result", extraInfo);
										it.putExtra("account", etAccount.getText().toString());
										it.putExtra("password", etPassword.getText().toString());
										it.putExtra("isShowBackBtn", true);
										startActivity(it);
									} else {
										// setUserInfo must run before onMainActivity so the main
										// screen starts with the new user loaded.
										setUserInfo(extraInfo);
										onMainActivity();
									}
								}
							}catch (Exception e){}

						}
						break;
				}
			}
		}
	};

	/*设置用户信息*/
	private void setUserInfo(String extraInfo){
		// An empty or null reply leaves the current user untouched.
		if(extraInfo == null || extraInfo.equals("")){return;}
		try {
			JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
			if(jsContentObj != null){
				// The shared user is recycled before rs is loaded, then the typed password and
				// account are stored and the server id is cleared to empty.
				myglobal.user.recycle();
				myglobal.user.setPropertys((JSONObject)jsContentObj.get("rs"));
				myglobal.user.setUserPass(etPassword.getText().toString());
				myglobal.user.setServerId("");
				// A missing s_id or ws_name throws into the empty catch, leaving the fields set
				// before it in place; a missing s_id also skips the save below.
				myglobal.user.setWebsocketSId(jsContentObj.get("s_id").toString());
				myglobal.user.setAccount(etAccount.getText().toString());
				// The save runs before chat_url is set, so chat_url is not part of what
				// saveUserAllInfo is given here.
				MyUtil.saveUserAllInfo(mContext);
				MyHttpConnection.chat_url = ((JSONObject)jsContentObj.get("rs")).get("ws_name").toString();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Finishes the screen when another part of the app sends the close action through
	 * LocalBroadcastManager.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (intent.getAction().equals("com.star.alivc.action.CloseDengluActivity")) {
				zLoginActivity.this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A second press within the two-second window finishes every activity through
				// ActivityManager.
				if(isPressedBack){
					ActivityManager.finishAll();
					return false;
				}else{
					displayToastShort(getString(R.string.activity_live_camera_press_again_to_exit));
					isPressedBack=true;
					// After 2000 ms the flag resets, so a later press only shows the toast again.
					Handler mHandler=new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							isPressedBack=false;
						}
					}, 2000);
					// super is not called for back, so a single press never closes this screen by
					// itself.
					return false;
				}
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}


}
