/*
 * Lets the host prepare a live broadcast: pick a resolution preset, fine-tune bitrate and frame
 * rate on two seek bars, choose a cover photo, check download speed and share the room link.
 * Pressing start sends the server's live request with state "1" off the UI thread, and on success
 * procHandler opens LiveCameraActivity with the seek-bar values. A local close broadcast sends
 * state "0" instead, and that success reply finishes this screen. The cover photo passes through
 * an action sheet, the camera or gallery, and a crop screen, chained by request codes in
 * onActivityResult. getThread_flag lets only one server request run at a time until procHandler
 * receives its reply.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.star.livecloud.R;
import com.star.livecloud.activity.LiveCameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.crop.CropImage;
import org.selrivo.crop.ImageUtil;
import org.selrivo.crop.InternalStorageContentProvider;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ActionItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * 房间设置参数界面
 */
@SuppressWarnings("deprecation")
public class RoomSetParamActivity extends MyBaseActivity implements View.OnClickListener {

	private LinearLayout llWechat, llWechatMoment, llQQ, llQQZone,llCopyLink, llWechatMiniProgram;
	private TextView tvResolution480, tvResolution540, tvResolution720, tvResolution1080;
	private TextView tvBitrate, tvFrameNum, tvSpeed;
	private SeekBar seek_Bitrate, seek_FrameNum;
	private ImageView ivPhoto;

	////////////本地图片
	private File mSrcFile = null;
	/**
	 * Target of every crop, placed in myglobal.cache_path by createNewDstFile. mSrcFile above
	 * receives the camera shot when external storage is mounted.
	 */
	private File mDestFile = null;
	/**
	 * Selects the logo branch of the action-sheet result in onActivityResult and the square aspect
	 * in startCropImage.
	 */
	boolean isLogoSelector = false;

	/**
	 * The crop copy always has this one name in the cache folder, so each new pick overwrites the
	 * previous one.
	 */
	public static final String TEMP_FILE_NAME= "room_portrait";
	public static final String TEMP_FILE_EXT= ".jpg";

