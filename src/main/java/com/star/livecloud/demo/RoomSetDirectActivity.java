/*
 * Setup screen where the user picks video or radio and, for video, landscape or portrait, then
 * opens RoomSetInfoActivity with those choices and blank room fields. Two booleans hold the
 * choices; each click updates them together with the selected state and text colors of the paired
 * buttons. When RoomSetInfoActivity returns RESULT_OK for request 300, this screen finishes as
 * well.
 */
package com.star.livecloud.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;

/**
 * 直播视频设定
 */
public class RoomSetDirectActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * True after lobtnHeng is tapped; it is sent as "0" when true and "1" when false, so the
     * default false sends "1", matching lobtnZong being selected at start.
     */
    private boolean screenType = false;//0是横屏，1是直屏
    /**
     * True for video and false for radio; it is sent as "0" when true and "1" when false.
     */
    private boolean playType = true;//0是视频，1是电台
    /**
     * Holds the orientation buttons; it is hidden while radio is chosen.
     */
    private LinearLayout screenTypeAll;
    private LinearLayout lobtnHeng;
    private LinearLayout lobtnZong;
    private LinearLayout lobtnVideo;
    private LinearLayout lobtnDianTai;
    private TextView hengTextView;
    private TextView zongTextView;
    private TextView videoTextView;
    private TextView dianTaiTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_set_direct);

        initView();
    }

    private void initView() {
        screenTypeAll = (LinearLayout) findViewById(R.id.screen_type_all_ll);
        // The avatar is hidden and the return arrow shown, the reverse of the home screen header.
        findViewById(R.id.ivMark).setVisibility(View.GONE);
        findViewById(R.id.ivReturn).setVisibility(View.VISIBLE);
        findViewById(R.id.btnBack).setOnClickListener(this);//返回
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);                    //标题
        tvTitle.setText(getString(R.string.activity_main_live_parameter_settings));
        findViewById(R.id.btnNext).setOnClickListener(this);//下一步

        lobtnHeng = (LinearLayout) findViewById(R.id.lobtnHeng);
        lobtnZong = (LinearLayout) findViewById(R.id.lobtnZong);
        lobtnHeng.setOnClickListener(this);
        lobtnZong.setOnClickListener(this);
        // The initial selection must agree with screenType being false.
        lobtnZong.setSelected(true);
        lobtnHeng.setSelected(false);
        zongTextView = (TextView) findViewById(R.id.tv_zong);
        hengTextView = (TextView) findViewById(R.id.tv_heng);

        lobtnVideo = (LinearLayout) findViewById(R.id.lobtnVideo);
        lobtnDianTai = (LinearLayout) findViewById(R.id.lobtnDianTai);
        lobtnVideo.setOnClickListener(this);
        lobtnDianTai.setOnClickListener(this);
        // The initial selection must agree with playType being true.
        lobtnVideo.setSelected(true);
        lobtnDianTai.setSelected(false);
        videoTextView = (TextView) findViewById(R.id.tv_video);
        dianTaiTextView = (TextView) findViewById(R.id.tv_diantai);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnNext:
                Intent it = new Intent(this, RoomSetInfoActivity.class);
                it.putExtra("callType", 16);
                it.putExtra("roomId", "");
                it.putExtra("title", "");
                it.putExtra("summary", "");
                it.putExtra("label1", "");
                it.putExtra("label2", "");
                it.putExtra("fenlei", "");
                it.putExtra("selMode", "0");
                it.putExtra("startTime", MyUtil.getCurrentDate());
                // E.g. landscape chosen gives screenType true, sent as "0"; radio chosen gives
                // playType false, sent as "1".
                it.putExtra("screenType",screenType?"0":"1");
                it.putExtra("playType",playType?"0":"1");
                // Request code 300 must match the case in onActivityResult, or this screen stays
                // open after setup finishes.
                startActivityForResult(it, 300);
                break;
            case R.id.lobtnDianTai:
                lobtnVideo.setSelected(false);
                lobtnDianTai.setSelected(true);
                playType = false;
                videoTextView.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                dianTaiTextView.setTextColor(getResources().getColor(R.color.green_1ad473));
                // Hiding the orientation buttons does not reset screenType, so its last value is
                // still sent with a radio room.
                screenTypeAll.setVisibility(View.GONE);
                playType = false;
                break;
            case R.id.lobtnHeng:
                lobtnHeng.setSelected(true);
                lobtnZong.setSelected(false);
                screenType = true;
                zongTextView.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                hengTextView.setTextColor(getResources().getColor(R.color.green_1ad473));
                break;
            case R.id.lobtnVideo:
                lobtnVideo.setSelected(true);
                lobtnDianTai.setSelected(false);
                playType = true;
                videoTextView.setTextColor(getResources().getColor(R.color.green_1ad473));
                dianTaiTextView.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                // The orientation buttons reappear with their earlier selection unchanged.
                screenTypeAll.setVisibility(View.VISIBLE);
                playType = true;
                break;
            case R.id.lobtnZong:
                lobtnHeng.setSelected(false);
                lobtnZong.setSelected(true);
                screenType = false;
                zongTextView.setTextColor(getResources().getColor(R.color.green_1ad473));
                hengTextView.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 300 closes this screen; any other result returns here with
        // the choices kept.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 300:
                    finish();
                    break;
            }
        }
    }
}
