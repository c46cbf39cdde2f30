/*
 * Fetches the user's profile record and shows it on screen. getInfo sends a personalcenter request
 * through RetrofitUtils with handler as the callback, and handleMessage parses the rs object from
 * the reply into the views that initView binds. Those view fields must be bound before any reply
 * arrives, so onActivityCreated runs initView before the first fetch. The ifFirst flag is shared
 * by onResume and getInfo: it lets the first resume skip a second fetch and limits the loading
 * dialog to the first request. The notice row opens its screen for a result so that a successful
 * return refreshes the data, while the settings row does not.
 */
package com.star.livecloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.activity.NoticeActivity;
import com.star.livecloud.activity.SetActivity;
import com.star.livecloud.demo.SimpleWebviewActivity;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * Profile screen backed by request type personalcenter. The data loads once when the activity is
 * created, again on every later resume, and again when the notice screen returns RESULT_OK.
 */
public class MyFragment extends MyBaseFragment implements View.OnClickListener {

    private View thisView;

    private ImageView headImageView;
    private TextView nameTextView;
    private TextView briefTextView;
    private TextView agencyTextView;

    private TextView incomeTextView;
    private TextView fansTextView;

    private LinearLayout noticeLinearLayout;
    private LinearLayout setLinearLayout;

    private LinearLayout fansLinearLayout;
    private LinearLayout userMoneyLinearLayout;
    private TextView userMoneyTextView;
    private TextView noticeCountTextView;

    private boolean ifFirst=true;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The loading dialog, thread flag and progress indicator are cleared before the state
            // check, so they close even when CheckHttpReturn rejects the reply or the type matches
            // no case.
            hideLoading();
            // Bundle.getInt yields 0 for a missing key, so a reply without a state value is
            // treated as state 0.
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            setThread_flag(false);
            hideProgress();
            if (CheckHttpReturn(mContext, state)) {
                switch (type){
                    // Type personalcenter must stay equal to the request id passed in getInfo. Only
                    // state 0 fills the views.
                    case CallUtils.personalcenter:
                        if(state==0){
                            try {
                                // Any missing or mistyped key makes org.json throw, and the catch
                                // below swallows it. Views set before the failing key keep their
                                // new values and later ones keep the old ones: a missing
                                // agency_name, for example, leaves the name and intro updated but
                                // the counts, badge and row listeners unchanged.
                                JSONObject rsObject=new JSONObject(msg.getData().getString("extraInfo")).getJSONObject("rs");
                                imageLoader.displayImage(MyUtil.getStrFromObj(rsObject.get("headimgurl")), headImageView, ImageLoaderUtil.getDspOptionMember());
                                nameTextView.setText(rsObject.getString("name"));
                                briefTextView.setText(rsObject.getString("brief_intro"));
                                agencyTextView.setText(rsObject.getString("agency_name"));

                                fansTextView.setText(rsObject.getString("focus_num")+"");
                                incomeTextView.setText(rsObject.getString("earnings")+"");

                                userMoneyTextView.setText(rsObject.getString("user_money")+"");

                                // The badge is capped: an unread_count of 150 shows "99", 5 shows
                                // "5", and 0 or a negative value hides it.
                                int noticeCount=rsObject.getInt("unread_count");
                                if(noticeCount>=99){
                                    noticeCountTextView.setText("99");
                                    noticeCountTextView.setVisibility(View.VISIBLE);
                                }else{
                                    if(noticeCount>0){
                                        noticeCountTextView.setText(noticeCount+"");
                                        noticeCountTextView.setVisibility(View.VISIBLE);
                                    }else{
                                        noticeCountTextView.setVisibility(View.GONE);
                                    }
                                }

                                // Both links arrive URL-encoded and are decoded as UTF-8. A
                                // malformed percent escape throws IllegalArgumentException, which
                                // the same catch absorbs, so the row listeners are not replaced.
                                String fansUrl= URLDecoder.decode(rsObject.getString("focus_h5_url"),"UTF-8");
                                String userMoneyUrl=URLDecoder.decode(rsObject.getString("assets_h5_url"),"UTF-8");
                                // The fans and balance rows get listeners only here, so they do
                                // nothing until a reply succeeds. Each later success replaces the
                                // listeners with ones that capture the newest URLs.
                                fansLinearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(getActivity(),SimpleWebviewActivity.class);
                                        intent.putExtra("url",fansUrl);
                                        startActivity(intent);
                                    }
                                });
                                userMoneyLinearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(getActivity(),SimpleWebviewActivity.class);
                                        intent.putExtra("url",userMoneyUrl);
                                        startActivity(intent);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.fragment_my, container, false);
        return thisView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must precede init because init starts the request whose reply writes into the
        // bound views.
        initView();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume directly follows onActivityCreated, which has just fetched, so it only
        // clears ifFirst. Every later resume refetches.
        if(!ifFirst){
            getInfo();
        }else {
            ifFirst=false;
        }
    }

    private void initView(){
        noticeLinearLayout= (LinearLayout) thisView.findViewById(R.id.ll_notice_my_fragment);
        noticeLinearLayout.setOnClickListener(this);

        setLinearLayout= (LinearLayout) thisView.findViewById(R.id.ll_set_my_fragment);
        setLinearLayout.setOnClickListener(this);

        headImageView= (ImageView) thisView.findViewById(R.id.iv_head_my_fragment);

        nameTextView= (TextView) thisView.findViewById(R.id.tv_name_my_fragment);

        briefTextView= (TextView) thisView.findViewById(R.id.tv_brief_my_fragment);

        agencyTextView= (TextView) thisView.findViewById(R.id.tv_agency_my_fragment);

        fansTextView= (TextView) thisView.findViewById(R.id.tv_fans_my_fragment);

        incomeTextView= (TextView) thisView.findViewById(R.id.tv_income_my_fragment);

        userMoneyTextView= (TextView) thisView.findViewById(R.id.tv_user_money_my_fragment);

        fansLinearLayout= (LinearLayout) thisView.findViewById(R.id.ll_fans_my_fragment);

        userMoneyLinearLayout= (LinearLayout) thisView.findViewById(R.id.ll_user_money_my_fragment);

        noticeCountTextView=(TextView)thisView.findViewById(R.id.tvPqBadge);
    }

    private void init(){
        getInfo();
    }

    public void getInfo() {
        // A new API object is created on each call, and the request carries the session id, the
        // action name and the current user index.
        CallUtils.personalcenter personalcenterinfo = RetrofitUtils.createApi(CallUtils.personalcenter.class);
        // Request id personalcenter is what the handler switches on.
        RetrofitUtils.Request(mContext, CallUtils.personalcenter, personalcenterinfo.getCall(myglobal.PHPSESSID,"personalcenter", myglobal.user.getUserIdx()), handler);
        // Only the fetch made from onActivityCreated shows the loading dialog, because onResume
        // clears ifFirst right after it. Later refreshes update the views without the dialog.
        if(ifFirst){
            showLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_notice_my_fragment:
                Intent toNoticeIntent=new Intent(getActivity(), NoticeActivity.class);
                // Request code 102 must match the case in onActivityResult, or returning from the
                // notice screen no longer triggers that refresh.
                startActivityForResult(toNoticeIntent,102);
                break;
            case R.id.ll_set_my_fragment:
                Intent toSetIntent=new Intent(getActivity(), SetActivity.class);
                startActivity(toSetIntent);
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return or any other request code fetches nothing here. The onResume that
        // follows the return also calls getInfo, so a RESULT_OK return with 102 sends two
        // requests.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 102:
                    getInfo();
                    break;
                default:
                    break;
            }
        }
    }
}
