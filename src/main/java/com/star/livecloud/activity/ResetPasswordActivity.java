/*
 * Runs the change-password screen, where the user types a current password, a new password and a
 * confirmation. Each of the three fields has an eye icon that switches between masked and plain
 * text. Each also has a clear icon that shows only while the field holds text. Finish checks the
 * input on the device and, if it passes, sends a signed change-password request. The handler later
 * gets the reply by request type and result code, and on code 0 it reports success, returns
 * RESULT_OK and closes the screen.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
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

import com.star.livecloud.R;
import com.star.livecloud.dialog.SimpleItemDialog;

import java.util.Map;
import java.util.TreeMap;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.NetConfiguration;
import org.selrivo.net.RetrofitUtils;

/**
 * 重置密码页面
 */
@SuppressWarnings("deprecation")
public class ResetPasswordActivity extends MyBaseActivity implements View.OnClickListener{

	private LinearLayout btnBack;
	private TextView tvTitle;
	
	/**
	 * Each password field uses three views: eye icon, clear icon and the EditText itself. The same
	 * triple repeats for the new and confirmation fields below.
	 */
	private ImageView nowPdIfShowIV;
	private ImageView nowPdCleanImageView;
	private EditText nowPdEditText;
	
	private ImageView newPdIfShowIV;
	private ImageView newPdCleanImageView;
	private EditText newPdEditText;
	
	private ImageView confirmnewPdIfShowIV;
	private ImageView confirmnewPdCleanImageView;
	private EditText confirmnewPdEditText;
	
