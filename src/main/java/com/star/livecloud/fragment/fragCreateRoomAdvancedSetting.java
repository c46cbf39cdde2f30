/*
 * Holds the advanced options set for a live room: two on/off flags, the intro page JSON and the
 * ids of related products, all kept in public fields. newInstance puts a live id and a course bean
 * into the arguments, and onCreate reads them back. After initView binds the rows, initData seeds
 * both switches and the intro label from the bean. Row taps flip the switches in place, show help
 * dialogs, or open the intro and product screens for a result. onActivityResult matches request
 * codes 421 and 201 and writes those screens' replies into intro_json and relateIds.
 */
package com.star.livecloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.activity.RoomIntroductionPageActivity;
import com.star.livecloud.activity.SelectProductsActivity;
import com.star.livecloud.bean.DetailCorseBean;
import com.star.livecloud.dialog.SimpleItemDialog;

import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;

public class fragCreateRoomAdvancedSetting extends MyBaseFragment implements View.OnClickListener{

    /**
     * Creates the fragment, passing the live id and course bean through its arguments.
     */
    public static fragCreateRoomAdvancedSetting newInstance(String live_id,DetailCorseBean detailCorseBean) {
        fragCreateRoomAdvancedSetting f = new fragCreateRoomAdvancedSetting();
        Bundle b = new Bundle();
        b.putString("live_id", live_id);
        // A null bean is stored as is; initData and the intro row both check for it.
        b.putSerializable("live_bean",detailCorseBean);
        f.setArguments(b);
        return f;
    }

    private DetailCorseBean detailCorseBean;

    private View rootView;

    private LinearLayout introduceLL;
    private TextView introTextView;
    private LinearLayout relateProductLL;

    /**
     * 0 means off and 1 means on. initData maps the bean's "0" to 0 and any other value, null
     * included, to 1.
     */
    public int is_open;
    private LinearLayout introduceButtonLL;
    private ImageView introduceImageView;
    private LinearLayout showIntroToastLL;

    /**
     * Uses the same encoding and mapping as is_open, taken from the bean's is_privacy.
     */
    public int is_privacy;
    private LinearLayout privacyButtonLL;
    private ImageView privacyImageView;
    private LinearLayout showPrivacyToastLL;

    /**
     * Starts as the bean's intro JSON, is handed to the intro screen each time it opens, and is
     * replaced by that screen's reply.
     */
    public String intro_json;
    /**
     * One key serves both directions: the extra sent to the intro screen and the extra read back
     * from its result.
     */
    public static final String INTRO_JSON="intro_json";

    /**
     * Never seeded from the bean, so it stays null until the product screen returns RESULT_OK with
     * data.
     */
    public String relateIds;
    public static final String RELATE_PRODUCTS_ID="RELATE_PRODUCTS_ID";
    private String live_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the bean and live id stay null. initData then sets nothing, which
            // leaves both flags at 0 and the switch images as the layout defines them.
            detailCorseBean= (DetailCorseBean) getArguments().getSerializable("live_bean");
            live_id=getArguments().getString("live_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_create_room_advanced_setting, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView(){
        introduceLL=(LinearLayout)rootView.findViewById(R.id.llIntroduction);
        introduceLL.setOnClickListener(this);
        introTextView = (TextView)rootView.findViewById(R.id.tvIntroduction);

        relateProductLL=(LinearLayout)rootView.findViewById(R.id.llRelatedProduct);
        relateProductLL.setOnClickListener(this);

        introduceButtonLL=(LinearLayout)rootView.findViewById(R.id.llIntroductionPageSwitch);
        introduceButtonLL.setOnClickListener(this);
        introduceImageView = (ImageView)rootView.findViewById(R.id.ivIntroductionPageSwitch);

        showIntroToastLL=(LinearLayout)rootView.findViewById(R.id.ll_intro_advanced_fragment);
        showIntroToastLL.setOnClickListener(this);

        privacyButtonLL=(LinearLayout)rootView.findViewById(R.id.llPrivacySettingSwitch);
        privacyButtonLL.setOnClickListener(this);
        privacyImageView = (ImageView)rootView.findViewById(R.id.ivPrivacySettingSwitch);

        showPrivacyToastLL=(LinearLayout)rootView.findViewById(R.id.ll_privacy_advanced_fragment);
        showPrivacyToastLL.setOnClickListener(this);
    }

