/*
 * Settings screen that links to password reset and language settings, shows the app version and
 * offers logout. Logout first sends a request, and handler calls logout() only when the reply's
 * state is 0. A password reset that returns RESULT_OK for request 100 logs out locally without any
 * request. logout() clears the saved user and opens a login screen chosen by the stored login
 * type.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.demo.zLoginActivity;
import com.star.livecloud.utils.ActivityManager;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class SetActivity extends MyBaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private LinearLayout btnBack;
	private LinearLayout resetPasswordLinearLayout;
	private LinearLayout languageLinearLayout;
	private TextView versionTextView;
	private TextView logoutTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set);
		initView();
	}

	private void initView() {
	    btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.set_set_activity));
		resetPasswordLinearLayout = (LinearLayout) findViewById(R.id.ll_resetpassword_set_activity);
		resetPasswordLinearLayout.setOnClickListener(this);
		languageLinearLayout = (LinearLayout) findViewById(R.id.ll_language_set_activity);
		languageLinearLayout.setOnClickListener(this);
		versionTextView = (TextView) findViewById(R.id.tv_version_set_activity);
		// The version name from MyUtil is shown with a leading "V".
		versionTextView.setText("V"+ MyUtil.getAppVersionName(mContext));
		logoutTextView = (TextView) findViewById(R.id.tv_logout_set_activity);
		logoutTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ll_resetpassword_set_activity:
			Intent toResetPasswordIntent = new Intent(this,ResetPasswordActivity.class);
			// Request code 100 is the one onActivityResult treats as a finished password reset.
			startActivityForResult(toResetPasswordIntent, 100);
			break;
		case R.id.ll_language_set_activity:
			Intent toLanguageIntent = new Intent(this,MyLanguageSettingActivity.class);
			startActivity(toLanguageIntent);
			break;
		case R.id.tv_logout_set_activity:
			CallUtils.logout mCall = RetrofitUtils.createApi(CallUtils.logout.class);
			// Type logout routes the reply to handler case logout, and the local logout runs only
			// when state is 0.
			RetrofitUtils.Request(mContext, CallUtils.logout, mCall.getCall(myglobal.PHPSESSID, "logout", myglobal.user.getUuid(),myglobal.user.getUserIdx()), handler);
			// The loading dialog is cleared at the start of handleMessage, whatever the outcome.
			showLoadingDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		// Only RESULT_OK triggers logout; a cancelled reset leaves the user signed in.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 100:
				logout();
				break;
				
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Clears the loading dialog from the logout tap before the reply is checked.
			hideLoading();
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			setThread_flag(false);
			hideProgress();

			// A non-zero state, or one CheckHttpReturn rejects, leaves the user signed in on this
			// screen.
			if (CheckHttpReturn(mContext, state)) {

				switch (type) {
				case CallUtils.logout:
					if (state == 0) {
						logout();
					}
					break;

				default:
					break;
				}
			}
		}
	};
	
	@Override
	public void logout() {
		// User data is cleared and all activities are finished before the next login screen is
		// started.
		MyUtil.clearUserAllInfo(mContext);
		ActivityManager.finishAll();
		Intent it;
		// Type 2 is what SelectServerActivity.setUserInfo stores, so those users go to
		// zLoginActivity with callType 3; every other type goes to phone login.
		if (myglobal.user.getLoginType() == 2) {
			it = new Intent(mContext, zLoginActivity.class);
			it.putExtra("callType", 3);
		} else {
			it = new Intent(mContext, AudiencePhoneLoginActivity.class);
			it.putExtra("loginType", "TYPE_PHONE_ACCOUNT");
		}
		startActivity(it);
	}
}
