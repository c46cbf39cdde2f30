/*
 * Plays back a room's recorded video with GiraffePlayer and shows that room's chat log, live chat
 * events, visitor count, linked products and share options. onCreate reads the room data from the
 * Intent, builds the player and views, asks for the first chat page, opens a WebSocket and, when
 * if_zhibo is set, asks for the product list. RetrofitUtils replies come back to handler keyed by
 * request code. WebSocket frames arrive on the client's own thread and are passed to sockethandler
 * so that all view changes run on the main thread. arrChatItems is shared by the log replies, the
 * socket events and AdpObjectList, and socketHandler reopens a closed socket until the screen is
 * destroyed.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.star.livecloud.adapter.PushRelateProductRadioBAdapter;
import com.star.livecloud.bean.ProductBean;
import com.star.livecloud.dialog.TwoSimpleItemDialog;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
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
 * 现场回放
 */
public class RadioBackedActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * call_type is compared with these values.
     */
    public final static int TYPE_ROOM_SHIPIN = 0x10;
    /**
     * Default call_type when the Intent carries none. getListData and the socket login use the
     * live-room command and fields only for this value; any other value selects the video-room
     * ones.
     */
    public final static int TYPE_ROOM_HUIFANG = 0x11;
    /**
     * Created on the first updateAdapter call and reused afterwards, so lvList gets its adapter
     * once.
     */
    private AdpObjectList adpObjectList = null;
    /**
     * Page number that getListData sends with the chat-log request. A refresh sets it to 0 and
     * each further load adds 1.
     */
    private int page_no = 1;
    /**
     * Set in onCreate from the "call_type" extra and compared with TYPE_ROOM_HUIFANG to choose
     * between live-room and video-room requests.
     */
    private int call_type = 0;
    //是否有更多数据
    private boolean isMore = false;
    //关键字
    private String keyword = "";
    // 分享  起名字有歧义   直播间的基本信息
    private String title = "", content = "", rtmpurl = "", QRcode = "", roomId = "", imgURL = "";
    /**
     * Replaced in onCreate by the "videoURL" extra before initView hands it to player.play, so
     * this initial value is overwritten when the screen starts.
     */
    private String videoURL = "http://traintr1.oss-cn-hangzhou.aliyuncs.com/r7Fbw64s/r74uLnhu_2.m3u8";
    /**
     * Set to true in initView and cleared when the player reports info code 3, the point at which
     * video rendering starts.
     */
    private boolean play_flag = true;
    //数据
    ArrayList<Object> arrChatItems = new ArrayList<Object>();
    //仅用于显示聊天相关
    private PullToRefreshChatListView lvList;
    /**
     * Inner ListView of lvList. updateAdapter scrolls it to the newest entry.
     */
    private ListView actualList;
    //二维码弹层
    private boolean isShowQRLayout = false;
    //小程序二维码
    private boolean isDownloadMiniQR = false;
    /**
     * Decoded mini-program QR image. Once it is non-null, showQRCodeLayout reuses it instead of
     * requesting the image again.
     */
    private Bitmap miniQRcode = null;
    /**
     * Filled from pic_url in case mini_qrcode. Its last path segment is both the download file
     * name and the name case getResource reads back.
     */
    private String miniQRcodeUrl = "";
    private String shareMiniImg = "";//分享小程序所需的图片
    private String shareMiniPath = "";//分享小程序所需的小程序信息
    private String shareMiniName = "";//分享小程序所需的账号信息
    /**
     * Looked up again each time it is used, in case getResource and in showQRCodeLayout.
     */
    private ImageView ivMiniCode = null;
    private ImageView ivQRCode = null;
    //是否隐藏分享按钮
    private boolean ifHideShare = false;
    //头像、名字等
    private RoundedImageView headIV;
    /**
     * Shows myglobal.user's name, set once in initView.
     */
    private TextView nameTV;
    //访客数量
    private TextView tvVisiterCount;
    //商品数量
    private int nowProductCou = 0;
    //商品列表
    private LinearLayout relateProductNoResultLL;
    /**
     * Tip inside the empty-products layout. initView makes it a retry button through onClick, and
     * an empty product reply removes that listener.
     */
    private TextView noResultTV;
    /**
     * Product list. Its mode decides whether pull-up loading is offered: BOTH after a page of 20
     * or more items, PULL_FROM_START otherwise.
     */
    private PullToRefreshListView relateProductListView;
    /**
     * Shows nowProductCou, or "99+" once the count passes 99.
     */
    private TextView goodsCount;
    /**
     * Lets onBackPressed close the goods panel before leaving the screen.
     */
    private boolean isShowGoodsLayout = false;
    /**
     * Makes the first getRelateProduct call skip the loading dialog; every later call shows it.
     */
    private boolean firstGetRelate = true;
    // 商品界面上的条目中的三个按钮的操作
    private TwoSimpleItemDialog pushProductDialog;
    /**
     * pushId, operationType and operationBean are kept in fields because the dialog's click
     * listener reads them only when the user confirms.
     */
    private String pushId;
    /**
     * "1" means push the product; any other value is handled as cancelling the push, both in the
     * dialog text and in case maibei_push_operation.
     */
    private String operationType;
    /**
     * Used after a successful push reply to tell the room over the socket which product changed.
     */
    private ProductBean operationBean;//待操作的商品
    private TwoSimpleItemDialog cancleProductProductDialog;
    /**
     * Product id that the unlink dialog's listener sends when confirmed.
     */
    private String cancleId;
    /**
     * Replaced with a new list on every full load. Load-more appends to whichever list the current
     * adapter holds.
     */
    private List<ProductBean> relateProductDatas;
    private PushRelateProductRadioBAdapter relateProductAdapter;
    /**
     * Next page to request when loading more. It is 2 after a full load and grows by 1 after each
     * successful load-more reply.
     */
    private int relateProductPage;
    // 播放器底层
    private TextView tvCurrentDuration, tvDuration;
    /**
     * Handed to the player in initView so playback position and seeking go through it.
     */
    private SeekBar sbRadio;
    private ImageView ivStartAndPause;
    // 播放器
    GiraffePlayer player;
    /**
     * Video container view, looked up in initView.
     */
    View icPlayer;
    /**
     * 商品下拉刷新
     */
    PullToRefreshBase.OnRefreshListener2<ListView> relateProductRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down reloads page 1 and replaces the whole product list.
            getRelateProduct();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for page relateProductPage. It is offered only while the list is in
            // BOTH mode.
            getRelateProductMore();
        }
    };
    /**
     * 分享回调
     */
    PlatformActionListener listiner = new PlatformActionListener() {
        // Every share outcome is reported through showShareMessage, which posts to fxhandler so
        // that the Toast is shown from the handler's thread.
        @Override
        public void onCancel(Platform arg0, int arg1) {
            showShareMessage(getString(R.string.lbl_share_cancle));
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            showShareMessage(getString(R.string.lbl_share_success));
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            showShareMessage(getString(R.string.lbl_share_error));
            // Only the error case logs the Throwable's text for diagnosis.
            Log.i("---------", arg2.toString());
        }
    };
    /**
     * Shows a short Toast with the "str" text for messages whose type is 200, the only type that
     * showShareMessage sends.
     */
    private Handler fxhandler = new Handler() {

        @Override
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
     * 接口数据加载
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Responses are told apart by the request code given to RetrofitUtils: getLogOfVideo chat
        // log, get_maibei_list/get_maibei_list_more product list and next page, maibei_link_cancel
        // unlink, maibei_push_operation push or cancel, share_mini mini-program share info,
        // mini_qrcode mini QR address, and getResource the finished QR file download.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // type is the request code the call was made with; state is 0 on success.
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");
            // Every reply clears the thread flag, so getListData may issue its next chat-log
            // request even when this reply belongs to another request.
            setThread_flag(false);
            hideProgress();
            hideLoading();
            // Stops the product list's refresh spinner for every reply, whichever request it
            // answers.
            relateProductListView.onRefreshComplete();
            // A failed product-list request shows the empty layout. The tip keeps its retry
            // listener, so tapping it calls getRelateProduct again.
            if (state != 0) {//处理失败
                if (type == CallUtils.get_maibei_list) {
                    relateProductNoResultLL.setVisibility(View.VISIBLE);
                    relateProductListView.setVisibility(View.GONE);
                }
            }
            //错误提示
            if (type == CallUtils.mini_qrcode) {
                // mini_qrcode is the mini-program QR request. If its body carries errcode "1", the usual
                // CheckHttpReturn gate is skipped.
                try {
                    // When extraInfo is not JSON or has no errcode, the JSONException branch below
                    // applies the normal CheckHttpReturn gate instead.
                    JSONObject jsContentObj = new JSONObject(extraInfo);
                    String code = jsContentObj.getString("errcode");
                    if (!("1").equals(code)) {
                        // CheckHttpReturn comes from the base activity; a false result ends
                        // handling of this reply before the switch.
                        if (!CheckHttpReturn(mContext, state)) {
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!CheckHttpReturn(mContext, state))
                        return;
                }
            } else {
                if (!CheckHttpReturn(mContext, state))
                    return;
            }
            // Each case acts only when state is 0, except getLogOfVideo, whose else branch shows
            // the server message.
            switch (type) {
                case CallUtils.getLogOfVideo: {// 聊天记录
                    if (state == 0) {
                        // A page of 10 or more entries is read as "more may exist". For example,
                        // 10 entries set isMore to true and 7 set it to false. lvList's refresh
                        // listener asks for another page only while isMore is true.
                        if (arrExtraList != null && arrExtraList.size() >= 10) {
                            isMore = true;
                        } else {
                            isMore = false;
                        }
                        // Guards against null so the addAll below cannot fail when the reply
                        // carried no list.
                        if (arrChatItems == null) {
                            arrChatItems = new ArrayList<Object>();
                        }
                        if (arrExtraList == null) {
                            arrExtraList = new ArrayList<ParceableObject>();
                        }
                        if (page_no == 1) {
                            arrChatItems.clear();
                        }
                        // Entries are stored as ParceableObject here, while AdpObjectList casts
                        // each one to ChatItem when drawing it.
                        arrChatItems.addAll(arrExtraList);
                        updateAdapter();
                        // Clears the reply's own list after its entries are copied; arrChatItems
                        // keeps its own references.
                        arrExtraList.clear();
                    } else {
                        // Reached when CheckHttpReturn lets a non-zero state through;
                        // myglobal.retMsg is shown as the reason.
                        Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case CallUtils.getResource: {// 小程序二维码下载完成
                    try {
                        if (state == 0) {
                            // Only a download started from case mini_qrcode sets this flag, so a
                            // getResource reply is shown once at most.
                            if (isDownloadMiniQR) {
                                findViewById(R.id.llXiaoChengXu).setVisibility(View.VISIBLE);
                                // Rebuilds the saved file name from the last URL segment. For
                                // example, ".../dir/qr.png" becomes "qr.png", read from
                                // MyGlobal.cache_path + "/pic/qr.png".
                                String filename = miniQRcodeUrl.substring(miniQRcodeUrl.lastIndexOf("/") + 1);
                                // BitmapFactory.decodeFile returns null when the file cannot be
                                // decoded, which leaves an empty image and a null miniQRcode.
                                miniQRcode = BitmapFactory.decodeFile(MyGlobal.cache_path + "/pic/" + filename);
                                ivMiniCode = (ImageView) findViewById(R.id.ivMiniCode);
                                ivMiniCode.setImageBitmap(miniQRcode);
                                isDownloadMiniQR = false;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while showing the QR image is only logged, and the screen
                        // stays as it was.
                        Log.e("Exception: ", e.toString());
                    }
                }
                break;
                case CallUtils.get_maibei_list: {// 相关商品列表
                    if (state == 0) {
                        try {
                            // Each product must carry every key read below. A missing key makes
                            // getString throw, which drops the whole page into the catch.
                            JSONObject object = new JSONObject(msg.getData().getString("extraInfo"));
                            JSONArray array = object.getJSONArray("maibei_list");
                            int length = array.length();
                            // An empty result turns the tip into plain text and hides the list.
                            // The early return skips rebuilding the adapter, so the previous
                            // adapter stays attached to the hidden list.
                            if (length <= 0) {
                                relateProductNoResultLL.setVisibility(View.VISIBLE);
                                // On an empty result the tip stops acting as a retry button. The
                                // failure path above leaves the retry listener from initView in
                                // place.
                                noResultTV.setOnClickListener(null);
                                noResultTV.setText(getResources().getString(R.string.activity_live_camera_not_relate_product));
                                relateProductListView.setVisibility(View.GONE);
                                return;
                            } else {
                                relateProductNoResultLL.setVisibility(View.GONE);
                                relateProductListView.setVisibility(View.VISIBLE);
                            }
                            // A full load always starts from a new list and, below, a new adapter,
                            // so old pages are dropped.
                            relateProductDatas = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                object = array.getJSONObject(i);
                                ProductBean productBean = new ProductBean();
                                productBean.setId(object.getString("id"));
                                productBean.setPname(object.getString("pname"));
                                productBean.setPintro(object.getString("pintro"));
                                productBean.setPrice(object.getString("price"));
                                productBean.setOprice(object.getString("oprice"));
                                productBean.setYuan_id(object.getString("yuan_id"));
                                productBean.setImg(object.getString("img"));
                                productBean.setLink(object.getString("link"));
                                productBean.setIspush(object.getString("ispush"));
                                productBean.setUpper(object.getString("upper"));
                                productBean.setSort_id(object.getString("sort_id"));
                                productBean.setType(object.getString("type"));
                                productBean.setSort_num(object.getString("sort_num"));
                                relateProductDatas.add(productBean);
                            }
                            // Twenty items is taken as a full page. For example, 20 items switch
                            // on pull-up loading (BOTH), while 13 leave only pull-down.
                            if (length < 20) {
                                relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                relateProductListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // The activity is passed to the adapter as well, and its item buttons
                            // call back into pushProduct and unRelateProducts.
                            relateProductAdapter = new PushRelateProductRadioBAdapter(RadioBackedActivity.this, relateProductDatas, RadioBackedActivity.this);
                            relateProductListView.setAdapter(relateProductAdapter);
                            // Page 1 has just been loaded, so the next load-more asks for page 2.
                            relateProductPage = 2;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;
                case CallUtils.maibei_push_operation: {// 上架或者下架商品反馈
                    // After the server accepts the change, onProdutPush announces it over the
                    // WebSocket with action "done" or "cancel", and the list is then reloaded.
                    if (state == 0) {// 上架状态操作成功
                        if ("1".equals(operationType)) {
                            onProdutPush("done", operationBean);
                            displayToastShort(getResources().getString(R.string.activity_live_camera_push_relate_product));
                        } else {// 取消上架
                            onProdutPush("cancel", operationBean);
                            displayToastShort(getResources().getString(R.string.activity_live_camera_cancle_push_product));
                        }
                        // Because firstGetRelate is already false by now, this reload shows the
                        // loading dialog.
                        getRelateProduct();
                    }
                }
                break;
                case CallUtils.get_maibei_list_more: {// 相关商品加载更多
                    if (state == 0) {
                        try {
                            // Uses the same parsing as the full load, but appends to the existing
                            // list instead of replacing it.
                            JSONObject object = new JSONObject(msg.getData().getString("extraInfo"));
                            JSONArray array = object.getJSONArray("maibei_list");
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                object = array.getJSONObject(i);
                                ProductBean productBean = new ProductBean();
                                productBean.setId(object.getString("id"));
                                productBean.setPname(object.getString("pname"));
                                productBean.setPintro(object.getString("pintro"));
                                productBean.setPrice(object.getString("price"));
                                productBean.setOprice(object.getString("oprice"));
                                productBean.setYuan_id(object.getString("yuan_id"));
                                productBean.setImg(object.getString("img"));
                                productBean.setLink(object.getString("link"));
                                productBean.setIspush(object.getString("ispush"));
                                productBean.setUpper(object.getString("upper"));
                                productBean.setSort_id(object.getString("sort_id"));
                                productBean.setType(object.getString("type"));
                                productBean.setSort_num(object.getString("sort_num"));
                                // Load-more appends to the list that case get_maibei_list built and
                                // gave to the adapter. Case get_maibei_list must therefore have run
                                // first.
                                relateProductDatas.add(productBean);
                            }
                            // A short page ends pull-up loading; a full page of 20 keeps it.
                            if (length < 20) {
                                relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                relateProductListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // The adapter already holds relateProductDatas, so notifying it is
                            // enough to show the appended items.
                            relateProductAdapter.notifyDataSetChanged();
                            // Advanced only when the page parsed without error, so a failed page
                            // is asked for again on the next pull-up.
                            relateProductPage++;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;
                case CallUtils.maibei_link_cancel: {// 取消关联商品
                    if (state == 0) {
                        // After unlinking, the product list is reloaded from page 1.
                        displayToastShort(getResources().getString(R.string.activity_live_camera_cancle_relate_product));
                        getRelateProduct();// 刷新
                        // The count shown is adjusted locally by one rather than read again from
                        // the server. For example, 100 goes to 99 and is then shown as "99"
                        // instead of "99+".
                        nowProductCou--;
                        if (nowProductCou <= 99) {
                            goodsCount.setText(nowProductCou + "");
                        } else {
                            goodsCount.setText("99+");
                        }
                    }
                }
                break;
                case CallUtils.share_mini: {// 分享小程序
                    if (state == 0) {
                        try {
                            // JSONValue.parse returns null for text it cannot parse. A non-object
                            // result fails the cast and is reported by the catch as an info error.
                            org.json.simple.JSONObject jsContentObj = (org.json.simple.JSONObject) JSONValue.parse(extraInfo);
                            if (jsContentObj != null) {
                                String info = MyUtil.getStrFromObj(jsContentObj.get("info"));
                                // The reply's info field chooses the share type: "config" needs
                                // path and user_name and leads to kind 10, "picture" needs pic_url
                                // and leads to kind 11. Any other value does nothing.
                                if (info.equals("config")) {//如果info ==config,则需要通过短程序的节点获取
                                    shareMiniPath = MyUtil.getStrFromObj(jsContentObj.get("path"));
                                    shareMiniName = MyUtil.getStrFromObj(jsContentObj.get("user_name"));
                                    // Both fields must be non-empty before sharing, because
                                    // shareThirdparty(10) passes them as the Wechat dev info.
                                    if (shareMiniPath.equals("") || shareMiniName.equals("")) {
                                        displayToastShort(getString(R.string.lbl_get_mini_info_error));
                                    } else {
                                        shareThirdparty(10);
                                    }
                                } else if (info.equals("picture")) {//如果info=picture则只需要通过图片节点获取
                                    shareMiniImg = MyUtil.getStrFromObj(jsContentObj.get("pic_url"));
                                    if (shareMiniImg.equals("")) {
                                        displayToastShort(getString(R.string.lbl_get_mini_img_error));
                                    } else {
                                        shareThirdparty(11);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            displayToastShort(getString(R.string.lbl_get_mini_info_error));
                        }
                    }
                }
                break;
                case CallUtils.mini_qrcode: {// 小程序二维码地址
                    if (state == 0) {
                        try {
                            org.json.simple.JSONObject jsContentObj = (org.json.simple.JSONObject) JSONValue.parse(extraInfo);
                            if (jsContentObj != null) {
                                // The address is kept in a field so that case getResource can
                                // rebuild the same file name when the download finishes.
                                miniQRcodeUrl = MyUtil.getStrFromObj(jsContentObj.get("pic_url"));
                                final String path = miniQRcodeUrl;
                                // The Runnable is started with run(), not on a thread, so the
                                // download request is issued right here on the handler's thread.
                                // Its result comes back later to this same handler as code getResource.
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            URL url = new URL(path);
                                            // A resource API is built for the host part, and its
                                            // call fetches the path part.
                                            CallUtils.getResource getResource = RetrofitUtils.createResourceApi(myglobal, CallUtils.getResource.class,
                                                    path.replace(url.getPath(), ""));
                                            // The file is saved under "/pic/" with the last URL
                                            // segment as its name. Case getResource rebuilds the
                                            // same name to read it back, so the two must derive
                                            // the name the same way.
                                            RetrofitUtils.RequestDownload(myglobal, CallUtils.getResource,
                                                    getResource.getCall(url.getPath()),
                                                    "/pic/", path.substring(path.lastIndexOf("/") + 1), handler);
                                        } catch (MalformedURLException e) {
                                            // A malformed address stops the download;
                                            // isDownloadMiniQR is still set below.
                                            e.printStackTrace();
                                        }
                                    }
                                }.run();
                                // This flag is set only after the download is queued. Case
                                // getResource shows the image only while the flag is true, then
                                // clears it, so one completed download is shown once.
                                isDownloadMiniQR = true;
                            }
                        } catch (Exception e) {
                            // Any failure while parsing the reply or starting the download is
                            // reported as an image error.
                            displayToastShort(getString(R.string.lbl_get_mini_img_error));
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    Handler sockethandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // "info" holds the raw WebSocket text that WebSocketWorker.onMessage put into the
            // Bundle.
            String info = msg.getData().getString("info");
            org.json.simple.JSONObject jsContentObj;
            try {
                // 后台返回数据
                jsContentObj = (org.json.simple.JSONObject) JSONValue.parse(info);
            } catch (Exception e) {
                return;
            }
            // Text that does not parse gives null, and the message is ignored.
            if (jsContentObj == null) {
                return;
            }
            // Dispatches on the frame's type field. Each live_ event is handled the same way as
            // its audio_ counterpart, except logout, which only has a live_ form.
            String type = MyUtil.getStrFromObj(jsContentObj.get("type"));
            if (type.equals("live_say") || type.equals("audio_say")) {// 接收直播文字
                // content_type becomes ChatItem.type, and AdpObjectList chooses the row style from
                // it ("1", "2", "3" or "7").
                ChatItem chatItem = new ChatItem();
                chatItem.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
                chatItem.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
                chatItem.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
                chatItem.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
                chatItem.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
                arrChatItems.add(chatItem);
                updateAdapter();
            } else if (type.equals("live_like") || type.equals("audio_like")) {// 点赞
                ChatItem chatItem = new ChatItem();
                chatItem.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
                chatItem.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
                chatItem.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
                chatItem.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
                chatItem.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
                // A like is added to the chat only when its special field is "no"; other likes are
                // ignored.
                if (MyUtil.getStrFromObj(jsContentObj.get("special")).equals("no")) {
                    arrChatItems.add(chatItem);
                    updateAdapter();
                }
            } else if (type.equals("live_reward") || type.equals("audio_reward")) {//打赏
                ChatItem chatItem = new ChatItem();
                chatItem.idx = MyUtil.getStrFromObj(jsContentObj.get("saying_id"));
                chatItem.content = MyUtil.getStrFromObj(jsContentObj.get("content"));
                chatItem.image = MyUtil.getStrFromObj(jsContentObj.get("headimgurl"));
                chatItem.name = MyUtil.getStrFromObj(jsContentObj.get("name"));
                chatItem.type = MyUtil.getStrFromObj(jsContentObj.get("content_type"));
                // multiple and meaning are joined into the reward line that AdpObjectList shows.
                chatItem.multiple = MyUtil.getStrFromObj(jsContentObj.get("multiple"));
                chatItem.meaning = MyUtil.getStrFromObj(jsContentObj.get("meaning"));
                arrChatItems.add(chatItem);
                updateAdapter();
            } else if (type.equals("live_login") || type.equals("audio_login")) {// 来了
                // Counts above 10000 are shown in units of 10000, rounded to two places. For
                // example, 12345 becomes 1.2345, then 1.23, followed by lbl_wan. Exactly 10000 is
                // shown as "10000".
                int intViewer = MyUtil.getIntFromObj(jsContentObj.get("real_num"));
                String tmp = "";
                if (intViewer > 10000) {
                    BigDecimal b = new BigDecimal(intViewer / 10000.0);
                    b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                    tmp = String.valueOf(b.floatValue()) + getString(R.string.lbl_wan);
                } else {
                    tmp += intViewer;
                }
                tvVisiterCount.setText(tmp);

                // The visitor count is updated first, so a frame without member_id still changes
                // the count but adds no chat row.
                ChatItem chatItem = new ChatItem();
                chatItem.idx = MyUtil.getStrFromObj(jsContentObj.get("member_id"));
                if (chatItem.idx.equals("")) {
                    return;
                }
                chatItem.image = MyUtil.getStrFromObj(jsContentObj.get("member_headimgurl"));
                chatItem.name = MyUtil.getStrFromObj(jsContentObj.get("member_name"));
                // "44" is the marker AdpObjectList uses for the arrival row style.
                chatItem.type = "44";
                arrChatItems.add(chatItem);
                updateAdapter();
            } else if (type.equals("live_logout")) {// 走了
                // A logout only updates the visitor count with the same formatting as login; no
                // chat row is added.
                int intViewer = MyUtil.getIntFromObj(jsContentObj.get("real_num"));
                String tmp = "";
                if (intViewer > 10000) {
                    BigDecimal b = new BigDecimal(intViewer / 10000.0);
                    b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                    tmp = String.valueOf(b.floatValue()) + getString(R.string.lbl_wan);
                } else {
                    tmp += intViewer;
                }
                tvVisiterCount.setText(tmp);
            }
        }
    };
    /**
     * 长链接对象
     */
    WebSocketWorker webSocketWorker;
    /**
     * Receives the delayed message from WebSocketWorker.onClose and reconnects only while the
     * activity is still alive.
     */
    Handler socketHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDestroyed()) {
                onWebSoketConnect();
            }
        }

    };
    /**
     * Keeps a second connect attempt from starting while one is running. onOpen, onClose and
     * onError all clear it.
     */
    private boolean ifsocketConnecting;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_backed);
        // Without the extra, the screen behaves as a live-room playback.
        call_type = getIntent().getIntExtra("call_type", TYPE_ROOM_HUIFANG);
        // Missing String extras become null here, replacing the field defaults above.
        videoURL = getIntent().getStringExtra("videoURL");
        roomId = getIntent().getStringExtra("roomId");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        rtmpurl = getIntent().getStringExtra("sel_url");
        QRcode = getIntent().getStringExtra("QRCode");
        // img_url is the image shown with webpage shares in shareThirdparty.
        imgURL = getIntent().getStringExtra("img_url");
        ifHideShare = getIntent().getBooleanExtra("if_hide_share", false);
        // initView comes first because it finds the views that the handlers use, and initListView
        // must finish before getListData because the reply path calls updateAdapter on lvList.
        initView();
        initListView();
        getListData(true);
        onWebSoketConnect();
        // Only screens opened with if_zhibo load products; the others hide the goods button and
        // the visitor block.
        if (getIntent().getBooleanExtra("if_zhibo", false)) {
            getRelateProduct();
        } else {
            //隐藏商品和访客
            findViewById(R.id.ivGoodsAllB).setVisibility(View.GONE);
            findViewById(R.id.RLVisitedAll).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Finds the views, wires every click target to onClick and starts playback. The goods
        // count comes from the maibei_num extra.
        goodsCount = (TextView) findViewById(R.id.tvGoddsCountB);
        nowProductCou = getIntent().getIntExtra("maibei_num", 0);
        if (nowProductCou <= 99) {
            goodsCount.setText(nowProductCou + "");
        } else {
            goodsCount.setText("99+");
        }
        relateProductNoResultLL = (LinearLayout) findViewById(R.id.ll_null_live_activity);
        noResultTV = (TextView) findViewById(R.id.tvTips1);
        // Tapping the tip reaches case tvTips1 in onClick, which retries the product request.
        noResultTV.setOnClickListener(this);
        relateProductListView = (PullToRefreshListView) findViewById(R.id.plv_relategoods_live_activity);
        relateProductListView.setOnRefreshListener(relateProductRefresh);
        // Starts with pull-down only; a full first page switches on pull-up as well.
        relateProductListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        tvVisiterCount = (TextView) findViewById(R.id.tvVisiterCount);
        // 商品列表
        findViewById(R.id.ivGoodsB).setOnClickListener(this);
        findViewById(R.id.llGoodsBlank).setOnClickListener(this);
        // 头部用户信息
        headIV = (RoundedImageView) findViewById(R.id.iv_head_livevideo_activity);
        // Header avatar and name come from the logged-in user in myglobal, not from the Intent.
        imageLoader.displayImage(myglobal.user.getUserIcon(), headIV, ImageLoaderUtil.getDspOptionIconNoLoading());
        nameTV = (TextView) findViewById(R.id.tv_name_livevideo_activity);
        nameTV.setText(myglobal.user.getUserName());
        // With if_hide_share set, the share button is hidden and gets no listener.
        if (ifHideShare) {//隐藏分享按钮
            findViewById(R.id.ivFenxiang_redio).setVisibility(View.GONE);
        } else {//点击分享按钮
            findViewById(R.id.ivFenxiang_redio).setOnClickListener(this);
        }
        findViewById(R.id.llShareBlank).setOnClickListener(this);
        //分享布局
        findViewById(R.id.llCancleShare).setOnClickListener(this);
        findViewById(R.id.llQRBlank).setOnClickListener(this);
        findViewById(R.id.llShareQrCode).setOnClickListener(this);
        findViewById(R.id.llWechat).setOnClickListener(this);
        findViewById(R.id.llWechatMiniProgram).setOnClickListener(this);
        findViewById(R.id.llWechatMoment).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llQQZone).setOnClickListener(this);
        findViewById(R.id.llCopyLink).setOnClickListener(this);
        // 退出直播
        findViewById(R.id.ivTuichu).setOnClickListener(this);
        // 播放器部分
        tvCurrentDuration = (TextView) findViewById(R.id.tvCurrentDuration);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        sbRadio = (SeekBar) findViewById(R.id.sbRadio);
        ivStartAndPause = (ImageView) findViewById(R.id.ivStartAndPause);
        ivStartAndPause.setOnClickListener(this);
        icPlayer = findViewById(R.id.app_video_box);
        play_flag = true;
        // The seek bar is handed over before the listeners are attached, and play starts the
        // stream at the end of initView.
        player = new GiraffePlayer(this);
        player.setSeekBar(sbRadio);
        player
                .onComplete(new Runnable() {
                    @Override
                    public void run() {
                        // On completion the button shows the play icon and the time resets, so the
                        // next tap goes through player.start in onClick.
                        ivStartAndPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_white));
                        tvCurrentDuration.setText("00:00");
                    }
                })
                .onInfo(new GiraffePlayer.OnInfoListener() {
                    @Override
                    public void onInfo(int what, int extra) {
                        switch (what) {
                            // Info code 3 marks the start of video rendering.
                            case 3:// 开始渲染视频
                                play_flag = false;
                                break;
                        }
                    }
                }).onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                // Playback errors only show a Toast; the screen stays open.
                Toast.makeText(getApplicationContext(), "video play error", Toast.LENGTH_SHORT).show();
            }
        }).onProgress(new GiraffePlayer.OnProgressListener() {

            @Override
            public void onProgress(String currentTime, String durationTime) {
                // The player supplies both times as text already formatted for display.
                tvCurrentDuration.setText(currentTime);
                tvDuration.setText(durationTime);
            }
        });
        // Starts playing videoURL as soon as the views are ready.
        player.play(videoURL);
    }

    /**
     * 直播中的推送 或者取消推送商品
     *
     * @param id        商品id
     * @param operation 操作
     */
    public void pushProduct(final String id, final String operation, ProductBean mProductBean) {
        // Fields are written before the dialog is shown, and the click listener reads them on
        // confirm. If the call is made again before confirming, the newer id and operation win.
        pushId = id;
        operationType = operation;
        operationBean = mProductBean;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply comes back to handler as maibei_push_operation, which uses
                // operationType and operationBean again.
                CallUtils.maibei_push_operation _api = RetrofitUtils.createApi(CallUtils.maibei_push_operation.class);
                RetrofitUtils.Request(mContext, CallUtils.maibei_push_operation,
                        _api.getCall(myglobal.PHPSESSID, "maibei_push_operation", myglobal.user.getUserIdx(), roomId, pushId, operationType), handler);
                // The dialog is dismissed and the loading dialog shown right after the request is
                // queued; handler hides the loading when the reply arrives.
                pushProductDialog.dismiss();
                showLoadingDialog();
            }
        };
        // The dialog is built once with the first listener. Later calls reuse it, which still
        // works because the listener reads the fields rather than captured values.
        if (pushProductDialog == null) {
            pushProductDialog = new TwoSimpleItemDialog(this, onClickListener);
        }
        // Only "1" shows the push text; every other operation value shows the cancel-push text.
        if ("1".equals(operation)) {// 执行上架
            pushProductDialog.show(getResources().getString(R.string.activity_live_camera_push));
        } else {
            pushProductDialog.show(getResources().getString(R.string.activity_live_camera_cancle_push));
        }
    }

    /**
     * 取消关联商品
     *
     * @param id 商品id
     */
    public void unRelateProducts(final String id) {
        // Uses the same field-then-dialog pattern as pushProduct. The listener sends cancleId as
        // it stands when the user confirms.
        cancleId = id;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.maibei_link_cancel _api = RetrofitUtils.createApi(CallUtils.maibei_link_cancel.class);
                RetrofitUtils.Request(mContext, CallUtils.maibei_link_cancel,
                        _api.getCall(myglobal.PHPSESSID, "maibei_link_cancel", myglobal.user.getUserIdx(),
                                roomId, cancleId), handler);
                cancleProductProductDialog.dismiss();
                showLoadingDialog();
            }
        };
        if (cancleProductProductDialog == null) {
            cancleProductProductDialog = new TwoSimpleItemDialog(this, onClickListener);
        }
        // The reply comes back as maibei_link_cancel, which lowers the goods count and reloads the
        // list.
        cancleProductProductDialog.show(getResources().getString(R.string.activity_live_camera_cancle_product));
    }

    /**
     * 获取相关商品
     */
    private void getRelateProduct() {
        // Always asks for page "1". The reply replaces the list and resets relateProductPage to 2.
        CallUtils.get_maibei_list _api = RetrofitUtils.createApi(CallUtils.get_maibei_list.class);
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list,
                _api.getCall(myglobal.PHPSESSID, "get_maibei_list", roomId, myglobal.user.getUserIdx(), "1", null, null, "1"), handler);
        // The first call, made from onCreate, runs without the loading dialog.
        if (firstGetRelate) {
            firstGetRelate = false;
        } else {
            showLoadingDialog();
        }
    }

    /**
     * 获取相关商品加载更多
     */
    private void getRelateProductMore() {
        // Sends the same "get_maibei_list" command, but with the get_maibei_list_more request
        // code, so handler appends the items instead of replacing them.
        CallUtils.get_maibei_list_more _api = RetrofitUtils.createApi(CallUtils.get_maibei_list_more.class);
        RetrofitUtils.Request(mContext, CallUtils.get_maibei_list_more, _api.getCall(myglobal.PHPSESSID,
                "get_maibei_list", roomId, myglobal.user.getUserIdx(), "1", null, null, relateProductPage + ""), handler);
    }

    /**
     * Sets up the chat list. Its mode is DISABLED, so no pull gesture starts a refresh from the
     * user.
     */
    private void initListView() {
        lvList = (PullToRefreshChatListView) findViewById(R.id.lvList);
        actualList = lvList.getRefreshableView();
        // 加载聊天内容的框
        lvList.setScrollingWhileRefreshingEnabled(true);
        // 不能下拉刷新
        lvList = (PullToRefreshChatListView) findViewById(R.id.lvList);
        // The chat list takes no pull gestures; new entries arrive from the log requests and the
        // socket instead.
        lvList.setMode(PullToRefreshBase.Mode.DISABLED);
        actualList = lvList.getRefreshableView();
        // Returning false leaves every touch to the list's own handling.
        actualList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ChatListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ChatListView> refreshView) {
                // Another page is asked for only while the last log page was full; otherwise the
                // refresh state is ended at once.
                if (isMore) {
                    getListData(false);
                } else {
                    MyUtil.postRefreshComplete(lvList);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Share options close the share panel after acting. Back and exit both finish the screen.
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
            }
            break;
            case R.id.ivTuichu: {
                finish();
            }
            break;
            case R.id.ivFenxiang_redio: {
                findViewById(R.id.llShare).setVisibility(View.VISIBLE);
            }
            break;
            case R.id.llCopyLink: {
                // The copied link is the QRcode extra, the same text used for the QR image and the
                // share URLs.
                MyUtil.copyToClipboard(mContext, QRcode);
                displayToastShort(getString(R.string.lbl_webview_copy_link_success));
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            // Tapping outside the share panel closes it, the same as the cancel button.
            case R.id.llShareBlank:
            case R.id.llCancleShare: {
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            case R.id.llQRBlank: {
                findViewById(R.id.llQrCode).setVisibility(View.GONE);
                isShowQRLayout = false;
            }
            break;
            case R.id.llShareQrCode: {//二维码分享
                // Shows the QR layer first and then hides the share panel.
                showQRCodeLayout();
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            case R.id.llWechat: {
                // The numbers passed here are the kind codes that shareThirdparty maps to
                // platforms.
                shareThirdparty(1);
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            case R.id.llWechatMiniProgram: {
                // This only asks the server for share data; the share itself starts in case
                // share_mini once the reply arrives.
                shareMiniProgram();
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            case R.id.llWechatMoment: {
                shareThirdparty(2);
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            case R.id.llQQ: {
                shareThirdparty(3);
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            case R.id.llQQZone: {
                shareThirdparty(6);
                findViewById(R.id.llShare).setVisibility(View.GONE);
            }
            break;
            case R.id.llGoodsBlank: {// 底层商品展示布局消失
                // Tapping outside the goods panel closes it and clears the flag onBackPressed
                // checks.
                findViewById(R.id.llGoods).setVisibility(View.GONE);
                isShowGoodsLayout = false;
            }
            break;
            case R.id.ivGoodsB: {//显示商品布局
                findViewById(R.id.llGoods).setVisibility(View.VISIBLE);
                isShowGoodsLayout = true;
            }
            break;
            case R.id.ivStartAndPause: {
                // Toggles by asking the player, so the icon follows the real state even after
                // playback completes.
                if (player.isPlaying()) {
                    player.pause();
                    ivStartAndPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_white));
                } else {
                    player.start();
                    ivStartAndPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_white));
                }
            }
            break;
            case R.id.tvTips1: {// 重新加载相关商品
                // Retry from the empty-products tip. getRelateProduct shows the loading dialog on
                // this call.
                getRelateProduct();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open layer first, the QR layer before the goods layer, and leaves the
        // screen only when neither is shown.
        if (isShowQRLayout) {
            findViewById(R.id.llQrCode).setVisibility(View.GONE);
            isShowQRLayout = false;
        } else if (isShowGoodsLayout) {
            findViewById(R.id.llGoods).setVisibility(View.GONE);
            isShowGoodsLayout = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded only if initView has created the player.
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
        // 关闭聊天连接；socketHandler 在页面销毁后不再重连
        if (webSocketWorker != null) {
            // Closing here triggers onClose, whose reconnect message socketHandler ignores once
            // isDestroyed is true.
            webSocketWorker.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the player react to rotation, which it needs because this activity handles
        // configuration changes itself.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 300 also closes this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    finish();
                    break;
            }
        }
    }

    private void getListData(boolean isRefresh) {
        // The thread flag is shared with the base activity. While a request is in flight, further
        // calls do nothing until handler clears the flag.
        if (!getThread_flag()) {
            setThread_flag(true);
            if (isRefresh) {
                // A refresh restarts paging; a further load moves to the next page.
                page_no = 0;
            } else {
                page_no++;
            }
            // The live-room command is the default. Any call_type other than TYPE_ROOM_HUIFANG
            // sends the video-room command with roomId as video_room and an empty live_room.
            String cmd = "get_log_by_liveroom";
            String live_room = roomId;
            String video_room = "";
            if (call_type == TYPE_ROOM_HUIFANG) {
                cmd = "get_log_by_liveroom";
                live_room = roomId;
            } else {// 视频
                cmd = "get_log_by_videoroom";
                live_room = "";
                video_room = roomId;
            }
            CallUtils.getLogOfVideo _api = RetrofitUtils.createApi(CallUtils.getLogOfVideo.class);
            // This asks for 8 entries per page, while case getLogOfVideo expects at least 10 before
            // it sets isMore.
            RetrofitUtils.Request(mContext, CallUtils.getLogOfVideo,
                    _api.getCall(myglobal.PHPSESSID, cmd, live_room, video_room, Integer.toString(page_no),
                            "8"), handler);
            // The progress shown here is hidden by handler when the reply arrives.
            showProgress();
        }
    }

    /**
     * 更新聊天区域
     */
    private void updateAdapter() {// 更新聊天内容
        // Builds the adapter on the first update and only notifies it afterwards.
        if (adpObjectList == null) {
            adpObjectList = new AdpObjectList(this, arrChatItems);
            lvList.setAdapter(adpObjectList);
        }
        adpObjectList.notifyDataSetChanged();
        // Scrolls to the last entry so the newest chat line stays in view.
        MyUtil.scrollListViewTo(actualList, arrChatItems.size() - 1);
    }

    /**
     * 展示二维码图片
     */
    private void showQRCodeLayout() {
        //小程序二维码
        if (miniQRcode != null) {
            // A QR image downloaded earlier is reused. Otherwise a download starts, and case
            // getResource fills the image in once the file arrives.
            ivMiniCode = (ImageView) findViewById(R.id.ivMiniCode);
            ivMiniCode.setImageBitmap(miniQRcode);
        } else {//网络下载
            getMiniProgramQRCode();
        }
        // The QR layer opens at once; the mini-program image may fill in later through case
        // getResource.
        findViewById(R.id.llQrCode).setVisibility(View.VISIBLE);
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
        // The room QR image is drawn locally at 500 by 500 pixels from QRcode and needs no
        // download.
        Bitmap bitmap = createQRImage(QRcode, 500, 500);
        ivQRCode.setImageBitmap(bitmap);
        isShowQRLayout = true;
    }

    /**
     * Encodes url into a QR bitmap of width by height pixels, dark modules black and the rest
     * white. Null, empty text or a WriterException gives null.
     */
    public Bitmap createQRImage(String url, final int width, final int height) {
        try {
            Bitmap bitmap;
            if (url == null || "".equals(url) || url.length() < 1) {
                bitmap = null;
            } else {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                // UTF-8 is requested so that non-ASCII text in the URL encodes correctly.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                        BarcodeFormat.QR_CODE, width, height, hints);
                // One int per pixel, row by row. For example, at width 500, pixel (x 3, y 2) is at
                // index 2 * 500 + 3 = 1003.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            // Opaque black for set modules and opaque white for the rest, both in
                            // ARGB.
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                // The pixels are copied row by row with stride equal to width, matching how the
                // array was filled.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for the room's mini-program share data; case share_mini picks kind 10 or 11 from the
     * reply.
     */
    private void shareMiniProgram() {
        CallUtils.share_mini _api = RetrofitUtils.createApi(CallUtils.share_mini.class);
        RetrofitUtils.Request(mContext, CallUtils.share_mini,
                _api.getCall(myglobal.PHPSESSID, "share_mini", roomId, ConfigInfo.get_app_type()), handler);
    }

    /**
     * Asks the server for the mini-program QR address; case mini_qrcode then downloads the image.
     */
    private void getMiniProgramQRCode() {
        CallUtils.mini_qrcode _api = RetrofitUtils.createApi(CallUtils.mini_qrcode.class);
        RetrofitUtils.Request(mContext, CallUtils.mini_qrcode, _api.getCall(myglobal.PHPSESSID, "mini_qrcode", roomId, "100"), handler);
    }

    /**
     * 第三方分享 1 为微信 2 为 朋友圈 3为qq 5为新浪 6 为 qq空间 7为 腾讯微博 8 为 短信 9为E-mail 10为小程序 11为小程序图片
     *
     * @param kind
     */
    void shareThirdparty(int kind) {
        // Builds webpage share parameters first; kind 10 replaces them and kind 11 changes them
        // below.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(content);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitleUrl(QRcode);
        sp.setImageUrl(imgURL);
        sp.setUrl(QRcode);
        Platform plat = null;
        if (kind == 2) {
            plat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else if (kind == 1) {
            plat = ShareSDK.getPlatform(Wechat.NAME);
        } else if (kind == 6) {
            plat = ShareSDK.getPlatform(QZone.NAME);
        } else if (kind == 3) {
            plat = ShareSDK.getPlatform(QQ.NAME);
        } else if (kind == 5) {
            // These platforms are looked up by their registered name strings instead of class
            // constants.
            plat = ShareSDK.getPlatform("SinaWeibo");
        } else if (kind == 7) {
            plat = ShareSDK.getPlatform("TencentWeibo");
        } else if (kind == 8) {
            plat = ShareSDK.getPlatform("ShortMessage");
        } else if (kind == 9) {
            plat = ShareSDK.getPlatform("Email");
        } else if (kind == 10) {//分享小程序
            // The mini-program share needs shareMiniName and shareMiniPath, which case share_mini
            // fills in before calling with kind 10.
            plat = ShareSDK.getPlatform(Wechat.NAME);
            HashMap<String, Object> hash = new HashMap<>();
            hash.put("userName", shareMiniName);//小程序原始id
            hash.put("path", shareMiniPath);//小程序页面路径
            // The mini-program user name and path are handed to ShareSDK as Wechat platform dev
            // info before the share.
            ShareSDK.setPlatformDevInfo(Wechat.NAME, hash);
            // New parameters are built so the share type can be the mini-program type with the
            // same title, text, image and URL.
            sp = new Platform.ShareParams();
            sp.setTitle(title);
            sp.setText(content);
            sp.setTitleUrl(QRcode);
            sp.setImageUrl(imgURL);
            sp.setUrl(QRcode);
            sp.setShareType(Platform.SHARE_WXMINIPROGRAM);//分享小程序的代号
        } else if (kind == 11) {//分享小程序图片
            // This keeps the webpage title and text but switches to an image share of
            // shareMiniImg, which comes from case share_mini.
            plat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setImageUrl(shareMiniImg);
        }
        try {
            // The listener reports the outcome through showShareMessage. Any exception thrown
            // while starting the share is swallowed.
            plat.setPlatformActionListener(listiner);
            plat.share(sp);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the text in a Bundle with type 200 and posts it to fxhandler, which shows it as a
     * Toast.
     */
    void showShareMessage(String str) {
        try {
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

    /**
     * Keeps a reference to the list it was given, so items added to arrChatItems show after
     * notifyDataSetChanged.
     */
    public class AdpObjectList extends BaseAdapter {

        private ArrayList<?> arrListItem = null;

        public AdpObjectList(Context context, ArrayList<?> arrItem) {
            arrListItem = arrItem;
        }

        @Override
        public int getCount() {
            // The row count is the current size of the shared list, read at layout time.
            return arrListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            // Reuses recycled rows through the ViewHolder in the view's tag, so lookups and
            // AutoUtils scaling happen once per inflated row.
            if (convertView == null) {
                LayoutInflater vi =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_chat, null);
                vHolder = new ViewHolder();
                vHolder.loBlock = (LinearLayout) convertView
                        .findViewById(R.id.loBlock);
                vHolder.ivMember = (ImageView) convertView
                        .findViewById(R.id.ivMember);
                vHolder.tvContent = (TextView) convertView
                        .findViewById(R.id.tvContent);
                convertView.setTag(vHolder);
                // Scales the new row's layout once, when it is inflated.
                AutoUtils.autoSize(convertView);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // Every entry is cast to ChatItem, which both the log replies and the socket events
            // must provide.
            ChatItem chatItem = (ChatItem) arrListItem.get(position);
            if (chatItem != null) {
                // The row style follows type: "1" text, "2" like, "3" or "7" reward, "44" arrival.
                if (chatItem.type.equals("1")) {// 文字
                    vHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_bg));
                    vHolder.tvContent.setText(chatItem.name + "：" + chatItem.content);// 用户名+"："+内容
                } else if (chatItem.type.equals("2")) {// 赞
                    vHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_red));
                    vHolder.tvContent.setText(chatItem.name + "：" + getString(R.string.activity_live_camera_praised_to_the_anchor));
                } else if (chatItem.type.equals("3") || chatItem.type.equals("7")) {// 打赏
                    vHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_yellow));
                    // Reward rows combine the label, count and meaning. For example, multiple "3"
                    // with meaning "x" reads name, "：", the reward label, then "3个x".
                    vHolder.tvContent.setText(chatItem.name + "：" + getString(R.string.activity_live_camera_reward)
                            + chatItem.multiple + "个" + chatItem.meaning);
                } else if (chatItem.type.equals("44")) {// 来了
                    vHolder.loBlock.setBackground(getResources().getDrawable(R.drawable.list_chat_item_green));
                    vHolder.tvContent.setText(chatItem.name + "：" + getString(R.string.lbl_come));
                }
                // The avatar loads for every non-null entry, whatever its type.
                imageLoader.displayImage(chatItem.image, vHolder.ivMember, ImageLoaderUtil.getDspOptionMember());
            }
            return convertView;
        }

    }

    /**
     * Caches a chat row's views in the row's tag so getView avoids repeated findViewById calls.
     */
    public class ViewHolder {
        LinearLayout loBlock = null;
        ImageView ivMember = null;
        TextView tvContent = null;
    }

    /**
     * Sends a push_baby frame carrying the product's id, image, name, price, the room and the
     * user's socket ids, with action "done" or "cancel". If sending throws, for example because
     * the socket is missing or not open, a Toast is shown and a reconnect starts.
     */
    public void onProdutPush(String type, ProductBean mProductBean) {

        String info = "";
        try {
            try {
                JSONObject jsonContent = new JSONObject();
                jsonContent.put("type", "push_baby");
                jsonContent.put("action", type);
                jsonContent.put("id", mProductBean.getId());
                jsonContent.put("img", mProductBean.getImg());
                jsonContent.put("live_room", roomId);
                jsonContent.put("pname", mProductBean.getPname());
                jsonContent.put("price", mProductBean.getPrice());
                jsonContent.put("ptype", "3");
                jsonContent.put("s_id", myglobal.user.getWebsocketSId());
                jsonContent.put("user_uuid", myglobal.user.getUuid());
                info = jsonContent.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If building the JSON failed, info is still empty and the empty text is sent.
            webSocketWorker.send(info);
        } catch (Exception e) {
            displayToastCenter(getString(R.string.alert_videoproduct_error));
            // Reconnecting does not resend this product message.
            onWebSoketConnect();
        }
    }

    /**
     * 建立socket连接
     */
    @SuppressWarnings("deprecation")
    private void onWebSoketConnect() {
        // Opens the chat WebSocket on a new thread unless an attempt is already running, then
        // sends the room login frame.
        if (!ifsocketConnecting) {
            ifsocketConnecting = true;
            // The handshake blocks, so connecting and the login message run on their own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URI uri = null;
                    try {
                        try {
                            // If the URL fails to parse, uri stays null, and creating the client
                            // fails into the outer catch below.
                            uri = new URI(MyHttpConnection.chat_url);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        webSocketWorker = new WebSocketWorker(uri);
                        // SSL mode is set before connecting, because the client must already hold
                        // its socket when connectBlocking opens it.
                        if (MyHttpConnection.chat_url.startsWith("wss://")) webSocketWorker.setSSLMode();
                        try {
                            // Waits on this background thread until the handshake succeeds or
                            // fails.
                            webSocketWorker.connectBlocking();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Left while connecting: onDestroy could not close a socket that was not connected yet.
                        if (isDestroyed()) {
                            webSocketWorker.close();
                            return;
                        }
                        String info = "";
                        try {
                            JSONObject jsonContent = new JSONObject();
                            // The login frame follows call_type the same way getListData does:
                            // live_login with live_room, or video_login with video_room.
                            if (call_type == TYPE_ROOM_HUIFANG) {
                                jsonContent.put("type", "live_login");
                                jsonContent.put("user_uuid", myglobal.user.getUuid());
                                jsonContent.put("live_room", roomId);
                                jsonContent.put("s_id", myglobal.user.getWebsocketSId());
                            } else {
                                jsonContent.put("type", "video_login");
                                jsonContent.put("user_uuid", myglobal.user.getUuid());
                                jsonContent.put("video_room", roomId);
                                jsonContent.put("s_id", myglobal.user.getWebsocketSId());
                            }
                            info = jsonContent.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sending the login frame on a connection that did not open throws, and
                        // the outer catch turns that into the error Toast.
                        webSocketWorker.send(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Toasts need the main thread, so the error is shown through
                        // runOnUiThread.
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
     * WebSocket client whose callbacks keep ifsocketConnecting up to date, schedule reconnects and
     * pass incoming text to sockethandler.
     */
    private class WebSocketWorker extends WebSocketClient {

        public WebSocketWorker(URI serverUri) {
            super(serverUri);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Clearing the flag first lets the delayed onWebSoketConnect call start a new attempt.
            ifsocketConnecting = false;
            // About half a second after any close, socketHandler calls onWebSoketConnect again,
            // unless the screen has been destroyed. A dropped connection is therefore retried
            // without user action.
            socketHandler.sendEmptyMessageDelayed(1, 500);
        }

        @Override
        public void onError(Exception ex) {
            // An error only clears the flag; reconnecting is left to onClose.
            ifsocketConnecting = false;
        }

        @Override
        public void onMessage(String message) {// 接收后台消息
            // Runs on the client's thread, so the text travels in a Bundle to sockethandler on the
            // main thread.
            Bundle bundle = new Bundle();
            bundle.putString("info", message);
            Message msg = new Message();
            msg.setData(bundle);
            sockethandler.sendMessage(msg);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // The flag is cleared once open, so a later close or error can start a new attempt.
            ifsocketConnecting = false;
        }

        /**
         * Uses a TLS context initialised with default key and trust managers, and sets its socket
         * before connect for wss addresses. Failures are only logged.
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

}
