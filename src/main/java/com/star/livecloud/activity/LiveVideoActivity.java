/*
 * Plays a room's video stream full screen and overlays a chat feed, a visitor count and, when the
 * if_zhibo extra is set, a panel of products linked to the room. onCreate reads the room from the
 * intent, starts the player, loads the chat history over HTTP and opens a websocket on a
 * background thread. Socket text reaches the main thread through sockethandler and HTTP replies
 * arrive through handler; both append rows to arrChatItems, which AdpObjectList displays. The
 * product panel is filled page by page through getRelateProduct and getRelateProductMore. Push and
 * unlink actions confirm in a dialog, call the server, and then announce pushes over the socket. A
 * socket close schedules a reconnect unless the screen has been destroyed.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.ChatListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshChatListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.adapter.PushRelateProductLiveBAdapter;
import com.star.livecloud.bean.ProductBean;
import com.star.livecloud.demo.ActionFenxiangActivity;
import com.star.livecloud.dialog.TwoSimpleItemDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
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
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.imageview.RoundedImageView;
import org.selrivo.items.ChatItem;
import org.selrivo.items.ParceableObject;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * Acts as the click listener for the buttons registered in initView, so one onClick switch handles
 * them; a view with no case there does nothing when tapped.
 */
public class LiveVideoActivity extends MyBaseActivity implements View.OnClickListener{

    private PullToRefreshChatListView lvList;                  // ListView的外框对象
    private ListView actualList;
    private AdpObjectList adpObjectList = null;
    GiraffePlayer player;
    /**
     * Chat history page last requested: getListData resets it to 0 for a fresh load and adds one
     * for each further page.
     */
    private int page_no = 1;
    /**
     * Set by the getLogOfVideo reply when that page has at least 10 rows; the chat list's refresh
     * listener asks for another page only while this is true.
     */
    private boolean isMore = false;
    private String keyword = "", title = "", content = "", rtmpurl = "", QRcode = "";
    private String roomId = "";
    private String imgURL = "";
    private String videoURL = "http://media.example/live/sample_2.m3u8";
    /**
     * Shared by the history reply, sockethandler and AdpObjectList. The adapter keeps this same
     * list instance, so rows added here appear once updateAdapter notifies it.
     */
    ArrayList<Object> arrChatItems = new ArrayList<>();
    /**
     * Decoded mini-program QR bitmap; once it is set, showQRCodeLayout reuses it instead of
     * requesting it again.
     */
    private Bitmap miniQRcode = null;
    private ImageView ivMiniCode = null,ivQRCode = null;
    private View viewQRCode = null;
    /**
     * pic_url from the mini_qrcode reply; its last path segment names the downloaded file.
     */
    private String miniQRcodeUrl = "";
    /**
     * True from issuing the mini QR download until it is shown; the getResource case ignores
     * replies while this is false.
     */
    private boolean isDownloadMiniQR = false;
    /**
     * Tracks the QR overlay so that onBackPressed closes it before leaving the screen.
     */
    private boolean isShowQRLayout = false;
    /**
     * From the intent, default true: selects landscape in initView and the side-by-side goods
     * panel in onCreate.
     */
    private boolean screenOrientation = true;
    private boolean ifHideShare = false;
    private TextView goodsCount, noResultTV, tvVisiterCount;
    private RoundedImageView headIV;
    private TextView nameTV;
    /**
     * Linked-product count on the badge; it starts from the maibei_num extra and drops by one for
     * each successful unlink.
     */
    private int nowProductCou = 0;
    private boolean isShowGoodsLayout = false;
    private PushRelateProductLiveBAdapter relateProductAdapter;
    private LinearLayout relateProductNoResultLL;
    private List<ProductBean> relateProductDatas;
    private PullToRefreshListView relateProductListView;//直播间关联商品相关
    /**
     * Lets the first getRelateProduct call, made from onCreate, skip the loading dialog; every
     * later call shows it.
     */
    private boolean firstGetRelate = true;
    private TwoSimpleItemDialog pushProductDialog, cancleProductProductDialog;
    /**
     * Next page for getRelateProductMore: set to 2 once page 1 loads and raised by one for each
     * page appended.
     */
    private int relateProductPage;
    /**
     * Read later by the dialog listeners and by the maibei_push_operation reply, so they always
     * hold the values from the latest pushProduct or unRelateProducts call.
     */
    private String pushId, operationType, cancleId;
    private ProductBean operationBean;
    WebSocketWorker webSocketWorker;
    /**
     * True while a connect thread is running; onWebSoketConnect starts no second one meanwhile,
     * and onOpen, onClose and onError clear it.
     */
    private boolean ifsocketConnecting;
    View icPlayer;
    /**
     * Stays true until the player reports that rendering has begun; the share button is ignored
     * until then.
     */
    private boolean play_flag = true;