    private void initData(){
        if(detailCorseBean!=null){
            if("0".equals(detailCorseBean.getIs_open())) {
                is_open = 0;
                // The off state uses a fixed drawable, while the on image is looked up by name
                // through MyUtil.getThemeDrawable. The same pairing recurs in every switch update
                // below.
                introduceImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_settings_btn_switch_n));
            }else{
                is_open = 1;
                introduceImageView.setImageDrawable(MyUtil.getThemeDrawable(getActivity(), "live_settings_btn_switch_s"));
            }
            if("0".equals(detailCorseBean.getIs_privacy())){
                is_privacy=0;
                privacyImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_settings_btn_switch_n));
            }else{
                is_privacy=1;
                privacyImageView.setImageDrawable(MyUtil.getThemeDrawable(getActivity(), "live_settings_btn_switch_s"));
            }
            intro_json=detailCorseBean.getLiveintro_json();
            // Only a JSON that MyUtil.isEmpty judges non-empty changes the intro label; otherwise
            // the layout's text stays.
            if(!MyUtil.isEmpty(intro_json)){
                introTextView.setText(getResources().getString(R.string.inputed_advanceset_fragment));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llIntroduction:
                if(detailCorseBean!=null){
                    // The check reads the bean's original value, not intro_json. When that value
                    // is "-1", the editor never opens and a dialog shows dialogtext3 followed by
                    // the bean's manage URL in full-width parentheses.
                    if("-1".equals(detailCorseBean.getLiveintro_json())){
                        SimpleItemDialog dialog=new SimpleItemDialog(getActivity());
                        String s=getResources().getString(R.string.dialogtext3_advanceset_fragment)+"（"+detailCorseBean.getManage_url()+"）";
                        dialog.show(s);
                    }else{
                        Intent it=new Intent(getActivity(),RoomIntroductionPageActivity.class);
                        it.putExtra(INTRO_JSON,intro_json);
                        startActivityForResult(it,421);
                    }
                }else{
                    // With no bean the editor always opens, starting from intro_json, which is
                    // null unless an earlier result has set it.
                    Intent it=new Intent(getActivity(),RoomIntroductionPageActivity.class);
                    it.putExtra(INTRO_JSON,intro_json);
                    startActivityForResult(it,421);
                }
                break;
            case R.id.llIntroductionPageSwitch:
                // Any value other than 0 counts as on, so a toggle always lands on 0 or 1.
                if(is_open==0){
                    is_open=1;
                    introduceImageView.setImageDrawable(MyUtil.getThemeDrawable(getActivity(), "live_settings_btn_switch_s"));
                }else{
                    is_open=0;
                    introduceImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_settings_btn_switch_n));
                }
                break;
            case R.id.llPrivacySettingSwitch:
                if(is_privacy==0){
                    is_privacy=1;
                    privacyImageView.setImageDrawable(MyUtil.getThemeDrawable(getActivity(), "live_settings_btn_switch_s"));
                }else{
                    is_privacy=0;
                    privacyImageView.setImageDrawable(getResources().getDrawable(R.drawable.live_settings_btn_switch_n));
                }
                break;
            case R.id.llRelatedProduct:
                // live_id is null here if the fragment was built without arguments.
                Intent it=new Intent(getActivity(),SelectProductsActivity.class);
                it.putExtra("live_id",live_id);
                startActivityForResult(it,201);
                break;
            case R.id.ll_intro_advanced_fragment:
                // These two rows only show fixed help text and change no state.
                SimpleItemDialog introDialog=new SimpleItemDialog(getActivity());
                introDialog.show(getResources().getString(R.string.dialogtext1_advanceset_activity));
                break;
            case R.id.ll_privacy_advanced_fragment:
                SimpleItemDialog privacyDialog=new SimpleItemDialog(getActivity());
                privacyDialog.show(getResources().getString(R.string.dialogtext2_advanceset_activity));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 421:
                    // Any returned intent replaces intro_json, which becomes null if the extra is
                    // missing, and also switches the label.
                    if(data!=null){
                        intro_json=data.getStringExtra(INTRO_JSON);
                        introTextView.setText(getResources().getString(R.string.inputed_advanceset_fragment));
                    }
                    break;
                case 201:
                    if(data!=null){
                        // Any returned intent overwrites relateIds, which becomes null if the
                        // extra is absent.
                        relateIds=data.getStringExtra(RELATE_PRODUCTS_ID);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
