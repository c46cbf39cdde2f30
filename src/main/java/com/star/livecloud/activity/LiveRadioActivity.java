/*
 * Runs an audio-only live broadcast screen. It configures an AlivcLivePusher from the launch
 * bundle, counts down 3, 2, 1 on a one-second timer message, starts the push at GO, and then keeps
 * a play-time clock, while the pusher's network callbacks, a speed monitor and a connectivity
 * receiver update the status views. A WebSocket client sends login, chat and product-push
 * messages, and feeds incoming chat, like, reward and login/logout messages into a chat list
 * through sockethandler; it reconnects through socketHandler after each close unless the screen is
 * destroyed. Retrofit responses go to handler (live state and the related-product list) or to
 * procHandler (mini-program share data and QR download), and both first clear the shared thread
 * flag and the loading views. Back, destroy and the end-live confirmation all set isOver, which
 * stops the timer loop, and setLive reports livePlay to the server.
 */
package com.star.livecloud.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.SurfaceStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshChatListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.adapter.PushRadioRelateProductAdapter;
import com.star.livecloud.bean.ProductBean;
import com.star.livecloud.dialog.TwoSimpleItemDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ChatItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.NetWorkSpeedUtils;
import org.selrivo.net.RetrofitUtils;
import org.selrivo.widget.ChatEditText;

/**
 * Extends MyBaseActivity, from which come mContext, myglobal, imageLoader, the thread flag
 * accessors, CheckHttpReturn and the toast and loading helpers used throughout.
 */
public class LiveRadioActivity extends MyBaseActivity {
	
	private static final String TAG = "LiveRadioActivity";

	public static final int CHAT_RETURN = 256;

	/**
	 * Both permissions are requested together under PERMISSION_REQUEST_CODE.
	 * onRequestPermissionsResult clears mHasPermission when either one is denied.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0x0001;
	private static final String[] permissionManifest = {
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO
	};
	/**
	 * Milliseconds between the re-posts of startPreview while it waits for mHasPermission.
	 */
	private final int PERMISSION_DELAY = 100;
	/**
	 * Set at once below API 23, by permissionCheck when both permissions are already granted, or
	 * by onRequestPermissionsResult. startPreview will not touch the pusher until it is true.
	 */
	private boolean mHasPermission = false;

	private AlivcLivePusher mAlivcLivePusher; // SDK推流类。
	protected AlivcLivePushConfig mAlivcLivePushConfig; // 配置信息类。

	/**
	 * 推流地址
	 */
	private String pushUrl;
	/**
	 * Set by the pusher's onNetworkPoor callback and cleared by onNetworkRecovery.
	 */
	private boolean ifSDkPoor = false;

	/**
	 * 推流SurfaceView的显示状态
	 */
	private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;

	private float scaleFactor = 1.f;
	/**
	 * 相机
	 */
	private SurfaceView _CameraSurface;

	/**
	 * UI 和手势控制
	 */
	private GestureDetector mDetector;
	private ScaleGestureDetector mScaleDetector;

	/**
	 * Keys of the bundle that RequestBuilder.build packs. getExtraData reads back only URL and
	 * MAIBEI_NUM and sets the pusher configuration from fixed values.
	 */
	public final static String VIDEO_RESOLUTION = "video_resolution"; // 视频分辨率
	public final static String FRONT_CAMERA_FACING = "front_camera_face"; // 前置摄像头方向，自拍镜像
	public final static String URL = "url"; // 推流地址
	public final static String SCREENORIENTATION = "screen_orientation"; // 是否为竖屏
	public final static String WATERMARK_PATH = "watermark_path"; //水印地址
	public final static String WATERMARK_DX = "watermark_dx"; //相对原点在水平方向上的位移
	public final static String WATERMARK_DY = "watermark_dy"; //相对原点在垂直方向上的位移
	public final static String WATERMARK_SITE = "watermark_site"; //水印显示位置

	public final static String TARGET_BITRATE = "target-bitrate"; //目标码率
	public final static String MIN_BITRATE = "min-bitrate"; //最小码率
	public final static String INIT_BITRATE = "init-bitrate"; //初始码率
	public final static String FRAME_RATE= "frame-rate"; //视频采集帧率
	/**
	 * build stores this with putSerializable, but getExtraData reads it with getInt. That works
	 * because the int is boxed as an Integer in the bundle.
	 */
	public final static String MAIBEI_NUM = "maibei_num";
	/**
	 * Set when the pusher reports a poor network or starts reconnecting. While it is true, the
	 * timer neither hides the overlay nor adds to startTime, so the clock pauses.
	 */
	private boolean isNetError = false;
	private boolean firstpush = true;

	/**
	 * Share link loaded from the selQRCode preference in onCreate. showQRCodeLayout encodes it and
	 * the copy-link action copies it. While it is empty, createQRImage returns null.
	 */
	private String QRCode = "";
	/**
	 * Records which action opened the confirm dialog. Only TYPE_TUICHE is acted on when
	 * btn_confirm_ok is clicked.
	 */
	private int dlgType=0;
	private static final int TYPE_TUICHE = 80;
	/**
	 * These three panel flags let onBackPressed close an open panel instead of leaving the screen.
	 */
	private boolean isShowQRLayout = false;
	private boolean isDownloadMiniQR = false;
	private String miniQRcodeUrl = "";
	/**
	 * Bitmap decoded once the download finishes. showQRCodeLayout reuses it and asks for the code
	 * again only while it is null.
	 */
	private Bitmap miniQRcode = null;
	/**
	 * Filled from share_mini responses: info "config" supplies the path and user name, and
	 * "picture" supplies the image. shareThirdparty reads them for kinds 10 and 11.
	 */
	private String shareMiniImg = "";
	private String shareMiniPath = "";
	private String shareMiniName = "";
	private boolean isShowMoreLayout = false;
	private boolean isShowGoodsLayout = false;
	private TextView goodsCount;
	/**
	 * Lets the first getRelateProduct call skip the loading dialog; every later call shows it.
	 */
	private boolean firstGetRelate = true;
	private LinearLayout buttombottonLinearLayout;
	/**
	 * 相关商品
	 */
	private LinearLayout relateProductNoResultLL;
	private PullToRefreshListView relateProductListView;
	private PushRadioRelateProductAdapter relateProductAdapter;
	private List<ProductBean> relateProductDatas;
	private TextView noResultTV;
	/**
	 * Count shown on the goods badge. It comes from MAIBEI_NUM and drops by one after each
	 * successful cancel; values above 99 are shown as 99+.
	 */
	private int nowProductCou=0;
	/**
	 * Page number sent by the next load-more request. It is reset to 2 by each first-page load and
	 * advanced after each appended page.
	 */
	private int relateProductPage;
	private TwoSimpleItemDialog cancleProductProductDialog;
	private String cancleId;