    public static final int TYPE_ROOM_SHIPIN = 16;
    public static final int TYPE_ROOM_HUIFANG = 17;
    /**
     * TYPE_ROOM_HUIFANG, the default when the extra is missing, selects the live_room fields for
     * the chat log and the socket login; any other value selects the video_room fields.
     */
    private int call_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video);
        // getStringExtra returns null for an absent key, so videoURL's initial value is replaced
        // here even when the intent carries no videoURL.
        call_type = getIntent().getIntExtra("call_type", TYPE_ROOM_HUIFANG);
        videoURL = getIntent().getStringExtra("videoURL");
        roomId = getIntent().getStringExtra("roomId");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        rtmpurl = getIntent().getStringExtra("sel_url");
        QRcode = getIntent().getStringExtra("QRCode");
        imgURL = getIntent().getStringExtra("img_url");
        screenOrientation = getIntent().getBooleanExtra("screenOrientation", true);
        ifHideShare = getIntent().getBooleanExtra("if_hide_share", false);
        // Order matters here. initView wires relateProductListView, which handler touches on every
        // reply. initListView sets up lvList before getListData's reply reaches updateAdapter.
        initView();
        initListView();
        getListData(true);
        onWebSoketConnect();
        initQRCodeLayout();
        // if_zhibo turns on the product panel: it loads the linked products and, in landscape,
        // sizes the panel; otherwise the goods button and the visitor area are hidden.
        if (getIntent().getBooleanExtra("if_zhibo", false)) {
            getRelateProduct();       //获取备货商品
            if (screenOrientation) {
                LinearLayout llGoods = (LinearLayout) findViewById(R.id.llGoods);
                llGoods.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout llGoodsMain = (LinearLayout) findViewById(R.id.llGoodsMain);
                // Panel width is the display height scaled by 720/1334, and the margin is the
                // display width scaled by 20/750. For example, a height of 1334 pixels gives a
                // width of 720, and a width of 750 pixels gives a margin of 20.
                int width = MyUtil.getDisPlayHeight(this) * 720 / 1334;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                int marTopBottom = MyUtil.getDisPlayWidth(this) * 20 / 750;
                params.setMargins(0, marTopBottom, marTopBottom, marTopBottom);
                llGoodsMain.setLayoutParams(params);
            }
        } else {
            findViewById(R.id.ivGoodsAll).setVisibility(View.GONE);
            findViewById(R.id.RLVisitedAll).setVisibility(View.GONE);
        }
    }

    private void initView() {
        goodsCount = (TextView) findViewById(R.id.tvGoddsCount);
        nowProductCou = getIntent().getIntExtra("maibei_num", 0);
        // The badge shows counts up to 99 as they are; for example, 150 is shown as "99+".
        if (nowProductCou <= 99) {
            goodsCount.setText("" + nowProductCou);
        } else {
            goodsCount.setText("99+");
        }
        relateProductNoResultLL = (LinearLayout) findViewById(R.id.ll_null_live_activity);
        noResultTV = (TextView) findViewById(R.id.tvTips1);
        noResultTV.setOnClickListener(this);
        relateProductListView = (PullToRefreshListView) findViewById(R.id.plv_relategoods_live_activity);
        // Only pull-down is enabled at first; the get_maibei_list reply switches the mode to BOTH
        // when a page is full.
        relateProductListView.setOnRefreshListener(relateProductRefresh);
        relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        tvVisiterCount = (TextView) findViewById(R.id.tvVisiterCount);
        findViewById(R.id.ivGoods).setOnClickListener(this);
        findViewById(R.id.llGoodsBlank).setOnClickListener(this);
        headIV = (RoundedImageView) findViewById(R.id.iv_head_livevideo_activity);
        // The header shows the signed-in user's icon and name from myglobal.user.
        imageLoader.displayImage(myglobal.user.getUserIcon(), headIV, ImageLoaderUtil.getDspOptionIconNoLoading());
        nameTV = (TextView) findViewById(R.id.tv_name_livevideo_activity);
        nameTV.setText(myglobal.user.getUserName());
        findViewById(R.id.ivTuichu).setOnClickListener(this);
        if(ifHideShare){
            findViewById(R.id.ivFenxiang).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ivFenxiang).setOnClickListener(this);
        }
        findViewById(R.id.llShareBlank).setOnClickListener(this);
        findViewById(R.id.llCancleShare).setOnClickListener(this);
        findViewById(R.id.llQRBlank).setOnClickListener(this);
        findViewById(R.id.llShareQrCode).setOnClickListener(this);
        findViewById(R.id.llWechat).setOnClickListener(this);
        findViewById(R.id.llWechatMiniProgram).setOnClickListener(this);
        findViewById(R.id.llWechatMoment).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llQQZone).setOnClickListener(this);
        findViewById(R.id.llCopyLink).setOnClickListener(this);
        // Inflated without a parent and never attached here; showQRCodeLayout looks ivQRCode up
        // again in the activity's own layout.
        viewQRCode = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lyt_popup_qrcode, null);
        ivQRCode = (ImageView) viewQRCode.findViewById(R.id.ivQRCode);
        //视频播放参数设置
        icPlayer = findViewById(R.id.app_video_box);
        play_flag = true;
        this.player = new GiraffePlayer(this);
        // Orientation is requested from the intent flag before playback starts.
        setRequestedOrientation(screenOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // onComplete does nothing. onInfo with what equal to 3 clears play_flag, which unlocks
        // sharing, and any error only shows a toast.
        this.player.onComplete(new Runnable() {
            @Override
            public void run() {
            }
        }).onInfo(new GiraffePlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    case 3: { // 视频开始渲染
                        play_flag = false;
                    }
                    break;
                    default:
                        break;
                }
            }
        }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                Toast.makeText(getApplicationContext(), "video play error", Toast.LENGTH_SHORT).show();
            }
        });
        // Plays whatever videoURL the intent supplied.
        this.player.play(videoURL);
    }

    /**
     * Java-WebSocket runs these callbacks on its own socket thread, so onMessage only forwards the
     * text to sockethandler and touches no views.
     */
    private class WebSocketWorker extends WebSocketClient {
        public WebSocketWorker(URI serverURI) {
            super(serverURI);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            // Clearing the flag lets a later onWebSoketConnect build a fresh worker that replaces
            // this one.
            ifsocketConnecting = false;
        }

        @Override
        public void onMessage(String msg) {
            // The raw text travels under the key "info", which sockethandler reads back.
            Bundle mBundle = new Bundle();
            mBundle.putString("info", msg);
            // 将Bundle放入Message对象
            Message msgObj = new Message();
            msgObj.setData(mBundle);

            // 发送sockethandler消息,更新UI
            sockethandler.sendMessage(msgObj);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            ifsocketConnecting = false;
            // Each close schedules a reconnect 500 ms later through socketHandler, on the main
            // thread, unless the screen has been destroyed meanwhile.
            socketHandler.sendEmptyMessageDelayed(1, 500);
        }

        @Override
        public void onError(Exception ex) {
            // Only resets the flag; reconnecting is left to the delayed message that onClose
            // posts.
            ifsocketConnecting = false;
        }

        /**
         * Must run before connectBlocking. It installs a socket from a TLS context initialised
         * with the platform's default key and trust managers; if anything throws, the failure is
         * only logged and setSocket is not called.
         */
        public void setSSLMode() {
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, null);
                SSLSocketFactory factory = sc.getSocketFactory();
                setSocket(factory.createSocket());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows arrChatItems as chat rows and reuses inflated rows through ViewHolder. It holds the
     * caller's list reference rather than a copy, so callers add to arrChatItems and then call
     * notifyDataSetChanged.
     */
    public class AdpObjectList extends BaseAdapter {
        private ArrayList<?> arrListItem = null;

        public AdpObjectList(Context context, ArrayList<?> arrItem) {
            arrListItem = arrItem;// 初始化
        }

        @Override
        public int getCount() {
            return arrListItem.size();// 设置列表的行数
        }

        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);// 传回单一行的物件
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;// 传回单一行的索引值
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated and its views are looked up once and stored in its tag; a
            // recycled row reuses the stored holder.
            if (convertView == null) {
                // 绑定列表的layout
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_chat, null);
                viewHolder = new ViewHolder();// 建立viewHolder对象来对应列表上的控件
                viewHolder.loBlock = (LinearLayout) convertView.findViewById(R.id.loBlock);// 项目的block
                viewHolder.ivMember = (ImageView) convertView.findViewById(R.id.ivMember);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(viewHolder);// 将viewHolder绑定入convertView
                AutoUtils.autoSize(convertView);// AutoUtils需要autolayout
            } else {
                viewHolder = (ViewHolder) convertView.getTag();// 取出先前绑定的viewHolder
            }
            // Every row is read as a ChatItem, and its content_type picks both the background and
            // the text.
            ChatItem item = (ChatItem) arrListItem.get(position);
            if (item != null) {    //判断
                // Type 1 shows name and message, 2 a like, 3 or 7 a reward (name, label, multiple,
                // "个", then meaning), and 44 the join rows that sockethandler creates for
                // live_login and video_login.
                if (item.type.equals("1")) { // 类型为1 显示内容
                    viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_bg));
                    viewHolder.tvContent.setText(item.name + "：" + item.content);
                } else if (item.type.equals("2")) { // 点赞  类型为2  背景红色
                    viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_red));
                    viewHolder.tvContent.setText(item.name + "：" + getString(R.string.activity_live_camera_praised_to_the_anchor));
                } else if (item.type.equals("3") || item.type.equals("7")) { // 打赏  类型为3或7 背景黄色
                    viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_yellow));
                    viewHolder.tvContent.setText(item.name + "：" + getString(R.string.activity_live_camera_reward) + item.multiple + "个" + item.meaning);
                } else if (item.type.equals("44")) { // 登录   背景绿色
                    viewHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_green));
                    viewHolder.tvContent.setText(item.name + "：" + getString(R.string.lbl_come));
                }
                // The avatar is loaded for every row, whatever its type.
                imageLoader.displayImage(item.image, viewHolder.ivMember, ImageLoaderUtil.getDspOptionMember());
            }
            return convertView;// 绑定后回传convertView
        }
    }

    /**
     * Caches a chat row's block, avatar and text views so getView skips findViewById on recycled
     * rows.
     */
    public class ViewHolder {
        LinearLayout loBlock = null;
        ImageView ivMember = null;
        TextView tvContent = null;
    } // ViewHodler class

    /**
     * Asks for confirmation before pushing or withdrawing a product: operation "1" shows the push
     * prompt, and anything else shows the cancel prompt. Confirming sends maibei_push_operation,
     * and the reply in handler announces the change on the socket and reloads the list.
     */
    public void pushProduct(String id, String operation, ProductBean bean){
        pushId = id;
        operationType = operation;
        operationBean = bean;
        // The listener reads pushId and operationType when it is clicked, not when it is created.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.maibei_push_operation Command = RetrofitUtils.createApi(CallUtils.maibei_push_operation.class);
                RetrofitUtils.Request(mContext, CallUtils.maibei_push_operation, Command.getCall(myglobal.PHPSESSID,
                        "maibei_push_operation", myglobal.user.getUserIdx(),roomId,pushId,operationType), handler);
                pushProductDialog.dismiss();
                showLoadingDialog();
            }
        };
        // The dialog is built once, with the first listener, and reused. Because that listener
        // reads the fields, later calls still send their own id and operation.
        if(pushProductDialog == null){
            pushProductDialog = new TwoSimpleItemDialog(this, listener);
        }
        if("1".equals(operation)){
            pushProductDialog.show(getResources().getString(R.string.activity_live_camera_push));
        } else {
            pushProductDialog.show(getResources().getString(R.string.activity_live_camera_cancle_push));
        }
    }

    /**
     * Uses the same confirm-then-request pattern to remove a product link; the maibei_link_cancel
     * reply lowers the badge and reloads page 1.
     */
    public void unRelateProducts(String id){
        cancleId = id;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.maibei_link_cancel Command = RetrofitUtils.createApi(CallUtils.maibei_link_cancel.class);
                RetrofitUtils.Request(mContext, CallUtils.maibei_link_cancel, Command.getCall(myglobal.PHPSESSID,
                        "maibei_link_cancel", myglobal.user.getUserIdx(), roomId, cancleId), handler);
                cancleProductProductDialog.dismiss();
                showLoadingDialog();
            }
        };
        // Built once and reused; the first listener reads cancleId at click time, so each call's
        // id is the one sent.
        if(cancleProductProductDialog == null){
            cancleProductProductDialog = new TwoSimpleItemDialog(this,listener);
        }
        cancleProductProductDialog.show(getResources().getString(R.string.activity_live_camera_cancle_product));
    }

    /**
     * Requests page 1 of the linked products. The last argument is the page, the position where
     * getRelateProductMore passes relateProductPage, and the reply replaces the whole list in
     * handler.
     */
    private void getRelateProduct() {
        CallUtils.get_maibei_list Command = RetrofitUtils.createApi(CallUtils.get_maibei_list.class);
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list, Command.getCall(myglobal.PHPSESSID,
                "get_maibei_list", roomId, myglobal.user.getUserIdx(), "1", null, null, "1"), handler);
        if(firstGetRelate){
            firstGetRelate = false;
        }else {
            showLoadingDialog();
        }
    }

    // 设置上下拉的监听器
    PullToRefreshBase.OnRefreshListener2<ListView> relateProductRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // 下拉刷新的监听器
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 刷新获取备货商品数据
            getRelateProduct();
        }

        // 上拉加载更多的监听器
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reachable only once the list mode is BOTH, which handler sets after a page of 20 or
            // more rows.
            getRelateProductMore();
        }
    };

    /**
     * Requests the page in relateProductPage with otherwise identical parameters; the reply
     * appends rows in case get_maibei_list_more and advances the page.
     */
    private void getRelateProductMore() {
        CallUtils.get_maibei_list_more Command = RetrofitUtils.createApi(CallUtils.get_maibei_list_more.class);
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list_more, Command.getCall(myglobal.PHPSESSID,
                "get_maibei_list", roomId, myglobal.user.getUserIdx(), "1", null, null, "" + relateProductPage), handler);
    }

    /**
     * Handles every HTTP reply. The message type is the request code passed to
     * RetrofitUtils.Request: getResource QR download, getLogOfVideo chat log, mini_qrcode mini QR
     * info, get_maibei_list and get_maibei_list_more product pages, maibei_link_cancel unlink,
     * maibei_push_operation push.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // type is the request code and state the result; every case below treats state 0 as
            // success. extraInfo carries the raw JSON body and extraArrList the parsed rows.
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");
            // Every reply, whatever its type, clears the busy flag that getListData checks and
            // hides the progress and loading indicators.
            setThread_flag(false);
            hideProgress();
            hideLoading();
            // Runs on every reply, so relateProductListView must already be set up by initView
            // before any request is sent.
            relateProductListView.onRefreshComplete();
            // A failed product-list request shows the empty panel. tvTips1 keeps the click
            // listener set in initView, so tapping it retries.
            if(state != 0){
                if (type == CallUtils.get_maibei_list) {
                    relateProductNoResultLL.setVisibility(View.VISIBLE);
                    relateProductListView.setVisibility(View.GONE);
                }
            }
            // For mini_qrcode, an errcode of "1" in the body lets the reply through whatever
            // CheckHttpReturn would say. Any other errcode, or a body that fails to parse, falls
            // back to CheckHttpReturn, which can end handling here.
            if(type == CallUtils.mini_qrcode){
                try {
                    JSONObject jsContentObj = new JSONObject(extraInfo);
                    String code = jsContentObj.getString("errcode");
                    if (!"1".equals(code) && !CheckHttpReturn(mContext, state)) return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!CheckHttpReturn(mContext, state)) return;
                }

            } else {
                if (!CheckHttpReturn(mContext, state)) return;
            }
            switch (type) {
                case CallUtils.getResource:
                    try {
                        // Only the download started by the mini_qrcode case is shown, and only on
                        // success.
                        if (state == 0 && isDownloadMiniQR) {
                            findViewById(R.id.llXiaoChengXu).setVisibility(View.VISIBLE);
                            // Rebuilds the file name the download used: for a URL ending in
                            // a/b/qr.png, the file is pic/qr.png under MyGlobal.cache_path.
                            String filename = miniQRcodeUrl.substring(miniQRcodeUrl.lastIndexOf("/") + 1);
                            miniQRcode = BitmapFactory.decodeFile(MyGlobal.cache_path + "/pic/" + filename);
                            ivMiniCode = (ImageView) findViewById(R.id.ivMiniCode);
                            ivMiniCode.setImageBitmap(miniQRcode);
                            isDownloadMiniQR = false;
                        }
                    } catch (Exception e1) {
                        Log.e("Exception: ", e1.toString());
                    }
                    break;
                case CallUtils.mini_qrcode:
                    try {
                        if (state == 0) {
                            // Parsed with json-simple; a null result means no download is started
                            // and the flag stays as it was.
                            final org.json.simple.JSONObject jsContentObj = (org.json.simple.JSONObject) JSONValue.parse(msg.getData().getString("extraInfo"));
                            if (jsContentObj != null) {
                                miniQRcodeUrl = MyUtil.getStrFromObj(jsContentObj.get("pic_url"));
                                final String path = miniQRcodeUrl;
                                // run() is called directly, so the download is built and issued on
                                // the current thread. Its reply comes back through handler with
                                // type getResource.
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The base URL passed to createResourceApi is the full
                                            // URL with its path text removed, and that path is
                                            // what is then requested.
                                            URL url = new URL(path);
                                            CallUtils.getResource getResource = RetrofitUtils.createResourceApi(myglobal, CallUtils.getResource.class,
                                                    path.replace(url.getPath(), ""));
                                            // The file is saved under "/pic/" with the name after
                                            // the last slash. Case getResource rebuilds the same
                                            // name to decode it, so both must stay in step.
                                            RetrofitUtils.RequestDownload(myglobal, CallUtils.getResource,
                                                    getResource.getCall(url.getPath()), "/pic/", path.substring(path.lastIndexOf("/") + 1), handler);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.run();
                                // Case getResource shows the downloaded file only while this flag
                                // is set, and clears it afterwards.
                                isDownloadMiniQR = true;
                            }
                        }
                    } catch (Exception e1) {
                        Log.e("Exception: ", e1.toString());
                    }
                    break;
                case CallUtils.getLogOfVideo:
                    if (state == 0) {
                        // isMore is true only when this page has 10 or more rows; a null list
                        // counts as empty.
                        if (arrExtraList != null && arrExtraList.size() >= 10) {
                            isMore = true;
                        } else {
                            isMore = false;
                        }
                        if (arrChatItems == null) {
                            arrChatItems = new ArrayList<>();
                        }
                        if (arrExtraList == null) {
                            arrExtraList = new ArrayList<>();
                        }
                        // Only a page_no of 1 clears the chat before adding; every other value
                        // appends.
                        if (page_no == 1) {
                            arrChatItems.clear();
                        }
                        // addAll copies the row references into arrChatItems, so clearing the
                        // reply's list afterwards leaves the chat rows in place.
                        arrChatItems.addAll(arrExtraList);
                        updateAdapter();
                        arrExtraList.clear();
                    } else {
                        Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CallUtils.get_maibei_list:
                    if (state == 0) {
                        try {
                            JSONObject object = new JSONObject(msg.getData().getString("extraInfo"));
                            JSONArray array = object.getJSONArray("maibei_list");
                            int length = array.length();
                            // An empty list shows the no-result text with its click listener
                            // removed, so tapping it no longer reloads.
                            if (length <= 0) {
                                relateProductNoResultLL.setVisibility(View.VISIBLE);
                                noResultTV.setOnClickListener(null);
                                noResultTV.setText(getResources().getString(R.string.activity_live_camera_not_relate_product));
                                relateProductListView.setVisibility(View.GONE);
                                return;
                            }
                            relateProductNoResultLL.setVisibility(View.GONE);
                            relateProductListView.setVisibility(View.VISIBLE);
                            // A new list and a new adapter are built on every page-1 reply;
                            // get_maibei_list_more appends to the latest list.
                            relateProductDatas = new ArrayList<ProductBean>();
                            for (int i = 0; i < length; i++) {
                                JSONObject productObject = array.getJSONObject(i);
                                ProductBean bean = new ProductBean();
                                bean.setId(productObject.getString("id"));
                                bean.setPname(productObject.getString("pname"));
                                bean.setPintro(productObject.getString("pintro"));
                                bean.setPrice(productObject.getString("price"));
                                bean.setOprice(productObject.getString("oprice"));
                                bean.setYuan_id(productObject.getString("yuan_id"));
                                bean.setImg(productObject.getString("img"));
                                bean.setLink(productObject.getString("link"));
                                bean.setIspush(productObject.getString("ispush"));
                                bean.setUpper(productObject.getString("upper"));
                                bean.setSort_id(productObject.getString("sort_id"));
                                bean.setType(productObject.getString("type"));
                                bean.setSort_num(productObject.getString("sort_num"));
                                // add to data list
                                relateProductDatas.add(bean);
                            }
                            // A page under 20 rows is treated as the last and turns pull-up off,
                            // while 20 or more turns it on. For example, a full 20-row page sets
                            // BOTH, and the next pull-up asks for page 2.
                            if (length < 20) {
                                relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                relateProductListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // set adapter
                            relateProductAdapter = new PushRelateProductLiveBAdapter(LiveVideoActivity.this, relateProductDatas, LiveVideoActivity.this);
                            relateProductListView.setAdapter(relateProductAdapter);
                            relateProductPage = 2;  // 如果现在第一次加载成功了那么下一次page设定为2
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case CallUtils.get_maibei_list_more:
                    if (state == 0) {
                        try {
                            JSONObject object = new JSONObject(msg.getData().getString("extraInfo"));
                            JSONArray array = object.getJSONArray("maibei_list");
                            int length = array.length();
                            // Appends into the list the adapter was built with in case
                            // get_maibei_list. Pull-up, and so this case, is only enabled after
                            // case get_maibei_list has filled relateProductDatas.
                            for (int i = 0; i < length; i++) {
                                JSONObject productObject = array.getJSONObject(i);
                                ProductBean bean = new ProductBean();
                                bean.setId(productObject.getString("id"));
                                bean.setPname(productObject.getString("pname"));
                                bean.setPintro(productObject.getString("pintro"));
                                bean.setPrice(productObject.getString("price"));
                                bean.setOprice(productObject.getString("oprice"));
                                bean.setYuan_id(productObject.getString("yuan_id"));
                                bean.setImg(productObject.getString("img"));
                                bean.setLink(productObject.getString("link"));
                                bean.setIspush(productObject.getString("ispush"));
                                bean.setUpper(productObject.getString("upper"));
                                bean.setSort_id(productObject.getString("sort_id"));
                                bean.setType(productObject.getString("type"));
                                bean.setSort_num(productObject.getString("sort_num"));
                                // add to data list
                                relateProductDatas.add(bean);
                            }
                            // Same rule as page 1: a short page turns pull-up off, so no further
                            // page is requested.
                            if (length < 20) {
                                relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                relateProductListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            relateProductAdapter.notifyDataSetChanged();
                            // For example, after page 1 a full page 2 appends 20 rows, keeps
                            // pull-up on and sets the next page to 3.
                            relateProductPage++;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case CallUtils.maibei_link_cancel:
                    if (state == 0) {
                        displayToastShort(getResources().getString(R.string.activity_live_camera_cancle_relate_product));
                        // Reloads page 1 so the list reflects the removal. The badge drops by one,
                        // with the same 99+ cap as initView.
                        getRelateProduct();
                        // For example, a count of 100 becomes 99, and the badge changes from "99+"
                        // to "99".
                        nowProductCou--;
                        if(nowProductCou <= 99){
                            goodsCount.setText("" + nowProductCou);
                        } else {
                            goodsCount.setText("99+");
                        }
                    }
                    break;
                case CallUtils.maibei_push_operation:
                    if (state == 0){
                        // operationType "1" was a push, so the socket gets action "done"; anything
                        // else sends "cancel". The product sent is operationBean from the same
                        // pushProduct call.
                        if("1".equals(operationType)){
                            onProdutPush("done", operationBean);
                            displayToastShort(getResources().getString(R.string.activity_live_camera_push_relate_product));
                        }else {
                            onProdutPush("cancel", operationBean);
                            displayToastShort(getResources().getString(R.string.activity_live_camera_cancle_push_product));
                        }
                        // Reloads page 1 so the push state shown in the list matches the server.
                        getRelateProduct();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tells the room about a push change over the websocket as a push_baby message carrying the
     * product's id, image, name and price plus the room and user ids. If send throws, including
     * when no worker exists yet, it shows an error toast and starts a new connection; the message
     * itself is not sent again.
     */
    public void onProdutPush(String action, ProductBean bean){
        String strJSON = "";
        try {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "push_baby");
                jsonObject.put("action", action);
                jsonObject.put("id", bean.getId());
                jsonObject.put("img", bean.getImg());
                jsonObject.put("live_room", roomId);
                jsonObject.put("pname", bean.getPname());
                jsonObject.put("price", bean.getPrice());
                jsonObject.put("ptype", "3");
                jsonObject.put("s_id", myglobal.user.getWebsocketSId());
                jsonObject.put("user_uuid", myglobal.user.getUuid());
                strJSON = jsonObject.toString();
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            webSocketWorker.send(strJSON);
        } catch (Exception e) {
            displayToastCenter(getString(R.string.alert_videoproduct_error));
            onWebSoketConnect();
        }
    }

    /*
     * 初使化上下拉ListView
     */
    private void initListView() {
        lvList = (PullToRefreshChatListView) findViewById(R.id.lvList);
        actualList = lvList.getRefreshableView();
        lvList.setScrollingWhileRefreshingEnabled(true);
        lvList = (PullToRefreshChatListView) findViewById(R.id.lvList);
        // Pulling is switched off here. The listener below still holds the paging rule: load the
        // next page while isMore is true, otherwise end the refresh at once.
        lvList.setMode(PullToRefreshBase.Mode.DISABLED);
        actualList = lvList.getRefreshableView();
        actualList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the list itself.
                return false;
            }
        });
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ChatListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ChatListView> refreshView) {
                if (isMore) {
                    getListData(false);
                } else {
                    MyUtil.postRefreshComplete(lvList);
                }
            }
        });
    }

    /*
     * 向服务器取得项目列表Start
     *
     *
     * @param isStart 是否从第一页开始读取
     */
    private void getListData(boolean isStart) {
        // Skips the call while a request is in flight; handler clears the flag on any reply.
        if (this.getThread_flag())
            return;
        setThread_flag(true);
        if (isStart) { // 从第一页开始时将分页页码重置为0
            page_no = 0;
        } else {
            page_no += 1;
        }
        String api_type = "", live_room = "", video_room = "";
        // call_type picks both the API name and which room field carries roomId; the other room
        // field is sent empty.
        if(call_type == TYPE_ROOM_HUIFANG){
            api_type = "get_log_by_liveroom";
            live_room = roomId;
        } else {
            api_type = "get_log_by_videoroom";
            video_room = roomId;
        }
        CallUtils.getLogOfVideo Command = RetrofitUtils.createApi(CallUtils.getLogOfVideo.class);
        // The reply arrives in handler as getLogOfVideo, which merges the rows and refreshes the
        // chat.
        RetrofitUtils.Request(mContext, CallUtils.getLogOfVideo, Command.getCall(myglobal.PHPSESSID,
                api_type, live_room,video_room,Integer.toString(page_no), "8"), handler);
        showProgress();
    }

    /*
     * 通知Adapter刷新显示 Start
     *
     *
     * @return void
     */
    private void updateAdapter() {
        // The adapter is created on first use and bound to arrChatItems. Every call then refreshes
        // it and scrolls to the newest row, at index size minus one.
        if (adpObjectList == null) {
            adpObjectList = new AdpObjectList(this, arrChatItems);
            lvList.setAdapter(adpObjectList);
        }
        adpObjectList.notifyDataSetChanged();
        MyUtil.scrollListViewTo(actualList, arrChatItems.size() - 1);
    }

    /*
    *链接websocket
     */
    private void onWebSoketConnect(){
        // The flag is checked and set on the calling thread before the worker thread starts, so a
        // second call made meanwhile returns without connecting.
        if (!ifsocketConnecting) {
            ifsocketConnecting = true;
            // 连接服务器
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
                        // Each connection builds a new worker and stores it in webSocketWorker; an
                        // earlier worker is not closed here.
                        webSocketWorker = new WebSocketWorker(uri);
                        // Only wss URLs get the TLS socket from setSSLMode.
                        if (MyHttpConnection.chat_url.startsWith("wss://")) {
                            webSocketWorker.setSSLMode();
                        }
                        try {
                            // Blocks until the handshake finishes or fails, so the login message below
                            // goes out on an opened socket. This runs on the thread started above, not on
                            // the main thread that calls onWebSoketConnect from onCreate and socketHandler.
                            webSocketWorker.connectBlocking();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Left while connecting: onDestroy could not close a socket that was not connected yet.
                        if (isDestroyed()) {
                            webSocketWorker.close();
                            return;
                        }
                        // The login message joins the room: live_login with live_room for
                        // TYPE_ROOM_HUIFANG, otherwise video_login with video_room, both with the
                        // user uuid and the websocket session id.
                        String strJSON = "";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            if(call_type == TYPE_ROOM_HUIFANG) {
                                jsonObject.put("type", "live_login");
                                jsonObject.put("user_uuid", myglobal.user.getUuid());
                                jsonObject.put("live_room", roomId);
                                jsonObject.put("s_id", myglobal.user.getWebsocketSId());
                            } else {
                                jsonObject.put("type", "video_login");
                                jsonObject.put("user_uuid", myglobal.user.getUuid());
                                jsonObject.put("video_room", roomId);
                                jsonObject.put("s_id", myglobal.user.getWebsocketSId());
                            }
                            strJSON = jsonObject.toString();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // If the handshake failed and send throws, the outer catch only logs it.
                        webSocketWorker.send(strJSON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Turns each socket message into chat rows or visitor counts on the main thread. Text that is
     * not a JSON object is dropped.
     */
    Handler sockethandler = new Handler() {
        // Runs on the main thread, so it may change views and arrChatItems directly.
        public void handleMessage(Message msg) {
            String strRet = msg.getData().getString("info");
            org.json.simple.JSONObject jsContentObj;
            try {
                jsContentObj = (org.json.simple.JSONObject) JSONValue.parse(strRet);
            } catch (Exception e2) {
                return;
            }
            if (jsContentObj == null) {
                return;
            }
            // A type that matches no branch below changes nothing.
            String type = MyUtil.getStrFromObj(jsContentObj.get("type"));
            // Chat lines take their row type from content_type, which getView then uses to pick
            // the style.
            if (type.equals("live_say") || type.equals("video_say")) {// 聊天内容
                ChatItem item = new ChatItem();
                item.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
                item.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
                item.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
                item.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
                item.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
                arrChatItems.add(item);
                updateAdapter();
            } else if (type.equals("live_like") || type.equals("video_like")) {// 点赞
                ChatItem item = new ChatItem();
                item.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
                item.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
                item.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
                item.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
                item.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
                String special = MyUtil.getStrFromObj(jsContentObj.get("special"));
                // Likes whose special value is anything other than "no" are not shown.
                if (special.equals("no")) {    //非特殊点赞才显示
                    arrChatItems.add(item);
                    updateAdapter();
                }
            } else if (type.equals("live_reward") || type.equals("video_reward")) {// 打赏
                ChatItem item = new ChatItem();
                item.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
                item.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
                item.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
                item.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
                item.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
                // multiple and meaning feed the reward text built in getView.
                item.multiple = MyUtil.getStrFromObj(jsContentObj.get("multiple"));
                item.meaning = MyUtil.getStrFromObj(jsContentObj.get("meaning"));
                arrChatItems.add(item);
                updateAdapter();
            } else if (type.equals("live_login") || type.equals("video_login")) {// 登录直播间
                String countRoom;
                int real_num = MyUtil.getIntFromObj(jsContentObj.get("real_num"));

                // Counts above 10000 are shown in units of 10000 with two decimals, rounded half
                // up. Example: 12345 becomes 1.2345, then 1.23, shown as "1.23" plus the lbl_wan
                // suffix. 15000 gives 1.50, which floatValue prints as "1.5". Exactly 10000 is
                // still shown as "10000".
                if (real_num > 10000) {
                    BigDecimal bd = new BigDecimal(real_num/10000.0);
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    countRoom = String.valueOf(bd.floatValue())+ LiveVideoActivity.this.getString(R.string.lbl_wan);
                }else {
                    countRoom = ""+ real_num;
                }
                tvVisiterCount.setText(countRoom);
                ChatItem item = new ChatItem();
                item.idx = MyUtil.getStrFromObj(jsContentObj.get("member_id"));
                if(!item.idx.equals("")){      //有成员id时才添加
                    item.image = MyUtil.getStrFromObj(jsContentObj.get("member_headimgurl"));
                    item.name = MyUtil.getStrFromObj(jsContentObj.get("member_name"));
                    // Join rows get type 44, which getView draws with the green background.
                    item.type = "44";
                    arrChatItems.add(item);
                    updateAdapter();
                }
            }else if(type.equals("live_logout")){// 退出直播间
                String countRoom;
                // Logout only updates the visitor count, formatted as in the login branch, and
                // adds no chat row; only live_logout is handled.
                int real_num = MyUtil.getIntFromObj(jsContentObj.get("real_num"));

                if (real_num > 10000) {
                    BigDecimal bd = new BigDecimal(real_num/10000.0);
                    bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                    countRoom = String.valueOf(bd.floatValue())+ LiveVideoActivity.this.getString(R.string.lbl_wan);
                }else {
                    countRoom = ""+ real_num;
                }
                tvVisiterCount.setText(countRoom);
            }
        }
    };

    // 连接断开后重新连接websocket
    Handler socketHandler = new Handler() {
        // Receives the delayed message that onClose posts. Once the activity is destroyed it drops
        // the message, so the close in onDestroy does not lead to a new connection.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDestroyed()) {
                onWebSoketConnect();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // btnBack and ivTuichu both finish the screen.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.ivFenxiang://分享
                // Sharing waits until rendering has begun and needs a non-empty QRcode. The share
                // screen's result, request 421, may ask onActivityResult to show the QR overlay.
                if (!play_flag) {
                    if (QRcode != null && !QRcode.equals("")) {
                        Intent it = new Intent(mContext, ActionFenxiangActivity.class);
                        it.putExtra("sel_idx", roomId);
                        it.putExtra("title", title);
                        it.putExtra("content", content);
                        it.putExtra("sel_url", rtmpurl);
                        it.putExtra("img_url", imgURL);
                        it.putExtra("QRCode", QRcode);
                        startActivityForResult(it, 421);
                    } else {
                        displayToastShort(getString(R.string.lbl_url_error_to_share));
                    }

                }
                break;
            // Retries loading the product list from the no-result view.
            case R.id.tvTips1:
                getRelateProduct();
                break;
            // Opens the goods panel and records it so that back closes it first.
            case R.id.ivGoods:
                findViewById(R.id.llGoods).setVisibility(View.VISIBLE);
                isShowGoodsLayout = true;
                break;
            case R.id.ivTuichu:
                finish();
                break;
            // Tapping outside the panel closes it and clears the flag onBackPressed reads.
            case R.id.llGoodsBlank:
                findViewById(R.id.llGoods).setVisibility(View.GONE);
                isShowGoodsLayout = false;
                break;
            default:
                break;
        }
    } //onClick Function

    @Override
    public void onResume() {
        super.onResume();
        // The player pauses, resumes, releases and reconfigures together with the activity.
        if (player != null){
            player.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null){
            player.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the socket closes; the reconnect that onClose schedules is
        // dropped by socketHandler.
        if (player != null){
            player.onDestroy();
        }
        // 关闭聊天连接；socketHandler 在页面销毁后不再重连
        if (webSocketWorker != null) {
            webSocketWorker.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null){
            player.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Replaces the llQRBlank listener set in initView, because a view keeps only one click
     * listener and this runs later in onCreate. Tapping the blank area then hides the QR overlay.
     */
    private void initQRCodeLayout(){
        findViewById(R.id.llQRBlank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.llQrCode).setVisibility(View.GONE);
                isShowQRLayout = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the QR overlay first, then the goods panel, and only then leaves the screen.
        if(isShowQRLayout){
            findViewById(R.id.llQrCode).setVisibility(View.GONE);
            isShowQRLayout = false;
        } else if (isShowGoodsLayout){
            findViewById(R.id.llGoods).setVisibility(View.GONE);
            isShowGoodsLayout = false;
        } else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results act: 300 finishes this screen, and 421, from the share screen,
        // shows the QR overlay when its showQRCode extra is true.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    finish();
                    break;
                case 421:
                    boolean showQRCode = data.getBooleanExtra("showQRCode", false);
                    if(showQRCode){
                        showQRCodeLayout();
                    }
                    break;
                default:
                    break;
            }
        }
    } //onActivityResult Function

    private void showQRCodeLayout(){
        // A mini-program QR that was already downloaded is reused. Otherwise it is fetched
        // (request mini_qrcode), downloaded (request getResource) and shown by handler when the
        // file arrives.
        if(miniQRcode != null){
            ivMiniCode = (ImageView) findViewById(R.id.ivMiniCode);
            ivMiniCode.setImageBitmap(miniQRcode);
        }else {
            getMiniProgramQRCode();
        }
        findViewById(R.id.llQrCode).setVisibility(View.VISIBLE);
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
        // The page QR is rebuilt from QRcode at 500 by 500 pixels each time the overlay opens; an
        // empty QRcode yields null, which clears the image.
        Bitmap bitmap = createQRImage(QRcode, 500, 500);
        ivQRCode.setImageBitmap(bitmap);
        isShowQRLayout = true;
    }    //显示二维码图片

    /**
     * Encodes url as a UTF-8 QR code into an opaque black-and-white ARGB_8888 bitmap of the given
     * size. It returns null for an empty url or when encoding fails.
     */
    public Bitmap createQRImage(String url, final int width, final int height) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // Fills pixels row by row: with width 500, module (3, 2) lands at index 2 * 500 + 3 =
            // 1003.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black, and all others opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    } //生成二维码图片


    /**
     * The reply is handled in case mini_qrcode, which starts the image download whose file case
     * getResource then shows.
     */
    private void getMiniProgramQRCode() {
        CallUtils.mini_qrcode Command = RetrofitUtils.createApi(CallUtils.mini_qrcode.class);
        RetrofitUtils.Request(mContext, CallUtils.mini_qrcode, Command.getCall(myglobal.PHPSESSID,
                "mini_qrcode", roomId, "100"), handler);
    }

}
