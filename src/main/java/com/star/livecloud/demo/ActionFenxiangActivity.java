/*
 * Shows a share panel over the calling screen and either shares a link built from intent extras
 * through ShareSDK or hands a choice back to the caller. onCreate reads the extras into fields,
 * initView wires each button to onClick, and onWindowFocusChanged starts the panel animation once
 * the layout has a height. Platform buttons call shareThirdparty, and its listener posts a toast
 * through fxhandler, then closes with hidePane. The mini program button first sends a server
 * request, and procHandler starts the share when the reply arrives. hidePane finishes with
 * RESULT_OK and extras that tell the caller what was chosen.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.star.livecloud.R;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.expand.ExpandAnimation;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class ActionFenxiangActivity extends MyBaseActivity implements View.OnClickListener{
	private LinearLayout pushLayout = null;
	/**
	 * Platform codes that shareThirdparty compares its kind argument against; only their being
	 * distinct matters inside this class.
	 */
	private static final short ACTION_WECHAT = 1;
	private static final short ACTION_WECHATMOMENT = 2;
	private static final short ACTION_QQ = 3;
	private static final short ACTION_QZONE = 6;
	private static final short ACTION_SINAWEIBO = 5;
	private static final short ACTION_TENCENTWEIBO = 7;
	private static final short ACTION_SHORTMESSAGE = 8;
	private static final short ACTION_EMAIL = 9;
	private static final short ACTION_MiniProgram = 10;
	private static final short ACTION_MiniImg = 11;
	
	/**
	 * Values for the call_type extra; onCreate uses TYPE_YAOQING when the caller passes none.
	 */
	public static final int TYPE_SHIZHUAN = 33;
	public static final int TYPE_YAOQING = 34;
	public static final int TYPE_QRCARD = 35;
	
	/**
	 * Makes onWindowFocusChanged run the opening animation on the first focus change only, not on
	 * every later one.
	 */
	private boolean bFlag = false;
	private int call_type;
	private String sel_url;
	private String sel_idx;
	private String title;
	private String content;
	private String QRCode;
	private String img_url;
	
	
	/**
	 * Filled from the share_mini reply in procHandler and read by shareThirdparty for the mini
	 * program and image kinds; they stay empty until such a reply arrives.
	 */
	private String shareMiniImg = "";
	private String shareMiniPath = "";
	private String shareMiniName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "from_preview" only chooses the layout. Both layouts must contain every id that initView
		// looks up.
		boolean bShowPreview = getIntent().getBooleanExtra("from_preview",false);
		if (bShowPreview) setContentView(R.layout.action_preview_fenxiang_layout);
		else setContentView(R.layout.action_fenxiang_layout);
		
		call_type = getIntent().getIntExtra("call_type", TYPE_YAOQING);
		sel_url = getIntent().getStringExtra("sel_url");
		sel_idx = getIntent().getStringExtra("sel_idx");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		QRCode = getIntent().getStringExtra("QRCode");
		img_url = getIntent().getStringExtra("img_url");
		
		// If content is missing, empty or equal to the placeholder string, it becomes the user
		// name followed by the waiting text, so the share text is not left empty.
		if (content == null || content.equals("") || content.equals(getString(R.string.activity_live_info_not_fill_out))){
			content = myglobal.user.getUserName()+getString(R.string.lbl_waitting_for_you);
		}
		initView();
	}
	
	private void initView(){

		LinearLayout llCancleShare = (LinearLayout)findViewById(R.id.llCancleShare);
		llCancleShare.setOnClickListener(this);
		
		pushLayout = (LinearLayout)findViewById(R.id.pushLayout);
		
		LinearLayout lobtn=(LinearLayout)findViewById(R.id.llShareQrCode);
		lobtn.setOnClickListener(this);
		
		LinearLayout lobtn1=(LinearLayout)findViewById(R.id.llWechatMoment);
		lobtn1.setOnClickListener(this);
		
		LinearLayout lobtn2=(LinearLayout)findViewById(R.id.llWechat);
		lobtn2.setOnClickListener(this);
		
		LinearLayout lobtn3=(LinearLayout)findViewById(R.id.llQQ);
		lobtn3.setOnClickListener(this);
		
		LinearLayout lobtn4=(LinearLayout)findViewById(R.id.llQQZone);
		lobtn4.setOnClickListener(this);
		
		LinearLayout lobtn5=(LinearLayout)findViewById(R.id.llCopyLink);
		lobtn5.setOnClickListener(this);
		
		LinearLayout lobtn6=(LinearLayout)findViewById(R.id.llWechatMiniProgram);
		lobtn6.setOnClickListener(this);
		
		View view = findViewById(R.id.llShareBlank);
		view.setOnClickListener(this);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!bFlag){
			bFlag = true;
			
			// The pane has a real height only after layout, and this callback runs after layout,
			// unlike onCreate where getHeight returns 0. Example: a pane 300 px tall gets a bottom
			// margin of -300 before it is hidden.
			LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams)pushLayout.getLayoutParams();
			pp.bottomMargin = pushLayout.getHeight()*-1;
			pushLayout.setVisibility(View.GONE);
			
			// Starts the pane animation from the hidden, offset state set just above.
			ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
			pushLayout.startAnimation(expandAni);
			Log.i("------------", "1");
		}
	}

	/**
	 * Forces the translucent, title-less style over the manifest theme, so the calling screen
	 * stays visible behind the panel.
	 */
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		Log.i("------------", "2");
		super.onApplyThemeResource(theme, resid, first);
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar,true);
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		// Platform buttons share and leave closing to the listener. Cancel, the blank area and
		// copy link close at once with code 200. The QR code button closes with 202 so the caller
		// is told to show the code.
		switch(v.getId()){
		case R.id.llCancleShare:
			hidePane(200);
			break;
		case R.id.llShareQrCode:
			hidePane(202);
			break;
		case R.id.llCopyLink:
			MyUtil.copyToClipboard(mContext, QRCode);
			displayToastShort(getString(R.string.lbl_fuzhilianjie));
			hidePane(200);
			break;
		case R.id.llWechat:
			shareThirdparty(ACTION_WECHAT);
			break;
		case R.id.llWechatMiniProgram:
			// This only sends the request. The share itself starts when the reply reaches
			// procHandler as type share_mini.
			getMiniProgramInfo();
			hidePane(200);
			break;
		case R.id.llWechatMoment:
			shareThirdparty(ACTION_WECHATMOMENT);
			break;
		case R.id.llQQ:
			shareThirdparty(ACTION_QQ);
			break;
		case R.id.llQQZone:
			shareThirdparty(ACTION_QZONE);
			break;
		case R.id.llShareBlank:
			hidePane(200);
			break;
		}
	}

	/**
	 * Handles replies to requests sent with this handler, reading type, state and extraInfo from
	 * the bundle. The thread flag and progress are cleared before CheckHttpReturn, so they are
	 * reset whether or not the reply passes.
	 */
	private Handler procHandler = new Handler(){
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			setThread_flag(false);
			hideProgress();

			if (!CheckHttpReturn(mContext, state)) return;
			
			JSONObject jsObj;
			switch(type){
			case CallUtils.share_mini://获取小程序信息
				if (state == 0) {
					try{
						jsObj = (JSONObject)JSONValue.parse(extraInfo);
						if(jsObj != null){
							String info = MyUtil.getStrFromObj(jsObj.get("info"));
							// The info field picks the share. "config" needs a non-empty path and
							// user_name and shares a mini program. "picture" needs a non-empty
							// pic_url and shares an image. Any other value, JSON that does not
							// parse, or a thrown exception does nothing.
							if(info.equals("config")){
								shareMiniPath = MyUtil.getStrFromObj(jsObj.get("path"));
								shareMiniName = MyUtil.getStrFromObj(jsObj.get("user_name"));
								if(shareMiniPath.equals("") || shareMiniName.equals("")){
									displayToastShort(getString(R.string.lbl_get_mini_info_error));
									break;
								}
								shareThirdparty(ACTION_MiniProgram);
							}else if(info.equals("picture")){
								shareMiniImg = MyUtil.getStrFromObj(jsObj.get("pic_url"));
								if(shareMiniImg.equals("")){
									displayToastShort(getString(R.string.lbl_get_mini_img_error));
									break;
								}
								shareThirdparty(ACTION_MiniImg);
							}
						}
					}catch(Exception ex){
					}
				}
				break;
			}
		}
	};  
	
	private void getMiniProgramInfo() {
		CallUtils.share_mini shareMini = RetrofitUtils.createApi(CallUtils.share_mini.class);
		// Request code share_mini must match the case in procHandler.
		RetrofitUtils.Request(mContext, CallUtils.share_mini, shareMini.getCall(myglobal.PHPSESSID,"share_mini",sel_idx,ConfigInfo.get_app_type()), procHandler);
	}
	

	@SuppressLint("HandlerLeak")
	private Handler actionHandler = new Handler(){
		public void handleMessage(Message msg) {
			Log.i("------------", "3");
			int type = msg.getData().getInt("type");
			Intent it;
			switch(type){
			case 200:
				//取消
				it = getIntent();
				setResult(RESULT_OK, it);
				finish();
				break;
			case 201:
				it = getIntent();
				it.putExtra("selIdx", sel_idx);
				setResult(RESULT_OK, it);
				finish();
				break;
			}
		}
	};
	
	/**
	 * Created on the thread that builds the activity, so toasts posted by showShareMessage from
	 * share callbacks are shown on that thread, not on the callback's thread.
	 */
	private Handler fxhandler = new Handler(){
		public void handleMessage(Message msg) {
			Log.i("------------", "5");
			int type = msg.getData().getInt("type");
			@SuppressWarnings("unused")
			String content = msg.getData().getString("content");

			switch(type){
			case 200:
				String str = msg.getData().getString("str");
				
				Toast.makeText(mContext,str,Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 200 returns the launching intent unchanged. 201 adds selIdx. 202 adds selIdx, QRCode and
	 * showQRCode=true. Each of these sets RESULT_OK and finishes, and any other code does nothing.
	 */
	protected void hidePane(int type) {
		Log.i("------------", "4");
		Intent it;
		switch (type){
			case 200:
				//取消
				it=getIntent();
				setResult(RESULT_OK,it);
				finish();
				break;
			case 201:
				it=getIntent();
				it.putExtra("selIdx",sel_idx);
				setResult(RESULT_OK,it);
				finish();
				break;
			case 202:
				//分享二维码
				it=getIntent();
				it.putExtra("selIdx",sel_idx);
				it.putExtra("QRCode",QRCode);
				it.putExtra("showQRCode",true);
				setResult(RESULT_OK,it);
				finish();
				break;
		}
	}

	/**
	 * onComplete and onCancel close with 201 so the caller gets selIdx back. onError only shows a
	 * message and leaves the panel open.
	 */
	PlatformActionListener listener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			showShareMessage(getString(R.string.lbl_share_error));
		}
		
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			Log.i("------------", "7");
			showShareMessage(getString(R.string.lbl_share_success));
			hidePane(201);
		}
		
		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.i("------------", "6");
			showShareMessage(getString(R.string.lbl_share_cancle));
			hidePane(201);
		}
	};

	void shareThirdparty(int kind){
		
		// Default webpage params for the standard platforms: title, content, img_url, and QRCode
		// used as both the title link and the target URL.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitleUrl(QRCode); // 标题的超链接
		
		sp.setImageUrl(img_url);
		sp.setUrl(QRCode);

		Platform plat = null;
		if (kind == ACTION_WECHATMOMENT){
			plat = ShareSDK.getPlatform(WechatMoments.NAME);
		}else if (kind == ACTION_WECHAT){
			plat = ShareSDK.getPlatform(Wechat.NAME);
		}else if (kind == ACTION_QZONE){
			plat = ShareSDK.getPlatform(QZone.NAME);
		}else if (kind == ACTION_QQ){
			plat = ShareSDK.getPlatform(QQ.NAME);
		}else if (kind == ACTION_SINAWEIBO){
			plat = ShareSDK.getPlatform("SinaWeibo");
		}else if (kind == ACTION_TENCENTWEIBO){
			plat = ShareSDK.getPlatform("TencentWeibo");
		}else if (kind == ACTION_SHORTMESSAGE){
			plat = ShareSDK.getPlatform("ShortMessage");
		}else if (kind == ACTION_EMAIL){
			plat = ShareSDK.getPlatform("Email");
		}else if (kind == ACTION_MiniProgram){
			plat = ShareSDK.getPlatform(Wechat.NAME);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("userName", shareMiniName); //小程序原始id
  	        hash.put("path", shareMiniPath); //小程序页面路径
  	        ShareSDK.setPlatformDevInfo(Wechat.NAME, hash);
  	        sp = new Platform.ShareParams();
  	        sp.setTitle(title);  
    		sp.setText(content);
			sp.setShareType(Platform.SHARE_WEBPAGE);
  	        sp.setTitleUrl(QRCode); // 标题的超链接
    		sp.setImageUrl(img_url);
  	        sp.setUrl(QRCode);
  	        sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
		}else if(kind == ACTION_MiniImg){
			// Keeps the webpage fields but switches to SHARE_IMAGE, with pic_url from the reply as
			// the image.
			plat = ShareSDK.getPlatform(Wechat.NAME);
			sp.setShareType(Platform.SHARE_IMAGE);
  	        sp.setImageUrl(shareMiniImg);
		}
		
		// Any exception here is caught and dropped, so the panel stays open and no toast appears.
		try{
			plat.setPlatformActionListener(listener); // 设置分享事件回调
			plat.share(sp);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Puts type 200 and the text under "str", which is what fxhandler reads to show its toast.
	 */
	void showShareMessage(String message){
		Log.i("------------", "8");
		try{
			Message msg = fxhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 200);
			b.putString("content", "ok");
			b.putString("str", message);
			msg.setData(b);
			fxhandler.sendMessage(msg);
		}catch(Exception e){
			
		}
	}

	/**
	 * Only receivers registered with LocalBroadcastManager in this process get this broadcast.
	 */
	private void onFenxiangOK() {
		Intent it = new Intent("com.star.alivc.action.RefreshFenxiangOK");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
	}
}
