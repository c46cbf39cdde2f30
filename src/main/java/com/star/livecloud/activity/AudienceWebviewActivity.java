/*
 * Shows a web page in an X5 WebView, loading the intent's url with the user's language appended,
 * and links that page to native sharing, outside apps, photo upload, logout and language change.
 * WebViewClientClass decides which URLs leave the app and updates the back button and title after
 * each load. onPageFinished then fires a script alert that MyWebChromeClient intercepts, and the
 * page's share data ends up in jsShareContentObj. The share button opens ActionSheetShareActivity,
 * whose result reaches shareThirdparty and setShareParams through onActivityResult. File inputs
 * store a callback, open a camera-or-gallery chooser and are answered in chooseBelow or
 * chooseAbove.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.star.livecloud.R;
import com.star.livecloud.demo.ActionSheetShareActivity;
import com.star.livecloud.utils.ActivityManager;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.utils.LanguageUtils;
import org.selrivo.widget.X5WebView;

import tv.danmaku.ijk.media.player.pragma.DebugLog;

public class AudienceWebviewActivity extends MyBaseActivity implements View.OnClickListener{
	
	private final String TAG = AudienceWebviewActivity.class.getName();
	/**
	 * Set by the first back press on the home page and cleared by a 2000 ms timer, so only a
	 * second press inside that window closes the app.
	 */
	private boolean isPressedBack = false;
	private String url = "";
	private String from = "";
	private X5WebView mWebView = null;

	private ProgressBar myProgressBar;
	private LinearLayout btnBack;
	private TextView tvTitle;
	private ImageView ivIconRight;
	private FrameLayout llWebView;
	/**
	 * Share data parsed from the page's app_share() result; while it is null, setShareParams
	 * refuses to share.
	 */
	private JSONObject jsShareContentObj;
	/**
	 * Last alipays link handed to another app; the same link arriving again is left to the WebView
	 * instead of launching the app a second time.
	 */
	private String alipaysUrl;
	/**
	 * True after an alipays link was launched, so that a following mapi.alipay.com load is undone
	 * with goBack; any other URL clears it.
	 */
	private boolean firstAlipaysUrl = false;
	private  int REQUEST_CODE = 1234;// 表示requestCode

	/**
	 * Pending upload callback from openFileChooser; onActivityResult answers whichever of the two
	 * callbacks is non-null, and each is cleared after its one answer.
	 */
	private ValueCallback<Uri> mUploadCallbackBelow;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	/**
	 * Camera output target set in takePhoto, returned to the page when the chooser result carries
	 * no Uri of its own.
	 */
	private Uri imageUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audience_webview);

		from =  getIntent().getStringExtra("from");
		url = getIntent().getStringExtra("url");
		url = URLDecoder.decode(url);
		url = url + "/language/"+myglobal.user.getLanguage();
		DebugLog.i("-----url is ",url);

		initView();
		// initView has already started the load; onPageFinished hides this view again.
		showWaitingView();
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The page is blanked and its history cleared, then the view is detached from its
			// parent before destroy is called on it.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebView.clearHistory();

			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back order: step back in web history; else finish if opened from the logo; on the home
		// page (URL containing custom_index) a second press within 2000 ms closes every activity;
		// on any other page the audience index is loaded instead of leaving. The key is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(mWebView.canGoBack()){//如果可以回退，先回退
				mWebView.goBack();
			}else{
				if(from!=null && from.equals("logo")){
					finish();
				}else{
					if(mWebView.getUrl().contains("custom_index")){
						if(isPressedBack){
							ActivityManager.finishAll();
						}else{
							displayToastShort(getString(R.string.activity_live_camera_press_again_to_exit));
							isPressedBack = true;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isPressedBack = false;
								}
							}, 2000);
						}
					}else{
						mWebView.loadUrl(ConfigInfo.get_audience_index_url());
					}
				}
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void initView(){
		waitingBox = (RelativeLayout) findViewById(R.id.section_progress);
		waitingBox.bringToFront();
		waitingBox.setVisibility(View.GONE);

		llWebView = (FrameLayout) findViewById(R.id.llWebView);

		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);

		btnBack = (LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.loOption).setVisibility(View.VISIBLE);

		ivIconRight = (ImageView) findViewById(R.id.ivIconRight);
		ivIconRight.setOnClickListener(this);
		ivIconRight.setVisibility(View.VISIBLE);

		findViewById(R.id.llRefresh).setOnClickListener(this);

		mWebView = (X5WebView) findViewById(R.id.webView);

		//设置滚动条
		mWebView.setVerticalScrollbarOverlay(false);//右侧滚动条
		// The extension object can be null, in which case the bottom scrollbar setting is skipped.
		if(mWebView.getX5WebViewExtension()!=null){
			mWebView.getX5WebViewExtension().setScrollBarFadingEnabled(false);//底侧滚动条
		}

		//H5缓存配置
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		String userAgent = mWebView.getSettings().getUserAgentString();
		// The suffix is appended to the existing agent string, so the served pages can recognise
		// requests from this app.
		mWebView.getSettings().setUserAgentString(userAgent + "; weiyunshi_android_user;");
		mWebView.getSettings().setDomStorageEnabled(true);

		//设置滚动条
		mWebView.setHorizontalScrollBarEnabled(true);//水平滚动条
		mWebView.setHorizontalScrollbarOverlay(true);//水平滚动条两端
		mWebView.setVerticalScrollBarEnabled(true);//垂直滚动条
		mWebView.setVerticalScrollbarOverlay(true);//垂直滚动条两端
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new WebViewClientClass());
		// Downloads are not saved here; the link is handed to whatever app answers ACTION_VIEW for
		// it.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		mWebView.loadUrl(url);
		// The interface object is exposed to page scripts under the name "android".
		mWebView.addJavascriptInterface(new JsInterface(AudienceWebviewActivity.this), "android");
	}

	/**
	 * Writes one cookie string for the given url and flushes it through CookieSyncManager.
	 */
	private void synCookies(Context context, String url, String cookie) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Clears session and persistent cookies, then flushes the change.
	 */
	private void removeCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Same order as the back key, but on the home page it finishes only when opened from
			// the logo and otherwise does nothing.
			case R.id.btnBack:
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					if(mWebView.getUrl().contains("custom_index")){
						if(from!=null && from.equals("logo")){
							finish();
						}
					}else{
						mWebView.loadUrl(ConfigInfo.get_audience_index_url());
					}
				}
				break;
			case R.id.ivIconRight:
				//前往分享
				Intent it = new Intent(this, ActionSheetShareActivity.class);
				// 421 marks the share sheet's result in onActivityResult.
				startActivityForResult(it, 421);
				break;
			case R.id.llRefresh:
				mWebView.reload();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		if(requestCode==421){
			if(resultCode==RESULT_OK){
				if(mContext!=null){
					// Codes from the sheet: 1000 to 1004 and 1008 share through shareThirdparty,
					// 1005 opens the current URL in an outside browser, 1006 copies it, 1007
					// reloads.
					int selected = intent.getIntExtra("selected", 0);
					if(selected==1001){
						shareThirdparty(1001);
					}else if(selected==1002){
						shareThirdparty(1002);
					}else if(selected==1003){
						shareThirdparty(1003);
					}else if(selected==1004){
						shareThirdparty(1004);
					}else if(selected==1000){
						shareThirdparty(1000);
					}else if(selected==1007){
						mWebView.reload();
					}else if(selected==1005){
						Intent browserIntent = new Intent("android.intent.action.VIEW",
								android.net.Uri.parse(mWebView.getUrl()));
						startActivity(browserIntent);
					}else if(selected==1006){
						MyUtil.copyToClipboard(this, mWebView.getUrl());
						displayToastShort(getString(R.string.lbl_webview_copy_link_success));
					}else if(selected==1008){
						shareThirdparty(1008);
					}
				}
			}
		}else if (requestCode ==REQUEST_CODE ) {
			// 根据上传失败还是成功，回传不同的值做回调
			if (mUploadCallbackBelow != null) {
				chooseBelow(resultCode, intent);
			} else if (mUploadCallbackAboveL != null) {
				chooseAbove(resultCode, intent);
			} else {
				Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Each outcome goes through showShareMessage instead of toasting directly, so the text reaches
	 * the screen by way of fxhandler.
	 */
	PlatformActionListener shareListener = new PlatformActionListener() {
        public void onError(Platform platform, int action, Throwable throwable) {
        	showShareMessage(getString(R.string.lbl_share_error));
        	Log.i("---------", throwable.toString());
        }
        
        public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
        	showShareMessage(getString(R.string.lbl_share_success));
		}
        
        public void onCancel(Platform platform, int action) {
        	showShareMessage(getString(R.string.lbl_share_cancle));
        }
    };

    /**
     * 1000 Wechat, 1001 WechatMoments, 1002 SinaWeibo, 1003 QQ, 1004 QZone, 1008 Wechat as a mini
     * program card. Nothing is sent unless setShareParams filled the params; an unknown code
     * leaves the flag false, and exceptions from the share call are dropped.
     */
    private void shareThirdparty(int shareType){
    	Platform plat = null;
    	
    	boolean shareParamsEnable = false;
		Platform.ShareParams sp = new Platform.ShareParams();
		switch(shareType){
		case 1000:
			plat = ShareSDK.getPlatform(Wechat.NAME);
			shareParamsEnable = setShareParams(sp, false);
			break;
		case 1001:
			plat = ShareSDK.getPlatform(WechatMoments.NAME);
			shareParamsEnable = setShareParams(sp, false);
			break;
		case 1002:
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			shareParamsEnable = setShareParams(sp, false);
			break;
		case 1003:
			plat = ShareSDK.getPlatform(QQ.NAME);
			shareParamsEnable = setShareParams(sp, false);
			break;
		case 1004:
			plat = ShareSDK.getPlatform(QZone.NAME);
			shareParamsEnable = setShareParams(sp, false);
			break;
		case 1008:
			plat = ShareSDK.getPlatform(Wechat.NAME);
			shareParamsEnable = setShareParams(sp, true);
			break;
		}
		if(shareParamsEnable){
			try{
				plat.setPlatformActionListener(shareListener); // 设置分享事件回调
				plat.share(sp);
			}catch(Exception e){
			}
		}
    }
    
    /**
     * Returns true only when sp was filled; a null object shows a "not supported" toast, while a
     * missing key or wrong type falls into the catch, shows an error toast and returns false.
     */
    private boolean setShareParams(Platform.ShareParams sp, boolean isMiniProgram){
		boolean result = false;
		try {
			if(jsShareContentObj==null){
				displayToastShort(getString(R.string.lbl_not_support_share_operate));
				return result;
			}else{
				if(isMiniProgram){
					// Reads title, h5_url, img_url, origin_id and path from "mini_program"; the
					// title doubles as text and h5_url fills both link fields.
					JSONObject miniProgramInfoObj = (JSONObject) jsShareContentObj.get("mini_program");
					sp.setTitle(miniProgramInfoObj.get("title").toString());
					sp.setText(miniProgramInfoObj.get("title").toString());
					sp.setTitleUrl(miniProgramInfoObj.get("h5_url").toString());
					sp.setImageUrl(miniProgramInfoObj.get("img_url").toString());
					sp.setUrl(miniProgramInfoObj.get("h5_url").toString());
					sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
					HashMap<String, Object> hash = new HashMap<>();
					hash.put("userName", miniProgramInfoObj.get("origin_id").toString());//小程序原始ID
					hash.put("path", miniProgramInfoObj.get("path").toString());//小程序页面路径
					// Set as Wechat platform dev info rather than on sp, so it stays in place for
					// later Wechat shares until set again.
					ShareSDK.setPlatformDevInfo(Wechat.NAME, hash);
				}else{
					// Reads title, desc, share_url (used for both link fields) and imgUrl from
					// "share_info".
					JSONObject shareInfoObj = (JSONObject) jsShareContentObj.get("share_info");
					sp.setTitle(shareInfoObj.get("title").toString());
					sp.setText(shareInfoObj.get("desc").toString());
					sp.setTitleUrl(shareInfoObj.get("share_url").toString());
					sp.setImageUrl(shareInfoObj.get("imgUrl").toString());
					sp.setUrl(shareInfoObj.get("share_url").toString());
					sp.setShareType(Platform.SHARE_WEBPAGE);//网页
				}

				result = true;
			}
		} catch (Exception e) {
			displayToastShort(getString(R.string.lbl_share_info_error));
		}
		return result;
	}

	/**
	 * Packs the text into a type 200 message; fxhandler toasts it on the thread that created the
	 * handler, and the "content" value is never used.
	 */
	void showShareMessage(String str){
		try{
			Message msg = fxhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 200);
			b.putString("content", "ok");
			b.putString("str",str);
			msg.setData(b);
			fxhandler.sendMessage(msg);
		}catch(Exception e){
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler fxhandler = new Handler(){
		public void handleMessage(Message msg) {
			int type= msg.getData().getInt("type") ;
			msg.getData().getString("content");
			if(type == 200){
				String str = msg.getData().getString("str");
				displayToastShort(str);
			}
		}
	};
	
	private class WebViewClientClass extends WebViewClient {
		
		//重写页面路由跳转
		@Override  
	    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// True keeps the WebView from loading the URL, false lets it load; with no mContext
			// every URL is blocked.
			boolean result = true;

			if(mContext!=null){
				// After an alipays link was launched, a mapi.alipay.com load steps back instead
				// and clears the flag.
				if(url.startsWith("https://mapi.alipay.com") && firstAlipaysUrl){
					view.goBack();
					firstAlipaysUrl = false;
					result = false;
				}else{
					if(firstAlipaysUrl && !url.equals("https://mapi.alipay.com") && !url.startsWith("alipays")){
						firstAlipaysUrl = false;
					}

					if (!url.startsWith("http") && url.indexOf("://")>0) {
						if(url.startsWith("alipays")){
							firstAlipaysUrl = true;
							// Returning false here lets the WebView handle the repeated link
							// itself.
							if(url.equals(alipaysUrl)){
								return false;
							}else{
								alipaysUrl = url;
							}
						}
						try{
							Uri uri = Uri.parse(url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						}catch (Exception e){
							e.printStackTrace();
						}
						result = true;
					} else {
						result = false;
					}
				}
			}
			return result;
		}

		@Override 
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideWaitingView();
			
			try {
				if(view!=null){
					// Asks the page whether app_share is defined; onJsAlert catches the prefixed
					// answer and then fetches the share data.
					view.loadUrl("javascript:alert('_webview_is_share_undefined_' + ((typeof(app_share)!='undefined')?'true':'false'))");

					// Clearing history on the home page makes it the bottom of the stack, so back
					// from here goes to the exit logic.
					if(view.getUrl().contains("custom_index")){
						view.clearHistory();
					}

					/*
					* 如果当前有返回事件、满足下面任一条件，显示返回按钮：
					* 1.从LOGO点击进入的
					* 2.非主页
					*/
					if(!view.canGoBack()){
						if((from!=null && from.equals("logo")) || (!view.getUrl().contains("custom_index"))){
							btnBack.setVisibility(View.VISIBLE);
						}else{
							btnBack.setVisibility(View.INVISIBLE);
						}
					}else{
						btnBack.setVisibility(View.VISIBLE);
					}

					// The title bar follows the title of the page that just finished loading.
					tvTitle.setText(view.getTitle());
				}
			} catch (Exception e) {
				Log.e("onPageFinished", e.toString());
			}
		}
		
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
			
			//加载新页面时，显示网页并隐藏错误页
			llWebView.setVisibility(View.VISIBLE);
			findViewById(R.id.llWebviewError).setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
			// On a load error the web container is hidden and the error layout shown; the next
			// onPageStarted, for example after pressing refresh, swaps them back.
			llWebView.setVisibility(View.GONE);
			findViewById(R.id.llWebviewError).setVisibility(View.VISIBLE);
		}
		
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			myProgressBar.setProgress(newProgress);
			// The bar shows while progress is below 100 and hides once it reaches 100.
			if (myProgressBar != null && newProgress!=100) {
				myProgressBar.setVisibility(View.VISIBLE);
			} else if(myProgressBar != null){
				myProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
	    public boolean onJsAlert(WebView view, String url, String message,
	            final JsResult result) {
			// Two prefixed alerts are consumed with result.cancel() and never shown:
			// "_webview_is_share_undefined_" plus true or false, and "_webview_get_share_info_"
			// plus the JSON of app_share(). "_webview_is_share_undefined_true" triggers a second
			// script whose alert carries that JSON. Every other alert gets default handling.
			boolean rtn = true;
			try {
				if (message.indexOf("_webview_get_share_info_") == 0) {
					String temp = message.substring("_webview_get_share_info_".length());
					try{
						// Text that is not a JSON object fails the cast, which clears the stored
						// data and hides the share icon.
						jsShareContentObj = (JSONObject) JSONValue.parse(temp);
					}catch(Exception e){
						jsShareContentObj = null;
						ivIconRight.setVisibility(View.INVISIBLE);
					}
					result.cancel();
					rtn = true;
				}else if(message.indexOf("_webview_is_share_undefined_") == 0){
					String temp = message.substring("_webview_is_share_undefined_".length());
					if(temp.equals("true")){
						mWebView.loadUrl("javascript:alert('_webview_get_share_info_' + JSON.stringify(app_share()))");
						ivIconRight.setVisibility(View.VISIBLE);
					}else{
						ivIconRight.setVisibility(View.INVISIBLE);
					}
					result.cancel();
					rtn = true;
				} else {
					rtn = super.onJsAlert(null, url, message, result);
				}
			} catch (Exception e) {
				rtn = super.onJsAlert(null, url, message, result);
			}
			return rtn;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
	            JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		// 3.0--版本
		public void openFileChooser( com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg )
		{
			Log.e(TAG, "运行方法 openFileChooser-1");

			// Only the callback is stored here; it is answered in chooseBelow once the chooser
			// activity returns.
			mUploadCallbackBelow = uploadMsg;

			takePhoto();
		}

		// 3.0++版本
		public void openFileChooser( com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType )
		{
			Log.e(TAG, "运行方法 openFileChooser-2" + " (acceptType: " + acceptType + ")");

			openFileChooser(uploadMsg);
		}

		//Android > 4.1.1 调用这个方法
		@Override
		public void openFileChooser( com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			Log.e(TAG, "运行方法 openFileChooser-3" + " (acceptType: " + acceptType + "; capture: " + capture + ")");

			openFileChooser(uploadMsg);
		}

		// For Android > 5.0
		@Override
		public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			Log.e(TAG, "运行方法 onShowFileChooser");

			// initialize callback
			mUploadCallbackAboveL = filePathCallback;
			// 拍照或从相册选取
			takePhoto();

			// Returning true takes ownership of the callback, which chooseAbove answers later.
			return true;
		}

		private void takePhoto(){
			//照相获取图片
			String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + File.separator +  Environment.DIRECTORY_PICTURES+ File.separator;//定义存放照片的本地地址
			// hh is the 12-hour clock, so the name carries the time to the second without an AM/PM
			// marker.
			String time = android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "";
			String IMAGE_FILE_NAME = "IMG_" + time + ".jpg";//以时间命名存储的文件
			if( android.os.Build.VERSION.SDK_INT>=24){  //大于等于版本24（7.0）的场合
				//实例化一个内容值Uri
				imageUri = FileProvider.getUriForFile(AudienceWebviewActivity.this, AudienceWebviewActivity.this.getPackageName(),new File(IMAGE_FILE_LOCATION+IMAGE_FILE_NAME));
			}else{
				imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION+IMAGE_FILE_NAME));//传递路径
			}
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定图片输出地址

			Intent choose = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			Intent pick = Intent.createChooser(choose, "Image Chooser");//图库选取图片
			// The camera intent is added as an extra choice, so one dialog offers both the gallery
			// and the camera.
			pick.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{i});

			startActivityForResult(pick, REQUEST_CODE);

		}
	}

	//处理低于Android5.0的方法
	private void chooseBelow(int resultCode, Intent data) {
		Log.e(TAG, "返回调用方法--chooseBelow");

		// Callback to JS
		if (RESULT_OK == resultCode) {
			updatePhotos();

			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					Log.e(TAG, "系统返回URI：" + uri.toString());
					mUploadCallbackBelow.onReceiveValue(uri);
				} else {
					mUploadCallbackBelow.onReceiveValue(imageUri);
				}

			} else {
				Log.e(TAG, "自定义结果：" + imageUri.toString());
				mUploadCallbackBelow.onReceiveValue(imageUri);
			}

		} else {
			mUploadCallbackBelow.onReceiveValue(null);
		}
		mUploadCallbackBelow = null;
	}
	/**
	 * 处理Android5.0以上的方法
	 * @param resultCode
	 * @param data
	 */
	private void chooseAbove(int resultCode, Intent data) {
		Log.e(TAG, "返回调用方法--chooseAbove");

		// Same flow as chooseBelow, but the result is wrapped in a one-element array.
		if (RESULT_OK == resultCode) {
			updatePhotos();

			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					Uri[] results = new Uri[]{uri};

					for (Uri dd : results) {
						Log.e(TAG, "系统返回URI：" + dd.toString());
					}
					// Callback to JS
					mUploadCallbackAboveL.onReceiveValue(results);
				} else {
					// Callback to JS
					mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
				}
			} else {
				Log.e(TAG, "自定义结果：" + imageUri.toString());
				// Callback to JS
				mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
			}
		} else {
			// Callback to JS
			mUploadCallbackAboveL.onReceiveValue(null);
		}
		mUploadCallbackAboveL = null;

	}
	/**
	 * 更新相册
	 * 在Android中，所有媒体数据都通过媒体数据库(数据库文件data.db)来管理的。不同的项目对应不同的数据表，
	 * 其中一个就是ImagesTable，用于表示图片数据。
	 * 我们在拍摄照片之后，相册ContentProvider自然会自动更新，但是，对于新保存的图片，
	 * 我们不会立即写到ImagesTable中，所以得使用广播的方法通知一下媒体提供者，更新一下相册数据。
	 */
	private void updatePhotos() {
		// Tells the media scanner about the camera file so it shows up in the gallery; this runs
		// even when the image came from the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(imageUri);
		this.sendBroadcast(mediaScanIntent);
	}
	
	private class JsInterface{  
		 private Context jContext;  
		 public JsInterface(Context c) {  
			 this.jContext = c;  
		 }

		 @JavascriptInterface
		 public void login_out(){
			 	// Logs out, sends BROADCAST_REFRESH_ACTIVITY, then closes this screen, in that
			 	// order.
			 	logout();
			 	Intent it1 = new Intent("BROADCAST_REFRESH_ACTIVITY");
				sendBroadcast(it1);
				finish();
		 }

		 @JavascriptInterface
		 public void change_lang(String code){
			// Changes the app's resource locale, then stores the resolved code on the user and
			// saves all user info.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Configuration config = getResources().getConfiguration();
			// The language screens' mapping: an unknown code gives English and saves "en".
			String langLogogram = LanguageUtils.getLanguageLogogram(LanguageUtils.getLanguageFullName(code));
			if (langLogogram.isEmpty()) langLogogram = LanguageUtils.language_englishUS_logogram;
			config.locale = LanguageUtils.getLocale(langLogogram);
			getResources().updateConfiguration(config, dm);//多语言切换

			myglobal.user.setLanguage(langLogogram);
			MyUtil.saveUserAllInfo(mContext);
		 }
	}
}
