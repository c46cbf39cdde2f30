/*
 * Shows one course fetched by id and opens the next screen for it: a camera push, a radio live
 * screen, recorded playback, edit, share or evaluation. initView finds the views, getData seeds
 * the shared DetailCorseBean with the intent id, and getCorseDetail sends the request; every
 * network reply returns through the single handler, which switches on the request code. A
 * successful detail reply fills the bean and the views, and only then attaches the begin,
 * evaluate, share and edit listeners. A video live start runs in order: resolution popup,
 * startLive, the live reply, then startLiveCamera.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.star.livecloud.R;
import com.star.livecloud.bean.DetailCorseBean;
import com.star.livecloud.demo.ActionFenxiangActivity;
import com.star.livecloud.demo.SimpleWebviewActivity;
import com.star.livecloud.dialog.SimpleItemDialog;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;
import org.selrivo.widget.X5WebView;

/**
 * Implements View.OnClickListener so one onClick serves the back button, popup rows, retry text,
 * share container and edit view; the begin and evaluate views use their own anonymous listeners
 * instead.
 */
public class PreviewCorseActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose string value getData reads as the course id for the detail request.
     */
    public static final String ID_URI = "id";
    public static final String CHANGE_LIVE_ACTION = "change_live_action";

    /**
     * Used only as the anchor view when the resolution popup is shown at the bottom of the screen.
     */
    private LinearLayout allLinearLayout;
    //没有结果的提示
    private LinearLayout noResultLinearLayout;
    /**
     * Tapping this retry text runs getCorseDetail again with the id already held in the bean.
     */
    private TextView clickToFresh;
    /**
     * Hidden by the handler when the detail request returns a nonzero state, and shown again only
     * after a successful detail parse.
     */
    private LinearLayout mainLinearLayout;

    //清晰度
    private TextView fdTextView, hdTextView, sdTextView, cancleTextView;
    //其他
    private LinearLayout otherLinearLayout;

    // 顶部
    private LinearLayout btnBack;
    private TextView tvTitle;
    private ImageView rightImageView;
    private LinearLayout shareLinearLayout;

    private ImageView cover;
    private TextView title;
    private ImageView typeImageView;
    private TextView readings;
    private TextView startTime;
    private LinearLayout evaluate;
    private ImageView firstStar, secondStar, thirdStar, fouthStar, fivthStar;
    private TextView evaluateNum;
    /**
     * Used only when liveintro_json is "-1"; otherwise it is hidden and the intro is built from
     * JSON in introLL.
     */
    private X5WebView introWebView;
    private LinearLayout introLL;
    /**
     * Inner width of introLL in pixels, its width minus left and right padding, read when the
     * detail reply is handled; each JSON intro image is scaled to this width.
     */
    private int introWidth;
    /**
     * Holds the intro heading from head_content, and is hidden when that value is empty.
     */
    private TextView firstIntroTV;
    private LinearLayout edit;
    /**
     * Its label and click behaviour both depend on the course type and status set by the detail
     * reply.
     */
    private TextView begin;

    /**
     * Single shared holder for the course: it starts with only the id from the intent and is
     * refilled from res_data, and every click path and launched intent reads from it, so its
     * fields stay null until the detail reply arrives.
     */
    private DetailCorseBean detailCorseBean;

    //清晰度
    private int minBitrate = 1000;
    /**
     * These starting bitrates (min 1000, max, best and init 1200) stay in effect unless a branch
     * of selResolution runs.
     */
    private int maxBitrate = 1200;
    private int bestBitrate = 1200;
    private int initBitrate = 1200;
    /**
     * Null until a popup row is chosen; selResolution compares it with four resolutions, so a null
     * value leaves the bitrate fields and screenPX as they were.
     */
    private AlivcResolutionEnum videoResolution;
    /**
     * Every branch of selResolution also sets FPS_25, so the frame rate passed on never differs
     * from this default.
     */
    private AlivcFpsEnum frameRate = AlivcFpsEnum.FPS_25;
    //清晰度选择的popupwindow
    private PopupWindow definitionPopupWindow;
    //开播的时候的清晰度
    private String screenPX = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_corse);
        initView();
        // getData must follow initView, because the reply it triggers writes into the views found
        // there.
        getData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //没有结果的提示
        mainLinearLayout = (LinearLayout) findViewById(R.id.ll_main_preview_activity);
        // Shown when the detail request fails or its parse throws before the main layout is shown;
        // it holds the retry text.
        noResultLinearLayout = (LinearLayout) findViewById(R.id.llNoResult);
        clickToFresh = (TextView) findViewById(R.id.tvTips);
        clickToFresh.setOnClickListener(PreviewCorseActivity.this);

        allLinearLayout = (LinearLayout) findViewById(R.id.ll_all_preview_activity);

        /**
         * 顶部导航栏
         */
        //返回
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.corse_previewcorse_fragment));
        //分享
        rightImageView = (ImageView) findViewById(R.id.ivIconRight);
        // The share icon starts visible; the detail handler hides it when res_status is not "1".
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_share));
        // 8 dp of padding on each side, converted to pixels for this screen's density.
        rightImageView.setPadding(MyUtil.convertDipToPixels(PreviewCorseActivity.this, 8), MyUtil.convertDipToPixels(PreviewCorseActivity.this, 8), MyUtil.convertDipToPixels(PreviewCorseActivity.this, 8), MyUtil.convertDipToPixels(PreviewCorseActivity.this, 8));
        // The share click is bound to this container, not to the icon, and only after a detail
        // reply whose res_status is "1".
        shareLinearLayout = (LinearLayout) findViewById(R.id.loOption);

        /**
         * 封面
         */
        cover = (ImageView) findViewById(R.id.iv_cover_preview_activity);//封面图
        title = (TextView) findViewById(R.id.tv_title_preview_activity);//课程标题
        typeImageView = (ImageView) findViewById(R.id.iv_video_type_preview_activity);//课程类型
        readings = (TextView) findViewById(R.id.tv_readings_preview_activity);//阅读量
        startTime = (TextView) findViewById(R.id.tv_starttime_preview_activity);//上课时间
        evaluate = (LinearLayout) findViewById(R.id.ll_evaluate_preview_activity);//评价布局
        firstStar = (ImageView) findViewById(R.id.iv_frist_star_preview_activity);
        secondStar = (ImageView) findViewById(R.id.iv_second_star_preview_activity);
        thirdStar = (ImageView) findViewById(R.id.iv_third_star_preview_activity);
        fouthStar = (ImageView) findViewById(R.id.iv_fouth_star_preview_activity);
        fivthStar = (ImageView) findViewById(R.id.iv_fivth_star_preview_activity);
        evaluateNum = (TextView) findViewById(R.id.tv_evaluate_num_preview_activity);//评论人数
        /**
         * 详细介绍
         */
        introWebView = (X5WebView) findViewById(R.id.wv_intro_preview_activity);
        // Links inside the intro page load in this same view; returning true after loadUrl tells
        // the view that the URL has been handled here.
        introWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Container for the JSON-rendered intro; the handler appends one inflated item for each
        // entry in contents.
        introLL = (LinearLayout) findViewById(R.id.ll_intro_preview_activity);
        firstIntroTV = (TextView) findViewById(R.id.tv_firstintro_preview_activity);
        /**
         * 编辑
         */
        edit = (LinearLayout) findViewById(R.id.ll_edit_preview_activity);
        /**
         * 开始
         */
        begin = (TextView) findViewById(R.id.tv_begin_preview_activity);

        //清晰度选择的popupwindow
        View contentMoreView = LayoutInflater.from(this).inflate(R.layout.popuwindow_definition_preview_activity, null, false);
        // Full-screen and focusable popup with a transparent background; since it covers the
        // screen, the ll_other_more_popuwindow area around the rows is what closes it on a tap.
        definitionPopupWindow = new PopupWindow(contentMoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        definitionPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置背景透明
        definitionPopupWindow.setOutsideTouchable(true);
        definitionPopupWindow.setTouchable(true);
        otherLinearLayout = (LinearLayout) contentMoreView.findViewById(R.id.ll_other_more_popuwindow);
        otherLinearLayout.setOnClickListener(this);
        // The fd, sd and hd rows map to 480P, 540P and 720P in onClick.
        fdTextView = (TextView) contentMoreView.findViewById(R.id.tv_fd_more_popuwindow);
        fdTextView.setOnClickListener(this);
        sdTextView = (TextView) contentMoreView.findViewById(R.id.tv_sd_more_popuwindow);
        sdTextView.setOnClickListener(this);
        hdTextView = (TextView) contentMoreView.findViewById(R.id.tv_hd_more_popuwindow);
        hdTextView.setOnClickListener(this);
        cancleTextView = (TextView) contentMoreView.findViewById(R.id.tv_cancle_more_popuwindow);
        cancleTextView.setOnClickListener(this);
    }

    /**
     * 获取传值
     */
    private void getData() {
        // A new bean is made on each call, holding only the id until the detail reply; a missing
        // extra leaves that id null.
        detailCorseBean = new DetailCorseBean();
        detailCorseBean.setId(getIntent().getStringExtra(ID_URI));
        getCorseDetail();
    }

    /**
     * 获取课程详情
     */
    private void getCorseDetail() {
        CallUtils.get_resource_data api_get_resource_data= RetrofitUtils.createApi(CallUtils.get_resource_data.class);
        // Request code get_resource_data is what the handler switches on to parse the course details.
        RetrofitUtils.Request(mContext,CallUtils.get_resource_data,api_get_resource_data.getCall(myglobal.PHPSESSID,"get_resource_data",myglobal.user.getUserIdx(),detailCorseBean.getId()),handler);
        // The loading dialog shown here is closed by hideLoading at the top of handleMessage, on
        // success and failure alike.
        showLoadingDialog();
    }

    /**
     * 界面点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches for every view registered with this activity; taps on the begin and evaluate
        // views never reach here.
        switch (v.getId()) {
            case R.id.btnBack://返回
                finish();
                break;
            case R.id.loOption://分享

                // Any missing share field, as happens before the detail reply arrives, makes the
                // tap do nothing instead of opening the share screen with null extras.
                if (detailCorseBean.getShare_intro() == null || detailCorseBean.getId() == null || detailCorseBean.getRtmpUrl() == null || detailCorseBean.getCover() == null || detailCorseBean.getTitle() == null || detailCorseBean.getShare_url() == null)
                    break;
                // The extras carry the id, stream URL, cover, title, share text and share URL,
                // plus from_preview set to true.
                Intent intent = new Intent(mContext, ActionFenxiangActivity.class);
                intent.putExtra("sel_idx", detailCorseBean.getId());
                intent.putExtra("sel_url", detailCorseBean.getRtmpUrl());
                intent.putExtra("img_url", detailCorseBean.getCover());
                intent.putExtra("title", detailCorseBean.getTitle());
                intent.putExtra("content", detailCorseBean.getShare_intro());
                intent.putExtra("QRCode", detailCorseBean.getShare_url());
                intent.putExtra("from_preview", true);
                startActivity(intent);
                break;

            //480P
            case R.id.tv_fd_more_popuwindow:
                // startLive runs before dismiss, so videoResolution is already set when
                // selResolution reads it inside startLive.
                videoResolution = AlivcResolutionEnum.RESOLUTION_480P;
                startLive();
                definitionPopupWindow.dismiss();
                break;
            //540P
            case R.id.tv_sd_more_popuwindow:
                videoResolution = AlivcResolutionEnum.RESOLUTION_540P;
                startLive();
                definitionPopupWindow.dismiss();
                break;
            //720P
            case R.id.tv_hd_more_popuwindow:
                videoResolution = AlivcResolutionEnum.RESOLUTION_720P;
                startLive();
                definitionPopupWindow.dismiss();
                break;
            // Cancel and the area around the rows only close the popup and start nothing.
            case R.id.tv_cancle_more_popuwindow://取消
                definitionPopupWindow.dismiss();
                break;
            case R.id.ll_other_more_popuwindow:
                definitionPopupWindow.dismiss();
                break;
            case R.id.tvTips://重加载
                getCorseDetail();
                break;
            case R.id.ll_edit_preview_activity://编辑
                //编辑
                Intent radioStationIntent = new Intent(PreviewCorseActivity.this, RoomCreateActivity.class);
                radioStationIntent.putExtra("open_type", "2");
                String liveType;
                // Types 3 and 10 never open the edit screen; they only show a dialog with the text
                // followed by manage_url in full-width brackets.
                if ("3".equals(detailCorseBean.getVideoType()) || "10".equals(detailCorseBean.getVideoType())) {
                    SimpleItemDialog dialog = new SimpleItemDialog(PreviewCorseActivity.this);
                    dialog.show(getResources().getString(R.string.text1_previewcorse_fragment) + "（" + detailCorseBean.getManage_url() + "）");
                } else {//其余
                    // Types 2 and 4 map to live_type "1" and every other type here to "2"; for
                    // example, type 8 gives "2".
                    if ("2".equals(detailCorseBean.getVideoType()) || "4".equals(detailCorseBean.getVideoType()))
                        liveType = "1";
                    else//其他
                        liveType = "2";
                    radioStationIntent.putExtra("live_type", liveType);
                    radioStationIntent.putExtra("live_id", detailCorseBean.getId());
                    Bundle bundle = new Bundle();
                    // The whole bean is passed as a Serializable, and this activity then finishes,
                    // so it leaves the back stack.
                    bundle.putSerializable("live_bean", detailCorseBean);
                    radioStationIntent.putExtras(bundle);
                    startActivity(radioStationIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求开播
     */
    private void startLive() {

        // Called from a popup row for type 2 and directly from begin for type 8; in the second
        // case videoResolution may still be null, so screenPX keeps its earlier value, which is ""
        // on a first call.
        CallUtils.live api_live= RetrofitUtils.createApi(CallUtils.live.class);
        // The chosen resolution sets screenPX before it is sent as screen_px (no cover image here).
        selResolution();
        // The uuid, user index and course id go out with two fixed "1" values and the screenPX
        // code; the reply is tagged CallUtils.live.
        RetrofitUtils.Request(mContext,CallUtils.live,api_live.getCall(myglobal.PHPSESSID,"live",myglobal.user.getUuid(),myglobal.user.getUserIdx(),detailCorseBean.getId(),"1","1",screenPX,null),handler);
        showLoadingDialog();
    }

    /**
     * 选择清晰的
     * */
    private void selResolution(){
        // Independent checks, so at most one matches and sets the bitrates, frame rate and
        // screen_px code. For example, 540P gives min 800, best and init 1000, max 1200 and code
        // "2"; 480P gives min 500, 800 for the rest and code "1".
        if (videoResolution == AlivcResolutionEnum.RESOLUTION_480P) {
            minBitrate = 500;
            maxBitrate = 800;
            bestBitrate = 800;
            initBitrate = 800;
            frameRate = AlivcFpsEnum.FPS_25;
            screenPX = "1";
        }

        if (videoResolution == AlivcResolutionEnum.RESOLUTION_540P) {
            minBitrate = 800;
            maxBitrate = 1200;
            bestBitrate = 1000;
            initBitrate = 1000;
            frameRate = AlivcFpsEnum.FPS_25;
            screenPX = "2";

        }

        if (videoResolution == AlivcResolutionEnum.RESOLUTION_720P) {
            minBitrate = 1000;
            maxBitrate = 1500;
            bestBitrate = 1200;
            initBitrate = 1200;
            frameRate = AlivcFpsEnum.FPS_25;
            screenPX = "3";

        }

        if (videoResolution == AlivcResolutionEnum.RESOLUTION_1080P) {
            minBitrate = 1200;
            maxBitrate = 1400;
            bestBitrate = 1400;
            initBitrate = 1400;
            frameRate = AlivcFpsEnum.FPS_25;
            screenPX = "4";

        }
    }

    /**
     * 开播
     */
    private void startLiveCamera(){
        // Runs only after a successful live reply for type 2, whose begin path always goes through
        // the popup, so the values from selResolution are the ones passed on.
        AlivcLivePushCameraTypeEnum cameraFacing =  AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
        boolean portrait;
        // screen_type "0" gives portrait true; any other value gives false.
        if ("0".equals(detailCorseBean.getScreen_type()))//单屏
            portrait = true;
        else//双屏
            portrait = false;
        // The watermark offsets of 14, position 1 and an empty watermark URL are fixed values
        // here.
        int dx = 14, dy = 14, site = 1;
        String watermarkUrl = "";
        // These preference keys are written before the live screen opens. The non-camera branch of
        // case live writes the same set.
        MyUtil.putStringPreferences(mContext,"selQRCode",detailCorseBean.getShare_url());
        MyUtil.putStringPreferences(mContext,"selLiveID",detailCorseBean.getId());
        MyUtil.putStringPreferences(mContext,"selTitle",detailCorseBean.getTitle());
        MyUtil.putStringPreferences(mContext,"selContent",detailCorseBean.getShare_intro());
        MyUtil.putStringPreferences(mContext,"selRmtp",detailCorseBean.getRtmpUrl());
        MyUtil.putStringPreferences(mContext,"selImgURL",detailCorseBean.getCover());
        MyUtil.putStringPreferences(mContext,"isRecord","1");

        // targetBitrate receives bestBitrate, and videoResolution is passed along with the
        // bitrates chosen for it.
        LiveCameraActivity.RequestBuilder builder = new LiveCameraActivity.RequestBuilder()
                .cameraFacing(cameraFacing)
                .dx(dx)
                .dy(dy)
                .waterMarkSite(site)
                .rtmpUrl(detailCorseBean.getRtmpUrl())
                .videoResolution(videoResolution)
                .portrait(portrait)
                .watermarkUrl(watermarkUrl)
                .initBitrate(initBitrate)
                .targetBitrate(bestBitrate)
                .minBitrate(minBitrate)
                .frameRate(frameRate)
                .maibei_num(detailCorseBean.getMaibei_num());
        // The preview finishes after launching, so leaving the camera screen does not return here.
        LiveCameraActivity.startActivity(mContext, builder);
        finish();
    }
    /**
     * 获取网络请求的handler
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the activity, the
        // main thread, so this method may update views directly.
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first for every reply type, so the early return below cannot
            // leave it open.
            hideLoading();
            // "type" is the request code passed to RetrofitUtils.Request: get_resource_data for the
            // course details and live for the start-live call. "state" 0 means success.
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            // A failed detail request switches to the no-result view before the shared check
            // below; a failed live request changes no layout.
            if (state != 0 && type == CallUtils.get_resource_data) {
                noResultLinearLayout.setVisibility(View.VISIBLE);
                mainLinearLayout.setVisibility(View.GONE);
            }
            // The base class flag is reset before the early return, so failed replies clear it
            // too.
            setThread_flag(false);

            // Processing continues only when CheckHttpReturn accepts the state; the state == 0
            // tests below then narrow each case to success.
            if (!CheckHttpReturn(mContext, state))
                return;
            switch (type) {
                //开播
                case CallUtils.live:
                    if (state == 0){
                        // Only type 2 pushes from the camera; any other type that reaches here,
                        // such as 8 from the begin button, goes to the radio live screen.
                        if("2".equals(detailCorseBean.getVideoType())){
                            //开播
                            startLiveCamera();
                        }else{
                            //保存选择的数据
                            MyUtil.putStringPreferences(mContext,"selQRCode",detailCorseBean.getShare_url());
                            MyUtil.putStringPreferences(mContext,"selLiveID",detailCorseBean.getId());
                            MyUtil.putStringPreferences(mContext,"selTitle",detailCorseBean.getTitle());
                            MyUtil.putStringPreferences(mContext,"selContent",detailCorseBean.getShare_intro());
                            MyUtil.putStringPreferences(mContext,"selRmtp",detailCorseBean.getRtmpUrl());
                            MyUtil.putStringPreferences(mContext,"selImgURL",detailCorseBean.getCover());
                            MyUtil.putStringPreferences(mContext,"isRecord","1");
                            //界面跳转
                            String rtmlURL=MyUtil.getStringPreferences(mContext,"selRmtp");
                            // Only the stream URL and maibei_num go into the builder, and the
                            // preview finishes once the radio screen is started.
                            LiveRadioActivity.RequestBuilder builder = new LiveRadioActivity.RequestBuilder()
                                    .rtmpUrl(rtmlURL)
                                    .maibei_num(detailCorseBean.getMaibei_num());
                            LiveRadioActivity.startActivity(mContext, builder);
                            finish();

                        }
                    }
                    break;
                case CallUtils.get_resource_data://房间资料
                    if(state == 0){
                        // Every field is read with getString or getInt, so one missing key throws.
                        // The catch then skips everything after that point: views stay unfilled,
                        // listeners stay unattached, and the main layout is never made visible
                        // here, so the catch shows the retry text instead.
                        try {
                            // The course fields sit under res_data in the JSON held by extraInfo.
                            JSONObject resJO = new JSONObject(msg.getData().getString("extraInfo"));
                            //获取房间资料
                            JSONObject res_data = resJO.getJSONObject("res_data");
                            detailCorseBean.setCanseetime(res_data.getString("canseetime"));
                            detailCorseBean.setIs_privacy(res_data.getString("is_privacy"));
                            detailCorseBean.setLabel1(res_data.getString("label1"));
                            detailCorseBean.setLabel2(res_data.getString("label2"));
                            detailCorseBean.setStarttime(res_data.getString("starttime"));
                            detailCorseBean.setCantry(res_data.getString("cantry"));
                            detailCorseBean.setNeedpay(res_data.getString("needpay"));
                            detailCorseBean.setIs_open(res_data.getString("is_open"));
                            detailCorseBean.setVideoType(res_data.getString("type"));
                            detailCorseBean.setEvaluate_num(res_data.getString("evaluate_num"));
                            detailCorseBean.setLiveintro(res_data.getString("liveintro"));
                            detailCorseBean.setAvg_score(res_data.getString("avg_score"));
                            detailCorseBean.setDefault_cover(res_data.getString("default_cover"));
                            detailCorseBean.setScreen_type(res_data.getString("screen_type"));
                            // The id from the server replaces the one taken from the intent.
                            detailCorseBean.setId(res_data.getString("id"));
                            detailCorseBean.setCover(res_data.getString("cover"));
                            detailCorseBean.setTitle(res_data.getString("title"));
                            detailCorseBean.setPrice(res_data.getString("price"));
                            // maibei_num is the only integer field; every other value is stored as
                            // a string, so later checks compare strings such as "2".
                            detailCorseBean.setMaibei_num(res_data.getInt("maibei_num"));
                            detailCorseBean.setMaibei_ids(res_data.getString("maibei_ids"));
                            detailCorseBean.setLikes(res_data.getString("likes"));
                            detailCorseBean.setReadings(res_data.getString("readings"));
                            detailCorseBean.setEvaluate_url(res_data.getString("evaluate_url"));
                            detailCorseBean.setRes_pwd(res_data.getString("res_pwd"));
                            detailCorseBean.setStatus(res_data.getString("status"));
                            detailCorseBean.setLabel1_name(res_data.getString("label1_name"));
                            detailCorseBean.setLabel2_name(res_data.getString("label2_name"));
                            detailCorseBean.setLiveintro_json(res_data.getString("liveintro_json"));
                            detailCorseBean.setRtmpUrl(res_data.getString("rtmpurl"));
                            detailCorseBean.setShare_url(res_data.getString("share_url"));
                            detailCorseBean.setManage_url(res_data.getString("manage_url"));
                            detailCorseBean.setVideourl(res_data.getString("videourl"));
                            detailCorseBean.setRes_status(res_data.getString("res_status"));
                            detailCorseBean.setShare_intro(res_data.getString("share_intro"));
                            detailCorseBean.setShow_intro_url(res_data.getString("show_intro_url"));
                            //加载封面
                            imageLoader.displayImage(detailCorseBean.getCover(), cover,
                                    ImageLoaderUtil.getDspOptionIconNoLoading(), new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                                            imageLoader.displayImage(detailCorseBean.getDefault_cover(), cover,
                                                    ImageLoaderUtil.getDspOptionIconNoLoading());
                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {
                                            imageLoader.displayImage(detailCorseBean.getDefault_cover(), cover,
                                                    ImageLoaderUtil.getDspOptionIconNoLoading());
                                        }
                                    });
                            //显示图片类型
                            if("2".equals(detailCorseBean.getVideoType()))
                                typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_circle));
                            else if ("3".equals(detailCorseBean.getVideoType()))
                                typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_circle));
                            else if ("4".equals(detailCorseBean.getVideoType()))
                                typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_circle));
                            else if ("8".equals(detailCorseBean.getVideoType()))
                                typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.voice_circle));
                            else if ("9".equals(detailCorseBean.getVideoType()))
                                typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.voice_circle));
                            else if ("10".equals(detailCorseBean.getVideoType()))
                                typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.voice_circle));
                            else //默认直播
                                typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_circle));
                            //设置评分
                            double avgScore = Double.valueOf(detailCorseBean.getAvg_score());
                            // Half-star steps from 0.5 to 5: one full star per whole point, plus
                            // one half star when the remainder is at least 0.5. For example, 3.7
                            // matches >= 3.5, so stars one to three are full and the fourth is
                            // half. Stars not set keep their layout image, and a score below 0.5
                            // sets none.
                            if (avgScore >= 5) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                fouthStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                fivthStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                            } else if (avgScore >= 4.5) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                fouthStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                fivthStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_half));
                            } else if (avgScore >= 4) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                fouthStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                            } else if (avgScore >= 3.5) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                fouthStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_half));
                            } else if (avgScore >= 3) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                            } else if (avgScore >= 2.5) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_half));
                            } else if (avgScore >= 2) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                            } else if (avgScore >= 1.5) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_half));
                            } else if (avgScore >= 1) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_all));
                            } else if (avgScore >= 0.5) {
                                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_half));
                            }
                            //选择begin文字
                            if ("2".equals(detailCorseBean.getVideoType()) || "8".equals(detailCorseBean.getVideoType())) {
                                if ("2".equals(detailCorseBean.getStatus()) || "4".equals(detailCorseBean.getStatus()))//直播结束,已经取消
                                    begin.setText(getResources().getString(R.string.go_corse_previewcorse_fragment));//进入课堂
                                else
                                    begin.setText(getResources().getString(R.string.begin_previewcorse_fragment));//开始直播
                            } else//其余
                                begin.setText(getResources().getString(R.string.go_corse_previewcorse_fragment));//进入课堂
                            begin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // For types 2 and 8, statuses 2, 3 and 4 each only show a
                                    // toast, and any other status goes ahead: type 2 opens the
                                    // resolution popup, while type 8 calls startLive directly
                                    // without a resolution choice.
                                    if("2".equals(detailCorseBean.getVideoType())){//正在直播
                                        if("2".equals(detailCorseBean.getStatus()))//直播结束
                                            displayToastShort(getResources().getString(R.string.video_end_previewcorse_fragment));
                                        else if("3".equals(detailCorseBean.getStatus()))//房间已被禁播
                                            displayToastShort(getResources().getString(R.string.video_prohibit_previewcorse_fragment));
                                        else if("4".equals(detailCorseBean.getStatus()))//已经取消
                                            displayToastShort(getResources().getString(R.string.video_cancle_previewcorse_fragment));
                                        else//正常
                                            definitionPopupWindow.showAtLocation(allLinearLayout, Gravity.BOTTOM, 0, 0);
                                    }else if ("8".equals(detailCorseBean.getVideoType())){//电台正在直播
                                        if("2".equals(detailCorseBean.getStatus()))//直播结束
                                            displayToastShort(getResources().getString(R.string.video_end_previewcorse_fragment));
                                        else if("3".equals(detailCorseBean.getStatus()))//房间已被禁播
                                            displayToastShort(getResources().getString(R.string.video_prohibit_previewcorse_fragment));
                                        else if("4".equals(detailCorseBean.getStatus()))//已经取消
                                            displayToastShort(getResources().getString(R.string.video_cancle_previewcorse_fragment));
                                        else//正常
                                            startLive();
                                    }else{//其余
                                        // A recording URL that is empty or the literal text "null"
                                        // makes the tap show the still-generating toast and open
                                        // nothing.
                                        if (MyUtil.isEmpty(detailCorseBean.getVideourl()) || "null".equals(detailCorseBean.getVideourl()))
                                            displayToastShort(getResources().getString(R.string.video_creating_previewcorse_fragment));//录播生成中，请稍候播放
                                        else {
                                            Intent it;
                                            // Types 3 and 4 play in LiveVideoActivity and every
                                            // other type here, such as 9 or 10, in
                                            // RadioBackedActivity; types 4 and 9 also get if_zhibo
                                            // and maibei_num.
                                            if("3".equals(detailCorseBean.getVideoType()) || "4".equals(detailCorseBean.getVideoType())){//录播
                                                it = new Intent(mContext, LiveVideoActivity.class);
                                                it.putExtra("call_type", 17);
                                                // if_hide_share is added whenever res_status is not
                                                // "1", the same test that hides the share icon on
                                                // this screen.
                                                if (!"1".equals(detailCorseBean.getRes_status()))
                                                    it.putExtra("if_hide_share", true);
                                                if("4".equals(detailCorseBean.getVideoType())){
                                                    it.putExtra("if_zhibo", true);
                                                    it.putExtra("maibei_num", detailCorseBean.getMaibei_num());
                                                }
                                            }else{//音频录播
                                                it = new Intent(mContext, RadioBackedActivity.class);
                                                it.putExtra("call_type", 17);
                                                if (!"1".equals(detailCorseBean.getRes_status()))
                                                    it.putExtra("if_hide_share", true);
                                                if("9".equals(detailCorseBean.getVideoType())){
                                                    it.putExtra("if_zhibo", true);
                                                    it.putExtra("maibei_num", detailCorseBean.getMaibei_num());
                                                }
                                            }
                                            // Same rule as in startLiveCamera: screen_type "0"
                                            // gives true and anything else false.
                                            boolean screenOrientation;
                                            if ("0".equals(detailCorseBean.getScreen_type()))//单屏
                                                screenOrientation = true;
                                            else//双屏
                                                screenOrientation = false;
                                            it.putExtra("videoURL", detailCorseBean.getVideourl());
                                            it.putExtra("roomId", detailCorseBean.getId());
                                            it.putExtra("title", detailCorseBean.getTitle());
                                            it.putExtra("content", detailCorseBean.getShare_intro());
                                            it.putExtra("sel_url", detailCorseBean.getRtmpUrl());
                                            it.putExtra("img_url", detailCorseBean.getCover());
                                            it.putExtra("QRCode", detailCorseBean.getShare_url());
                                            it.putExtra("screenOrientation", screenOrientation);
                                            startActivity(it);
                                            // The preview finishes once the player screen is
                                            // started.
                                            finish();
                                        }
                                    }
                                }
                            });
                            //标题
                            title.setText(detailCorseBean.getTitle());
                            //阅读量
                            readings.setText(detailCorseBean.getReadings());
                            //上课时间
                            startTime.setText(detailCorseBean.getStarttime());
                            //评价总数
                            evaluateNum.setText(detailCorseBean.getEvaluate_num());
                            //评价
                            evaluate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PreviewCorseActivity.this, SimpleWebviewActivity.class);
                                    intent.putExtra("url", detailCorseBean.getEvaluate_url());
                                    startActivity(intent);
                                }
                            });
                            //分享
                            if ("1".equals(detailCorseBean.getRes_status())){
                                shareLinearLayout.setOnClickListener(PreviewCorseActivity.this);
                            }else{
                                rightImageView.setVisibility(View.GONE);
                            }
                            //编辑
                            edit.setOnClickListener(PreviewCorseActivity.this);
                            //加载数据后隐藏无结果提示
                            noResultLinearLayout.setVisibility(View.GONE);
                            mainLinearLayout.setVisibility(View.VISIBLE);
                            //详细介绍
                            introWidth = introLL.getWidth() - introLL.getPaddingRight() - introLL.getPaddingLeft();
                            // liveintro_json "-1" selects the web page at show_intro_url and hides
                            // the JSON container; any other value must parse as a JSON object with
                            // head_content and contents.
                            if("-1".equals(detailCorseBean.getLiveintro_json())){//详细介绍使用网页加载
                                introWebView.loadUrl(detailCorseBean.getShow_intro_url());
                                introLL.setVisibility(View.GONE);
                            }else{//使用json数据渲染
                                introWebView.setVisibility(View.GONE);
                                JSONObject json_liveintro = new JSONObject(detailCorseBean.getLiveintro_json());
                                //详细介绍大标题
                                if(!MyUtil.isEmpty(json_liveintro.getString("head_content")))
                                    firstIntroTV.setText(json_liveintro.getString("head_content"));
                                else
                                    firstIntroTV.setVisibility(View.GONE);
                                //详细介绍内容
                                JSONArray jsona_liveintro = json_liveintro.getJSONArray("contents");
                                int tmpLen = jsona_liveintro.length();
                                // Each contents entry needs content and complete_img_path; empty
                                // content hides that item's text, and items are appended to
                                // introLL in array order.
                                for(int i = 0; i < tmpLen; i++){
                                    JSONObject jo_liveintro = jsona_liveintro.getJSONObject(i);
                                    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View view = mInflater.inflate(R.layout.adapter_intro_item, null);
                                    final ImageView pictureIV = (ImageView)view.findViewById(R.id.iv_introurl_intro_adapter);
                                    TextView introTV = (TextView) view.findViewById(R.id.tv_intro_intro_adapter);
                                    if (MyUtil.isEmpty(jo_liveintro.getString("content")))
                                        introTV.setVisibility(View.GONE);
                                    else
                                        introTV.setText(""+jo_liveintro.getString("content"));
                                    imageLoader.displayImage(jo_liveintro.getString("complete_img_path"),
                                            pictureIV, ImageLoaderUtil.getDspOptionIconNoLoading(),
                                            new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String s, View view) {

                                                }

                                                @Override
                                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                                }

                                                @Override
                                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                    // Resizes the image view to introWidth and keeps the
                                                    // bitmap's aspect ratio using integer division. For
                                                    // example, introWidth 1000 and a 600 x 400 bitmap
                                                    // give a height of 1000 * 400 / 600 = 666.
                                                    ViewGroup.LayoutParams lp = pictureIV.getLayoutParams();
                                                    lp.width = introWidth;
                                                    int curImgWidth = bitmap.getWidth();
                                                    int curImgHeight = bitmap.getHeight();
                                                    lp.height = introWidth * curImgHeight / curImgWidth;
                                                    pictureIV.setLayoutParams(lp);
                                                }

                                                @Override
                                                public void onLoadingCancelled(String s, View view) {

                                                }
                                            });
                                    // The item is added at once; its image size is adjusted later,
                                    // when the bitmap finishes loading.
                                    introLL.addView(view);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The retry view appears only when parsing failed before the main
                            // layout was shown; a failure while building the intro leaves the
                            // loaded content in place.
                            if (mainLinearLayout.getVisibility() != View.VISIBLE)
                                noResultLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
            }
        }
    };
}
