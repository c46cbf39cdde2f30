/*
 * Home screen with a three-tab pager of room fragments, a header showing the user's avatar and
 * tutor name, and a QR overlay. showQRCodeLayout draws a room's QR code locally with ZXing and,
 * unless a cached mini code for the same room exists, sends a request whose reply reaches
 * procHandler. Case mini_qrcode reads pic_url and starts a download into the cache "/pic/" folder,
 * and case getResource decodes that file and shows it. miniQRcodeUrl, isDownloadMiniQR,
 * miniQRcodeLiveID and miniQRcode carry state between these steps. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, switches to the second tab or closes the
 * screen.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.star.livecloud.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;
import org.selrivo.pager.PagerSlidingTabStrip;

public class RoomMainActivity extends MyBaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    private RoomMainActivity.MyBroadcastReceiver myReceiver;
    private ImageView ivTouxiang;
    /**
     * Set true by showQRCodeLayout and cleared by a tap on llQRBlank or by the back key; it
     * decides whether back closes the overlay or counts toward exiting.
     */
    private boolean isShowQRLayout = false;
    private ImageView ivQRCode;
    private ImageView ivMiniCode;
    private boolean isDownloadMiniQR = false;
    private String miniQRcodeUrl = "";
    private Bitmap miniQRcode = null;
    /**
     * Room id the cached miniQRcode belongs to; it is written when the request is sent, not when
     * the download finishes.
     */
    private String miniQRcodeLiveID = "";
    /**
     * Initial pager index passed to setCurrentItem; 0 selects the first tab.
     */
    int call_type = 0;
    /**
     * True for 2 seconds after a first back press, so a second press in that window finishes the
     * activity.
     */
    private boolean isPressedBack = false;
    String[] tabTitle;
    @SuppressLint("HandlerLeak")
    private Handler procHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            final int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");

            // Cleared for every reply, whatever its type or state, before the switch runs.
            setThread_flag(false);
            switch (type) {
                case CallUtils.mini_qrcode:
                    if(0 == state) {
                        try {
                            JSONObject jsContentObj;

                            // JSONValue.parse gives null for text it cannot parse, which the null
                            // check skips; a JSON array would fail the cast and land in the catch
                            // below.
                            jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                            if(null != jsContentObj) {
                                miniQRcodeUrl = MyUtil.getStrFromObj(jsContentObj.get("pic_url"));
                                final String path = miniQRcodeUrl;
                                Runnable run =new Runnable(){
                                    @Override
                                    public void run() {
                                        try {
                                            URL url = new URL(path);
                                            CallUtils.getResource getResource = RetrofitUtils.createResourceApi(myglobal, CallUtils.getResource.class, path.replace(url.getPath(),""));   //建立联接
                                            // The saved file name is the part after the last "/",
                                            // e.g. "b.png"; the download reply comes back to this
                                            // handler as type getResource.
                                            RetrofitUtils.RequestDownload(myglobal, CallUtils.getResource, getResource.getCall(url.getPath()), "/pic/", path.substring(path.lastIndexOf("/") + 1), procHandler);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // The Runnable is called directly, so the download call is made on
                                // this thread; no new thread is started here.
                                run.run();
                                // This marks the next getResource reply as the mini QR download.
                                // Case getResource ignores any other reply.
                                isDownloadMiniQR = true;
                            }
                        } catch (Exception e) {
                            Log.e("Exception: ", e.toString());
                        }
                    }
                    break;
                case CallUtils.getResource:
                    try{
                        if(0 == state) {
                            if(isDownloadMiniQR) {
                                // The mini code panel is shown before decoding; if decodeFile
                                // returns null the image is cleared and miniQRcode stays null, so
                                // the next showQRCodeLayout call asks the server again.
                                View vw = findViewById(R.id.llXiaoChengXu);
                                vw.setVisibility(View.VISIBLE);
                                String filename = miniQRcodeUrl.substring(miniQRcodeUrl.lastIndexOf("/") + 1);
                                // The path must match the "/pic/" folder and file name used for
                                // the download in case mini_qrcode. Otherwise decodeFile finds no
                                // file.
                                miniQRcode = BitmapFactory.decodeFile(MyGlobal.cache_path + "/pic/" + filename);
                                ivMiniCode = (ImageView) findViewById(R.id.ivMiniCode);
                                ivMiniCode.setImageBitmap(miniQRcode);
                                // The decoded bitmap is kept in miniQRcode, so later calls to
                                // showQRCodeLayout for the same room reuse it instead of asking
                                // the server again.
                                isDownloadMiniQR = false;
                            }
                        }
                    }catch (Exception e) {
                        Log.e("Exception: ", e.toString());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View vw;
        // The shared layout supplies the header views (ivMark, ivReturn, loOption, tvTitle) and
        // the pager used below.
        setContentView(R.layout.frag_common_activity);
        //设置tabTitle
        tabTitle = new String[]{getString(R.string.activity_main_live), getString(R.string.activity_main_look_back), getString(R.string.activity_main_video)};
        ivTouxiang = (ImageView)findViewById(R.id.ivMark);                          //头像
        vw = findViewById(R.id.ivReturn);                                           //返回键
        // The return arrow is hidden and the avatar takes its place, since this is the top screen.
        vw.setVisibility(View.GONE);
        ivTouxiang.setVisibility(View.VISIBLE);
        imageLoader.displayImage(myglobal.user.getUserIcon(), ivTouxiang, ImageLoaderUtil.getDspOptionMember());

        vw = findViewById(R.id.loOption);                                           //"设置"按钮
        vw.setOnClickListener(this);
        TextView btnOption = (TextView) findViewById(R.id.btnOption);
        // Only the label is hidden; its loOption container still opens SettingAboutActivity.
        btnOption.setVisibility(View.GONE);
        btnOption.setText(getString(R.string.activity_setting_logout1));
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);                    //标题
        // An empty tutor name falls back to the unknown-name string.
        tvTitle.setText(myglobal.user.getTutorName().equals("") ? getString(R.string.lbl_unknow_name) : myglobal.user.getTutorName());

        vw = findViewById(R.id.lobtnCreate);
        vw.setOnClickListener(this);

        vw = findViewById(R.id.llQRBlank);
        vw.setOnClickListener(this);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new RoomMainActivity.MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        // 4 dp converted to pixels for the current screen, e.g. 8 px at density 2.0; the cast
        // truncates any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setCurrentItem(call_type);
        // The tab strip is bound after the adapter is set so it can read the page count and
        // titles.
        tabs.setViewPager(pager);

        //注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.star.alivc.action.CloseLiveActivity");
        myIntentFilter.addAction("com.star.alivc.action.FinishMainActivity");
        myReceiver = new RoomMainActivity.MyBroadcastReceiver();
        // Local broadcasts come only from this app's process; the receiver must be removed in
        // onDestroy to avoid holding this activity.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver,myIntentFilter);



    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnBack:
                finish();
                break;
            case R.id.loOption: {
                Intent it = new Intent(mContext, SettingAboutActivity.class);
                startActivity(it);
                break;
            }
            // A tap outside the code hides the overlay just as the back key does.
            case R.id.llQRBlank: {
                View vw = findViewById(R.id.llQrCode);
                vw.setVisibility(View.GONE);
                isShowQRLayout = false;
                break;
            }
            case R.id.lobtnCreate:
                Intent in  = new Intent(mContext, RoomSetDirectActivity.class);
                startActivity(in);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the overlay is open, back only closes it and does not arm the exit.
                if(isShowQRLayout) {
                    View vw = findViewById(R.id.llQrCode);                          //"二维码"
                    vw.setVisibility(View.GONE);
                    isShowQRLayout = false;
                }
                else {
                    if (isPressedBack)
                        finish();
                    else {
                        displayToastShort(getString(R.string.activity_live_camera_press_again_to_exit));
                        isPressedBack = true;
                        // The flag is reset 2000 ms later, so a press after that shows the toast
                        // again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isPressedBack = false;
                            }
                        }, 2000);
                    }
                }
                break;
            default:
                // Keys other than back go to the base class; back always returns false here.
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CharSequence getPageTitle(int position) {
            // Position must be 0 to 2; any other index would overrun tabTitle.
            return tabTitle[position];
        }

        public int getCount() {
            // Fixed at 3 to match tabTitle and the branches in getItem.
            return 3;
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
         * position yet; positions outside 0 to 2 give null.
         */
        public Fragment getItem(int position) {
            Fragment frag = null;

            if (position == 0)
                frag = fragRoomZhibo.newInstance(position);
            else if (position == 1)
                frag = fragRoomHuifang.newInstance(position);
            else if (position == 2)
                frag = fragRoomShipin.newInstance(position);
            return frag;
        }
    }

    /**
     * Opens the QR layout. If the room's mini QR bitmap is already cached it is shown at once.
     * Otherwise it is requested, and handleMessage fills it in and shows llXiaoChengXu when the
     * download finishes.
     */
    public void showQRCodeLayout(String QRCode, String selLiveID) {
        Bitmap bitmap;

        // The cached bitmap is reused only if it exists and belongs to the same room.
        if(null != miniQRcode && selLiveID.equals(miniQRcodeLiveID)) {
            ivMiniCode = (ImageView) findViewById(R.id.ivMiniCode);
            ivMiniCode.setImageBitmap(miniQRcode);
        }
        else {
            // Another room's code is hidden until this room's has been fetched.
            findViewById(R.id.llXiaoChengXu).setVisibility(View.GONE);
            // Recorded before the request so the reply, once decoded, counts as this room's cached
            // code.
            miniQRcodeLiveID = selLiveID;
            getMiniProgramInfo(selLiveID);
        }

        View vw = findViewById(R.id.llQrCode);
        vw.setVisibility(View.VISIBLE);

        ivQRCode = (ImageView)findViewById(R.id.ivQRCode);                              //"二维码"
        // The QR image is rebuilt on every call at 500 by 500 pixels; a null or empty QRCode gives
        // a null bitmap, which clears ivQRCode.
        bitmap = createQRImage(QRCode, 500, 500 );
        ivQRCode.setImageBitmap(bitmap);
        isShowQRLayout = true;
    }

    public Bitmap createQRImage(String url, final int width, final int height) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets non-ASCII characters in the text be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so (x, y) sits at y * width + x; e.g. with width 500,
            // (3, 2) is index 1003.
            int[] pixels = new int[width * height];
// 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set cells become opaque black and all others opaque white.
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                    else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Stride equals width because the array holds exactly one row per width pixels.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when ZXing throws WriterException.
        return null;
    }

    private void getMiniProgramInfo(String selLiveID) {
        CallUtils.mini_qrcode mini_qrcode = RetrofitUtils.createApi(CallUtils.mini_qrcode.class);
        // Request code mini_qrcode sends the reply to case mini_qrcode in procHandler.
        RetrofitUtils.Request(mContext, CallUtils.mini_qrcode, mini_qrcode.getCall(myglobal.PHPSESSID, "mini_qrcode", selLiveID, "100"), procHandler);   //建立联接
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against broadcasts with no action before the string comparisons.
            if(null == intent || null == intent.getAction())
                return;

            if(intent.getAction().equals("com.star.alivc.action.CloseLiveActivity")) {        //直播结束
                // Index 1 is the look-back tab, shown once a live broadcast has ended.
                pager.setCurrentItem(1);
            }
            else if(intent.getAction().equals("com.star.alivc.action.FinishMainActivity")) {
                finish();
            }
        }
    }
}