	private TextView forgetPdTextView;
	private TextView finishTextView;
	//是否显示 当前密码
	private boolean ifShownowPassword =false;
	//是否显示 新密码
	private boolean ifShowNewPd =false;
	//是否显示 重复密码
	private boolean ifShowconfirmnewPd =false;
	/**
	 * initView must run after setContentView, because its findViewById calls need the inflated
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
	}
	
	private void initView(){
		btnBack = (LinearLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.resetpassword_resetpassword_activity));
		nowPdIfShowIV = (ImageView)findViewById(R.id.iv_nowpassword_reset_activity);
		nowPdIfShowIV.setOnClickListener(this);
		nowPdCleanImageView = (ImageView)findViewById(R.id.iv_nowpasswordclean_reset_activity);
		nowPdCleanImageView.setOnClickListener(this);
		nowPdEditText = (EditText)findViewById(R.id.et_nowpassword_reset_activity);
		// After every edit the clear icon follows the field's length. Deleting the last character
		// leaves length 0 and hides the icon, and typing one character shows it again.
		nowPdEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length =s.length();
				if (length>0) {
					nowPdCleanImageView.setVisibility(View.VISIBLE);
				}else {
					nowPdCleanImageView.setVisibility(View.GONE);
				}
			}
		});
		
		newPdIfShowIV = (ImageView)findViewById(R.id.iv_newpassword_reset_activity);
		newPdIfShowIV.setOnClickListener(this);
		newPdCleanImageView = (ImageView)findViewById(R.id.iv_newpasswordclean_reset_activity);
		newPdCleanImageView.setOnClickListener(this);
		newPdEditText = (EditText)findViewById(R.id.et_newpassword_reset_activity);
		newPdEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length =s.length();
				if (length>0) {
					newPdCleanImageView.setVisibility(View.VISIBLE);
				}else {
					newPdCleanImageView.setVisibility(View.GONE);
				}
			}
		});
		// The confirmation field is wired like the other two, with its own eye icon, clear icon
		// and watcher.
		confirmnewPdIfShowIV = (ImageView)findViewById(R.id.iv_confirmnewpassword_reset_activity);
		confirmnewPdIfShowIV.setOnClickListener(this);
		
		confirmnewPdCleanImageView = (ImageView)findViewById(R.id.iv_confirmnewpasswordclean_reset_activity);
		confirmnewPdCleanImageView.setOnClickListener(this);
		
		confirmnewPdEditText = (EditText)findViewById(R.id.et_confirmnewpassword_reset_activity);
		confirmnewPdEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length =s.length();
				if (length>0) {
					confirmnewPdCleanImageView.setVisibility(View.VISIBLE);
				}else {
					confirmnewPdCleanImageView.setVisibility(View.GONE);
				}
			}
		});
		
		forgetPdTextView = (TextView)findViewById(R.id.tv_forgetpd_reset_activity);
		forgetPdTextView.setOnClickListener(this);
		finishTextView = (TextView)findViewById(R.id.tv_finish_reset_activity);
		finishTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id picks the action. The three eye cases flip their own show flag, so
		// each field keeps its own masked state.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.iv_confirmnewpassword_reset_activity://确认密码查看
				// A true flag means the text is shown now. This click masks it with
				// PasswordTransformationMethod and the closed-eye icon, and the else branch shows
				// plain text with HideReturnsTransformationMethod.
				if (ifShowconfirmnewPd) {
					ifShowconfirmnewPd=false;
					confirmnewPdIfShowIV.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_close));
					confirmnewPdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else {
					ifShowconfirmnewPd=true;
					confirmnewPdIfShowIV.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_open));
					confirmnewPdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				// Focus goes back to the field, and the cursor moves to the end so the user can
				// keep typing after the display mode changes.
				confirmnewPdEditText.requestFocus();
				confirmnewPdEditText.setSelection(confirmnewPdEditText.getText().toString().length());
			break;
		case R.id.iv_confirmnewpasswordclean_reset_activity://确认密码清空
			// Setting the text to empty also fires the field's watcher, which sees length 0 and
			// hides this clear icon.
			confirmnewPdEditText.setText("");
			break;
		case R.id.iv_newpassword_reset_activity://新密码 查看
			if (ifShowNewPd) {
				ifShowNewPd =false;
				newPdIfShowIV.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_close));
				newPdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else {
				ifShowNewPd =true;
				newPdIfShowIV.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_open));
				newPdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			newPdEditText.requestFocus();
			newPdEditText.setSelection(newPdEditText.getText().toString().length());
			break;
		case R.id.iv_newpasswordclean_reset_activity://新密码 删除
			newPdEditText.setText("");
			break;
		case R.id.iv_nowpassword_reset_activity://当前密码查看
				if (ifShownowPassword) {
					ifShownowPassword =false;
					nowPdIfShowIV.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_close));
					nowPdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else {
					ifShownowPassword =true;
					nowPdIfShowIV.setImageDrawable(getResources().getDrawable(R.drawable.nav_button_eyes_open));
					nowPdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				nowPdEditText.requestFocus();
				nowPdEditText.setSelection(nowPdEditText.getText().toString().length());
			break;
		case R.id.iv_nowpasswordclean_reset_activity://当前密码清空
			nowPdEditText.setText("");
			break;
		case R.id.tv_finish_reset_activity://完成
			// The checks run in order: the current password must be non-empty, then the new one,
			// then the confirmation, then the minimum length, then the match. The first failure
			// shows a toast and returns before any request is made.
			String nowPdString = nowPdEditText.getText().toString();
			String newPdString =  newPdEditText.getText().toString();
			String confirmNewPdString =  confirmnewPdEditText.getText().toString();
			if (nowPdString.length() <=0) {
				displayToastShort(getResources().getString(R.string.input_now_password_resetpassword_activity));
				return;
			}
			if (newPdString.length() <=0) {
				displayToastShort(getResources().getString(R.string.input_new_password_resetpassword_activity));
				return;
			}
			if (confirmNewPdString.length() <=0) {
				displayToastShort(getResources().getString(R.string.input_new_password_again_resetpassword_activity));
				return;
			}
			// Length 5 or less is rejected, so at least six characters are needed: "abc12" fails
			// and "abc123" passes. Only the new password is measured, and the equality check below
			// holds the confirmation to the same length.
			if (newPdString.length() <=5) {
				displayToastShort(getResources().getString(R.string.input_new_password_six_resetpassword_activity));
				return;
			}
			if (!newPdString.equals(confirmNewPdString)) {
				displayToastShort(getResources().getString(R.string.the_password_unequal_resetpassword_activity));
				return;
			}
			
			// A TreeMap iterates its keys in sorted order (api_type, old_password, password,
			// user_id, version), so getSignature sees the same order on every call.
			Map<String, String>map = new TreeMap<String, String>();
			map.put("api_type", "anchor_change_password");
			map.put("user_id", myglobal.user.getUserIdx());
			map.put("old_password", nowPdString);
			map.put("password", newPdString);
			map.put("version", NetConfiguration.VERSION_VALUE+"");
			String sign = MyUtil.getSignature(map);
			//更改密码
			CallUtils.anchor_change_password anchor_change_password = RetrofitUtils.createApi(CallUtils.anchor_change_password.class);
			// anchor_change_password is the request type. The handler receives it back as "type"
			// and must have a matching case.
			RetrofitUtils.Request(mContext,CallUtils.anchor_change_password , anchor_change_password.getCall(myglobal.PHPSESSID,"anchor_change_password",myglobal.user.getUserIdx(),nowPdString,newPdString,sign), handler);
			// The loading dialog stays up until the handler's hideLoading runs on the reply.
			showLoadingDialog();
			break;
		case R.id.tv_forgetpd_reset_activity:
			// Forgot password only shows a dialog with a fixed resource string and sends no
			// request.
			SimpleItemDialog dialog =new SimpleItemDialog(ResetPasswordActivity.this);
			dialog.show(getResources().getString(R.string.context_jigou_reset_resetpassword_activity));
			break;
		default:
			break;
		}
	} 
	/**
	 * Receives request results as a Bundle holding "type" and "state". It first clears the loading
	 * UI and the thread flag, whatever the outcome.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideLoading();//如果有加载框 存在则隐藏
			int type= msg.getData().getInt("type");//请求类型
			int state= msg.getData().getInt("state");//结果码
			setThread_flag(false);
			hideProgress();//如果有加载框 存在则隐藏
			// Type is looked at only when CheckHttpReturn accepts the state.
			if(CheckHttpReturn(mContext, state)){
				switch (type) {
				case CallUtils.anchor_change_password://更改密码
					// Only state 0 counts as success. Any other accepted state leaves the screen
					// open with the typed values unchanged.
					if(state==0){
						displayToastShort(getResources().getString(R.string.change_success_resetpassword_activity));
						// The result is set before finish so that a caller that started this
						// screen for a result receives RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
