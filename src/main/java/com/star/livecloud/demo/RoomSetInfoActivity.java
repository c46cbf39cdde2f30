/*
 * Lets the user fill in a live room's title, summary, category, start time, access mode and cover
 * image, then creates a room or changes an existing one through RetrofitUtils, depending on
 * callType. initView wires the views, setRoomInfo fills them from intent extras, and selectMode
 * keeps the access mode in selMode. Text fields are edited in a MyBaseDialog whose confirm button
 * routes back to onClick by editType. The cover goes from an action sheet to the camera or
 * gallery, then to cropping and compression, through chained onActivityResult request codes.
 * Server replies reach handler, which opens the next screen, schedules a reminder alarm or stores
 * stream details in preferences, then finishes.
 */
package com.star.livecloud.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveRadioActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.alarm.AlarmReceive;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;
import org.selrivo.crop.CropImage;
import org.selrivo.crop.ImageUtil;
import org.selrivo.crop.InternalStorageContentProvider;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ActionItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * The activity is its own click listener for every button and for the dialogs it opens, so onClick
 * is the single dispatch point for both screen and dialog buttons.
 */
public class RoomSetInfoActivity extends MyBaseActivity implements
		View.OnClickListener {
	/**
	 * Read from the intent with a default of 16. A value of 16 makes the start button create a
	 * room and enables the category, time and mode controls; 17 makes it change the room
	 * identified by roomId.
	 */
	private int callType;
	private TextView tvBiaoti, tvFenlei, tvSummary, tvStartTime, tvContent,
			tvUnit;
	private ImageView ivPhoto;
	private EditText etContent;
	private LinearLayout lobtnFufei, lobtnJiami, lobtnGongkai, lobtnXueyuan,
			lobtnHuiyuan;
	private TextView payTextView, passwordTextView, publicTextView,
			stuTextView, memberTextView;
	/**
	 * Identifier of the room to change. onChangeRoomInfo requires it to be non-empty.
	 */
	private String roomId = "";
	private String title = "", summary = "", fenlei = "", startTime = "",
			extra = "", cover = "", filePath = "";
	/**
	 * Category indices returned by RoomSetFenleiActivity. They are passed back to that screen as
	 * its starting selection and sent with create_room.
	 */
	private String label1 = "", label2 = "";
	private String live_id="";
	
	private static final int REQ_PERMISSION= 2001;
	/**
	 * mSrcFile is the camera output target, created once in onCreate. mDestFile is the crop
	 * destination in MyGlobal.cache_path, recreated before each crop.
	 */
	private File mSrcFile = null, mDestFile = null;
	public static final String TEMP_FILE_NAME = "room_portrait", TEMP_FILE_EXT = ".jpg";
	/**
	 * playType "0" is sent as live_type "1", and any other value as "2". It also decides how
	 * handler continues after a successful create.
	 */
	private String screenType = "0", playType = "0";
	private boolean liveState = false;
	/**
	 * selMode is the access mode: 3 and 4 show the input field (amount, six-digit password), while
	 * 0, 2 and 1 hide it. pend_index is the request code for the next reminder alarm and is
	 * persisted in preferences.
	 */
	private int selMode = 0, pend_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_set_info);
		
		// Any extra may be missing and leave its field null; setRoomInfo skips null or empty
		// values, so the layout's default texts stay visible.
		roomId = getIntent().getStringExtra("roomId");
		title = getIntent().getStringExtra("title");
		summary = getIntent().getStringExtra("summary");
		fenlei = getIntent().getStringExtra("fenlei");
		label1 = getIntent().getStringExtra("label1");
		label2 = getIntent().getStringExtra("label2");
		startTime = getIntent().getStringExtra("startTime");
		screenType = getIntent().getStringExtra("screenType");
		playType = getIntent().getStringExtra("playType");
		extra = getIntent().getStringExtra("extra");
		cover = getIntent().getStringExtra("cover");
		callType = getIntent().getIntExtra("callType", 16);
		selMode = getIntent().getIntExtra("selMode", 0);
		
		// initView must run first, because setRoomInfo and selectMode write into the views it
		// looks up.
		initView();
		setRoomInfo();
		selectMode(selMode);
		
		createNewSrcFile();
		
		//定时控制
		if (callType == 16){
			// Only the create flow posts the first tick, one second after start. timer_handler
			// decides whether the tick repeats.
			Message message = Message.obtain();
			message.what = 1000;
			timer_handler.sendMessageDelayed(message, 1000);
		}
		
		// Restores the alarm counter so request codes keep increasing across launches and earlier
		// reminders are not replaced.
		pend_index = MyUtil.getIntPreferences(mContext, "pend_index");
	}

	private void initView() {
		findViewById(R.id.ivMark).setVisibility(View.GONE);

		// 左边放回
		findViewById(R.id.ivReturn).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.activity_live_info_living_room_info));

		// 标题和简介
		findViewById(R.id.lobtnBiaoti).setOnClickListener(this);
		findViewById(R.id.lobtnJianli).setOnClickListener(this);
		// 确定按钮
		Button btn = (Button) findViewById(R.id.btnStart);
		btn.setOnClickListener(this);
		if (callType == 16) {
			btn.setText(getString(R.string.activity_live_info_create_live_play_room));
		} else {
			btn.setText(getString(R.string.activity_live_info_change_live_play_room));
		}

		lobtnFufei = (LinearLayout) findViewById(R.id.lobtnFufei);
		lobtnJiami = (LinearLayout) findViewById(R.id.lobtnJiami);
		lobtnGongkai = (LinearLayout) findViewById(R.id.lobtnGongkai);
		lobtnXueyuan = (LinearLayout) findViewById(R.id.lobtnXueyuan);
		lobtnHuiyuan = (LinearLayout) findViewById(R.id.lobtnHuiyuan);

		tvBiaoti = (TextView) findViewById(R.id.tvBiaoti);
		tvSummary = (TextView) findViewById(R.id.tvSummary);
		tvFenlei = (TextView) findViewById(R.id.tvFenlei);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.etContent);
		// In mode 3 the input holds an amount with at most two decimals. For "12.345", sLen is 6
		// and the point is at 2; 6 - 2 = 4 > 3, so the text becomes "12.34" with the cursor at 5.
		// A point at index 0 is not checked, because pLen must be greater than 0.
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (selMode == 3) {
					int sLen = s.toString().length();
					int pLen = s.toString().indexOf(".");

					if (pLen > 0) {
						if (sLen - pLen > 3) {
							etContent.setText(s.toString().substring(0,
									sLen - 1));
							etContent.setSelection(sLen - 1);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Category, start time and access mode can be changed only while creating; in change mode
		// these rows get no listener.
		if (callType == 16) {
			// 房间分类
			findViewById(R.id.lobtnFenlei).setOnClickListener(this);
			findViewById(R.id.lobtnStartTime).setOnClickListener(this);

			lobtnFufei.setOnClickListener(this);
			lobtnJiami.setOnClickListener(this);
			lobtnGongkai.setOnClickListener(this);
			lobtnXueyuan.setOnClickListener(this);
			lobtnHuiyuan.setOnClickListener(this);

			etContent.setEnabled(true);
			
		} 
		
		payTextView = (TextView) findViewById(R.id.tv_pay);
		passwordTextView = (TextView) findViewById(R.id.tv_password);
		publicTextView = (TextView) findViewById(R.id.tv_public);
		stuTextView = (TextView) findViewById(R.id.tv_student);
		memberTextView = (TextView) findViewById(R.id.tv_member);
	}

	private void setRoomInfo() {
		if (title != null && !title.equals(""))
			tvBiaoti.setText(title);
		if (summary != null && !summary.equals(""))
			tvSummary.setText(summary);
		if (fenlei != null && !fenlei.equals(""))
			tvFenlei.setText(fenlei);
		if (startTime != null && !startTime.equals("")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String d_str = dateFormat.format(MyUtil.getDateFromString(startTime));
			tvStartTime.setText(d_str);
		}
		if (extra != null && !extra.equals(""))
			etContent.setText(extra);

		// With no cover from the intent, the user's icon is shown instead, and it becomes the
		// bitmap uploaded if no new image is cropped.
		if (cover == null || cover.equals("")) cover = myglobal.user.getUserIcon();
		imageLoader.displayImage(cover, ivPhoto, ImageLoaderUtil.getDspOptionMember());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ivPhoto:
			getPhotoFromCameraOrAlbum(false);
			break;
		case R.id.btnStart:
			if (callType == 16) {
				onCreateRoom();
			}
			if (callType == 17) {
				onChangeRoomInfo();
			}
			break;
		// Confirm button of the MyBaseDialog. editType records which field opened it. Empty input
		// only shows a toast and leaves the dialog open; otherwise the text goes to the matching
		// TextView.
		case R.id.btn_confirm_ok:
			if(dlg.editData.equals("")) {
				if (editType == TYPE_TITLE) {
					displayToastCenter(getString(R.string.activity_live_info_select_title));
				} else if (editType == TYPE_SUMMARY) {
					displayToastCenter(getString(R.string.activity_live_info_select_intro));
				} else if (editType == TYPE_DATETIME) {
					displayToastCenter(getString(R.string.activity_live_info_select_time));
				}
			} else {
				dlg.dismiss();
				if (editType == TYPE_TITLE) {
					tvBiaoti.setText(dlg.editData);
				} else if (editType == TYPE_SUMMARY) {
					tvSummary.setText(dlg.editData);
				} else if (editType == TYPE_DATETIME) {
					tvStartTime.setText(dlg.editData);
				}
			}
			break;
		case R.id.btn_confirm_no:
			dlg.dismiss();
			break;
		case R.id.lobtnBiaoti:
			String content = tvBiaoti.getText().toString();
			// The placeholder text counts as empty so the dialog does not start prefilled with it.
			if(content.trim().equals(getString(R.string.activity_live_info_not_fill_out))) content = "";

			editType = TYPE_TITLE;
			showEditView(getString(R.string.activity_live_info_fill_out_title), content);
			break;	
		case R.id.lobtnJianli:
			content = tvSummary.getText().toString();
			if(content.trim().equals(getString(R.string.activity_live_info_not_fill_out))) content = "";

			editType = TYPE_SUMMARY;
			showEditView(getString(R.string.activity_live_info_fill_out_intro), content);
			break;
		case R.id.lobtnFenlei:
			Intent it = new Intent(mContext, RoomSetFenleiActivity.class);
			it.putExtra("mainIdx", label1);
			it.putExtra("subIdx", label2);
			// Request code 303 is handled in onActivityResult, which stores the returned indices
			// in label1 and label2 and shows the "content" text.
			startActivityForResult(it, 303);
			break;
		case R.id.lobtnStartTime:
			editType = TYPE_DATETIME;
			showDateTime(tvStartTime.getText().toString());
			break;
		case R.id.lobtnFufei:
			selectMode(3);
			break;
		case R.id.lobtnJiami:
			selectMode(4);
			break;
		case R.id.lobtnGongkai:
			selectMode(0);
			break;
		case R.id.lobtnXueyuan:
			selectMode(2);
			break;
		case R.id.lobtnHuiyuan:
			selectMode(1);
			break;
		}
	}
	
	/**
	 * Clears every mode row, then marks the one matching val, shows or hides loContent, and sets
	 * the darker text color only on that mode's label. A value other than 0 to 4 leaves nothing
	 * selected.
	 */
	private void selectMode(int val){
		selMode = val;
		
		lobtnFufei.setSelected(false);
		lobtnJiami.setSelected(false);
		lobtnGongkai.setSelected(false);
		lobtnXueyuan.setSelected(false);
		lobtnHuiyuan.setSelected(false);
		if(selMode == 3) {
			lobtnFufei.setSelected(true);
			findViewById(R.id.loContent).setVisibility(View.VISIBLE);
			tvContent.setText(getString(R.string.activity_live_info_amount_to_be_paid));
			etContent.setHint("0.00");
			tvUnit.setText(" " + getString(R.string.activity_live_info_yuan) + " ");
			
			payTextView.setTextColor(getResources().getColor(R.color.gray_text333333));
			passwordTextView.setTextColor(getResources().getColor(R.color.gray_text));
			publicTextView.setTextColor(getResources().getColor(R.color.gray_text));
			stuTextView.setTextColor(getResources().getColor(R.color.gray_text));
			memberTextView.setTextColor(getResources().getColor(R.color.gray_text));
		}
		if(selMode == 4) {
			lobtnJiami.setSelected(true);
			findViewById(R.id.loContent).setVisibility(View.VISIBLE);
			tvContent.setText(getString(R.string.activity_live_info_password));
			etContent.setHint(getString(R.string.activity_live_info_enter_six_digits));
			tvUnit.setText("");
			
			payTextView.setTextColor(getResources().getColor(R.color.gray_text));
			passwordTextView.setTextColor(getResources().getColor(R.color.gray_text333333));
			publicTextView.setTextColor(getResources().getColor(R.color.gray_text));
			stuTextView.setTextColor(getResources().getColor(R.color.gray_text));
			memberTextView.setTextColor(getResources().getColor(R.color.gray_text));
		}
		if(selMode == 0) {
			lobtnGongkai.setSelected(true);
			findViewById(R.id.loContent).setVisibility(View.GONE);
			tvContent.setText("");
			tvUnit.setText("");
			
			payTextView.setTextColor(getResources().getColor(R.color.gray_text));
			passwordTextView.setTextColor(getResources().getColor(R.color.gray_text));
			publicTextView.setTextColor(getResources().getColor(R.color.gray_text333333));
			stuTextView.setTextColor(getResources().getColor(R.color.gray_text));
			memberTextView.setTextColor(getResources().getColor(R.color.gray_text));
		}
		if(selMode == 2) {
			lobtnXueyuan.setSelected(true);
			findViewById(R.id.loContent).setVisibility(View.GONE);
			tvContent.setText("");
			tvUnit.setText("");
			
			payTextView.setTextColor(getResources().getColor(R.color.gray_text));
			passwordTextView.setTextColor(getResources().getColor(R.color.gray_text));
			publicTextView.setTextColor(getResources().getColor(R.color.gray_text));
			stuTextView.setTextColor(getResources().getColor(R.color.gray_text333333));
			memberTextView.setTextColor(getResources().getColor(R.color.gray_text));
		}
		if(selMode == 1) {
			lobtnHuiyuan.setSelected(true);
			findViewById(R.id.loContent).setVisibility(View.GONE);
			tvContent.setText("");
			tvUnit.setText("");
			
			payTextView.setTextColor(getResources().getColor(R.color.gray_text));
			passwordTextView.setTextColor(getResources().getColor(R.color.gray_text));
			publicTextView.setTextColor(getResources().getColor(R.color.gray_text));
			stuTextView.setTextColor(getResources().getColor(R.color.gray_text));
			memberTextView.setTextColor(getResources().getColor(R.color.gray_text333333));
		}
	}

	/**
	 * Checks run in order: title, category and start time must not be empty or the placeholder.
	 * Mode 3 needs an amount; mode 4 needs exactly six characters after trimming. The first
	 * failing check shows a toast and stops.
	 */
	private void onCreateRoom() {
		
		String temp = tvBiaoti.getText().toString();
		if (temp.trim().equals("") || temp.trim().equals(getString(R.string.activity_live_info_not_fill_out))) {
			MyUtil.showToast(mContext, getString(R.string.activity_live_info_select_title));
			return;
		}
		temp = tvFenlei.getText().toString();
		if (temp.trim().equals("") || temp.trim().equals(getString(R.string.activity_live_info_not_select))) {
			MyUtil.showToast(mContext, getString(R.string.activity_live_info_select_type));
			return;
		}
		temp = tvStartTime.getText().toString();
		if (temp.trim().equals("") || temp.trim().equals(getString(R.string.activity_live_info_not_fill_out))) {
			MyUtil.showToast(mContext, getString(R.string.activity_live_info_select_time1));
			return;
		}
		
		temp = etContent.getText().toString();
		if(selMode == 3 && temp.trim().equals("")) {
			MyUtil.showToast(mContext, getString(R.string.activity_live_info_enter_paid));
			return;
		}
		if(selMode == 4) {
			if(temp.trim().equals("")) {
				MyUtil.showToast(mContext, getString(R.string.activity_login_passwd_hint));
				return;
			}
			if(temp.trim().length() != 6) {
				MyUtil.showToast(mContext, getString(R.string.activity_live_info_enter_six_digits));
				return;
			}
		}
		
		// The cropped file takes priority. Without it, the bitmap currently in ivPhoto is used,
		// and any failure leaves roomBitmap null, which sends an empty image.
		Bitmap roomBitmap = null;
		try {
			if (filePath != "")
				roomBitmap = BitmapFactory.decodeFile(filePath);
			else
				roomBitmap = ((BitmapDrawable) ivPhoto.getDrawable()).getBitmap();
		} catch (Exception e) {
		}
		// The thread flag blocks a second request while one is in flight; handler clears it when
		// the reply arrives.
		if (getThread_flag() == false) {
			setThread_flag(true);

			String is_ready_live = "";
			
			String img;
			// The image is sent as a JPEG data URI in base64 and then URL-encoded as UTF-8,
			// because base64 text can contain characters that need escaping.
			if (roomBitmap != null) img = "data:image/jpeg;base64," + MyUtil.Bitmap2StrByBase64(roomBitmap);
			else img = "";
			try {
				img = URLEncoder.encode(img, "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Only the field matching the mode is sent; the other is empty, since both modes share
			// etContent.
			String price = (selMode == 3) ? etContent.getText().toString() : "";
			String password = (selMode == 4) ? etContent.getText().toString() : "";
			String live_type = (playType.equals("0")) ? "1" : "2";
			
			//可以发起网络请求了吧？
			CallUtils.createRoom createRoom = RetrofitUtils.createApi(CallUtils.createRoom.class);
			RetrofitUtils.Request(mContext, CallUtils.createRoom,
					createRoom.getCall(
							myglobal.PHPSESSID,
							"create_room",
							myglobal.user.getUuid(),
					        myglobal.user.getUserIdx(),
							screenType, label1, label2,
							tvBiaoti.getText().toString(),
							tvSummary.getText().toString().equals(getString(R.string.activity_live_info_not_fill_out)) ? "" : tvSummary.getText().toString(),
							tvStartTime.getText().toString(),
							selMode + "",
							img, price, password, live_type, is_ready_live),
					handler);
			
			showProgress();
		}
	}

	/**
	 * Unlike creation, this does not check the start time or mode, and it sends no category or
	 * price, only roomId, title, summary, time and image.
	 */
	private void onChangeRoomInfo() {
		if (roomId == null || roomId.equals("")) {
			MyUtil.showToast(mContext, "请选择直播房间!");
			return;
		}
		String temp = tvBiaoti.getText().toString();
		if (temp.trim().equals("") || temp.trim().equals(getString(R.string.activity_live_info_not_fill_out))) {
			MyUtil.showToast(mContext, getString(R.string.activity_live_info_input_title));
			return;
		}
		temp = tvFenlei.getText().toString();
		if (temp.trim().equals("") || temp.trim().equals(getString(R.string.activity_live_info_not_select))) {
			MyUtil.showToast(mContext, getString(R.string.activity_live_info_input_type));
			return;
		}

		Bitmap roomBitmap = null;
		try {
			if (filePath != "")
				roomBitmap = BitmapFactory.decodeFile(filePath);
			else
				roomBitmap = ((BitmapDrawable) ivPhoto.getDrawable())
						.getBitmap();
		} catch (Exception e) {

		}

		if (getThread_flag() == false) {
			setThread_flag(true);

			String img;
			if (roomBitmap != null) img = "data:image/jpeg;base64,"	+ MyUtil.Bitmap2StrByBase64(roomBitmap);
			else img = "";
			try {
				img = URLEncoder.encode(img, "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			//可以发起网络请求了吧？
			CallUtils.changeRoom changeRoom = RetrofitUtils.createApi(CallUtils.changeRoom.class);
			RetrofitUtils.Request(mContext, CallUtils.changeRoom,
					changeRoom.getCall(
							myglobal.PHPSESSID,
							"change_room_info",
							myglobal.user.getUuid(),
							myglobal.user.getUserIdx(),
							roomId, tvBiaoti.getText().toString(), 
							tvSummary.getText().toString().equals(getString(R.string.activity_live_info_not_fill_out)) ? "" : tvSummary.getText().toString(),
							tvStartTime.getText().toString(), img),
					handler);
			
			showProgress();
		}
	}

	/**
	 * Receives replies posted by RetrofitUtils.Request. The Bundle carries the request type, an
	 * HTTP state and the response body as extraInfo.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {

			int type = m.getData().getInt("type");
			int state = m.getData().getInt("state");
			String extraInfo = m.getData().getString("extraInfo");

			// The flag is cleared and progress hidden before the state check, so a failed request
			// still allows another tap on the button.
			setThread_flag(false);

			hideProgress();

			// When CheckHttpReturn returns false, the handler stops here without finishing the
			// screen.
			if (CheckHttpReturn(mContext, state) == false)
				return;

			// Types createRoom and changeRoom are the request codes passed to RetrofitUtils.Request
			// by onCreateRoom and onChangeRoomInfo.
			switch (type) {
			case CallUtils.changeRoom:
				// 修改直播房间
				{
					// A successful change shows the server message and returns RESULT_OK with the
					// original intent.
					Toast.makeText(mContext, myglobal.retMsg,
							Toast.LENGTH_SHORT).show();

					Intent it = getIntent();
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			case CallUtils.createRoom:
				// 创建直播房间
				if (state == 0) {
					Toast.makeText(mContext, myglobal.retMsg,
							Toast.LENGTH_SHORT).show();
					
					String setTime = tvStartTime.getText().toString();
					String curTime = MyUtil.getCurrentDate();
					
					// For playType "0", MyUtil.compareTime(setTime, curTime) decides the next
					// step: true opens RoomSetParamActivity with the created room's data, and
					// otherwise the create flow schedules a reminder alarm. The screen finishes in
					// both cases.
					if (playType.equals("0")) {
						if (MyUtil.compareTime(setTime, curTime)){
							onRoomSetParamActivity(extraInfo);
						}
						else if (callType == 16) setAlarm(setTime);

						Intent it = getIntent();
						setResult(RESULT_OK, it);
						finish();
					}
					else {
						// For other play types, the reply JSON supplies the QR code, live id and
						// RTMP URL, which are saved in preferences under the sel* keys with
						// isRecord set to "1". A parse exception breaks out and leaves the screen
						// open.
						JSONObject jsContentObj;
						try {
							jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
						} catch (Exception e) {
							break;
						}
						
						MyUtil.putStringPreferences(mContext, "selQRCode", MyUtil.getStrFromObj(jsContentObj.get("qrcode_url")));
						MyUtil.putStringPreferences(mContext, "selLiveID", MyUtil.getStrFromObj(jsContentObj.get("id")));
						MyUtil.putStringPreferences(mContext, "selTitle", tvBiaoti.getText().toString());
						MyUtil.putStringPreferences(mContext, "selContent", tvSummary.getText().toString().equals(getString(R.string.activity_live_info_not_fill_out)) ? "" : tvSummary.getText().toString());
						MyUtil.putStringPreferences(mContext, "selRmtp", MyUtil.getStrFromObj(jsContentObj.get("rtmpurl")));
						MyUtil.putStringPreferences(mContext, "selImgURL", myglobal.user.getUserIcon());
						MyUtil.putStringPreferences(mContext, "isRecord", "1");
					
						// When compareTime holds, the stream starts at once with the RTMP URL just
						// stored.
						if (MyUtil.compareTime(setTime, curTime)){
							String rtmpURL = MyUtil.getStringPreferences(mContext, "selRmtp");
							LiveRadioActivity.RequestBuilder builder = new LiveRadioActivity.RequestBuilder().rtmpUrl(rtmpURL);
							LiveRadioActivity.startActivity(mContext, builder);
						}

						Intent it = getIntent();
						setResult(RESULT_OK, it);
						finish();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Values for editType, so the shared confirm button knows which field the dialog was editing.
	 */
	public static final int TYPE_TITLE = 31;
	public static final int TYPE_SUMMARY = 32;
	public static final int TYPE_DATETIME = 33;
	
	private MyBaseDialog dlg = null;
	private int editType;
	
	/**
	 * The dialog gets this activity as listener for both buttons, so its confirm and cancel clicks
	 * arrive in onClick. Failures while building or showing it are ignored.
	 */
	public void showDateTime(String content) {
		try {
			dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgDateTime", "", content, this, this );
			dlg.show();
		}catch(Exception e) {
			
		}
    }
	
	public void showEditView(String title, String content) {
		try {
			dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgEditView", title, content, this, this );
			dlg.show();
		}catch(Exception e) {
			
		}
    }
	
	/**
	 * Null or empty content opens nothing. The live id, QR code URL and RTMP URL come from the
	 * create reply, and screenType "0" is sent as a boolean true.
	 */
	private void onRoomSetParamActivity(String content){
		if (content == null) return;
		if (content.equals("")) return;
		
		JSONObject jsContentObj;
		try {
			jsContentObj = (JSONObject) JSONValue.parse(content);
		} catch (Exception e) {
			return;
		}

		Intent it = new Intent(mContext, RoomSetParamActivity.class);
		it.putExtra("live_id", MyUtil.getStrFromObj(jsContentObj.get("id")));
		it.putExtra("title", tvBiaoti.getText().toString());
		it.putExtra("content", tvSummary.getText().toString().equals(getString(R.string.activity_live_info_not_fill_out)) ? "" : tvSummary.getText().toString());
		it.putExtra("QRcode", MyUtil.getStrFromObj(jsContentObj.get("qrcode_url")));
		it.putExtra("rtmpurl", MyUtil.getStrFromObj(jsContentObj.get("rtmpurl")));
		it.putExtra("img_url", myglobal.user.getUserIcon());
		it.putExtra("status", "0");
		it.putExtra("screenType", screenType.equals("0"));
		startActivity(it);
	}
	
	/**
	 * Year, month, day of month, hour and minute are read from a "yyyy-MM-dd HH:mm" string. If
	 * parsing throws, the current year and month and the defaults of day 1, 01:01 stay in place.
	 * With fewer than two space-separated parts no alarm is set.
	 */
	private void setAlarm(String strTime) {
		// The calendar starts at the current time, so its year and month remain if the date part
		// cannot be parsed.
		Calendar calendar = Calendar.getInstance();
		int sYear = calendar.get(Calendar.YEAR), sMonth = calendar.get(Calendar.MONTH) + 1;
		int sDay = 1, sHour = 1, sMinute = 1;
		
		try{
			String[] str = strTime.split(" ");
			if(str == null) return;
			if(str.length < 2) return;
			
			String[] arrDate = str[0].split("-");
			String[] arrTime = str[1].split(":");
			
			sYear = MyUtil.getIntFromString(arrDate[0]);
			sMonth = MyUtil.getIntFromString(arrDate[1]);
			sDay = MyUtil.getIntFromString(arrDate[2]);
			sHour = MyUtil.getIntFromString(arrTime[0]);
			sMinute = MyUtil.getIntFromString(arrTime[1]);
		} catch (Exception e) { }
		
        // Built after parsing. An input with no space, such as "20:30", has already returned above
        // without scheduling anything.
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(this, AlarmReceive.class);
        intent.putExtra("title", tvBiaoti.getText().toString());
        intent.putExtra("pend_index", pend_index);
        PendingIntent pender =
                PendingIntent.getBroadcast(this, pend_index, intent, 0);
		calendar.set(Calendar.YEAR, sYear);
		// Calendar months are zero-based, so the parsed month 5 becomes 4.
		calendar.set(Calendar.MONTH, sMonth - 1);
		calendar.set(Calendar.DAY_OF_MONTH, sDay);
        calendar.set(Calendar.HOUR_OF_DAY, sHour);
        calendar.set(Calendar.MINUTE, sMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        
        // 提前10分钟提醒
        calendar.add(Calendar.MINUTE, -10);
        
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pender);
        
        pend_index += 1;
        // The incremented index is saved at once so the next alarm, even from a new launch, uses a
        // fresh request code.
        MyUtil.putIntPreferences(mContext, "pend_index", pend_index);
    }
	
	/**
	 * Each 1000 message re-posts itself one second later as long as callType is not 16, calling
	 * refreshTime on every tick.
	 */
	private Handler timer_handler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1000:
				if(callType != 16) {
					refreshTime();
					
					Message message = Message.obtain();
					message.what = 1000;
					timer_handler.sendMessageDelayed(message, 1000);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Whenever MyUtil.compareTime(setTime, curTime) is false, the shown start time is replaced by
	 * the current date string.
	 */
	private void refreshTime() {
		String setTime = tvStartTime.getText().toString();
		String curTime = MyUtil.getCurrentDate();
		
		if (!MyUtil.compareTime(setTime, curTime)){
			tvStartTime.setText(curTime);
		}
	}
	
	/**
	 * The action ids 1000 and 1001 are what onActivityResult reads back as "selected" under
	 * request code 421: 1000 leads to the camera through the permission check, and 1001 opens the
	 * gallery.
	 */
	public  void getPhotoFromCameraOrAlbum(boolean isLogoSelector) {
		Intent it = new Intent(this, ActionSheetActivity.class);
		if(isLogoSelector) it.putExtra("isLogoSelector", true);
		else {
			ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
			actionList.add(new ActionItem(1000, getString(R.string.lbl_take_picture1), 0)); //拍照
			actionList.add(new ActionItem(1001, getString(R.string.lbl_select_local_picture), 1)); //选择本地图片
			it.putParcelableArrayListExtra("actionList", actionList);
			
			it.putExtra("actionList", actionList);
		}
		startActivityForResult(it, 421);
	}
	
	/**
	 * Created once only: it uses external storage when mounted and the app's files directory
	 * otherwise. takePicture makes the same check to choose between a file Uri and
	 * InternalStorageContentProvider.
	 */
	public  void createNewSrcFile() {
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(), "sz_temp.jpg");
			} else {
				mSrcFile = new File(getFilesDir(), "sz_temp.jpg");
			}
		}
	}
	public  void createNewDstFile() {
		mDestFile = new File(MyGlobal.cache_path, TEMP_FILE_NAME + TEMP_FILE_EXT);
	}
	
	/**
	 * Result code 34 returns to onActivityResult, which crops mSrcFile into mDestFile. If no
	 * camera app handles the intent, nothing happens.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 34);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 33);
	}
	
	/**
	 * Non-logo crops use a 2:1 aspect ratio and logo crops 1:1. The result returns under request
	 * code 35 with the final path in "image-path".
	 */
	private void startCropImage(String srcFile, String destFile, boolean isLogo) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", srcFile);
		intent.putExtra("dest-path", destFile);
		intent.putExtra("scale", true);
		
		if(isLogo) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		else {
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
		}
		startActivityForResult(intent, 35);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored at every step of the chain, so the previous cover and
		// fields stay unchanged.
		if (resultCode != RESULT_OK)
			return;
		
		switch(requestCode) {
		case 421: //获取头像选择界面上选择的内容
			
			int selected = data.getIntExtra("selected", 0);
			if(selected == 1000)
				requestPermission();
			else if (selected == 1001)
				openGallery();
			break;
		// The picked image is copied into mDestFile first, then cropped in place, since source and
		// destination are the same path.
		case 33:  //获取打开窗口的内容
			try {
				createNewDstFile();
				
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mDestFile);
				ImageUtil.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				
				startCropImage(mDestFile.getPath(), mDestFile.getPath(), false);
			} catch (Exception e) {	}
			break;
		case 34: //获取拍照窗口的内容
			try {
				createNewDstFile();
				
				startCropImage(mSrcFile.getPath(), mDestFile.getPath(), false);
			} catch (Exception e) {} 
			break;
		// Only an existing, successfully compressed file is accepted; filePath then makes
		// onCreateRoom and onChangeRoomInfo upload this file instead of the displayed bitmap.
		case 35: //获取剪裁窗口的内容
			String path = data.getStringExtra("image-path");
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					if (compressImage(file)) {
						filePath = path;
						
						Drawable d = Drawable.createFromPath(file.getAbsolutePath());
						ivPhoto.setImageDrawable(d);
					}
				}
			}
			break;
		}
		
		// Results with a non-empty "content" extra fill the title (301), summary (302) or category
		// (303). Any other result returns here when the extra is absent.
		if (data != null) {
			String content = data.getStringExtra("content");
			if (content == null) return;
			if (content.trim().equals("")) return;
			
			switch (requestCode) {
			case 301:
				tvBiaoti.setText(content);
				break;
			case 302:
				tvSummary.setText(content);
				break;
			case 303:
				label1 = data.getStringExtra("mainIdx");
				label2 = data.getStringExtra("subIdx");
				tvFenlei.setText(content);
				break;
			}
		}
	}
	
	/**
	 * Files of 300 KB or less are kept as they are. Larger ones are re-encoded in place as JPEG
	 * with quality 30000 / size in KB: 600 KB gives 50, and anything above 30000 KB would give 0,
	 * so quality is raised to 1.
	 */
	private boolean compressImage(File imgFile) {
		boolean successful = true;
		if (imgFile != null) {
			int file_size = Integer.parseInt(String.valueOf((imgFile.length() / 1024)));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);

			FileOutputStream out = null;
		
			// 300KB以内不压缩，否则按大小降低质量
			int desired_size = 30000;
			int per;
			if (file_size <= 300) {
				per = 100;
			} else if( desired_size/file_size==0){
				per = 1;
			}else{
				per = desired_size / file_size;
			}
			if (per < 100) {
				try {
					out = new FileOutputStream(imgFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, per, out);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		} else {
			successful = false;
		}
		
		// Returns false only for a null file or when closing the stream throws.
		return successful;
	}
	
	/**
	 * Both storage write and camera permissions are needed because the camera writes into
	 * mSrcFile. If either is missing, both are requested and onRequestPermissionsResult continues
	 * the flow.
	 */
	private void requestPermission() {
		try {
			String tmp[];
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (PackageManager.PERMISSION_GRANTED != permission || PackageManager.PERMISSION_GRANTED != permission2) {
                tmp = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
                ActivityCompat.requestPermissions(this, tmp, REQ_PERMISSION);
        	} else {
            	takePicture();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]   grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requires at least two results, because grantResults is read at indexes 0 and 1 in the
        // order requested.
        if (REQ_PERMISSION == requestCode && grantResults.length > 1) {
            // The camera opens only when both write-storage and camera were granted.
            if (PackageManager.PERMISSION_GRANTED == grantResults[0] && PackageManager.PERMISSION_GRANTED == grantResults[1]) {
            	takePicture();
            }
        }
    }
}