	private TwoSimpleItemDialog pushProductDialog;
	private String pushId;
	private String operationType;
	private ProductBean operationBean;
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_radio);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionCheck();
		} else {
			mHasPermission = true;
		}

		/**
		 * 获取推流地址
		 */
		getExtraData();

		mAlivcLivePusher = new AlivcLivePusher();
		mAlivcLivePusher.init(mContext,mAlivcLivePushConfig);
		mAlivcLivePusher.setLivePushNetworkListener(new AlivcLivePushNetworkListener() {
			@Override
			public void onNetworkPoor(AlivcLivePusher pusher) {
				Message msg = Message.obtain();
				msg.what = onNetworkPoor;
				alivcLivePushNetwork_handler.sendMessage(msg);
				tv4GStatus.setTextColor(getResources().getColor(R.color.red_normal));
				ivWifiStatus.setImageDrawable(getResources().getDrawable(R.drawable.live_icon_wifi_failure));
				tvNetSpeed.setVisibility(View.GONE);
				tvNetPoor.setVisibility(View.VISIBLE);
				// While set, the periodic UPDATE_NET_SPEED messages leave the network indicators
				// alone.
				ifSDkPoor = true;

			}

			@Override
			public void onNetworkRecovery(AlivcLivePusher pusher) {
				Message msg = Message.obtain();
				msg.what = onNetworkRecovery;
				alivcLivePushNetwork_handler.sendMessage(msg);
				tv4GStatus.setTextColor(getResources().getColor(R.color.green1));
				ivWifiStatus.setImageDrawable(getResources().getDrawable(R.drawable.live_icon_wifi_success));
				tvNetSpeed.setVisibility(View.VISIBLE);
				tvNetPoor.setVisibility(View.GONE);
				ifSDkPoor = false;
			}

			@Override
			public void onReconnectStart(AlivcLivePusher pusher) {
				Message msg = Message.obtain();
				msg.what = onReconnectStart;
				alivcLivePushNetwork_handler.sendMessage(msg);
			}

			@Override
			public void onReconnectFail(AlivcLivePusher pusher) {
				Message msg = Message.obtain();
				msg.what = onReconnectFail;
				alivcLivePushNetwork_handler.sendMessage(msg);
			}

			@Override
			public void onReconnectSucceed(AlivcLivePusher pusher) {
				Message msg = Message.obtain();
				msg.what = onReconnectSucceed;
				alivcLivePushNetwork_handler.sendMessage(msg);
			}

			@Override
			public void onSendDataTimeout(AlivcLivePusher pusher) {
			}

			@Override
			public void onConnectFail(AlivcLivePusher pusher) {
			}

			@Override
			public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
				return null;
			}

			@Override
			public void onSendMessage(AlivcLivePusher pusher) {
			}
		});

		mAlivcLivePusher.setLivePushErrorListener(new AlivcLivePushErrorListener() {
			@Override
			public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
				if (error != null) {
					displayToastCenter(error.getMsg());
					Log.e(TAG, error.getMsg());
				}
			}

			@Override
			public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
				if (error != null) {
					displayToastCenter(error.getMsg());
					Log.e(TAG, error.getMsg());
				}
			}

		});

		mAlivcLivePusher.setLivePushInfoListener(new AlivcLivePushInfoListener() {

			@Override
			public void onPreviewStarted(AlivcLivePusher pusher) {
				Log.i("--------live","onPreviewStarted");
			}

			@Override
			public void onPreviewStoped(AlivcLivePusher pusher) {
				Log.i("--------live","onPreviewStoped");
			}

			@Override
			public void onPushStarted(AlivcLivePusher pusher) {
				Log.i("--------live","onPushStarted");
			}

			@Override
			public void onPushPauesed(AlivcLivePusher pusher) {
				Log.i("--------live","onPushPauesed");
			}

			@Override
			public void onPushResumed(AlivcLivePusher pusher) {
				Log.i("--------live","onPushResumed");
			}

			@Override
			public void onPushStoped(AlivcLivePusher pusher) {
				Log.i("--------live","onPushStoped");
			}

			@Override
			public void onPushRestarted(AlivcLivePusher pusher) {
				Log.i("--------live","onPushRestarted");
			}

			@Override
			public void onFirstFramePreviewed(AlivcLivePusher pusher) {
				Log.i("--------live","onFirstFramePreviewed");
			}

			@Override
			public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft) {
				Log.i("--------live","onDropFrame");
			}

			@Override
			public void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr) {
				Log.i("--------live","onAdjustBitRate");
			}

			@Override
			public void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps) {
				Log.i("--------live","onAdjustFps");
			}
		});

		initView();
		initListView();
		onWebSoketConnect();
		QRCode = MyUtil.getStringPreferences(mContext,"selQRCode");
		// 获取渲染视图SurfaceView。
		_CameraSurface = (SurfaceView) findViewById(R.id.camera_surface);
		_CameraSurface.getHolder().addCallback(_CameraSurfaceCallback);
		_CameraSurface.setOnTouchListener(mOnTouchListener);
		//相关商品相关方法
		getRelateProduct();
	}

	private void getRelateProduct(){
		final CallUtils.get_maibei_list api = RetrofitUtils.createApi(CallUtils.get_maibei_list.class);
		RetrofitUtils.Request(mContext,CallUtils.get_maibei_list,api.getCall(myglobal.PHPSESSID,
				"get_maibei_list",
				MyUtil.getStringPreferences(mContext, "selLiveID"),
				myglobal.user.getUserIdx(),
				"1",
				null,
				null,
				"1"),handler);
		//首次获取时不显示加载框
		if(firstGetRelate){
			firstGetRelate = false;
		}else {
			showLoadingDialog();
		}
	}

	private void getRelateProductMore(){
		final CallUtils.get_maibei_list_more api = RetrofitUtils.createApi(CallUtils.get_maibei_list_more.class);
		RetrofitUtils.Request(mContext,CallUtils.get_maibei_list_more,api.getCall(myglobal.PHPSESSID,
				"get_maibei_list",
				MyUtil.getStringPreferences(mContext, "selLiveID"),
				myglobal.user.getUserIdx(),
				"1",
				null,
				null,
				relateProductPage+""),handler);
	}

	/**
	 * 取消推送相关商品
	 */
	public void unRelateProducts(String id){
		// The dialog, and with it the first listener, is built only once and then reused. That
		// listener reads cancleId at click time, so later calls only need to update this field for
		// the click to cancel the right item.
		cancleId = id;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CallUtils.maibei_link_cancel api = RetrofitUtils.createApi(CallUtils.maibei_link_cancel.class);
				RetrofitUtils.Request(mContext,CallUtils.maibei_link_cancel,api.getCall(myglobal.PHPSESSID,
						"maibei_link_cancel",
						myglobal.user.getUserIdx(),
						MyUtil.getStringPreferences(mContext, "selLiveID"),
						cancleId),handler);
				cancleProductProductDialog.dismiss();
				showLoadingDialog();
			}
		};
		// Created lazily on the first call. Later calls reuse it and only change the prompt text.
		if(cancleProductProductDialog==null){
			cancleProductProductDialog = new TwoSimpleItemDialog(LiveRadioActivity.this,listener);
		}
		cancleProductProductDialog.show(getResources().getString(R.string.activity_live_camera_cancle_product));
	}

	/**
	 * 推送或下架相关商品
	 */
	public void pushProduct(String id,String operation,ProductBean bean){
		// Same reason: the shared listener reads pushId and operationType at click time. Case
		// maibei_push_operation reads operationType and operationBean again when the server
		// answers.
		pushId = id;
		operationType = operation;
		operationBean = bean;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CallUtils.maibei_push_operation api = RetrofitUtils.createApi(CallUtils.maibei_push_operation.class);
				RetrofitUtils.Request(mContext,CallUtils.maibei_push_operation,api.getCall(myglobal.PHPSESSID,
						"maibei_push_operation",
						myglobal.user.getUserIdx(),
						MyUtil.getStringPreferences(mContext, "selLiveID"),
						pushId,
						operationType),handler);
				pushProductDialog.dismiss();
				showLoadingDialog();
			}
		};
		if(pushProductDialog==null){
			pushProductDialog = new TwoSimpleItemDialog(LiveRadioActivity.this,listener);
		}
		// Operation "1" shows the push prompt and any other value shows the cancel-push prompt.
		// This matches the "done"/"cancel" choice in handler's maibei_push_operation case.
		if("1".equals(operation)){
			pushProductDialog.show(getResources().getString(R.string.activity_live_camera_push));
		}else {
			pushProductDialog.show(getResources().getString(R.string.activity_live_camera_cancle_push));
		}
	}

	/**
	 * 推送宝贝
	 */
	public void onProdutPush(String action,ProductBean bean) {
		// Sends a push_baby message describing the product over the WebSocket. If building the
		// JSON fails, an empty string is sent. If sending throws, for example while
		// webSocketWorker is still null, a toast is shown and a new connection is attempted.
		try {
			String strJSON="";
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("type","push_baby");
				jsonObject.put("action",action);
				jsonObject.put("id",bean.getId());
				jsonObject.put("img",bean.getImg());
				jsonObject.put("live_room",MyUtil.getStringPreferences(mContext, "selLiveID"));
				jsonObject.put("pname",bean.getPname());
				jsonObject.put("price",bean.getPrice());
				jsonObject.put("ptype","3");
				jsonObject.put("s_id",myglobal.user.getWebsocketSId());
				jsonObject.put("user_uuid",myglobal.user.getUuid());
				strJSON=jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			webSocketWorker.send(strJSON);
		}catch (Exception ex){
			displayToastCenter(getString(R.string.alert_videoproduct_error));
			// onWebSoketConnect does nothing while a connect is already in progress, so repeated
			// failures here do not start parallel connections.
			onWebSoketConnect();
		}
	}

	/**
	 * 跳转
	 */
	public static void startActivity(Context context, RequestBuilder builder) {
		// NEW_TASK is added so that a context that is not an activity can start the screen.
		Intent intent = builder.build(context);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	/**
	 * 配置参数
	 */
	public static class RequestBuilder {
		/**
		 * Fluent holder for launch settings: each setter returns this, and build writes every
		 * field into one bundle. Fields that are never set keep their defaults, which are null for
		 * enums and strings and 0 or false for primitives.
		 */
		AlivcResolutionEnum videoResolution;
		boolean isPortrait;
		AlivcLivePushCameraTypeEnum cameraFacing;
		String rtmpUrl;
		String watermarkUrl;
		int dx, dy;
		int waterMarkSite;
		int targetBitrate;
		int minBitrate;
		int initBitrate;
		int maibei_num;
		AlivcFpsEnum frameRate;

		public RequestBuilder rtmpUrl(String rtmpUrl) {
			this.rtmpUrl = rtmpUrl;
			return this;
		}

		public RequestBuilder videoResolution(AlivcResolutionEnum videoResolution) {
			this.videoResolution = videoResolution;
			return this;
		}

		public RequestBuilder portrait(boolean isPortrait) {
			this.isPortrait = isPortrait;
			return this;
		}

		public RequestBuilder cameraFacing(AlivcLivePushCameraTypeEnum cameraFacing) {
			this.cameraFacing = cameraFacing;
			return this;
		}

		public RequestBuilder watermarkUrl(String watermarkUrl) {
			this.watermarkUrl = watermarkUrl;
			return this;
		}

		public RequestBuilder dx(int dx) {
			this.dx = dx;
			return this;
		}

		public RequestBuilder dy(int dy) {
			this.dy = dy;
			return this;
		}

		public RequestBuilder waterMarkSite(int waterMarkSite) {
			this.waterMarkSite=waterMarkSite;
			return this;
		}

		public RequestBuilder targetBitrate(int targetBitrate) {
			this.targetBitrate = targetBitrate;
			return this;
		}

		public RequestBuilder minBitrate(int minBitrate) {
			this.minBitrate = minBitrate;
			return this;
		}
		public RequestBuilder initBitrate(int initBitrate) {
			this.initBitrate = initBitrate;
			return this;
		}

		public RequestBuilder frameRate(AlivcFpsEnum frameRate) {
			this.frameRate = frameRate;
			return this;
		}

		/**
		 * 脉贝数量
		 */
		public RequestBuilder maibei_num(int num){
			this.maibei_num = num;
			return this;
		}

		/**
		 * 设置连接参数
		 * @param context 设置上下文
		 */
		public Intent build(Context context) {
			// Everything goes into a nested bundle under the extra "bundle", which is the name
			// getExtraData asks for.
			Intent intent = new Intent(context, LiveRadioActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(VIDEO_RESOLUTION, videoResolution);
			bundle.putSerializable(FRONT_CAMERA_FACING, cameraFacing);
			bundle.putString(URL, rtmpUrl);
			bundle.putBoolean(SCREENORIENTATION, isPortrait);
			bundle.putString(WATERMARK_PATH,watermarkUrl);
			bundle.putInt(WATERMARK_DX, dx);
			bundle.putInt(WATERMARK_DY, dy);
			bundle.putInt(WATERMARK_SITE, waterMarkSite);
			bundle.putInt(TARGET_BITRATE, targetBitrate);
			bundle.putInt(MIN_BITRATE, minBitrate);
			bundle.putInt(INIT_BITRATE, initBitrate);
			bundle.putSerializable(FRAME_RATE, frameRate);
			bundle.putSerializable(MAIBEI_NUM, maibei_num);
			intent.putExtra("bundle", bundle);
			return intent;
		}
	}

	/**
	 * Without a bundle nothing is set, so pushUrl stays null and no config is created. With one,
	 * the pusher gets fixed values: 180P, front camera, 8 fps, custom quality with 500 as the
	 * minimum, target and initial bitrate, portrait preview, and audio only. The bitrate and
	 * frame-rate entries of the bundle are not used.
	 */
	protected void getExtraData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");

		if (null != bundle) {
			pushUrl = bundle.getString(URL);
			nowProductCou = bundle.getInt(MAIBEI_NUM);

			if (mAlivcLivePushConfig == null) {
				mAlivcLivePushConfig = new AlivcLivePushConfig();
			}
			// The SDK is given 100 reconnect attempts spaced by 3000 before it gives up and calls
			// onReconnectFail.
			mAlivcLivePushConfig.setConnectRetryCount(100);
			mAlivcLivePushConfig.setConnectRetryInterval(3000);
			mAlivcLivePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_180P);
			mAlivcLivePushConfig.setCameraType(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT);
			mAlivcLivePushConfig.setFps(AlivcFpsEnum.FPS_8);
			mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_CUSTOM);
			mAlivcLivePushConfig.setMinVideoBitrate(500);
			mAlivcLivePushConfig.setTargetVideoBitrate(500);
			mAlivcLivePushConfig.setInitialVideoBitrate(500);
			mAlivcLivePushConfig.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT);
			mAlivcLivePushConfig.setAudioOnly(true);
		}
	}

	/**
	 * Adds up the check results of both permissions. PERMISSION_GRANTED is 0 and a denial is
	 * negative, so the sum is 0 only when both are granted. For example, camera granted (0) and
	 * audio denied (-1) gives -1, and the request dialog is shown.
	 */
	private void permissionCheck() {
		int permissionCheck = 0;
		for (String permission : permissionManifest) {
			permissionCheck = permissionCheck + PermissionChecker.checkSelfPermission(this,
					permission);
		}

		// Until the user answers, mHasPermission stays false and startPreview keeps polling.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, permissionManifest,
					PERMISSION_REQUEST_CODE);
		} else {
			mHasPermission = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 当前直播状态 */
	private int livePlay = LIVEPLAY_BEGIN;
	/** 直播开始 */
	public static final int LIVEPLAY_BEGIN = 1;
	/** 直播结束 */
	public static final int LIVEPLAY_END = 0;
	/** 直播暂停 */
	public static final int LIVEPLAY_PAUSE = 2;
	/** 直播继续 */
	public static final int LIVEPLAY_CONTINUE = 3;

	/** 直播是否手动暂停标记 */
	public static boolean isUserPaused = false;
	/** 是否正在直播 isRecording==true，正在直播 */
	public static boolean isRecording = false;
	/** 返回键 */
	public static boolean ISPRESSBACK = false;
	/** 网络问题 */
	public static boolean ISWEBSOCKETERROR = false;

	/**
	 * 按下返回键
	 */
	@Override
	public void onBackPressed() {
		// Each press closes at most one open panel, checked in the order QR code, goods, more.
		// Only when none is open does back report a pause and leave.
		if(isShowQRLayout){
			findViewById(R.id.llQrCode).setVisibility(View.GONE);
			isShowQRLayout = false;
			return;
		}else if(isShowGoodsLayout){
			findViewById(R.id.llGoods).setVisibility(View.GONE);
			isShowGoodsLayout = false;
			return;
		}else if(isShowMoreLayout){
			findViewById(R.id.llMore).setVisibility(View.GONE);
			buttombottonLinearLayout.setVisibility(View.VISIBLE);
			isShowMoreLayout = false;
			return;
		}

		// A running broadcast is reported to the server as paused. livePlay is set before setLive
		// because setLive sends its current value.
		if (isRecording) {
			isRecording = false;
			livePlay = LIVEPLAY_PAUSE;
			setLive();
		}
		// isOver stops the timer loop after its current tick. onResume uses the same flag to
		// decide whether to report livePlay again.
		ISPRESSBACK = true;
		isOver = true;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// On the first resume after onCreate, isOver is false and nothing happens here. The timer
		// loop was already started in initView.
		super.onResume();

		// 仅当不是用户手动暂停的时候才进行resume
		if (!isUserPaused) {
			// After isOver has been set with no manual pause, resume reports livePlay through
			// setLive, clears isOver and restarts the one-second loop.
			if (isOver) {
				setLive();
				isOver = false;

				Message msg = Message.obtain();
				msg.what = 1000;
				timer_handler.sendMessageDelayed(msg, 1000);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver pairs with initBroadcastReceiver in initView, and stopShowNetSpeed
		// stops the monitor that is started 4000 ms after initView. Stopping the pusher is wrapped
		// in try so a failure in stopPush or stopPreview does not skip destroy.
		super.onDestroy();
		unregisterReceiver(myReceiver);
		netWorkSpeedUtils.stopShowNetSpeed();
		try{
			if (mAlivcLivePusher.isPushing()) {
				mAlivcLivePusher.stopPush();
			}
			mAlivcLivePusher.stopPreview();
		}catch (Exception ex){

		}

		mAlivcLivePusher.destroy();
		// 关闭聊天连接；socketHandler 在页面销毁后不再重连
		if (webSocketWorker != null) {
			webSocketWorker.close();
		}
	}

	/**
	 * 推流预览
	 */
	private void startPreview() {
		// Re-posts itself every PERMISSION_DELAY milliseconds until mHasPermission becomes true,
		// and only then starts the preview on _CameraSurface.
		if (!mHasPermission) {
			// 等待权限！
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startPreview();
				}
			}, PERMISSION_DELAY);
			return;
		}
		mAlivcLivePusher.setPreviewMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
		mAlivcLivePusher.startPreviewAysnc(_CameraSurface);
	}

	/**
	 * Only the first creation, from UNINITED, starts the preview. A surface created again after
	 * DESTROYED is only marked RECREATED. startPreview is wrapped so an exception from the SDK is
	 * logged instead of escaping the callback.
	 */
	SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mSurfaceStatus == SurfaceStatus.UNINITED) {
				mSurfaceStatus = SurfaceStatus.CREATED;
				if (mAlivcLivePusher != null) {
					try {
						startPreview();
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			} else if (mSurfaceStatus == SurfaceStatus.DESTROYED) {
				mSurfaceStatus = SurfaceStatus.RECREATED;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
			mSurfaceStatus = SurfaceStatus.CHANGED;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceStatus = SurfaceStatus.DESTROYED;
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denied CAMERA or RECORD_AUDIO entry sets hasPermission to false. toastTip only records
		// which of the two was denied; it is not shown.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				boolean hasPermission = true;
				for (int i = 0; i < permissions.length; i++) {
					int toastTip = 0;
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						if (Manifest.permission.CAMERA.equals(permissions[i])) {
							toastTip = R.string.no_camera_permission;
						} else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
							toastTip = R.string.no_record_audio_permission;
						}
						if (toastTip != 0) {
							hasPermission = false;
						}
					}
				}
				mHasPermission = hasPermission;
				break;
			default:
				break;
		}

	}

	/**
	 * Built once and reused. Calling dismiss before setMessage and show means a second call
	 * replaces the message of a dialog that is already on screen.
	 */
	AlertDialog illegalArgumentDialog = null;

	public void showIllegalArgumentDialog(String message) {
		if (null == illegalArgumentDialog) {
			illegalArgumentDialog = new AlertDialog.Builder(this)
					.setPositiveButton(getString(R.string.lbl_enter), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							illegalArgumentDialog.dismiss();
						}
					})
					.setTitle(getString(R.string.lbl_tips))
					.create();
		}
		illegalArgumentDialog.dismiss();
		illegalArgumentDialog.setMessage(message);
		illegalArgumentDialog.show();
	}


	private ImageView ivQRCode = null;
	private ImageView ivMiniCode = null;

	/**
	 * 初始化控件
	 */
	private void initView(){
		// Every click listener set here is myClickListener, which switches on the view id.
		findViewById(R.id.ivFenxiang).setOnClickListener(myClickListener);
		findViewById(R.id.ivTuichu).setOnClickListener(myClickListener);

		findViewById(R.id.ivChat).setOnClickListener(myClickListener);
		findViewById(R.id.btnSend).setOnClickListener(myClickListener);
		findViewById(R.id.ivSayClose).setOnClickListener(myClickListener);
		findViewById(R.id.llShareBlank).setOnClickListener(myClickListener);
		findViewById(R.id.llCancleShare).setOnClickListener(myClickListener);
		findViewById(R.id.llQRBlank).setOnClickListener(myClickListener);
		findViewById(R.id.llShareQrCode).setOnClickListener(myClickListener);
		findViewById(R.id.llWechat).setOnClickListener(myClickListener);
		findViewById(R.id.llWechatMiniProgram).setOnClickListener(myClickListener);
		findViewById(R.id.llWechatMoment).setOnClickListener(myClickListener);
		findViewById(R.id.llQQ).setOnClickListener(myClickListener);
		findViewById(R.id.llQQZone).setOnClickListener(myClickListener);
		findViewById(R.id.llCopyLink).setOnClickListener(myClickListener);
		// loToast holds the countdown text tvInit. The timer hides it on the tick after GO.
		findViewById(R.id.loLastSay).setVisibility(View.GONE);
		findViewById(R.id.loToast).setVisibility(View.VISIBLE);
		findViewById(R.id.ivMore).setOnClickListener(myClickListener);
		findViewById(R.id.llMoreBlank).setOnClickListener(myClickListener);
		findViewById(R.id.llMute).setOnClickListener(myClickListener);
		setmuteImageView = (ImageView) findViewById(R.id.iv_setmute_live_activity);
		buttombottonLinearLayout = (LinearLayout) findViewById(R.id.ll_buttom_livecamera_activity);
		//宝贝
		findViewById(R.id.ivGoods).setOnClickListener(myClickListener);
		goodsCount = (TextView)findViewById(R.id.tvGoddsCount);
		// Badge rule: 0 to 99 are shown as the number, and larger counts as 99+. The
		// maibei_link_cancel case repeats the same rule.
		if(nowProductCou<=99){
			goodsCount.setText(""+nowProductCou);
		}else {
			goodsCount.setText("99+");
		}
		findViewById(R.id.llGoodsBlank).setOnClickListener(myClickListener);
		//相关商品
		relateProductListView = (PullToRefreshListView) findViewById(R.id.plv_relategoods_live_activity);
		// Starts in pull-down-only mode. handler switches to BOTH only when a page returns 20 or
		// more items.
		relateProductListView.setOnRefreshListener(relateProductRefresh);
		relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		relateProductNoResultLL = (LinearLayout)findViewById(R.id.ll_null_live_activity);
		noResultTV = (TextView)findViewById(R.id.tvTips1);
		noResultTV.setOnClickListener(myClickListener);

		ivWifiStatus = (ImageView) findViewById(R.id.ivWifiStatus);
		tvNetSpeed = (TextView) findViewById(R.id.tvNetSpeed);
		tv4GStatus = (TextView) findViewById(R.id.tv4GStatus);
		tvNetPoor = (TextView) findViewById(R.id.tvNetpoor);
		tvVisiterCount = (TextView) findViewById(R.id.tvVisiterCount);
		tvVisiterCountMore = (TextView) findViewById(R.id.tvVisiterCountMore);
		tvLastSay = (TextView) findViewById(R.id.tvLastSay);
		tvInit = (TextView) findViewById(R.id.tvInit);
		rlToast = (RelativeLayout) findViewById(R.id.loToast);
		etContent = (ChatEditText) findViewById(R.id.etContent);
		// With back processing on, back while typing closes the chat frame and the keyboard
		// instead of reaching onBackPressed.
		etContent.setProcessingBack(true);
		etContent.setOnBackPressListener(new ChatEditText.OnBackPressListener() {
			public boolean onBackPressed() {
				findViewById(R.id.loChatFrame).setVisibility(View.GONE);
				MyUtil.hideKeyboard(mContext);
				return true;
			}
		});

		// 直播持续时间
		startTime = 0;
		tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
		tvPlayTime.setText("00:00:00");

		// 初始化计时器
		Message msg = Message.obtain();
		// Starts the one-second loop. Message 1000 drives the countdown in init_count and then the
		// play clock, and each run reposts itself while isOver is false.
		msg.what = 1000;
		timer_handler.sendMessageDelayed(msg, 1000);

		// 实例化网速监听器
		netWorkSpeedUtils = new NetWorkSpeedUtils(mContext, timer_handler);
		// 启动网速监听，再次通过handler 机制将变更的内容显示到界面
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// NetWorkSpeedUtils was given timer_handler, so its readings arrive there as
				// UPDATE_NET_SPEED messages. It starts 4000 ms after initView and is stopped in
				// onDestroy.
				netWorkSpeedUtils.startShowNetSpeed();
			}
		}, 4000);

		// Registered here and unregistered in onDestroy. The receiver writes to tv4GStatus and
		// ivWifiStatus, which are found above.
		initBroadcastReceiver();
		// The mini-program code is requested early so it can be ready by the time the QR panel
		// opens.
		getMiniProgramQRCode();

		// The gift list only displays items; pulling to refresh is disabled.
		lvGiftList = (PullToRefreshChatListView) findViewById(R.id.lvGiftList);
		lvGiftList.setScrollingWhileRefreshingEnabled(true);
		lvGiftList.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	/**
	 * 获取流量总数
	 */
	private long getTotalRxBytes() {
		// Uses the per-uid counter only to test for support, then returns the device-wide received
		// total in KB by integer division. For example, 2,048,000 bytes gives 2000, and an
		// unsupported counter gives 0.
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
	}

	/**
	 * The selected state, the SDK mute, the icon and the label are set together from isChecked.
	 * The click case flips f_mute before calling this. An exception is logged, and steps already
	 * done stay applied.
	 */
	private void switchMute(boolean isChecked) {
		try {
			findViewById(R.id.llMute).setSelected(isChecked);
			mAlivcLivePusher.setMute(isChecked);
			if(isChecked){
				setmuteImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_popup_icon_mute));
				((TextView)findViewById(R.id.tvMute)).setText(getString(R.string.lbl_cancle_mute));
			}else {
				setmuteImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_popup_icon_mute_s));
				((TextView)findViewById(R.id.tvMute)).setText(getString(R.string.lbl_mute));
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Message codes that the pusher's network listener posts to alivcLivePushNetwork_handler. They
	 * only need to differ from each other.
	 */
	public static final int onNetworkPoor = 23333;
	public static final int onNetworkRecovery = 23334;
	public static final int onReconnectStart = 23335;
	public static final int onReconnectFail = 23336;
	public static final int onReconnectSucceed = 23337;
	public static final int onSendDataTimeout = 23338;
	public static final int onConnectFail = 23339;

	//控件 变量 接口
	private LinearLayout loPopupMenu;
	private ImageView setmuteImageView;
	private TextView tvPlayTime;
	private ListView actualList;
	private TextView tvInit, tvLastSay, tvVisiterCount,tvVisiterCountMore, tvNetSpeed,tvNetPoor, tv4GStatus;
	private ImageView ivWifiStatus;
	private RelativeLayout rlToast;
	private NetWorkSpeedUtils netWorkSpeedUtils;
	private PullToRefreshChatListView lvGiftList;
	private PullToRefreshChatListView lvList;
	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;

	//控件初始化
	private void initListView(){
		// The header view added below takes position 0 of actualList, so chat rows come after it.
		lvList = (PullToRefreshChatListView) findViewById(R.id.lvList);
		actualList = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setMode(PullToRefreshBase.Mode.DISABLED);
		//listview 加头部
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_livechat_head, null);
		TextView sysInfo = (TextView)view.findViewById(R.id.tv_text_livechat_header_adapter);
		sysInfo.setText(getResources().getString(R.string.activity_live_camera_info_text1));
		actualList.addHeaderView(view);

		// adpObjectList is still null when this runs from onCreate, so the list starts without an
		// adapter. updateAdapter creates it on the first chat row.
		lvList.setAdapter(adpObjectList);
		// A touch down closes the chat box and keyboard. Returning false leaves the event to the
		// list, so it still scrolls.
		actualList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					findViewById(R.id.loChatFrame).setVisibility(View.GONE);
					MyUtil.hideKeyboard(mContext);
				}
				return false;
			}
		});
	}


	/**
	 * Ends the broadcast. isOver stops the timer, a local CloseLiveActivity broadcast is sent,
	 * setLive reports LIVEPLAY_END, and LiveCameraEndActivity replaces this screen.
	 */
	private void onLiveTuichu() {
		isOver = true;
		switchLivePush(false);

		//本地发广播
		Intent it = new Intent("com.star.alivc.action.CloseLiveActivity");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);

		livePlay = LIVEPLAY_END;
		setLive();

		Intent intent = new Intent(this,LiveCameraEndActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * 开始和结束Live
	 */
	private void setLive() {
		// The base-class thread flag is set here and cleared at the top of both response handlers.
		// A setLive call made while the flag is still set is dropped, not queued.
		if(!getThread_flag()) {
			setThread_flag(true);
			String live_id = MyUtil.getStringPreferences(mContext, "selLiveID");
			String isRecord = MyUtil.getStringPreferences(mContext, "isRecord");
			final CallUtils.live api = RetrofitUtils.createApi(CallUtils.live.class);
			// livePlay goes as its decimal string, so LIVEPLAY_PAUSE is sent as "2", together with
			// the live id and the isRecord preference.
			RetrofitUtils.Request(mContext, CallUtils.live,
					api.getCall(myglobal.PHPSESSID, "live", myglobal.user.getUuid(), myglobal.user.getUserIdx(), live_id, String.valueOf(livePlay),isRecord,"",""), handler);
			showLoadingDialog();
		}
	}

	/**
	 * The adapter wraps arrChatItems itself, so rows added by sockethandler appear after
	 * notifyDataSetChanged without any copying.
	 */
	void updateAdapter() {
		if (adpObjectList == null) {
			adpObjectList = new AdpObjectList(this, arrChatItems);
			lvList.setAdapter(adpObjectList);
		}
		adpObjectList.notifyDataSetChanged();
		MyUtil.scrollListViewTo(actualList, arrChatItems.size() - 1);
	}

	/**
	 * Caches the three row views in the row's tag, so a recycled row skips findViewById.
	 */
	public class ViewHolder{
		LinearLayout loBlock = null;
		ImageView ivMember = null;
		TextView tvContent = null;
	}

	/**
	 * Reads items straight from the list it was given, so its count grows as sockethandler appends
	 * to arrChatItems.
	 */
	public class AdpObjectList extends BaseAdapter {
		private ArrayList<?> arrListItem = null;

		public AdpObjectList(Context c, ArrayList<?> arrItem) {
			arrListItem = arrItem;
		}

		public int getCount() {
			return arrListItem.size();
		}

		public Object getItem(int position) {
			return arrListItem.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView. Every bound field is therefore set again for each
		 * position that matches a known type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_chat, null);

				// 获取list_item布局文件的视图
				viewHolder = new ViewHolder();

				viewHolder.loBlock = (LinearLayout) convertView.findViewById(R.id.loBlock);
				viewHolder.ivMember = (ImageView) convertView.findViewById(R.id.ivMember);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);

				// 设置控件集到convertView
				convertView.setTag(viewHolder);

				// Scales a row only when it is inflated; recycled rows keep their scaling.
				AutoUtils.autoSize(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ChatItem item = (ChatItem)arrListItem.get(position);
			if (item != null) {
				// content_type picks the look: "1" shows the content on the plain background, "2"
				// shows the praise string on red, "3" or "7" show the content on yellow, and "44"
				// (set by sockethandler for joins) shows the come string on green. Other values
				// set neither background nor text.
				if (item.type.equals("1")) {
					viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_bg));
					viewHolder.tvContent.setText(item.name + "：" + item.content);
				} else if (item.type.equals("2")) {
					viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_red));
					viewHolder.tvContent.setText(item.name + "："+getString(R.string.activity_live_camera_praised_to_the_anchor));
				} else if (item.type.equals("3") || item.type.equals("7")) {
					viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_yellow));
					viewHolder.tvContent.setText(item.name + "：" + item.content);
				} else if (item.type.equals("44")) {
					viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_green));
					viewHolder.tvContent.setText(item.name + "："+getString(R.string.lbl_come));
				}
				// 给控件填充数据
				imageLoader.displayImage(item.image, viewHolder.ivMember, ImageLoaderUtil.getDspOptionMember());
			}

			return convertView;
		}
	}

	private AdpObjectList adpObjectList = null;
	private ChatEditText etContent;

	/**
	 * Stops onWebSoketConnect from starting a second connect thread. It is set before the thread
	 * starts and cleared by onOpen, onError or onClose.
	 */
	private boolean ifsocketConnecting = false;

	/**
	 * Milliseconds of recorded time. It grows by 1000 per tick only while recording with no
	 * network error, and showTimeCount formats it.
	 */
	private long startTime = 0;// 统计时间

	// 刷新时间
	@SuppressLint("HandlerLeak")
	private Handler timer_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// init_count runs 3, 2, 1 showing the number, then 0 shows GO and starts the push.
				// At -1 the overlay is hidden and the value drops to -2, after which each tick
				// advances the clock. For example, 65 recorded ticks give startTime 65000 and the
				// label 00:01:05.
				case 1000:
					// 防止返回键，退出时，还走了下面的逻辑
					if (!isOver) {
						if (init_count >= 0) {
							// 开始直播，要准备
							if(init_count==0){
								tvInit.setText("GO");
								try {
									// isRecording is set only if startPushAysnc does not throw.
									// Otherwise the clock never advances and the message is shown
									// as a toast.
									mAlivcLivePusher.startPushAysnc(pushUrl);
									isRecording = true;
								} catch (Exception ex) {
									displayToastShort(ex.getMessage());
									Log.e(TAG, ex.toString());
								}
							}else {
								tvInit.setText(" "+init_count+" ");
							}
							init_count--;
						} else if (init_count==-1) {
							findViewById(R.id.loToast).setVisibility(View.GONE);
							init_count--;
						}else {
							// 网络正常，开始计时，网络出现问题，停止计时
							if(!isNetError){
								// Hidden on every tick while the network is fine, so the overlay
								// shown by onNetworkPoor goes away once a recovery clears
								// isNetError.
								rlToast.setVisibility(View.GONE);
								if (isRecording) {
									startTime += 1000;
								}
							}
							String content = showTimeCount(startTime);
							tvPlayTime.setText(content);
						}
						// Setting isOver ends the loop after the current tick, because no new
						// message is posted.
						if (!isOver) {
							Message msg1 = Message.obtain();
							msg1.what = 1000;
							timer_handler.sendMessageDelayed(msg1, 1000);
						}
					}
					break;
				// msg.obj is read as "speed|flag" and split on the pipe. A flag of "0" shows the
				// failure state; any other flag shows the first part as the speed, so "A|1" shows
				// A. An obj that is null or malformed throws, and the catch ignores it. While
				// ifSDkPoor is set the reading is skipped.
				case NetWorkSpeedUtils.UPDATE_NET_SPEED:
					try{ 
						 if(ifSDkPoor){
							 
						 }else {
							 if(msg.obj.toString().split("\\|")[1].equals("0")){
								 tv4GStatus.setTextColor(getResources().getColor(R.color.red_normal));
								 ivWifiStatus.setImageDrawable(getResources().getDrawable(R.drawable.live_icon_wifi_failure));
								 tvNetSpeed.setVisibility(View.GONE);
								 tvNetPoor.setVisibility(View.VISIBLE);
							 }else {
								 tv4GStatus.setTextColor(getResources().getColor(R.color.green1));
								 ivWifiStatus.setImageDrawable(getResources().getDrawable(R.drawable.live_icon_wifi_success));
								 tvNetSpeed.setVisibility(View.VISIBLE);
								 tvNetPoor.setVisibility(View.GONE);
								 tvNetSpeed.setText(msg.obj.toString().split("\\|")[0]);
							 }
						 }
					}catch (Exception ex){
						
					}
					break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler alivcLivePushNetwork_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Shows the countdown overlay again with a reconnecting message at 18 sp.
				// isNetError pauses the clock until a recovery event.
				case onNetworkPoor:
					isNetError = true;
					rlToast.setVisibility(View.VISIBLE);
					tvInit.setTextSize(18);
					tvInit.setText(getString(R.string.activity_live_camera_network_error_reconnecting));
					break;
				// Swaps the page background to radio_bg2 for the time of reconnecting.
				case onReconnectStart:
					isNetError = true;
					findViewById(R.id.loMainFrame).setBackground(getResources().getDrawable(R.drawable.radio_bg2));
					break;
				// show_Alert does nothing while another dlg is open, so this alert can be lost
				// behind a confirm dialog.
				case onReconnectFail:
					show_Alert(getString(R.string.activity_live_camera_reconnect_fail));
					break;
				// Both recovery events restore the normal background, whether or not an error was
				// recorded.
				case onNetworkRecovery:
				case onReconnectSucceed:
					findViewById(R.id.loMainFrame).setBackground(getResources().getDrawable(R.drawable.diantai_bg));
					// Only a recovery or reconnect that follows a recorded error restores recording
					// and clears the overlay and text.
					if(isNetError) {
						isRecording = true;
						isNetError = false;
						tvInit.setText("");
						rlToast.setVisibility(View.GONE);
						displayToastCenter(getString(R.string.activity_live_camera_reconnect_seccess));
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Seconds of countdown before the push starts. It then goes to -1 and -2, which mark the
	 * overlay as hidden and the clock as running.
	 */
	private int init_count = 3;
	/**
	 * When true, the timer loop stops. It is set on back and on ending the live, and cleared by
	 * onResume.
	 */
	private boolean isOver = false;
	/**
	 * Appended only by sockethandler on the main thread; AdpObjectList reads this same list.
	 */
	ArrayList<ChatItem> arrChatItems = new ArrayList<ChatItem>();

	/**
	 * Returns true, so the camera surface consumes every touch. Any error while hiding the chat
	 * box is ignored.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				findViewById(R.id.loChatFrame).setVisibility(View.GONE);
				MyUtil.hideKeyboard(mContext);
			} catch (Exception ex) {
			}

			return true;
		}
	};

	/**
	 * 上拉下拉方法
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> relateProductRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		// Pull-down reloads page 1 and replaces the list. Pull-up, offered only after a full page,
		// appends relateProductPage.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getRelateProduct();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getRelateProductMore();
		}
	};

	/**
	 * Shared by all the panel controls and by both MyBaseDialog buttons. Each share action hides
	 * the llShare panel after it starts.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ivFenxiang:
					findViewById(R.id.llShare).setVisibility(View.VISIBLE);
					break;
				case R.id.llWechat:
					// The numbers are the shareThirdparty kinds: 1 and 2 here, 6 and 3 for the two
					// QQ entries below.
					shareThirdparty(1);
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.llWechatMoment:
					shareThirdparty(2);
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.llWechatMiniProgram:
					// Only asks the server for share data. The share itself starts when
					// procHandler receives the share_mini response.
					shareMiniProgram();
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.llQQZone:
					shareThirdparty(6);
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.llQQ:
					shareThirdparty(3);
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.llShareQrCode:
					showQRCodeLayout();
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.llCopyLink:
					// Copies the link loaded in onCreate, which may be an empty string if the
					// preference was never set.
					MyUtil.copyToClipboard(mContext, QRCode);
					displayToastShort(getString(R.string.lbl_webview_copy_link_success));
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.ivTuichu:
					// dlgType is set before show_Confirm so that btn_confirm_ok knows to end the
					// live. show_Confirm ignores the call while another dlg is open.
					dlgType=TYPE_TUICHE;
					show_Confirm(getString(R.string.list_item_live_whether_to_end));
					break;
				case R.id.ivChat:
					findViewById(R.id.loChatFrame).setVisibility(View.VISIBLE);
					etContent.requestFocus();
					MyUtil.showKeyboard(mContext, etContent);
					break;
				case R.id.btnSend:
					onVideoSay();
					break;
				case R.id.ivSayClose:
					findViewById(R.id.loLastSay).setVisibility(View.GONE);
					break;
				case R.id.llShareBlank:
				case R.id.llCancleShare:
					findViewById(R.id.llShare).setVisibility(View.GONE);
					break;
				case R.id.llQRBlank:
					findViewById(R.id.llQrCode).setVisibility(View.GONE);
					isShowQRLayout = false;
					break;
				// dlg is set back to null after dismiss because show_Confirm and show_Alert refuse
				// to open a dialog while it is set.
				case R.id.btn_confirm_ok:
					if (dlgType == TYPE_TUICHE) {
						onLiveTuichu();
					}
					dlg.dismiss();
					dlg = null;
					break;
				case R.id.btn_confirm_no:
					dlg.dismiss();
					dlg = null;
					break;
				case R.id.ivOption:
					if(loPopupMenu!=null) {
						if(loPopupMenu.getVisibility()==View.VISIBLE){
							loPopupMenu.setVisibility(View.GONE);
						}else {
							loPopupMenu.setVisibility(View.VISIBLE);
						}
					}
					break;
				case R.id.ivGoods:
							findViewById(R.id.llGoods).setVisibility(View.VISIBLE);
							isShowGoodsLayout=true;
					break;
				case R.id.llGoodsBlank:
					findViewById(R.id.llGoods).setVisibility(View.GONE);
					isShowGoodsLayout = false;
					break;
				case R.id.ivMore:
					findViewById(R.id.llMore).setVisibility(View.VISIBLE);
					buttombottonLinearLayout.setVisibility(View.GONE);
					isShowMoreLayout = true;
					break;
				case R.id.llMoreBlank:
					findViewById(R.id.llMore).setVisibility(View.GONE);
					buttombottonLinearLayout.setVisibility(View.VISIBLE);
					isShowMoreLayout = false;
					break;
				// The flag is flipped first, and switchMute applies the new value to the pusher
				// and the panel.
				case R.id.llMute:
					f_mute = !f_mute;
					switchMute(f_mute);
					break;
				// Retries the first-page load from the empty view. handler removes this listener
				// once the server reports no related products.
				case R.id.tvTips1:
					getRelateProduct();
					break;
			}
		}
	};

	/**
	 * Current mute state. It starts false, so the first tap mutes.
	 */
	private boolean f_mute=false;
	/**
	 * 小程序相关网络请求回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler procHandler = new Handler() {
		// Clears the thread flag and progress for every response. For mini_qrcode, an errcode of
		// "1" skips CheckHttpReturn, while any other errcode, or a body that is not JSON, goes
		// through it and may return early. Every other type is always checked.
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");

			setThread_flag(false);
			hideProgress();

			if(type==CallUtils.mini_qrcode){
				try {
					JSONObject jsonObject = new JSONObject(extraInfo);
					String ret= jsonObject.getString("errcode");
					if("1".equals(ret)) {

					}else{
						if (!CheckHttpReturn(mContext, state))
							return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (!CheckHttpReturn(mContext, state))
						return;
				}
			}else {
				if (!CheckHttpReturn(mContext, state))
					return;
			}

			switch (type) {
				// A "config" reply with both path and user_name leads to kind 10, and a "picture"
				// reply with pic_url leads to kind 11. An empty value shows an error toast
				// instead.
				case CallUtils.share_mini:
					if (state == 0) {
						try {
							org.json.simple.JSONObject jsJsonObj = (org.json.simple.JSONObject) JSONValue.parse(extraInfo);
							if (jsJsonObj != null) {
								String info = MyUtil.getStrFromObj(jsJsonObj.get("info"));
								if(info.equals("config")){
									shareMiniPath = MyUtil.getStrFromObj(jsJsonObj.get("path"));
									shareMiniName = MyUtil.getStrFromObj(jsJsonObj.get("user_name"));
									if(shareMiniPath.equals("")||shareMiniName.equals("")){
										displayToastShort(getString(R.string.lbl_get_mini_info_error));
									}else {
										shareThirdparty(10);
									}
								}else if(info.equals("picture")){
									shareMiniImg = MyUtil.getStrFromObj(jsJsonObj.get("pic_url"));
									if(shareMiniImg.equals("")){
										displayToastShort(getString(R.string.lbl_get_mini_img_error));
									}else {
										shareThirdparty(11);
									}
								}
							}
						} catch (Exception ex) {
						}
					}
					break;
				case CallUtils.mini_qrcode:
					if(state == 0) {
						try {
							org.json.simple.JSONObject jsJsonObj = (org.json.simple.JSONObject) JSONValue.parse(extraInfo);
							if(jsJsonObj != null) {
								miniQRcodeUrl = MyUtil.getStrFromObj(jsJsonObj.get("pic_url"));
								final String path = miniQRcodeUrl ;
								// run() is called directly, so the download request is issued on
								// this handler's thread before isDownloadMiniQR is set below. Its
								// completion arrives later as type getResource.
								new Runnable(){
									@Override
									public void run() {
										try{
											//这里一定要截掉 开头地址
											URL url = new URL(path);
											CallUtils.getResource api = RetrofitUtils.createResourceApi(myglobal, CallUtils.getResource.class, path.replace(url.getPath(),""));

											RetrofitUtils.RequestDownload(myglobal, CallUtils.getResource,
													api.getCall(url.getPath()),
													"/pic/" ,
													path.substring(path.lastIndexOf("/") + 1),
													procHandler);
										}catch (MalformedURLException ex){
											ex.printStackTrace();
										}
									}
								}.run();
								isDownloadMiniQR = true;
							}
						} catch (Exception ex) {
							Log.e("Exception: ", ex.toString());
						}
					}
					break;
				case CallUtils.getResource:
					try {
						if(state == 0) {
							// Type getResource is the download completion. The flag ties it to
							// the request made in case mini_qrcode, and the file name is rebuilt
							// the same way it was saved.
							if(isDownloadMiniQR) {
								findViewById(R.id.llXiaoChengXu).setVisibility(View.VISIBLE);
								String filename = miniQRcodeUrl.substring(miniQRcodeUrl.lastIndexOf("/")+1 );
								// The file name is rebuilt from miniQRcodeUrl the same way it was
								// saved. decodeFile returns null if the file is unreadable, and a
								// null miniQRcode makes showQRCodeLayout request the code again.
								miniQRcode = BitmapFactory.decodeFile(MyGlobal.cache_path+"/pic/"+filename);
								ivMiniCode =(ImageView)findViewById(R.id.ivMiniCode);
								ivMiniCode.setImageBitmap( miniQRcode);
								isDownloadMiniQR = false;
							}
						}
					} catch (Exception ex) {
						Log.e("Exception: ", ex.toString());
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 直播及商品相关网络请求回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs for every Retrofit request made with it. The flag, progress, loading dialog and
		// pull-to-refresh are cleared first, so any response ends a refresh. A failed first-page
		// load shows the empty view before CheckHttpReturn decides whether to go on.
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");

			setThread_flag(false);
			hideProgress();
			hideLoading();
			relateProductListView.onRefreshComplete();
			if(state!=0) {
				if (type ==CallUtils.get_maibei_list){
					relateProductNoResultLL.setVisibility(View.VISIBLE);
					relateProductListView.setVisibility(View.GONE);
				}
			}
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
					case CallUtils.get_maibei_list:
						if(state==0){
							try {
								JSONObject jsonObject = new JSONObject(msg.getData().getString("extraInfo"));
								JSONArray maibeiList = jsonObject.getJSONArray("maibei_list");
								final int len = maibeiList.length();
								// For an empty first page, the empty view shows the
								// no-related-products text and loses its retry click, so tapping
								// it does not loop back into the same empty load.
								if(len<=0) {
									relateProductNoResultLL.setVisibility(View.VISIBLE);
									noResultTV.setOnClickListener(null);
									noResultTV.setText(getResources().getString(R.string.activity_live_camera_not_relate_product));
									relateProductListView.setVisibility(View.GONE);
								}else {
									relateProductNoResultLL.setVisibility(View.GONE);
									relateProductListView.setVisibility(View.VISIBLE);
									// Every first-page load replaces the list and binds a new
									// adapter. Case get_maibei_list_more appends to this same list,
									// so it must not be replaced between pages.
									relateProductDatas = new ArrayList<ProductBean>();
									for (int verInd = 0; verInd < len; verInd++) {
										JSONObject productObject = maibeiList.getJSONObject(verInd);
										ProductBean orderBean = new ProductBean();
										orderBean.setId(productObject.getString("id"));
										orderBean.setPname(productObject.getString("pname"));
										orderBean.setPintro(productObject.getString("pintro"));
										orderBean.setPrice(productObject.getString("price"));
										orderBean.setOprice(productObject.getString("oprice"));
										orderBean.setYuan_id(productObject.getString("yuan_id"));
										orderBean.setImg(productObject.getString("img"));
										orderBean.setLink(productObject.getString("link"));
										orderBean.setIspush(productObject.getString("ispush"));
										orderBean.setUpper(productObject.getString("upper"));
										orderBean.setSort_id(productObject.getString("sort_id"));
										orderBean.setType(productObject.getString("type"));
										orderBean.setSort_num(productObject.getString("sort_num"));
										relateProductDatas.add(orderBean);
									}
									// A page shorter than 20 is treated as the last one and
									// pull-up is turned off. For example, 20 items enable BOTH and
									// the next pull-up asks for page 2, while 7 items keep
									// pull-down only.
									if(len<20){
										relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}else {
										relateProductListView.setMode(PullToRefreshBase.Mode.BOTH);
									}
									relateProductAdapter = new PushRadioRelateProductAdapter(LiveRadioActivity.this, relateProductDatas, LiveRadioActivity.this);
									relateProductListView.setAdapter(relateProductAdapter);
									// The first request asked for page 1, so the next pull-up asks
									// for page 2. Case get_maibei_list_more increments the page
									// after each appended batch.
									relateProductPage=2;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					// Appends to relateProductDatas and notifies relateProductAdapter, both
					// created by the first-page case. The page advances only after the whole batch
					// parses. For example, page 2 returning 5 items sets pull-down only and leaves
					// relateProductPage at 3.
					case CallUtils.get_maibei_list_more:
						if(state==0){
							try {
								JSONObject jsonObject = new JSONObject(msg.getData().getString("extraInfo"));
								JSONArray maibeiList = jsonObject.getJSONArray("maibei_list");
								final int len = maibeiList.length();
								for (int verInd = 0; verInd < len; verInd++) {
									JSONObject productObject = maibeiList.getJSONObject(verInd);
									ProductBean orderBean = new ProductBean();
									orderBean.setId(productObject.getString("id"));
									orderBean.setPname(productObject.getString("pname"));
									orderBean.setPintro(productObject.getString("pintro"));
									orderBean.setPrice(productObject.getString("price"));
									orderBean.setOprice(productObject.getString("oprice"));
									orderBean.setYuan_id(productObject.getString("yuan_id"));
									orderBean.setImg(productObject.getString("img"));
									orderBean.setLink(productObject.getString("link"));
									orderBean.setIspush(productObject.getString("ispush"));
									orderBean.setUpper(productObject.getString("upper"));
									orderBean.setSort_id(productObject.getString("sort_id"));
									orderBean.setType(productObject.getString("type"));
									orderBean.setSort_num(productObject.getString("sort_num"));
									relateProductDatas.add(orderBean);
								}
								if(len<20){
									relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else {
									relateProductListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								relateProductAdapter.notifyDataSetChanged();
								relateProductPage++;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					// After a cancel succeeds, the list is reloaded and the badge drops by one.
					// For example, 100 becomes 99 and shows "99", while 101 becomes 100 and still
					// shows "99+".
					case CallUtils.maibei_link_cancel:
						if(state==0){
							displayToastShort(getResources().getString(R.string.activity_live_camera_cancle_relate_product));
							getRelateProduct();
							nowProductCou--;
							if(nowProductCou<=99){
								goodsCount.setText(""+nowProductCou);
							}else {
								goodsCount.setText("99+");
							}
						}
						break;
					// Only after the server accepts does the WebSocket message go out: "done" for
					// operation "1" and "cancel" otherwise. The list is then reloaded to show the
					// new state.
					case CallUtils.maibei_push_operation:
						if(state==0){
							if("1".equals(operationType)){
								onProdutPush("done",operationBean);
								displayToastShort(getResources().getString(R.string.activity_live_camera_push_relate_product));
							}else {
								onProdutPush("cancel",operationBean);
								displayToastShort(getResources().getString(R.string.activity_live_camera_cancle_push_product));
							}
							getRelateProduct();
						}
						break;
					// BEGIN or CONTINUE call switchLivePush(true), and CONTINUE also shows a
					// toast. PAUSE or END show their toast, call switchLivePush(false) and send
					// the local change_live_action broadcast. A non-zero state reaches the else
					// branch only if CheckHttpReturn accepted it.
					case CallUtils.live:
						if (state == 0) {
							if (livePlay== LIVEPLAY_BEGIN || livePlay== LIVEPLAY_CONTINUE) {
								switchLivePush(true);
								if (livePlay== LIVEPLAY_CONTINUE) {
									displayToastShort(getString(R.string.activity_live_camera_living_continue));
								}
							} else {
								if(livePlay== LIVEPLAY_PAUSE){
									displayToastShort(getString(R.string.activity_live_camera_living_pause));
								} else if (livePlay== LIVEPLAY_END) {
									displayToastShort(getString(R.string.activity_live_camera_living_end));
								}
								switchLivePush(false);
								//本地发广播
								Intent it = new Intent("change_live_action");
								LocalBroadcastManager.getInstance(LiveRadioActivity.this).sendBroadcast(it);
							}
						}else {
							switchLivePush(false);
						}
						break;
					default:
						break;
				}
			}
		}
	};

	private void switchLivePush(boolean status) {

	}

	/**
	 * The mini-program image is shown if it is already downloaded. Otherwise a new request is
	 * made, and procHandler fills ivMiniCode when the download finishes. The share link is encoded
	 * again at 500 by 500 on every opening; an empty link gives a null bitmap, which clears the
	 * image view.
	 */
	private void showQRCodeLayout(){
		if(miniQRcode != null){
			ivMiniCode =(ImageView)findViewById(R.id.ivMiniCode);
			ivMiniCode.setImageBitmap(miniQRcode);
		}else {
			getMiniProgramQRCode();
		}
		findViewById(R.id.llQrCode).setVisibility(View.VISIBLE);
		ivQRCode =(ImageView)findViewById(R.id.ivQRCode);
		Bitmap bitmap = createQRImage(QRCode, 500, 500);

		ivQRCode.setImageBitmap(bitmap);
		isShowQRLayout = true;
	}

	/**
	 * 生成二维码
	 *
	 * @param url
	 *            ：需要生成二维码的链接或数字等等
	 * @param width
	 *            ：宽
	 * @param height
	 *            ：高
	 * @return Bitmap：返回生成的二维码图片
	 */
	public Bitmap createQRImage(String url, final int width, final int height) {
		// Returns null for a null or empty url or when encoding throws WriterException. Set
		// modules become opaque black pixels and unset ones opaque white.
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
			// Pixels are stored row by row, so (x, y) is at index y*width+x. For example, with
			// width 500, the point (3, 2) is index 1003.
			int[] pixels = new int[width * height];
			// 下面这里按照二维码的算法，
			// 逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds and pads each to two digits by prefixing
	 * 0 and keeping the last two characters. For example, 3,725,000 ms is 1 h, 2 min and 5 s,
	 * shown as 01:02:05. From 360,000,000 ms (100 hours) upward it shows 00:00:00.
	 */
	public String showTimeCount(long time) {
		String s = "";

		if (time >= 360000000) {
			s = "00:00:00";
		} else {
			long hourc = time / (1000 * 60 * 60);
			String hour = "0" + hourc;
			hour = hour.substring(hour.length() - 2, hour.length());

			long minuec = (time - hourc * 1000 * 60 * 60) / (1000 * 60);
			String minue = "0" + minuec;
			minue = minue.substring(minue.length() - 2, minue.length());

			long secc = (time - hourc * 1000 * 60 * 60 - minuec * 1000 * 60) / 1000;
			String sec = "0" + secc;
			sec = sec.substring(sec.length() - 2, sec.length());

			s = hour + ":" + minue + ":" + sec;
		}

		return s;
	}

	/* 提示确认对话框 */
	private MyBaseDialog dlg = null;

	/**
	 * Only one dlg exists at a time: a call while one is open is ignored. Both buttons go to
	 * myClickListener, which clears dlg on confirm or cancel.
	 */
	public void show_Confirm(String content) {
		if (dlg == null) {
			try {
				dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", "", content, myClickListener, myClickListener);
				dlg.show();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Same single-dialog rule as show_Confirm, but with only the confirm button wired to
	 * myClickListener.
	 */
	public void show_Alert(String content) {
		if (dlg == null) {
			try {
				dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgAlert", "", content, myClickListener, null);
				dlg.show();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Input that is only whitespace sends nothing. The radio_say message goes out over the
	 * WebSocket and the text is echoed into tvLastSay before the box is cleared. The chat list
	 * itself only changes from incoming radio_say messages. A send failure shows a toast and
	 * reconnects, and the typed text stays.
	 */
	private void onVideoSay(){
		try {
			final String content = etContent.getText().toString();
			if (!content.trim().equals("")) {
				String strJSON="";
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("type","radio_say");
					jsonObject.put("user_id",myglobal.user.getUserIdx());
					jsonObject.put("user_uuid",myglobal.user.getUuid());
					jsonObject.put("user_name",myglobal.user.getUserName());
					jsonObject.put("user_headimgurl",myglobal.user.getUserIcon());
					jsonObject.put("content",content);
					jsonObject.put("s_id",myglobal.user.getWebsocketSId());
					strJSON=jsonObject.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webSocketWorker.send(strJSON);

				tvLastSay.setText(content);
				etContent.setText("");
			}
		}catch (Exception ex){
			displayToastCenter(getString(R.string.alert_videosay_error));
			onWebSoketConnect();
		}
	}

	/**
	 * Results go through showShareMessage, which posts them to fxhandler so the toast is made on
	 * the handler's thread and not on the callback's thread.
	 */
	PlatformActionListener listiner = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			showShareMessage(getString(R.string.lbl_share_error));
			Log.i("---------",arg2.toString());
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			showShareMessage(getString(R.string.lbl_share_success));
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			showShareMessage(getString(R.string.lbl_share_cancle));
		}
	};

	/**
	 * 各种分享到平台
	 * @param kind
	 *            1_微信 2_微信朋友圈 3_QQ 5_新浪微博 6_QQ空间 7_腾讯微博 8_短信 9_邮件 10_微信小程序 11_小程序图片
	 *
	 */
	void shareThirdparty(int kind) {

		// The common fields come from preferences, and selQRCode serves as both the title link and
		// the page URL. Kind 10 registers userName and path with setPlatformDevInfo and builds
		// fresh params of the mini-program type. Kind 11 shares shareMiniImg as an image. An
		// unlisted kind leaves plat null, and the share ends inside the try.
		String QRcode = MyUtil.getStringPreferences(mContext,"selQRCode");
		String title = MyUtil.getStringPreferences(mContext,"selTitle");
		String content = MyUtil.getStringPreferences(mContext,"selContent");
		String imgURL = MyUtil.getStringPreferences(mContext,"selImgURL");
		Platform.ShareParams sp=new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitleUrl(QRcode);
		sp.setImageUrl(imgURL);
		sp.setUrl(QRcode);

		Platform plat=null;
		if(kind==2){
			plat =ShareSDK.getPlatform(WechatMoments.NAME);
		}else if(kind==1){
			plat =ShareSDK.getPlatform(Wechat.NAME);
		}else if(kind==6){
			plat = ShareSDK.getPlatform(QZone.NAME);
		}else if(kind==3){
			plat = ShareSDK.getPlatform(QQ.NAME);
		}else if(kind==5){
			plat=ShareSDK.getPlatform("SinaWeibo");
		}else if(kind==7){
			plat=ShareSDK.getPlatform("TencentWeibo");
		}else if(kind==8){
			plat=ShareSDK.getPlatform("ShortMessage");
		}else if(kind==9){
			plat=ShareSDK.getPlatform("Email");
		}else if(kind==10) {
			plat = ShareSDK.getPlatform(Wechat.NAME);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("userName",shareMiniName);
			hash.put("path",shareMiniPath);//获取path值
			ShareSDK.setPlatformDevInfo(Wechat.NAME, hash);
			sp=new Platform.ShareParams();
			sp.setTitle(title);
			sp.setText(content);
			sp.setTitleUrl(QRcode);
			sp.setImageUrl(imgURL);
			sp.setUrl(QRcode);
			sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
		}else if(kind==11){
			plat = ShareSDK.getPlatform(Wechat.NAME);
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImageUrl(shareMiniImg);
		}
		try {
			// 设置分享事件回调
			plat.setPlatformActionListener(listiner);
			// 执行图文分享
			plat.share(sp);
		}catch (Exception e){

		}
	}


	/**
	 * Acts only on type 200, showing the str entry as a short toast.
	 */
	private Handler fxhandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			String content = msg.getData().getString("content");
			if(type==200){
				String str = msg.getData().getString("str");
				Toast.makeText(mContext, str,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Wraps the text in a type-200 bundle for fxhandler. Any failure while posting is dropped.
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
		}catch (Exception le){

		}
	}

	/**
	 * Replaced on every connect. Senders use whatever instance is current, and it is null until
	 * the first connect thread assigns it.
	 */
	WebSocketWorker webSocketWorker;
	private void onWebSoketConnect() {
		// Keeps a second caller, such as a failed send or socketHandler after a close, from
		// starting a parallel connection while one is in progress.
		if(ifsocketConnecting == false) {
			ifsocketConnecting = true;

			// The handshake blocks, so connecting and the login message run on their own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					URI uri = null;
					try {
						try {
							uri = new URI(MyHttpConnection.chat_url);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}

						webSocketWorker = new WebSocketWorker(uri);
						// TLS has to be set up before connectBlocking, because setSSLMode hands
						// the client its socket.
						if (MyHttpConnection.chat_url.startsWith("wss://")) {
							webSocketWorker.setSSLMode();
						}
						try {
							// If the handshake does not open the connection, the send below
							// throws. The outer catch then sets ISWEBSOCKETERROR and shows a
							// toast.
							webSocketWorker.connectBlocking();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Left while connecting: onDestroy could not close a socket that was not connected yet.
						if (isDestroyed()) {
							webSocketWorker.close();
							return;
						}
						String strJSON = "";
						try {
							JSONObject jsonObject = new JSONObject();
							// The login message ties this socket to the live room id from
							// preferences. The server's radio_login replies then drive the visitor
							// count.
							jsonObject.put("type", "radio_login");
							jsonObject.put("user_uuid", myglobal.user.getUuid());
							jsonObject.put("live_room", MyUtil.getStringPreferences(mContext, "selLiveID"));
							jsonObject.put("s_id", myglobal.user.getWebsocketSId());
							strJSON = jsonObject.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						webSocketWorker.send(strJSON);
					} catch (Exception e) {
						e.printStackTrace();
						// RoomSetParamActivity 回到前台时据此关闭，回到房间列表
						ISWEBSOCKETERROR = true;
						// The toast is posted to the UI thread because this code runs on the
						// connect thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, getString(R.string.alert_websocket_error), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * The callbacks run on the client's own thread. onMessage only hands each text to
	 * sockethandler, so all view updates happen on the main thread.
	 */
	private class WebSocketWorker extends WebSocketClient {
		public WebSocketWorker(URI serverUri) {
			super(serverUri);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			// A closed connection is retried after 500 ms through socketHandler, unless the screen
			// has been destroyed meanwhile. onError only
			// clears the flag; reconnecting happens from onClose or when a send fails.
			ifsocketConnecting = false;
			socketHandler.sendEmptyMessageDelayed(1,500);
		}

		@Override
		public void onError(Exception ex) {
			ifsocketConnecting = false;
		}

		@Override
		public void onMessage(String message) {
			Bundle bundle = new Bundle();
			bundle.putString("info", message);
			Message msg = new Message();
			msg.setData(bundle);
			sockethandler.sendMessage(msg);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			ifsocketConnecting = false;
		}

		/**
		 * Must run before connectBlocking. onWebSoketConnect calls it right after construction,
		 * and only for wss URLs.
		 */
		public void setSSLMode() {
			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				// 使用系统默认的证书校验
				sc.init(null, null, new SecureRandom());
				SSLSocketFactory factory = sc.getSocketFactory();
				setSocket(factory.createSocket());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler sockethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Text that does not parse to a JSON object is dropped. radio_say and radio_reward
			// always add a row, and radio_like adds one only when special is "no". radio_login
			// updates the visitor count and may add a join row, and live_logout only updates the
			// count.
			String info = msg.getData().getString("info");

			org.json.simple.JSONObject jsContentObj;
			try {
				jsContentObj = (org.json.simple.JSONObject) JSONValue.parse(info);
			} catch (Exception ex) {
				return;
			}
			if (jsContentObj == null) {
				return;
			}
			String type = MyUtil.getStrFromObj(jsContentObj.get("type"));

			if(type.equals("radio_say")){
				ChatItem ci = new ChatItem();
				ci.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
				ci.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
				ci.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
				ci.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
				ci.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));

				arrChatItems.add(ci);
				updateAdapter();
			}else if(type.equals("radio_like")){
				ChatItem ci = new ChatItem();
				ci.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
				ci.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
				ci.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
				ci.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
				ci.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
				String specialStr = MyUtil.getStrFromObj(jsContentObj.get("special"));

				if(specialStr.equals("no")){
					arrChatItems.add(ci);
					updateAdapter();
				}
			}else if(type.equals("radio_reward")){
				ChatItem ci = new ChatItem();
				ci.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
				// A reward row's content is built from the reward string, the multiple field, a
				// fixed character and the meaning field.
				ci.content = getString(R.string.activity_live_camera_reward)+MyUtil.getStrFromObj(jsContentObj.get("multiple"))+"个"+MyUtil.getStrFromObj(jsContentObj.get("meaning"));
				ci.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
				ci.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
				ci.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
				arrChatItems.add(ci);
				updateAdapter();
			}else if(type.equals("radio_login")){
				// Counts above 10000 are divided by 10000, rounded half-up to two decimals and
				// followed by the lbl_wan string. For example, 123456 gives 12.3456, shown as
				// 12.35, and 20000 gives 2.0 because floatValue drops the trailing zero. Exactly
				// 10000 is shown as 10000.
				int countint = MyUtil.getIntFromObj(jsContentObj.get("real_num"));
				String count = "";
				if(countint>10000){
					BigDecimal   b   =   new BigDecimal(countint/10000.0);
					b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
					count = String.valueOf(b.floatValue())+getString(R.string.lbl_wan);
				}else {
					count = countint+"";
				}
				tvVisiterCount.setText(count);
				tvVisiterCountMore.setText(count);

				ChatItem ci = new ChatItem();
				ci.idx = MyUtil.getStrFromObj(jsContentObj.get("member_id"));
				// A join row, type 44, is added only for a non-empty member_id. A login message
				// without a member only updates the count.
				if(!ci.idx.equals("")) {
					ci.image = MyUtil.getStrFromObj(jsContentObj.get("member_headimgurl"));
					ci.name = MyUtil.getStrFromObj(jsContentObj.get("member_name"));
					ci.type = "44";
				arrChatItems.add(ci);
				updateAdapter();
				}
			}else if(type.equals("live_logout")){
				// Same count format as radio_login, applied to the number left after a logout.
				int countint = MyUtil.getIntFromObj(jsContentObj.get("real_num"));
				String count = "";
				if(countint>10000){
					BigDecimal   b   =   new BigDecimal(countint/10000.0);
					b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
					count = String.valueOf(b.floatValue())+getString(R.string.lbl_wan);
				}else {
					count = countint+"";
				}
				tvVisiterCount.setText(count);
				tvVisiterCountMore.setText(count);
			}
		}
	};


	/**
	 * The what value is not examined: any message starts onWebSoketConnect unless the activity is
	 * destroyed. The close in onDestroy also fires onClose, and this check keeps that close from
	 * reconnecting.
	 */
	Handler socketHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isDestroyed()) {
				onWebSoketConnect();
			}
		}
	};

	/**
	 * The response goes to procHandler's share_mini case, where "config" leads to a mini-program
	 * share and "picture" to an image share.
	 */
	private void shareMiniProgram(){
		final CallUtils.share_mini api = RetrofitUtils.createApi(CallUtils.share_mini.class);
		RetrofitUtils.Request(mContext, CallUtils.share_mini, api.getCall(myglobal.PHPSESSID,"share_mini", MyUtil.getStringPreferences(mContext, "selLiveID"),ConfigInfo.get_app_type()), procHandler);
	}

	/**
	 * The response goes to procHandler. Its mini_qrcode case downloads the image, and the
	 * getResource case shows it when the download completes.
	 */
	private void getMiniProgramQRCode(){
		final CallUtils.mini_qrcode api = RetrofitUtils.createApi(CallUtils.mini_qrcode.class);
		RetrofitUtils.Request(mContext, CallUtils.mini_qrcode
				, api.getCall(myglobal.PHPSESSID,"mini_qrcode", MyUtil.getStringPreferences(mContext, "selLiveID"),"100")
				, procHandler);
	}

	/**
	 * Registered on the activity, not through LocalBroadcastManager, so RefreshFenxiangOK arrives
	 * only as a normal broadcast. The registration is removed in onDestroy.
	 */
	private void initBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.alivc.action.RefreshFenxiangOK");
		myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		myReceiver = new MyBroadcastReceiver();
		registerReceiver(myReceiver, myIntentFilter);
	}
	private  MyBroadcastReceiver myReceiver;

	/**
	 * Chooses which network indicator is visible. Wi-Fi shows the icon; mobile shows a 2G, 3G or
	 * 4G label from the telephony network type, with unlisted types shown as 4G; no network shows
	 * the icon. The pusher callbacks and speed readings set the icon's image and the label's
	 * colour.
	 */
	public  class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent==null||intent.getAction()==null)
				return;
			switch (intent.getAction()) {
				case "com.star.alivc.action.RefreshFenxiangOK":

					break;
					case "android.net.conn.CONNECTIVITY_CHANGE":
						ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
						if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
							//有网络连接
							String name = mNetworkInfo.getTypeName();
							// getTypeName reports "WIFI" for Wi-Fi. Every other available network
							// takes the mobile branch.
							if ("WIFI".equals(name)) {
								tv4GStatus.setVisibility(View.GONE);
								ivWifiStatus.setVisibility(View.VISIBLE);
							}else{
								TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
								int networkType = mTelephonyManager.getNetworkType();
								switch (networkType) {
									case TelephonyManager.NETWORK_TYPE_LTE:
										tv4GStatus.setText("4G");
										break;
									case TelephonyManager.NETWORK_TYPE_UMTS:
									case TelephonyManager.NETWORK_TYPE_EVDO_0:
									case TelephonyManager.NETWORK_TYPE_EVDO_A:
									case TelephonyManager.NETWORK_TYPE_HSDPA:
									case TelephonyManager.NETWORK_TYPE_HSUPA:
									case TelephonyManager.NETWORK_TYPE_HSPA:
									case TelephonyManager.NETWORK_TYPE_HSPAP:
									case TelephonyManager.NETWORK_TYPE_EVDO_B:
									case TelephonyManager.NETWORK_TYPE_EHRPD:
										tv4GStatus.setText("3G");
										break;
									case TelephonyManager.NETWORK_TYPE_GPRS:
									case TelephonyManager.NETWORK_TYPE_EDGE:
									case TelephonyManager.NETWORK_TYPE_CDMA:
									case TelephonyManager.NETWORK_TYPE_1xRTT:
									case TelephonyManager.NETWORK_TYPE_IDEN:
										tv4GStatus.setText("2G");
										break;
									default:
										tv4GStatus.setText("4G");
										break;
								}
								tv4GStatus.setVisibility(View.VISIBLE);
								ivWifiStatus.setVisibility(View.GONE);
							}
						}else {
							//无网络
							tv4GStatus.setVisibility(View.GONE);
							ivWifiStatus.setVisibility(View.VISIBLE);
						}
					break;
			}
		}
	}
}
