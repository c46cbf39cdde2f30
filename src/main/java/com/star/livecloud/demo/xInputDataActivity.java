/*
 * Lets the user edit a short text of at most 30 characters, either a title or a resume text as
 * chosen by the call_type extra, and returns it to the caller. onCreate reads the extras and
 * initView wires the views; a text watcher keeps the save button active only while there is text,
 * cuts anything past 30 characters and shows how many are left. Saving puts the text into the
 * launching intent as "content" and returns it with RESULT_OK, while back finishes without setting
 * a result.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.livecloud.R;

import org.selrivo.base.MyBaseActivity;

public class xInputDataActivity extends MyBaseActivity implements View.OnClickListener{

	/**
	 * Values of the call_type extra, which pick the hint and the page title.
	 */
	public static final int TYPE_EDIT_BIAOTI= 1;
	public static final int TYPE_EDIT_JIANLI= 2;

	int call_type = 0;
	String content = "";


	private EditText etContent;
	private RelativeLayout loOption;
	private TextView tvOption;
	private TextView tvStatus;


	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Activity Self Event
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinput_data_activity);

		Intent it = getIntent();
		// Without the extra, the screen opens in title mode.
		call_type = it.getIntExtra("call_type", TYPE_EDIT_BIAOTI);
		// Callers must supply the "content" extra, because initView calls trim() on it.
		content = it.getStringExtra("content");

        initView();

			
    }



    //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Init View
	//////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void initView() {

        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		loOption = (RelativeLayout) findViewById(R.id.loOption);
		tvOption = (TextView) findViewById(R.id.btnOption);
		// Save starts gray with no click listener, so it does nothing until text is entered.
		tvOption.setTextColor(mContext.getResources().getColor(R.color.gray_text));

		tvOption.setText(getString(R.string.lbl_save));
		tvOption.setVisibility(View.VISIBLE);

		tvStatus = (TextView) findViewById(R.id.tvStatus);

		etContent = (EditText) findViewById(R.id.etContent);

		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text grays save and removes its click handler; any text makes it white and
				// routes its clicks to onClick.
				if (s.toString().equals("")) {
					tvOption.setTextColor(mContext.getResources().getColor(R.color.gray_text));
					loOption.setOnClickListener(null);
				} else {
					tvOption.setTextColor(mContext.getResources().getColor(R.color.white));
					loOption.setOnClickListener(xInputDataActivity.this);
				}

				// Example: pasting 35 characters keeps the first 30 and puts the cursor at the
				// end; setText runs this watcher again with 30 characters, which passes.
				if (s.toString().length() > 30) {
					etContent.setText(s.toString().substring(0, 30));
					etContent.setSelection(30);
				}

				// Counter of characters left, e.g. 12 typed shows 18.
				int num = 30 - etContent.getText().toString().length();
				tvStatus.setText(Integer.toString(num));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (call_type == TYPE_EDIT_BIAOTI) {
			etContent.setHint(getString(R.string.activity_live_info_input_title));
			tvTitle.setText(getString(R.string.page_title));
		} else if (call_type == TYPE_EDIT_JIANLI) {
			etContent.setHint(getString(R.string.lbl_input_resume));
			tvTitle.setText(getString(R.string.lbl_resume));
		}

		// Content that is only whitespace leaves the field empty so the hint shows; any other
		// content goes through the watcher, which turns save on and fills the counter.
		if (!content.trim().equals("")) {
			etContent.setText(content);
		}
	}
	
    
    

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Control Event
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
    private void updateUserInfo() {
    }
    
    	
    /**
     * Any reply clears the progress and the thread flag, and only its state is then checked.
     */
    @SuppressLint("HandlerLeak")
 	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");

			hideProgress();
			setThread_flag(false);

			CheckHttpReturn(mContext, state);
		}
	};    


    @Override
    public void onClick(View v) {
        
        // The keyboard is hidden before either action.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        
    	switch(v.getId()) {
		case R.id.btnBack:
			finish();	
		   	break;
		case R.id.loOption: {

		    content = etContent.getText().toString();
			// The launching intent is sent back as the result, so its other extras return too,
			// with "content" replaced by the edited text.
			Intent it = getIntent();
			it.putExtra("content", content);
			setResult(RESULT_OK, it);

			finish();
			break;

		}

        }

	}

}