	////////////
	private String title= "", content= "", rtmpurl= "", QRcode= "", live_id= "", screenPX= "", filePath= "", imgURL= "", status= "", shareMiniImg= "", shareMiniPath= "", shareMiniName= "";
	/**
	 * screenOrientation comes from the "screenType" extra and becomes the camera's portrait flag.
	 * liveState records whether the last live request asked to start ("1") or end. screenPX above
	 * holds "1" to "4" for 480P to 1080P. filePath stays empty until a crop succeeds.
	 */
	private boolean screenOrientation= false, liveState= false;
	private AlivcResolutionEnum videoResolution = AlivcResolutionEnum.RESOLUTION_540P;
	/**
	 * These defaults last only until selResolution runs in initView, which applies the 540P
	 * values.
	 */
	private int minBitrate = 1000, maxBitrate = 1200, bestBitrate = 1200, initBitrate = 1200;
	private MyBroadcastReceiver myReceiver;
	/**
	 * Preset by selResolution, then replaced in startLiveCamera by the rate the frame bar shows.
	 */
	private AlivcFpsEnum frameRate = AlivcFpsEnum.FPS_25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_set_param);

		live_id= getIntent().getStringExtra("live_id");
		title= getIntent().getStringExtra("title");
		content= getIntent().getStringExtra("content");
		rtmpurl= getIntent().getStringExtra("rtmpurl");

		QRcode= getIntent().getStringExtra("QRcode");
		imgURL= getIntent().getStringExtra("img_url");
		status= getIntent().getStringExtra("status");
		screenOrientation= getIntent().getBooleanExtra("screenType", false);

		// An empty description, or the "not filled out" placeholder, is replaced by the user name
		// plus a waiting message, so shares always carry text.
		if (content== null || content.equals("") || content.equals(getString(R.string.activity_live_info_not_fill_out))) {
			content= myglobal.user.getUserName()+ getString(R.string.lbl_waitting_for_you);
		}

		// initView must run first because showNetSpeed writes to tvSpeed, which initView looks up.
		// createNewSrcFile runs before any camera capture can ask for mSrcFile's path.
		initView();

		createNewSrcFile();

		showNetSpeed();

		//创建intent数据的对象, 要接收此action的广播事件
		IntentFilter myIntentFilter = new IntentFilter();
		//定义一个action对象，要与上面的onReceive方法定义的action名称匹配
		myIntentFilter.addAction("com.star.alivc.action.CloseLiveActivity");
		myReceiver = new MyBroadcastReceiver();
		// Registered with LocalBroadcastManager, so it hears only broadcasts sent inside this app
		// process. onDestroy unregisters it.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// These flags are static, so they are cleared before finishing. Otherwise the next
		// instance of this screen would close itself on its first resume.
		if (LiveCameraActivity.ISPRESSBACK) { //按返回键
			LiveCameraActivity.ISPRESSBACK= false;
			//直播结束后回传参数，失败或成功都可以关闭页面
			finish();
		}
		if (LiveCameraActivity.ISWEBSOCKETERROR) {
			LiveCameraActivity.ISWEBSOCKETERROR= false;
			//直播结束后回传参数，失败或成功都可以关闭页面
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals("com.star.alivc.action.CloseLiveActivity")) {
					// setLive decodes a bitmap and Base64-encodes it, so it runs on a worker
					// thread. The reply comes back through procHandler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							setLive("0");
						}
					}).start();
				}
			}
		}
	}

	private void initView() {

		llWechat= (LinearLayout) findViewById(R.id.llWechat);
		llWechat.setOnClickListener(this);
		llWechatMoment= (LinearLayout) findViewById(R.id.llWechatMoment);
		llWechatMoment.setOnClickListener(this);
		llQQ= (LinearLayout) findViewById(R.id.llQQ);
		llQQ.setOnClickListener(this);
		llQQZone= (LinearLayout) findViewById(R.id.llQQZone);
		llQQZone.setOnClickListener(this);

		llCopyLink= (LinearLayout) findViewById(R.id.llCopyLink);
		llCopyLink.setOnClickListener(this);
		llWechatMiniProgram= (LinearLayout) findViewById(R.id.llWechatMiniProgram);
		llWechatMiniProgram.setOnClickListener(this);

		findViewById(R.id.ivMark).setVisibility(View.GONE);
		findViewById(R.id.ivReturn).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);

		TextView tvTitle= (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.activity_main_live_parameter_settings));

		Button btn= (Button) findViewById(R.id.btnStart);
		btn.setOnClickListener(this);
		// Status "5" switches the start button to the continue-broadcast label. All other statuses
		// show the ready-to-begin label.
		if (status.equals("5")) {
			btn.setText(getString(R.string.activity_live_camera_living_continue1));
		} else {
			btn.setText(getString(R.string.activity_live_info_ready_to_begin));
		}

		findViewById(R.id.ivRefreash).setOnClickListener(this);

		ivPhoto= (ImageView) findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(this);
		// Starts with the user's account icon. setLive also falls back to that icon while no
		// cropped photo exists.
		imageLoader.displayImage(myglobal.user.getUserIcon(), ivPhoto, ImageLoaderUtil.getDspOptionMember());

		tvResolution480= (TextView) findViewById(R.id.tvResolution480);
		tvResolution540= (TextView) findViewById(R.id.tvResolution540);
		tvResolution720= (TextView) findViewById(R.id.tvResolution720);
		tvResolution1080= (TextView) findViewById(R.id.tvResolution1080);
		tvResolution480.setOnClickListener(this);
		tvResolution540.setOnClickListener(this);
		tvResolution720.setOnClickListener(this);
		tvResolution1080.setOnClickListener(this);

        tvBitrate=  (TextView)findViewById(R.id.tvBitrate);
        tvFrameNum= (TextView) findViewById(R.id.tvFrameNum);
        tvSpeed=    (TextView) findViewById(R.id.tvSpeed);

        seek_Bitrate= (SeekBar) findViewById(R.id.seek_Bitrate);
        seek_Bitrate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	//设置TextView控件的宽度(表现为左边距变化)
                int layoutW= seek_Bitrate.getMeasuredWidth()- MyUtil.convertDipToPixels(mContext, 40.0F);
                double offset= MyUtil.div(layoutW, 1500.0, 2);
                // Before layout the measured width is 0, which makes layoutW negative. Clamping to
                // 0 keeps the label at the left edge.
                if ( offset< 0) {
                    offset = 0;
                }

                int seekPos= seekBar.getProgress();//得到SeekBar当前的位置
                LinearLayout.LayoutParams paramsStrength= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsStrength.leftMargin= (int) (seekPos * offset);
            	
            	tvBitrate.setLayoutParams(paramsStrength);
            	// Progress 0 shows 800, so the displayed bitrate is always progress plus 800.
            	tvBitrate.setText(seekPos+ 800+ "");
            }
        });

        seek_FrameNum= (SeekBar) findViewById(R.id.seek_FrameNum);
        seek_FrameNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	//设置TextView控件的宽度(表现为左边距变化)
                int layoutW= seek_Bitrate.getMeasuredWidth()-MyUtil.convertDipToPixels(mContext, 40.0F);
                // Same layout, spread over 15 steps. An extra half pixel per step is added below.
                // Progress 10 shows 25, since the frame label is progress plus 15.
                double offset= MyUtil.div(layoutW, 15.0, 2);
                if ( offset< 0) {
                    offset= 0;
                }

                int seekPos= seekBar.getProgress();//得到SeekBar当前的位置
                LinearLayout.LayoutParams paramsStrength= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsStrength.leftMargin= (int) (seekPos*offset)+ (int)(seekPos*0.5);
            	
            	tvFrameNum.setLayoutParams(paramsStrength);
            	tvFrameNum.setText(seekPos+ 15+ "");
            }
        });
        // Runs after both listeners are attached, so setting the preset progress also positions
        // and fills the two labels.
        selResolution();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tvResolution1080:
			videoResolution = AlivcResolutionEnum.RESOLUTION_1080P;
			selResolution();
			break;
		case R.id.tvResolution480:
			videoResolution = AlivcResolutionEnum.RESOLUTION_480P;
			selResolution();
			break;
		case R.id.tvResolution540:
			videoResolution = AlivcResolutionEnum.RESOLUTION_540P;
			selResolution();
			break;
		case R.id.tvResolution720:
			videoResolution = AlivcResolutionEnum.RESOLUTION_720P;
			selResolution();
			break;

		case R.id.llWechat:
			// Share kinds: 1 Wechat chat, 2 Wechat moments, 3 QQ, 6 QZone. shareThirdparty maps
			// these numbers to ShareSDK platforms.
			shareThirdparty(1);
			break;
		case R.id.llWechatMoment:
			shareThirdparty(2);
			break;
		case R.id.llQQ:
			shareThirdparty(3);
			break;
		case R.id.llQQZone:
			shareThirdparty(6);
			break;
		case R.id.llWechatMiniProgram:
			// Asks the server how to share to the mini program. The reply in procHandler chooses
			// kind 10 (page config) or kind 11 (picture).
			getMiniProgramInfo();
			break;
		case R.id.llCopyLink:
			// QRcode is the room link; it is also used as the share URL in shareThirdparty.
			MyUtil.copyToClipboard(mContext, QRcode);
			displayToastShort(getString(R.string.lbl_fuzhilianjie));
			break;

		case R.id.ivRefreash:
			showNetSpeed();
			break;

		case R.id.ivPhoto:
			getPhotoFromCameraOrAlbum(false);//选头像
			break;

		case R.id.btnStart:
			// Same worker-thread route as the close broadcast, but with state "1", so a successful
			// reply opens the camera.
			new Thread(new Runnable() {
				@Override
				public void run() {
					setLive("1");
				}
			}).start();
			break;

        case R.id.btnBack:
        	finish();
        	break;
        default:
            break;
		}
	}

	private void getMiniProgramInfo(){
		CallUtils.share_mini api = RetrofitUtils.createApi(CallUtils.share_mini.class);
		// The reply reaches procHandler with type CallUtils.share_mini and the JSON body in
		// extraInfo.
		RetrofitUtils.Request(mContext, CallUtils.share_mini, api.getCall(myglobal.PHPSESSID,"share_mini", live_id, ConfigInfo.get_app_type()), procHandler);
	}

	/**
	 * ShareSDK calls these back after a share attempt. Each one goes through showShareMessage,
	 * which posts to fxhandler rather than touching the UI here.
	 */
	PlatformActionListener listener = new PlatformActionListener()
	{
		public void onCancel(Platform arg0, int arg1)
		{
			showShareMessage(getString(R.string.lbl_share_cancle));
		}

		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
		{
			showShareMessage(getString(R.string.lbl_share_success));
		}

		public void onError(Platform arg0, int arg1, Throwable arg2)
		{
			showShareMessage(getString(R.string.lbl_share_error));
			Log.i("---------", arg2.toString());
		}
	};

	/**
	 * Every kind shares title, content, cover image and room link as a webpage. Kinds 10 and 11
	 * reuse the Wechat platform but change the share type.
	 */
	void shareThirdparty(int kind) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		Log.i("---------------", "11"+content);
		sp.setText(content);
		sp.setShareType(Platform.SHARE_WEBPAGE);//微信分享web链接，链接格式为http
		sp.setTitleUrl(QRcode);
		sp.setImageUrl(imgURL);
		sp.setUrl(QRcode);

		Platform plat = null;
		if(kind == 2)  plat = ShareSDK.getPlatform (WechatMoments.NAME);
		else if(kind== 1 )  plat = ShareSDK.getPlatform (Wechat.NAME);
		else if(kind== 6 )  plat = ShareSDK.getPlatform (QZone.NAME);
		else if(kind== 3 )  plat = ShareSDK.getPlatform (QQ.NAME);
		else if(kind== 5 )  plat = ShareSDK.getPlatform ("SinaWeibo");
		else if(kind== 7 )  plat = ShareSDK.getPlatform ("TencentWeibo");
		else if(kind== 8 )  plat = ShareSDK.getPlatform ("ShortMessage");
		else if(kind== 9 )  plat = ShareSDK.getPlatform ("Email");
		else if (kind== 10) {
			plat = ShareSDK.getPlatform(Wechat.NAME);
			HashMap<String, Object> hash= new HashMap<String, Object>();
			hash.put("userName", shareMiniName); //小程序原始ID 需要分享到的小程序的username
			hash.put("path", shareMiniPath); //分享小程序页面的路径
			// Registers the mini program's user name and page path as Wechat platform info before
			// the share, using the values from the share_mini reply.
			ShareSDK.setPlatformDevInfo(Wechat.NAME, hash);

			sp = new Platform.ShareParams();
			sp.setTitle(title);
			sp.setText(content);
			sp.setShareType(Platform.SHARE_WEBPAGE);//微信分享web链接，链接格式为http
			sp.setTitleUrl(QRcode);
			sp.setImageUrl(imgURL);
			sp.setUrl(QRcode);
			// This later call replaces the webpage type set just above, so the share goes out as
			// SHARE_WXMINIPROGRAM.
			sp.setShareType(Platform.SHARE_WXMINIPROGRAM);//小程序
		}
		else if (kind== 11) {
			plat = ShareSDK.getPlatform(Wechat.NAME);
			// Kind 11 keeps the webpage fields set above but shares only an image, replacing the
			// cover URL with the picture URL from the server.
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImageUrl(shareMiniImg);
		}

		// Any exception here is swallowed with no message, including one from a kind that matched
		// no branch and left plat null.
		try {
			plat.setPlatformActionListener(listener); // 设置分享事件回调
			plat.share(sp);
		} catch (Exception e) {
		}
	}

	void showShareMessage(String str){
		try {
			// Type 200 is the only type fxhandler acts on. The text to show travels under "str".
			Message msg = fxhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 200);
			b.putString("content", "ok");
			b.putString("str", str);

			msg.setData(b);
			fxhandler.sendMessage(msg);

		} catch (Exception e) {

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler fxhandler = new Handler() {
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			String content = msg.getData().getString("content");

			if (type == 200) {
				String str = msg.getData().getString("str");
				Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Clears the highlight from all four resolution labels, then highlights only the chosen one.
	 * It also loads that preset's bitrate limits, frame rate and the screenPX code sent to the
	 * server.
	 */
	private void selResolution() {
		tvResolution480.setSelected(false);
		tvResolution540.setSelected(false);
		tvResolution720.setSelected(false);
		tvResolution1080.setSelected(false);
		tvResolution480.setTextColor(getResources().getColor(R.color.green_normal));
		tvResolution540.setTextColor(getResources().getColor(R.color.green_normal));
		tvResolution720.setTextColor(getResources().getColor(R.color.green_normal));
		tvResolution1080.setTextColor(getResources().getColor(R.color.green_normal));

		if (videoResolution == AlivcResolutionEnum.RESOLUTION_480P) {
			minBitrate = 500; maxBitrate = 800; bestBitrate = 800; initBitrate = 800;
			frameRate = AlivcFpsEnum.FPS_25;
			screenPX= "1";
			tvResolution480.setSelected(true);
			tvResolution480.setTextColor(Color.parseColor("#FFFFFF"));
		}
		if (videoResolution == AlivcResolutionEnum.RESOLUTION_540P) {
			minBitrate = 800; maxBitrate = 1200; bestBitrate = 1000; initBitrate = 1000;
			frameRate = AlivcFpsEnum.FPS_25;
			screenPX= "2";
			tvResolution540.setSelected(true);
			tvResolution540.setTextColor(Color.parseColor("#FFFFFF"));
		}
		if (videoResolution == AlivcResolutionEnum.RESOLUTION_720P) {
			minBitrate = 1000; maxBitrate = 1500; bestBitrate = 1200; initBitrate = 1200;
			frameRate = AlivcFpsEnum.FPS_25;
			screenPX= "3";
			tvResolution720.setSelected(true);
			tvResolution720.setTextColor(Color.parseColor("#FFFFFF"));
		}
		if (videoResolution == AlivcResolutionEnum.RESOLUTION_1080P) {
			minBitrate = 1200; maxBitrate = 1400; bestBitrate = 1400; initBitrate = 1400;
			frameRate = AlivcFpsEnum.FPS_25;
			screenPX= "4";
			tvResolution1080.setSelected(true);
			tvResolution1080.setTextColor(Color.parseColor("#FFFFFF"));
		}
		// The bars show the preset; startLiveCamera pushes with what they show.
		seek_Bitrate.setProgress(initBitrate - 800);
		// Frame bar progress is rate minus 15, so FPS_25 puts it at 10.
		seek_FrameNum.setProgress(frameRate.getFps() - 15);
	}

    /**
     * Camera, watermark and watermark offsets are fixed: front camera, empty watermark, 14 by 14
     * at site 1.
     */
    private void startLiveCamera() {

    	AlivcLivePushCameraTypeEnum cameraFrontFacing= AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
    	String watermark= "";
    	int dx = 14, dy = 14, site= 1;
    	
    	//保存状态
		MyUtil.putStringPreferences(mContext, "selQRCode", QRcode);
		// These preferences store the room's link, id, text, stream URL and cover for later reads
		// outside this screen.
		MyUtil.putStringPreferences(mContext, "selLiveID", live_id);
		MyUtil.putStringPreferences(mContext, "selTitle", title);
		MyUtil.putStringPreferences(mContext, "selContent", content);
		MyUtil.putStringPreferences(mContext, "selRmtp", rtmpurl);
		MyUtil.putStringPreferences(mContext, "selImgURL", imgURL);

		MyUtil.putStringPreferences(mContext, "isRecord", "1");
		// The bars' values: the bitrate as shown, the frame rate as the highest the pusher offers
		// up to the one shown.
		int bitrate = seek_Bitrate.getProgress() + 800;
		// With the bar at 10 the limit is 25, and the loop keeps the last constant, in declaration
		// order, whose rate fits that limit.
		for (AlivcFpsEnum fps : AlivcFpsEnum.values())
			if (fps.getFps() <= seek_FrameNum.getProgress() + 15) frameRate = fps;

		// Initial and target bitrate both use the bar value. The minimum is lowered to it if the
		// user dragged below the preset; for example, at 720P with the bar at 900 the minimum
		// becomes 900 instead of 1000.
		LiveCameraActivity.RequestBuilder builder = new LiveCameraActivity.RequestBuilder()
				.cameraFacing(cameraFrontFacing)//默认摄像头
				.dx(dx).dy(dy)
				.waterMarkSite(site)//默认水印位置
				.rtmpUrl(rtmpurl)
				.videoResolution(videoResolution)
				.portrait(screenOrientation).watermarkUrl(watermark)
				.initBitrate(bitrate)
				.targetBitrate(bitrate)
				.minBitrate(Math.min(minBitrate, bitrate))
				.frameRate(frameRate);

		// Opens the camera screen only after the server accepted state "1".
		LiveCameraActivity.startActivity(mContext, builder);
    }
    
	//返回记录状态（开始录制/结束录制）
	private void setRecordState(final String state) {
		// Another request is already in flight while the flag is set, so this call does nothing.
		// procHandler clears the flag when the reply arrives.
		if (!getThread_flag()) {
			setThread_flag(true);
			CallUtils.record_ api = RetrofitUtils.createApi(CallUtils.record_.class);
			RetrofitUtils.Request(mContext, CallUtils.record, api.getCall(myglobal.PHPSESSID,"record", myglobal.user.getUuid(), myglobal.user.getUserIdx(), live_id, state), procHandler);

			showProgress();
		}
	}

	//设置直播初始化信息,end, 不发传img_url
    private void setLive(final String state) {
		// Prepares the cover: the cropped file when filePath was set by a crop, otherwise the
		// account icon. Any failure leaves photoBmp null.
		Bitmap photoBmp = null;
		try {
			if (filePath== "") {
				photoBmp= MyUtil.getBitmap(myglobal.user.getUserIcon());
			} else {
				photoBmp= BitmapFactory.decodeFile(filePath);
			}
		} catch (Exception e) {
		}

		if (!getThread_flag()) {
			// The flag is taken before the request goes out. A second tap during the request is
			// ignored, and its liveState does not overwrite this one.
			setThread_flag(true);
			// Stored here so that the reply to request live knows whether to open the camera ("1")
			// or close this screen ("0").
			liveState = state.equals("1");

			String isRecord= "1";//默认录制
			// A missing bitmap sends an empty string instead of image data.
			String bmp_64= photoBmp != null ? MyUtil.Bitmap2StrByBase64(photoBmp) : "";
			CallUtils.live api = RetrofitUtils.createApi(CallUtils.live.class);
			// Sends the resolution code from selResolution and always asks for recording ("1").
			RetrofitUtils.Request(mContext, CallUtils.live, api.getCall(myglobal.PHPSESSID,"live", myglobal.user.getUuid(), myglobal.user.getUserIdx(), live_id, state, isRecord, screenPX, bmp_64), procHandler);

			showProgress();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler procHandler = new Handler() {
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");

			// Cleared before checking the result, so a failed reply also frees the flag and hides
			// the progress dialog.
			setThread_flag(false);
			hideProgress();

			// CheckHttpReturn decides whether to handle the reply at all. Inside, state 0 is
			// treated as success for each request type.
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {

				case CallUtils.record: //录制状态
					if (state== 0) {
						displayToastShort(myglobal.retMsg);
					}
					break;

				case CallUtils.live: //直播设置
					if (state== 0) {
						// Reads the state saved by setLive: "1" starts the camera, "0" closes this
						// screen.
						if (liveState) { //直播
							startLiveCamera();
						} else {//结束
							finish();
						}
					}
					break;

				case CallUtils.share_mini: //小程序分享信息
					if (state== 0) {
						try{
							// A body that does not parse as a JSON object leaves jsContentObj
							// null, and nothing is shared.
							JSONObject jsContentObj= (JSONObject) JSONValue.parse(extraInfo);

							if (jsContentObj != null) {
								String info= MyUtil.getStrFromObj(jsContentObj.get("info"));
								// "config" needs both path and user_name before sharing, otherwise
								// an error toast shows. "picture" needs pic_url. Any other info
								// value is ignored.
								if(info.equals("config")) { //分享地址
									shareMiniPath= MyUtil.getStrFromObj(jsContentObj.get("path"));
									shareMiniName= MyUtil.getStrFromObj(jsContentObj.get("user_name"));

									if (!shareMiniPath.equals("") && !shareMiniName.equals("")) {
										shareThirdparty(10);
									} else {
										displayToastShort(getString(R.string.lbl_get_mini_info_error));
									}
								} else if(info.equals("picture")) { //分享图片
									// An empty pic_url shows an error instead of sharing.
									shareMiniImg= MyUtil.getStrFromObj(jsContentObj.get("pic_url"));
									if (shareMiniImg.equals("")) {
										displayToastShort(getString(R.string.lbl_get_mini_img_error));
									} else {
										shareThirdparty(11);
									}
								}
							}
						} catch (Exception e) {
						}
					}
					break;
				}
			}
		}
	};

	//总接收流量(KB)，当前进程不支持统计时返回0
	private  long getTotalRxBytes() {
		// Returns 0 when per-app traffic counting is unsupported. Otherwise it returns the
		// device-wide received total in KB, not this app's own count.
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid)==TrafficStats.UNSUPPORTED? 0 : (TrafficStats.getTotalRxBytes()/1024);//转为KB
	}

	private long lastTotalRxBytes= 0;
	private long lastTimeStamp= 0;
	
	private void showNetSpeed() {
		long nowTotalRxBytes= getTotalRxBytes();
		long nowTimeStamp= System.currentTimeMillis();

		// KB per millisecond times 1000 gives KB per second. On the first call both saved values
		// are 0, so the whole total is divided by the current time. Equal timestamps use
		// nowTimeStamp as the divisor, avoiding division by zero. Example: 500 KB over 2000 ms
		// shows 250kb/s.
		long speed= ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp == lastTimeStamp ? nowTimeStamp : nowTimeStamp - lastTimeStamp));//毫秒转换
		tvSpeed.setText(String.valueOf(speed)+ "kb/s");
		// Saves this sample, so the next refresh measures only the interval since now.
		lastTimeStamp= nowTimeStamp;
		lastTotalRxBytes= nowTotalRxBytes;
	}
    
	public void getPhotoFromCameraOrAlbum(boolean isLogoSelector) {
		// Opens the action sheet. Its choice returns under request code 421 and is routed in
		// onActivityResult.
		Intent it= new Intent(RoomSetParamActivity.this, ActionSheetActivity.class);
		if (isLogoSelector) {
			it.putExtra("isLogoSelector", true);
		} else {
			ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();

			// Ids 1000 (camera) and 1001 (gallery) are the values onActivityResult compares
			// against "selected".
			actionList.add(new ActionItem(1000, getString(R.string.lbl_take_picture1), 0));
			actionList.add(new ActionItem(1001, getString(R.string.lbl_select_local_picture), 1));

			it.putParcelableArrayListExtra("actionList", actionList);
			it.putExtra("actionList", actionList);
		}
		startActivityForResult(it, 421);
	}

	//临时图片处理 - 原图
	public void createNewSrcFile() {
		// Created once. The camera writes to external storage when mounted, otherwise to the app's
		// files folder.
		if (mSrcFile == null) {
			String state= Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile= new File(Environment.getExternalStorageDirectory(), "sz_temp.jpg");
			} else {
				mSrcFile= new File(getFilesDir(), "sz_temp.jpg");
			}
		}
	}
	
	//临时图片处理 - 目标图
	public void createNewDstFile() {
		// A fresh File object for each pick, always at the same path, so an earlier copy is
		// replaced.
		mDestFile= new File(myglobal.cache_path, TEMP_FILE_NAME+ TEMP_FILE_EXT);
	}

	//拍照
	private void takePicture() {
		Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri= null;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// Mounted storage gets the camera output in mSrcFile. Otherwise the output goes to
				// InternalStorageContentProvider's URI.
				mImageCaptureUri= Uri.fromFile(mSrcFile);
			} else {
				mImageCaptureUri= InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			// The result returns as request 34, which crops from mSrcFile.
			startActivityForResult(intent, 34);
		} catch (ActivityNotFoundException e) {
		}
	}

	//本地图片
	private void openGallery() {
		Intent photoPickerIntent= new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// The picked image URI returns as request 33.
		startActivityForResult(photoPickerIntent, 33);
	}

	//图片裁剪
	private void startCropImage(String srcPath, String dstPath, boolean done) {
		Intent intent= new Intent(this, CropImage.class);
		intent.putExtra("image-path", srcPath);
		intent.putExtra("dest-path", dstPath);
		intent.putExtra("scale", true);

    	// done asks for a 1:1 crop. Otherwise width 320 is paired with a height scaled from
    	// memberUserBg against screen width; for example, 160 px on a 640-pixel-wide screen gives
    	// 320:80.
    	if (done) {
    		intent.putExtra("aspectX", 1);
    		intent.putExtra("aspectY", 1);
    	} else {
    		intent.putExtra("aspectX", 320);
    		intent.putExtra("aspectY", (int) (320* getResources().getDimension(R.dimen.memberUserBg)/myglobal.SCR_WIDTH));
    	}

		startActivityForResult(intent, 35);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results fall through untouched, so the current photo stays.
		if (resultCode == Activity.RESULT_OK) {
		   switch (requestCode) {
			case 35: //裁剪回调
				// The crop screen reports the path it wrote under "image-path". A null path or
				// missing file leaves the photo unchanged.
				String path= data.getStringExtra("image-path");


				if (path != null) {
					File imgFile= new  File(path);
					if(imgFile.exists()){
						// Only a successful compression records filePath, which setLive later
						// uploads.
						if (compressImage(imgFile)) { //压缩成功
							filePath= path;
							ivPhoto.setImageDrawable(Drawable.createFromPath(imgFile.getAbsolutePath()));
						}
					}
				}
				break;

            case 33: //相册
				try {
					createNewDstFile();
					// Copies the picked image into mDestFile, because the crop screen receives
					// file paths rather than content URIs.
					InputStream inputStream= getContentResolver().openInputStream(data.getData());
				    FileOutputStream fileOutputStream= new FileOutputStream(mDestFile);
					ImageUtil.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();

					// Gallery images are cropped in place: source and destination are the same
					// copy.
					startCropImage(mDestFile.getPath(), mDestFile.getPath(), isLogoSelector);
				} catch (Exception e) {
				}
				break;

			case 34: //拍照
				try {
					createNewDstFile();
					// The camera shot stays in mSrcFile; the crop writes to mDestFile.
					startCropImage(mSrcFile.getPath(), mDestFile.getPath(), isLogoSelector);
				} catch (Exception e) {
				}
				break;

			case 421: //获得返回值
				// A missing "selected" extra gives 0, which matches no branch, so nothing opens.
				int selected= data.getIntExtra("selected", 0);

				if (isLogoSelector) {
					if (selected == ActionSheetActivity.RETURN_TYPE_LOGO_LARGE) {

					} else if (selected == ActionSheetActivity.RETURN_TYPE_LOGO_GALLERY) {
						openGallery();
					} else if (selected == ActionSheetActivity.RETURN_TYPE_LOGO_CAMERA) {
						takePicture();
					}
				} else {
					if (selected == 1000) {
						takePicture();
					} else if (selected == 1001) {
						openGallery();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	//返回压缩是否成功
	private boolean compressImage(File imgFile) {
		if (imgFile != null) {
			// File size in KB, used to pick the JPEG quality.
			int file_size = Integer.parseInt(String.valueOf(imgFile.length() / 1024));
			BitmapFactory.Options options= new BitmapFactory.Options();
			options.inPreferredConfig= Bitmap.Config.ARGB_8888;
			Bitmap bitmap= BitmapFactory.decodeFile(imgFile.getPath(), options);
			FileOutputStream fileOutputStream= null;
			// 计算压缩比例
			int quality;
			// Quality is 30000 divided by the size in KB. A 600 KB file gets 50. Files of 300 KB
			// or less keep 100, and sizes past 30000 KB drop to 1.
			if (300 >= file_size)
				quality = 100;
			else if (30 * 1000 / file_size == 0)
				quality = 1;
			else
				quality = 30 * 1000 / file_size;
			// Only files above 300 KB are re-encoded, writing over the original file in place.
			if (quality < 100) {
				try {
					fileOutputStream= new FileOutputStream(imgFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed close reports failure, so the caller does not record this file.
						return false;
					}
				}
			}
			return true;
		} else
			return false;
	}
}
