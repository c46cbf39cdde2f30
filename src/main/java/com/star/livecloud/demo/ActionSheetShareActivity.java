/*
 * Shows a bottom share panel over a translucent window and reports the user's pick back to the
 * launching activity. The panel stays hidden until the window first gains focus, then is animated
 * in. Every tap, including back and taps outside the panel, animates it again through hidePane,
 * and only when that animation ends is a message posted to the handler. The handler finishes with
 * RESULT_CANCELED for type 200, or with RESULT_OK and the launching intent carrying the selected
 * code for type 201. onClick writes the selected field before calling hidePane, so the field holds
 * the choice when the handler reads it.
 */
package com.star.livecloud.demo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.star.livecloud.R;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.expand.ExpandAnimation;
import org.selrivo.items.ActionItem;

/**
 * Bottom share sheet shown over the caller. It finishes with RESULT_CANCELED on cancel, or RESULT_OK
 * with the chosen menu code in the "selected" extra.
 */
public class ActionSheetShareActivity extends MyBaseActivity implements View.OnClickListener {
    LinearLayout pushLayout = null;
    /**
     * Guards onWindowFocusChanged so the slide-in runs only on the first focus gain, not each time
     * focus returns.
     */
    boolean bFlag = false;
    /**
     * Menu code of the last tapped option; it is 0 until an option is chosen and is read by the
     * handler for type 201.
     */
    int selected = 0;

    public static int FROM_TYPE_WEBVIEW =0;
    public static int FROM_TYPE_QRCODE =1;

    // 这里自定义的一些菜单参数，用来识别用户选择的是哪个菜单项，数值可以随意但不能一样
    public static final int WECHAT = 1000;
    public static final int WECHAT_MOMENT = 1001;
    public static final int SINA = 1002;
    public static final int QQ = 1003;
    public static final int QZONE = 1004;
    public static final int BROWSER = 1005;
    public static final int COPYLINK = 1006;
    public static final int REFRESH = 1007;
    public static final int MINI_PROGRAM=1008;
    public static final int MINI_QR_IMG=1009;

    ArrayList<ActionItem> actionList ;


    /**
     * Intent extra key; when it is true, onCreate hides the browser and refresh rows and shows the
     * views other and other2.
     */
    public static final String SIMPLE_SHARE="simpleShare";

    /**
     * Receives the type posted by gotoHandler after the panel animation ends; 200 cancels, 201
     * returns the choice, and any other type is ignored, which leaves the activity open.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            int type = b.getInt("type");
            b.getInt("state");
            b.getString("content");

            switch (type) {
                case 200:
                    ActionSheetShareActivity.this.setResult(RESULT_CANCELED);
                    ActionSheetShareActivity.this.finish();
                    break;
                case 201:
                    // The launching intent itself is reused as the result data, so the caller gets
                    // back its own extras plus "selected".
                    Intent it = getIntent();
                    it.putExtra("selected", selected);
                    setResult(RESULT_OK, it);
                    finish();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionsheet_share_layout);

        this.findViewById(R.id.secMain).setOnClickListener(this);
        this.findViewById(R.id.llWechatMoment).setOnClickListener(this);
        findViewById(R.id.llWechatMiniProgram).setOnClickListener(this);
        this.findViewById(R.id.llQQ).setOnClickListener(this);
        this.findViewById(R.id.llQQZone).setOnClickListener(this);
        this.findViewById(R.id.llWechat).setOnClickListener(this);
        this.findViewById(R.id.llBrowser).setOnClickListener(this);
        this.findViewById(R.id.llCopyLink).setOnClickListener(this);
        this.findViewById(R.id.llRefresh).setOnClickListener(this);
        this.findViewById(R.id.llShareBlank).setOnClickListener(this);

        pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
        // INVISIBLE keeps the panel in the layout, so its height can be measured before the first
        // slide-in.
        pushLayout.setVisibility(View.INVISIBLE);


        if(getIntent().getBooleanExtra(SIMPLE_SHARE,false)){
            findViewById(R.id.llBrowser).setVisibility(View.GONE);
            findViewById(R.id.llRefresh).setVisibility(View.GONE);
            findViewById(R.id.other).setVisibility(View.VISIBLE);
            findViewById(R.id.other2).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!bFlag) {
            bFlag = true;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pushLayout.getLayoutParams();
            // The height is known only after layout, which is why this runs on first focus rather
            // than in onCreate; for example, a 400 px panel gets a bottom margin of -400, shifting
            // it down by its full height before the 300 ms ExpandAnimation starts.
            layoutParams.bottomMargin = -1 * pushLayout.getHeight();
            pushLayout.setVisibility(View.GONE);
            ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
            pushLayout.startAnimation(expandAni);
        }
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // A translucent style with no title bar lets the caller stay visible behind the sheet.
        theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);  //设置透明主题
    }

    @Override
    public void onBackPressed() {
        // Back acts like cancel: the panel animates out, then the activity finishes with
        // RESULT_CANCELED.
        hidePane(200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the backdrop (secMain) or the blank area cancel, while option rows first
            // store their code and then use type 201.
            case R.id.secMain:
                hidePane(200);
                break;
            case R.id.llShareBlank:
                hidePane(200);
                break;
            case R.id.llCopyLink:
                selected = COPYLINK;
                hidePane(201);
                break;
            case R.id.llWechat:
                selected = WECHAT;
                hidePane(201);
                break;
            case R.id.llWechatMoment:
                selected = WECHAT_MOMENT;
                hidePane(201);
                break;
            case R.id.llWechatMiniProgram:
                selected =MINI_PROGRAM ;
                hidePane(201);
                break;
            case R.id.llQQ:
                selected = QQ;
                hidePane(201);

                break;
            case R.id.llQQZone:
                selected = QZONE;
                hidePane(201);
                break;
            case R.id.llBrowser:
                selected = BROWSER;
                hidePane(201);
                break;
            case R.id.llRefresh:
                selected = REFRESH;
                hidePane(201);
                break;
        }
    }

    void returnResult(int selected) {
        Intent it = getIntent();
        it.putExtra("selected", selected);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * Wraps nType in a Bundle under "type" and queues it to the handler, so the result is applied
     * in a later main-thread message rather than inside the animation callback.
     */
    private void gotoHandler(int nType) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();// 存放数据
        b.putInt("type", nType);
        msg.setData(b);
        handler.sendMessage(msg); // 向Handler发送消息
    }

    /**
     * Runs the same 300 ms ExpandAnimation on the panel and defers the result until the animation
     * ends, so finishing never cuts it short; type is passed through to the handler unchanged.
     */
    protected void hidePane(final int type) {
        ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
        expandAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                gotoHandler(type);
            }
        });

        pushLayout.startAnimation(expandAni);
    }

}
