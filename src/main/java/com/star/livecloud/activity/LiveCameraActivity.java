/*
 * Camera streaming page that keeps all of LiveRadioActivity's behaviour and changes only how the
 * push config is filled and how the preview is laid out. getExtraData overrides the parent's hook:
 * it calls the parent first, then overwrites mAlivcLivePushConfig with the resolution, camera,
 * frame rate, bitrates and orientation from the "bundle" extra, and turns audio-only off. onCreate
 * then stretches the camera surface to fill the page. startActivity reuses the radio page's intent
 * but points it at this class.
 */
package com.star.livecloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.star.livecloud.R;

/**
 * 视频直播（摄像头推流）。界面、聊天、商品、分享都沿用 LiveRadioActivity，
 * 只是推流参数全部取自 RequestBuilder，并打开摄像头预览。
 */
public class LiveCameraActivity extends LiveRadioActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views below come from the layout the parent sets up, so they are looked up only
		// after super.onCreate.
		super.onCreate(savedInstanceState);
		// 预览铺满整个页面
		findViewById(R.id.loMainFrame).setBackgroundColor(Color.BLACK);
		// The layout params are changed in place, so requestLayout is needed before the new
		// MATCH_PARENT size takes effect.
		View surface = findViewById(R.id.camera_surface);
		surface.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		surface.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		surface.requestLayout();
	}

	@Override
	protected void getExtraData() {
		// The parent's extras are read first, so the values below win over any push settings it
		// applied.
		super.getExtraData();
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Without the bundle, the parent's config is left untouched, including its audio-only
		// flag.
		if (null != bundle) {
			boolean portrait = bundle.getBoolean(SCREENORIENTATION);
			// One flag drives both the activity orientation and, further down, the preview
			// orientation, so the two stay in step; false means landscape with home on the right.
			setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// The serializable extras are cast straight to the SDK enums; a missing key yields
			// null.
			mAlivcLivePushConfig.setResolution((AlivcResolutionEnum) bundle.getSerializable(VIDEO_RESOLUTION));
			mAlivcLivePushConfig.setCameraType((AlivcLivePushCameraTypeEnum) bundle.getSerializable(FRONT_CAMERA_FACING));
			mAlivcLivePushConfig.setFps((AlivcFpsEnum) bundle.getSerializable(FRAME_RATE));
			// A missing int key reads as 0.
			mAlivcLivePushConfig.setMinVideoBitrate(bundle.getInt(MIN_BITRATE));
			mAlivcLivePushConfig.setTargetVideoBitrate(bundle.getInt(TARGET_BITRATE));
			mAlivcLivePushConfig.setInitialVideoBitrate(bundle.getInt(INIT_BITRATE));
			mAlivcLivePushConfig.setPreviewOrientation(portrait ? AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT
					: AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT);
			mAlivcLivePushConfig.setAudioOnly(false);
		}
	}

	/**
	 * 跳转：RequestBuilder 与 LiveRadioActivity 共用，这里把目标换成本页
	 */
	public static void startActivity(Context context, RequestBuilder builder) {
		// setClass replaces the builder's target but keeps its extras; NEW_TASK lets a
		// non-activity context start the page.
		Intent intent = builder.build(context).setClass(context, LiveCameraActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
