/*
 * Shows the summary screen after a live broadcast ends and lets the user share it. It fills a
 * blurred background, the user's avatar and the stored title from preferences, then fetches the
 * view, like and reward counts from the server. Server replies come back through two Handlers:
 * handler fills the counts or swaps to a retry view, and procHandler turns the mini-program reply
 * into a WeChat mini-program share or an image share. Every share goes through shareThirdparty,
 * and its outcome reaches listiner, which shows a toast through fxhandler.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.star.livecloud.R;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * 直播结束后页面
 */
public class LiveCameraEndActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView titleTextView, watchTextView, likeTextView, rewardTextView;
    private ImageView headImageView;
    private LinearLayout mainBackgroundLL;
    private ScrollView mainScrollView;

    /**
     * Start empty and are set only by procHandler from the share_mini reply. shareThirdparty reads
     * them just for the ACTION_MiniProgram and ACTION_MiniImg kinds, so those kinds must not be
     * shared before that reply.
     */
    private String shareMiniImg = "", shareMiniPath = "", shareMiniName = "";
    /**
     * Copied from preferences in initData. QRCode serves as both the title link and the page URL
     * of every web-page share.
     */
    private String sel_idx = "", sel_url = "", img_url = "", title = "", content = "", QRCode = "";
    /**
     * Compared only in shareThirdparty. onClick passes four of these directly, and procHandler
     * chooses between the two mini-program kinds.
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
     * Shown instead of mainScrollView when the statistics request fails. Its tvTips child resends
     * that request.
     */
    private LinearLayout noResultLinearLayout;
    private TextView clickToFresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_camera_end);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the views, routes all clicks to onClick, and starts the background image load.
     */
    private void initView() {
        noResultLinearLayout = findViewById(R.id.llNoResult);
        clickToFresh = (TextView) findViewById(R.id.tvTips);
        clickToFresh.setOnClickListener(this);
        mainScrollView = findViewById(R.id.sv_main_livecameraend_activity);

        findViewById(R.id.llClose).setOnClickListener(this);
        findViewById(R.id.btnReturn).setOnClickListener(this);
        findViewById(R.id.llWechat).setOnClickListener(this);
        findViewById(R.id.llWechatMiniProgram).setOnClickListener(this);
        findViewById(R.id.llWechatMoment).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llQQZone).setOnClickListener(this);

        headImageView = findViewById(R.id.iv_head_liveend_activity);
        titleTextView = findViewById(R.id.tv_livename_liveend_activity);
        watchTextView = findViewById(R.id.tv_watchcount_liveend_activity);
        likeTextView = findViewById(R.id.tv_likecount_liveend_activity);
        rewardTextView = findViewById(R.id.tv_rewardcount_liveend_activity);

        mainBackgroundLL = findViewById(R.id.ll_mainbackground_livecameraend_activity);
        // Blurs the stored cover image with radius 25, then center-crops it. The custom ViewTarget
        // sets the result as the LinearLayout's background, because this view is not an ImageView
        // and has no image source to load into.
        Glide.with(this).load(MyUtil.getStringPreferences(mContext, "selImgURL"))
                .bitmapTransform(new BlurTransformation(this, 25), new CenterCrop(this))
                .into(new ViewTarget<View, GlideDrawable>(mainBackgroundLL) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // getCurrent takes the drawable's current frame, so a multi-frame image
                        // still gives a single background.
                        mainBackgroundLL.setBackground(resource.getCurrent());
                    }
                });
    }

    /**
     * Reads the shared values, shows the avatar and title, then sends the first statistics
     * request. The counts stay at their layout text until handler gets a successful reply.
     */
    private void initData() {
        sel_idx = MyUtil.getStringPreferences(mContext, "selLiveID");
        sel_url = MyUtil.getStringPreferences(mContext, "selRmtp");
        img_url = MyUtil.getStringPreferences(mContext, "selImgURL");
        title = MyUtil.getStringPreferences(mContext, "selTitle");
        content = MyUtil.getStringPreferences(mContext, "selContent");
        QRCode = MyUtil.getStringPreferences(mContext, "selQRCode");

        imageLoader.displayImage(myglobal.user.getUserIcon(), headImageView, ImageLoaderUtil.getDspOptionIcon());
        titleTextView.setText(title);

        CallUtils.class_statistics class_statistics = RetrofitUtils.createApi(CallUtils.class_statistics.class);
        // Request type class_statistics must match the case in handler. The live id is read again
        // from preferences here and in the tvTips retry, not taken from sel_idx.
        RetrofitUtils.Request(mContext, CallUtils.class_statistics, class_statistics.getCall(myglobal.PHPSESSID, "class_statistics",
                myglobal.user.getUserIdx(), MyUtil.getStringPreferences(mContext, "selLiveID")), handler);
        // Opened after the request is queued. handler calls hideLoading first on every reply, so
        // the dialog closes on success and on failure.
        showLoadingDialog();
    }

    /**
     * Both close buttons finish the activity. The four plain share buttons go straight to
     * shareThirdparty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReturn:
                finish();
                break;
            case R.id.llClose:
                finish();
                break;
            case R.id.llQQ:
                shareThirdparty(ACTION_QQ);
                break;
            case R.id.llQQZone:
                shareThirdparty(ACTION_QZONE);
                break;
            case R.id.llWechat:
                shareThirdparty(ACTION_WECHAT);
                break;
            case R.id.llWechatMiniProgram:
                // Nothing is shared here. The share_mini reply in procHandler decides between a
                // mini-program share and an image share, or shows a toast.
                getMiniProgramInfo();
                break;
            case R.id.llWechatMoment:
                shareThirdparty(ACTION_WECHATMOMENT);
                break;
            // Repeats the same statistics request as initData, so a success here hides the retry
            // view again.
            case R.id.tvTips:
                CallUtils.class_statistics class_statistics = RetrofitUtils.createApi(CallUtils.class_statistics.class);
                RetrofitUtils.Request(mContext, CallUtils.class_statistics, class_statistics.getCall(myglobal.PHPSESSID, "class_statistics",
                        myglobal.user.getUserIdx(), MyUtil.getStringPreferences(mContext, "selLiveID")), handler);

                showLoadingDialog();
                break;
        }
    }

    /**
     * Builds web-page share parameters from the stored title, text, cover image and link, then
     * picks a ShareSDK platform for the given kind. For a kind that matches no branch, plat stays
     * null; the listener call then throws, and the catch ends the method with no share and no
     * toast.
     */
    void shareThirdparty(int kind) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(content);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitleUrl(QRCode); // 标题的超链接
        sp.setImageUrl(img_url);

        sp.setUrl(QRCode);

        //选择分享平台
        Platform plat = null;
        if (kind == ACTION_WECHATMOMENT) {
            plat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else if (kind == ACTION_WECHAT) {
            plat = ShareSDK.getPlatform(Wechat.NAME);
        } else if (kind == ACTION_QZONE) {
            plat = ShareSDK.getPlatform(QZone.NAME);
        } else if (kind == ACTION_QQ) {
            plat = ShareSDK.getPlatform(QQ.NAME);
        } else if (kind == ACTION_SINAWEIBO) {
            plat = ShareSDK.getPlatform("SinaWeibo");
        } else if (kind == ACTION_TENCENTWEIBO) {
            plat = ShareSDK.getPlatform("TencentWeibo");
        } else if (kind == ACTION_SHORTMESSAGE) {
            plat = ShareSDK.getPlatform("ShortMessage");
        } else if (kind == ACTION_EMAIL) {
            plat = ShareSDK.getPlatform("Email");
        } else if (kind == ACTION_MiniProgram) {
            plat = ShareSDK.getPlatform(Wechat.NAME);
            HashMap<String, Object> hash = new HashMap<>();
            hash.put("userName", shareMiniName);//此处usermane是微信小程序的原始id
            hash.put("path", shareMiniPath);
            ShareSDK.setPlatformDevInfo(Wechat.NAME, hash);
            sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(content);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitleUrl(QRCode); // 标题的超链接
            sp.setImageUrl(img_url);
            sp.setUrl(QRCode);

            sp.setShareType(Platform.SHARE_WXMINIPROGRAM);
        } else if (kind == ACTION_MiniImg) {
            plat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setImageUrl(shareMiniImg);
        }
        //监听回调
        try {
            // The listener is attached before share, so the share outcome reaches listiner.
            plat.setPlatformActionListener(listiner);

            //执行图文分享
            plat.share(sp);
        } catch (Exception e) {

        }
    }

    /**
     * Acts only on messages whose "type" is 200, and toasts their "str". The "content" entry that
     * showShareMessage adds is not read.
     */
    @SuppressLint("HandlerLeak")
    private Handler fxhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //分享结果回调
            Log.i("------------", "5");
            int type = msg.getData().getInt("type");
            if (type == 200) {
                String str = msg.getData().getString("str");
                Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts the text to fxhandler instead of calling Toast here. fxhandler is bound to the looper
     * of the thread that built the activity, so the toast runs on that thread whichever thread the
     * listener is called from.
     */
    void showShareMessage(String str) {
        Log.i("------------", "8");
        try {
            Message msg = fxhandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("type", 200);
            b.putString("content", "ok");
            b.putString("str", str);
            msg.setData(b);
            fxhandler.sendMessage(msg);
        } catch (Exception ex) {
        }
    }

    /**
     * Maps each of the three outcomes to a string resource and shows it through showShareMessage.
     */
    PlatformActionListener listiner = new PlatformActionListener() {

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            showShareMessage(getString(R.string.lbl_share_error));
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            Log.i("------------", "7");
            showShareMessage(getString(R.string.lbl_share_success));
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            Log.i("------------", "6");
            showShareMessage(getString(R.string.lbl_share_cancle));
        }

    };

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");

            // This check runs before CheckHttpReturn. A failed class_statistics request always swaps
            // to the no-result view with the "tap to refresh" tip, and only a later success brings
            // the scroll view back.
            if (state != 0) {
                if (type == CallUtils.class_statistics) {
                    noResultLinearLayout.setVisibility(View.VISIBLE);
                    mainScrollView.setVisibility(View.GONE);
                }
            }

            // Cleared on every reply, before CheckHttpReturn, so a rejected state still clears the
            // flag.
            setThread_flag(false);

            if (CheckHttpReturn(mContext, state)) {
                switch (type) {
                    case CallUtils.class_statistics:
                        if (state == 0) {
                            try {
                                // The scroll view becomes visible before parsing. If extraInfo is
                                // not JSON, or "rs" lacks read_num, zan_num or reward_money, the
                                // exception is only printed: the page still shows, and every count
                                // after the failing one keeps its earlier text.
                                noResultLinearLayout.setVisibility(View.GONE);
                                mainScrollView.setVisibility(View.VISIBLE);
                                JSONObject extraInfoJSON = new JSONObject(msg.getData().getString("extraInfo"));

                                JSONObject rsJSON = extraInfoJSON.getJSONObject("rs");
                                watchTextView.setText(rsJSON.getString("read_num"));
                                likeTextView.setText(rsJSON.getString("zan_num"));
                                rewardTextView.setText(rsJSON.getString("reward_money"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler procHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");

            setThread_flag(false);
            if (CheckHttpReturn(mContext, state)) {
                switch (type) {
                    case CallUtils.share_mini://获取小程序码
                        if (state == 0) {
                            try {
                                // A reply that is not a JSON object makes the cast throw, and the
                                // empty catch drops it silently. A null parse, or an "info" value
                                // other than "config" or "picture", does nothing.
                                org.json.simple.JSONObject jsContent = (org.json.simple.JSONObject) JSONValue.parse(extraInfo);

                                if (jsContent != null) {
                                    String tmpStr = MyUtil.getStrFromObj(jsContent.get("info"));
                                    // For example, {"info":"config","path":"p","user_name":""} has
                                    // an empty user_name, so the error toast shows instead of a
                                    // share. Both fields must be non-empty.
                                    if (tmpStr.equals("config")) {
                                        shareMiniPath = MyUtil.getStrFromObj(jsContent.get("path"));
                                        shareMiniName = MyUtil.getStrFromObj(jsContent.get("user_name"));
                                        if (!shareMiniPath.equals("") && !shareMiniName.equals(""))
                                            shareThirdparty(ACTION_MiniProgram);
                                        else
                                            displayToastShort(getString(R.string.lbl_get_mini_info_error));
                                    } else if (tmpStr.equals("picture")) {
                                        // For example, {"info":"picture","pic_url":"x"} stores "x"
                                        // and starts an ACTION_MiniImg share. An empty pic_url
                                        // shows the image error toast.
                                        shareMiniImg = MyUtil.getStrFromObj(jsContent.get("pic_url"));
                                        if (!shareMiniImg.equals("")) {
                                            shareThirdparty(ACTION_MiniImg);
                                        } else
                                            displayToastShort(getString(R.string.lbl_get_mini_img_error));
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sends the live id from the sel_idx field, unlike the statistics requests, which read it from
     * preferences again. It also sends the app type, and the reply goes to procHandler.
     */
    private void getMiniProgramInfo() {
        CallUtils.share_mini share_mini = RetrofitUtils.createApi(CallUtils.share_mini.class);
        RetrofitUtils.Request(mContext, CallUtils.share_mini, share_mini.getCall(myglobal.PHPSESSID, "share_mini",
                sel_idx, ConfigInfo.get_app_type()), procHandler);
    }
}
