/*
 * Runs the screen that creates or edits a live course using two tab pages, basic settings and
 * advanced settings, shown in a ViewPager. Intent extras supply the open type, live type, course
 * id and an optional detail bean, and the adapter passes these to the pages it builds. The create
 * button checks the basic page's fields and then calls createLive. createLive collects values from
 * both pages into a save_resource request. On success the handler sends a local broadcast, opens
 * the preview screen for the returned id and sets a reminder alarm when the start time is far
 * enough ahead, then closes this screen.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.star.livecloud.R;
import com.star.livecloud.bean.DetailCorseBean;
import com.star.livecloud.fragment.fragCreateRoomAdvancedSetting;
import com.star.livecloud.fragment.fragCreateRoomBaseSetting;
import com.star.livecloud.utils.AlarmTimerUtils;
import com.star.livecloud.utils.TimeUtils;

import org.json.JSONObject;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;
import org.selrivo.pager.PagerSlidingTabStrip;

/**
 * 课程创建页面
 */
public class RoomCreateActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Only the value "2" is checked here; initData uses it to switch the button label to the edit
	 * text.
	 */
	private String open_type;//2 编辑
	private String live_type;//直播类型
	private String live_id;// 直播编号
	private DetailCorseBean detailCorseBean;//直播详情 
	
	/**
	 * Action of the local broadcast sent after a successful save.
	 */
	public static final String CREATE_LIVE_BROADCAST_ACTION = "create_live_action";
	
	/**
	 * Intent extra keys that initData reads.
	 */
	public static final String OPEN_TYPE="open_type";
	public static final String LIVE_TYPE="live_type";
	public static final String LIVE_ID="live_id";
	public static final String LIVE_BEAN ="live_bean";
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private Button createButton;
	
	 private String[] tabTitle ;
	 /**
	  * These are filled lazily by MyPagerAdapter.getItem, or by its instantiateItem with the pages
	  * restored when the screen is created again. onClick and createLive read their fields
	  * directly, so both pages must have been created first.
	  */
	 private fragCreateRoomBaseSetting baseSettingFragment;
	 private fragCreateRoomAdvancedSetting advancedSettingFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_creat);
		// The titles must exist before initView, because the adapter's getCount and getPageTitle
		// read this array.
		tabTitle = new String[]{
				getString(R.string.activity_create_room_base_setting),
				getString(R.string.activity_create_room_advanced_setting)};
		initView();
		// initData runs after initView because it may relabel createButton, which initView looks
		// up.
		initData();
	}
	
	private void initView(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        tabs.setViewPager(pager);
        createButton = (Button) findViewById(R.id.btnCreate);
        createButton.setOnClickListener(this);
	}
	
	private void initData(){
		open_type =getIntent().getStringExtra(OPEN_TYPE);
		live_type=getIntent().getStringExtra(LIVE_TYPE);
		live_id =getIntent().getStringExtra(LIVE_ID);
		detailCorseBean =(DetailCorseBean)getIntent().getSerializableExtra(LIVE_BEAN);
		if ("2".equals(open_type)) {
			createButton.setText(getResources().getString(R.string.activity_edit_room_btn));
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:	
			finish();
			break;
		case R.id.btnCreate://创建直播
			// The fields are checked in this order: title, then both type labels, then the cover.
			// The first failure shows a toast and returns.
			if (baseSettingFragment.titleEditText.getText().toString().length()<=0) {
				displayToastShort(getResources().getString(R.string.activity_create_room_title_please));
				return;
			}
			if (MyUtil.isEmpty(baseSettingFragment.label1)||
					MyUtil.isEmpty(baseSettingFragment.label2)	) {
				displayToastShort(getResources().getString(R.string.activity_create_room_type_please));
				return;
			}
			// A missing cover blocks only when live_id is null, as on the create path. With any
			// live_id present the request goes out without a new cover.
			if (MyUtil.isEmpty(baseSettingFragment.coverBase64)) {
				if (live_id==null) {
					displayToastShort(getResources().getString(R.string.activity_create_room_cover_please));
					return;
				}else {
					createLive();
				}
			}else {
				createLive();
			}
			break;
		default:
			break;
		}
	}

	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoading();//如果有加载框 存在则隐藏
			int type = msg.getData().getInt("type");// 请求类型
			int state = msg.getData().getInt("state");// 结果码
			setThread_flag(false);
			hideProgress();//如果有加载框 存在则隐藏
			// The reply comes back here with the request type and result code.
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
				// save_resource matches the request type passed in createLive.
				case CallUtils.save_resource://创建直播
					if (state == 0) {
						try {
							// The reply's extraInfo must be JSON holding "id". A parse failure or
							// a missing id lands in the catch, which skips finish, so the screen
							// stays open.
							JSONObject extraInfo = new JSONObject(msg.getData().getString("extraInfo"));
							//通知刷新数据
							Intent it = new Intent(CREATE_LIVE_BROADCAST_ACTION);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
							
							Intent toPreview = new Intent(RoomCreateActivity.this, PreviewCorseActivity.class);
							toPreview.putExtra("id", extraInfo.getString("id"));
							startActivity(toPreview);
							
							//开播前提醒
							long remindTimeLong =TimeUtils.stringToLong(baseSettingFragment.startTime, "yyyy-MM-dd HH:mm")-300000L;//提前五分钟 提示 演员直播
							if (System.currentTimeMillis() <= remindTimeLong) {
								AlarmTimerUtils.setAlarmTimer(RoomCreateActivity.this, remindTimeLong, 
										MainActivity.NOTIFICATION_ACTION, 
										AlarmManager.RTC_WAKEUP, 
										baseSettingFragment.startTime.split(" ")[1], 
										baseSettingFragment.titleEditText.getText().toString(), 
										extraInfo.getString("id"), 
										Integer.parseInt(extraInfo.getString("id")));
							}

							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				default:
					break;
				}
			}
		}
	};
	
	//开始执行 创建直播间
	private void createLive(){
		// For a non-empty live_id, the advanced page's own relateIds field is set to null, so that
		// page also keeps null afterwards.
		if (!MyUtil.isEmpty(live_id)) {//编辑时 传null
			advancedSettingFragment.relateIds=null;
		}
		//创建直播
		CallUtils.save_resource save_resource = RetrofitUtils.createApi(CallUtils.save_resource.class);
		// The arguments follow the order of getCall's parameters. The +"" appends turn each value
		// into a String, and a null live_type becomes "null".
		RetrofitUtils.Request(mContext,CallUtils.save_resource , save_resource.getCall(
				myglobal.PHPSESSID,
				"save_resource",
				myglobal.user.getUserIdx(),
				live_id,
				baseSettingFragment.titleEditText.getText().toString(),
				baseSettingFragment.label1,
				baseSettingFragment.label2,
				baseSettingFragment.payType+"",
				baseSettingFragment.price+"",
				baseSettingFragment.coverBase64,
				baseSettingFragment.watchPassword+"",
				baseSettingFragment.canSeeTime+"",
				baseSettingFragment.cantry+"",
				advancedSettingFragment.is_open+"",
				advancedSettingFragment.is_privacy+"",
				advancedSettingFragment.intro_json,
				baseSettingFragment.startTime,
				baseSettingFragment.screenType+"",
				live_type+"",
				"2",
				advancedSettingFragment.relateIds
				), handler);
		showLoadingDialog();
	}
	
	
	/**
	 * Supplies the two pages, one per tab title, and keeps the activity's references to both pages
	 * up to date.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitle[position];
        }


        @Override
        public int getCount() {
            return tabTitle.length;
        }

        @Override
        public Fragment getItem(int position) {
        	// Position 0 is the basic page, and any other position gives the advanced page.
        	if (position==0) {
				if (baseSettingFragment==null) {
					// Each page is built once with the intent data and then reused on later calls.
					baseSettingFragment =fragCreateRoomBaseSetting.newInstance(live_type+"", detailCorseBean);
				}
				return baseSettingFragment;
			}else {
				if (advancedSettingFragment==null) {
					advancedSettingFragment =fragCreateRoomAdvancedSetting.newInstance(live_id, detailCorseBean);
				}
				return advancedSettingFragment;
			}
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// A screen created again gets its restored pages here without getItem.
        	Fragment fragment = (Fragment) super.instantiateItem(container, position);
        	// Whether the page is new or restored, the cast result replaces the stored reference
        	// so later reads reach the page on screen.
        	if (position==0) {
				baseSettingFragment = (fragCreateRoomBaseSetting) fragment;
			}else {
				advancedSettingFragment = (fragCreateRoomAdvancedSetting) fragment;
			}
        	return fragment;
        }
    }
}
