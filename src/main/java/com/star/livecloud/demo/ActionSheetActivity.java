/*
 * Shows a bottom action sheet or a logo source selector over the calling screen and returns the
 * user's choice as the "selected" extra. In sheet mode, onCreate builds one button per ActionItem
 * from the actionList extra and stores each item's Id in the button tag. A tap stores that Id in
 * selected, then hidePane plays the pane animation and posts to handler, which finishes with
 * RESULT_OK or RESULT_CANCELED. In selector mode, clicks on the three selector views return the
 * negative RETURN_TYPE codes through returnResult.
 */
package com.star.livecloud.demo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.star.livecloud.R;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.expand.ExpandAnimation;
import org.selrivo.items.ActionItem;

public class ActionSheetActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Codes the logo selector sends back in the selected extra; all three are negative.
	 */
	public static int RETURN_TYPE_LOGO_LARGE = -1;
	public static int RETURN_TYPE_LOGO_CAMERA = -2;
	public static int RETURN_TYPE_LOGO_GALLERY = -3;
	
	ArrayList<ActionItem> actionList;
	LinearLayout pushLayout = null;
	boolean bFlag = false;
	/**
	 * Id of the tapped ActionItem, which handler returns for type 201; it stays 0 if no item was
	 * tapped.
	 */
	int selected = 0;
	boolean isLogoSelector = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_sheet_layout);
		
		Intent it = getIntent();
		isLogoSelector = it.getBooleanExtra("isLogoSelector", false);
		// Selector mode leaves actionList and pushLayout null, and hidePane and
		// onWindowFocusChanged check for this.
		if (isLogoSelector){
			findViewById(R.id.secLogoShow).setVisibility(View.VISIBLE);
			findViewById(R.id.pushLayout).setVisibility(View.GONE);
		}else{
			actionList = it.getParcelableArrayListExtra("actionList");
			Button btn =(Button)findViewById(R.id.btnCancel);
			btn.setOnClickListener(this);
			
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
			contentLayout.removeAllViews();
			for (int i=0; i<actionList.size(); i++){
				LinearLayout v;
				// Colors 0 and 1 both inflate the gray button layout; any other value inflates the
				// black one.
				if(actionList.get(i).color == 0){
					v = (LinearLayout)vi.inflate(R.layout.actionsheet_gray_button, null);
				}else if(actionList.get(i).color == 1){
					v = (LinearLayout)vi.inflate(R.layout.actionsheet_gray_button, null);
				}else{
					v = (LinearLayout)vi.inflate(R.layout.actionsheet_black_button, null);
				}
				Button btnSelect = (Button)v.findViewById(R.id.btnSelect);
				btnSelect.setText(actionList.get(i).title);
				// The Id is stored as a string tag and parsed back with getIntFromString when the
				// button is clicked.
				btnSelect.setTag(Integer.toString(actionList.get(i).Id));
				btnSelect.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						String st = (String)v.getTag();
						int Id = MyUtil.getIntFromString(st);
						
						selected = Id;
						hidePane(201);
					}
					
				});
				contentLayout.addView(v);
			}
			
			pushLayout=(LinearLayout)findViewById(R.id.pushLayout);
			// INVISIBLE keeps the pane in the layout, so onWindowFocusChanged can read its height
			// before switching it to GONE.
			pushLayout.setVisibility(View.INVISIBLE);
		}

		findViewById(R.id.secMain).setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (isLogoSelector) return;
		
		if (!bFlag){
			bFlag = true;
			
			LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams)pushLayout.getLayoutParams();
			pp.bottomMargin = pushLayout.getHeight()*-1;
			pushLayout.setVisibility(View.GONE);
			
			ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
			pushLayout.startAnimation(expandAni);
		}
	}
	
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar,true);
	}
	
	/**
	 * Back goes through hidePane(200), so it returns RESULT_CANCELED after the pane animation
	 * instead of finishing at once.
	 */
	@Override
	public void onBackPressed() {
		hidePane(200);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCancel:
			hidePane(200);
			break;
			
		case R.id.secMain:
			hidePane(200);
			break;
			
		case R.id.tvSelector1:
			returnResult(RETURN_TYPE_LOGO_LARGE);
			break;
		case R.id.tvSelector2:
			returnResult(RETURN_TYPE_LOGO_CAMERA);
			break;
		case R.id.tvSelector3:
			returnResult(RETURN_TYPE_LOGO_GALLERY);
			break;
		case R.id.secLogoShow:
			finish();
			break;
		}
	}
	
	void returnResult(int type){
		Intent it=getIntent();
		it.putExtra("selected",type);
		setResult(RESULT_OK,it);
		finish();
	}
	
	/**
	 * Type 200 finishes with RESULT_CANCELED and no data. Type 201 returns the launching intent
	 * with selected set to the tapped Id.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			@SuppressWarnings("unused")
			int state = msg.getData().getInt("state");
			@SuppressWarnings("unused")
			String content = msg.getData().getString("content");

			switch(type){
			case 200:
				setResult(RESULT_CANCELED);
				finish();
				break;
				
			case 201:
				Intent it=getIntent();
				it.putExtra("selected",selected);
				setResult(RESULT_OK,it);
				finish();
				break;
			}
		}
	};
	
	/**
	 * Posts the type to handler instead of finishing inline, so finish runs on a later pass of the
	 * message loop, after the animation callback has returned.
	 */
	private void gotoHandler(int type){
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	protected void hidePane(final int type) {
		// the logo selector has no sliding pane to animate
		if (pushLayout == null) {
			gotoHandler(type);
			return;
		}
        // Waits for this animation to end before posting type to handler, so the activity finishes
        // only after the animation has played.
        ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
        expandAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
            	gotoHandler(type);
            }
        });
		pushLayout.startAnimation(expandAni);
	}
}
