/*
 * Lets the user choose a room access type as an int payType set by the option rows (llPublic 0,
 * llMember 1, llStudent 2, llPay 3, llPasswd 4). initData restores the choice and its extra inputs
 * from intent extras, and each option click clears every mark before marking its own. The
 * free-time row toggles ifFreeTime, which matters only for payType 3. loOption validates the
 * inputs for the chosen type and returns them with RESULT_OK; a failed check shows a toast and
 * keeps the screen open.
 */
package com.star.livecloud.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;

public class RoomSelectTypeActivity extends MyBaseActivity implements View.OnClickListener {
    private ImageView ivPublic, ivPay, ivPasswd, ivStudent, ivMember;
    private EditText passwordEditText;
    private EditText payMoneyEditText;
    private LinearLayout freeTimeChooseLinearLayout;
    private LinearLayout freeTimeLinearLayout;
    private EditText freeTimeEditText;
    private ImageView ivShiTing;
    private int payType;
    /**
     * Toggled by the free-time row and set from "cantry" in initData; read only when submitting
     * with payType 3.
     */
    private boolean ifFreeTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_select_type);
		
		initView();
		initData();
	}
	
	private void initView(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.loOption).setOnClickListener(this);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.activity_create_room_type));
		((TextView)findViewById(R.id.btnOption)).setText(getString(R.string.activity_room_select_type_finish));
		((TextView)findViewById(R.id.btnOption)).setVisibility(View.VISIBLE);
		
		ivPublic =  (ImageView)findViewById(R.id.ivPublic);
		ivPay =  (ImageView)findViewById(R.id.ivPay);
		ivPasswd =  (ImageView)findViewById(R.id.ivPasswd);
		ivStudent =  (ImageView)findViewById(R.id.ivStudent);
		ivMember =  (ImageView)findViewById(R.id.ivMember);
		findViewById(R.id.llPublic).setOnClickListener(this);
		findViewById(R.id.llPay).setOnClickListener(this);
		findViewById(R.id.llPasswd).setOnClickListener(this);
		findViewById(R.id.llStudent).setOnClickListener(this);
		findViewById(R.id.llMember).setOnClickListener(this);
		passwordEditText = (EditText) findViewById(R.id.et_password_seletetype_activity);
		freeTimeChooseLinearLayout = (LinearLayout) findViewById(R.id.ll_freetimechoose_selecttype_activity);
		freeTimeChooseLinearLayout.setOnClickListener(this);
		freeTimeLinearLayout = (LinearLayout) findViewById(R.id.ll_freetime_selecttype_activity);
		freeTimeEditText = (EditText) findViewById(R.id.et_freetime_selecttype_activity);
		ivShiTing = (ImageView) findViewById(R.id.ivShiTing);
		
		payMoneyEditText = (EditText)findViewById(R.id.et_paymoney_seletetype_activity);
		payMoneyEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Keep at most two digits after the decimal point
			@Override
			public void afterTextChanged(Editable edt) {
				String temp = edt.toString();
				int posDot = temp.indexOf(".");
				// Returns when there is no dot or the dot is first, so ".123" is left as is.
				if (posDot <= 0) return;
				// E.g. "12.345": posDot 2, 6-2-1 = 3 digits after the dot, delete(5,6) removes the
				// '5' to give "12.34"; the deletion fires the watcher again, so longer pasted
				// tails are cut one digit per call until two remain.
				if (temp.length() - posDot - 1 > 2) {
					edt.delete(posDot + 3, posDot + 4);
				}
			}
		});
	}
	
	private void initData(){
		// A missing extra defaults to 0; only that case calls clearCheck before marking.
		payType = getIntent().getIntExtra("payType",0);
		switch(payType){
			case 0:
				clearCheck();
				ivPublic.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				break;
			case 1:
				ivMember.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				break;
			case 2:
				ivStudent.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				break;
			case 3:
				ivPay.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				findViewById(R.id.llSetPay).setVisibility(View.VISIBLE);
				// "cantry" 1 turns the trial on and fills the time from "canseetime", defaulting
				// to 6.
				int ifFree = getIntent().getIntExtra("cantry", 0);
				if (ifFree == 1) {
					ifFreeTime = true;
					ivShiTing.setImageDrawable(MyUtil.getThemeDrawable(this,"live_lselect_btn_s"));
					freeTimeLinearLayout.setVisibility(View.VISIBLE);
					freeTimeEditText.setText("" + getIntent().getIntExtra("canseetime", 6));
				} else {
					ifFreeTime = false;
					ivShiTing.setImageDrawable(getResources().getDrawable(R.drawable.live_lselect_btn_n));
					freeTimeLinearLayout.setVisibility(View.GONE);
				}
				// String concatenation of the float shows e.g. 9.9 as "9.9" and a missing amount
				// as "0.0".
				payMoneyEditText.setText(""+getIntent().getFloatExtra("payMoney", 0));
				break;
			case 4:
				ivPasswd.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				findViewById(R.id.llSetPasswd).setVisibility(View.VISIBLE);
				passwordEditText.setText(""+getIntent().getStringExtra("password"));
				break;
			default:
				break;
		}
	}
	/**
	 * Resets all five option icons and hides the pay and password panels; ifFreeTime and the
	 * free-time panel are left as they were.
	 */
	private void clearCheck(){
		Drawable icheckNo = getResources().getDrawable(R.drawable.select_btn_n);
		ivPublic.setImageDrawable(icheckNo);
		ivPay.setImageDrawable(icheckNo);
		ivPasswd.setImageDrawable(icheckNo);
		ivStudent.setImageDrawable(icheckNo);
		ivMember.setImageDrawable(icheckNo);
		findViewById(R.id.llSetPay).setVisibility(View.GONE);
		findViewById(R.id.llSetPasswd).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.llPublic:
				clearCheck();
				ivPublic.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				payType = 0;
				break;
			case R.id.llPay:
				clearCheck();
				ivPay.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				findViewById(R.id.llSetPay).setVisibility(View.VISIBLE);
				payType = 3;
				break;
			case R.id.llPasswd:
				clearCheck();
				ivPasswd.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				findViewById(R.id.llSetPasswd).setVisibility(View.VISIBLE);
				payType = 4;
				break;
			case R.id.llStudent:
				clearCheck();
				ivStudent.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				payType = 2;
				break;
			case R.id.llMember:
				clearCheck();
				ivMember.setImageDrawable(MyUtil.getThemeDrawable(this,"select_btn_s"));
				payType = 1;
				break;
			case R.id.loOption:
				// payType is always returned; the remaining extras are added only for types 3 and
				// 4.
				Intent intent = new Intent();
				intent.putExtra("payType", payType);
				if(payType == 3){
					String payString = payMoneyEditText.getText().toString();
					if(MyUtil.isEmpty(payString)){
						displayToastShort(getResources().getString(R.string
                                .activity_live_info_input_need_to_pay));
						return;
					}
					float money = 0;
					try {
						money = Float.valueOf(payString);
					} catch (NumberFormatException e) {
						// Text that is no number, such as a lone ".", counts as 0.
					}
					// Rejects "0", "0.00" and unparsable text alike, since each leaves money at 0
					// or below.
					if (money <= 0) {
						displayToastShort(getResources().getString(R.string
                                .activity_live_info_money_must_more_than_0));
						return;
					}
					if (ifFreeTime) {
						String ifFreeTimeString = freeTimeEditText.getText().toString();
						if (MyUtil.isEmpty(ifFreeTimeString)) {
							displayToastShort(getResources().getString(R.string
                                    .activity_live_info_input_free_time));
							return;
						}
						int freeTime = Integer.valueOf(ifFreeTimeString);
						if (freeTime <= 0) {
							displayToastShort(getResources().getString(R.string
                                    .activity_live_info_free_time_must_more_than_0));
							return;
						}
						// "cantry" 1 with "canseetime" mirrors the extras read in initData, so
						// reopening the screen restores the trial.
						intent.putExtra("cantry", 1);
						intent.putExtra("canseetime", freeTime);
					} else {
						intent.putExtra("cantry", 0);
					}
					intent.putExtra("payMoney", money);
				}else if(payType == 4){
					// Requires at least 6 characters; no upper limit or character rule is checked.
					if(passwordEditText.getText().toString().length()<6){
						displayToastShort(getResources().getString(R.string.activity_room_select_type_passwd_tips3));
						return;
					}
					intent.putExtra("password", passwordEditText.getText().toString());
				}
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.ll_freetimechoose_selecttype_activity:
				// Flips the trial flag together with its icon and the visibility of the time
				// input.
				if (ifFreeTime) {
					ifFreeTime = false;
					ivShiTing.setImageDrawable(getResources().getDrawable(R.drawable.live_lselect_btn_n));
					freeTimeLinearLayout.setVisibility(View.GONE);
				} else {
					ifFreeTime = true;
					ivShiTing.setImageDrawable(MyUtil.getThemeDrawable(this,"live_lselect_btn_s"));
					freeTimeLinearLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}
}
