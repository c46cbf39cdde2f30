/*
 * Keeps the basic course settings in public fields. They start from defaults, or from the
 * DetailCorseBean argument when editing, and the page's controls update them. Cover, category and
 * viewing mode are each chosen in another activity and come back through onActivityResult under
 * their own request codes. The cover flow goes from ActionSheetActivity (421) to either the
 * gallery (33) or, once storage and camera are granted, the camera writing to mSrcFile (34). The
 * start time is edited in a MyBaseDialog whose OK and cancel cases are handled in this fragment's
 * onClick.
 */
package com.star.livecloud.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.activity.RoomSelectFenLeiActivity;
import com.star.livecloud.activity.RoomSelectTypeActivity;
import com.star.livecloud.bean.DetailCorseBean;
import com.star.livecloud.demo.ActionSheetActivity;

import java.io.File;
import java.util.ArrayList;

import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;
import org.selrivo.items.ActionItem;

/**
 * 课程基础设置（RoomCreateActivity 的第一页）。RoomCreateActivity 直接读取下面的公开字段：
 * 标题、分类 label1/label2、封面 coverBase64、观看权限 payType/price/watchPassword/cantry/canSeeTime、
 * 开始时间 startTime（"yyyy-MM-dd HH:mm"）和屏幕方向 screenType。
 */
public class fragCreateRoomBaseSetting extends MyBaseFragment implements View.OnClickListener {

    /**
     * live_type "1" 视频直播（可选屏幕方向），"2" 电台直播；编辑时带上课程详情。
     */
    public static fragCreateRoomBaseSetting newInstance(String live_type, DetailCorseBean detailCorseBean) {
        fragCreateRoomBaseSetting f = new fragCreateRoomBaseSetting();
        Bundle b = new Bundle();
        b.putString("live_type", live_type);
        // A null bean means create mode; onCreate reads both values back from the arguments, which
        // survive recreation.
        b.putSerializable("live_bean", detailCorseBean);
        f.setArguments(b);
        return f;
    }

    /**
     * Request codes; the cover flow uses the literal codes 421, 33 and 34, which must not clash
     * with these.
     */
    private static final int REQ_FENLEI = 303;
    private static final int REQ_TYPE = 304;
    private static final int REQ_PERMISSION = 2001;

    private String live_type;
    private DetailCorseBean detailCorseBean;
    private View rootView;
    private ImageView coverImageView;
    private TextView fenleiTextView;
    private TextView typeTextView;
    private TextView startTimeTextView;
    private TextView portraitTextView;
    private TextView landscapeTextView;
    private MyBaseDialog dlg;
    /**
     * File the camera writes to; it is set in takePicture and read when result 34 arrives.
     */
    private File mSrcFile;
    private String labelName;//"一级 - 二级"

    /**
     * Read by RoomCreateActivity; null until onActivityCreated runs initView.
     */
    public EditText titleEditText;
    public String label1;
    public String label2;
    /**
     * Empty until a cover is picked; in edit mode it stays empty unless the cover is changed.
     */
    public String coverBase64 = "";
    public int payType;//0公开 1会员 2学员 3付费 4加密
    /**
     * Used only with payType 3; when editing, a price that is missing or fails to parse leaves 0.
     */
    public float price;
    /**
     * Changed by the type page only when payType 4 comes back; switching to another type keeps the
     * old value.
     */
    public String watchPassword = "";
    public int cantry;//1 可试看
    /**
     * Sent to and read back from the type page as "canseetime", and updated only together with
     * payType 3.
     */
    public int canSeeTime;
    /**
     * Starts as the date at construction; it is replaced by the bean's starttime when editing, or
     * by the dialog's editData.
     */
    public String startTime = MyUtil.getCurrentDate();
    public String screenType = "0";//"0" 竖屏（PreviewCorseActivity 以 "0" 竖屏开播），"1" 横屏

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, live_type stays null and the screen-type row keeps the layout's
        // visibility.
        if (getArguments() != null) {
            live_type = getArguments().getString("live_type");
            detailCorseBean = (DetailCorseBean) getArguments().getSerializable("live_bean");
        }
        // 编辑时以课程现有设置为初值，保存时原样送回
        if (detailCorseBean != null) {
            label1 = detailCorseBean.getLabel1();
            label2 = detailCorseBean.getLabel2();
            // Example: names "Music" and "Piano" give "Music - Piano", which initData shows in
            // fenleiTextView.
            labelName = detailCorseBean.getLabel1_name() + " - " + detailCorseBean.getLabel2_name();
            // payType must stay within 0 to 4, because showType uses it as an index into a
            // five-entry array.
            payType = MyUtil.getIntFromString(detailCorseBean.getNeedpay());
            // A null or non-numeric price throws inside the try, and price keeps its 0 default.
            try {
                price = Float.parseFloat(detailCorseBean.getPrice());
            } catch (Exception e) {
            }
            watchPassword = detailCorseBean.getRes_pwd();
            cantry = MyUtil.getIntFromString(detailCorseBean.getCantry());
            canSeeTime = MyUtil.getIntFromString(detailCorseBean.getCanseetime());
            startTime = detailCorseBean.getStarttime();
            // The server's screen_type replaces the "0" default; any value other than "0" is shown
            // as landscape.
            screenType = detailCorseBean.getScreen_type();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in rootView because the views are looked up later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.frag_create_room_base_setting, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initData writes into the views it finds.
        initView();
        initData();
    }

    private void initView() {
        titleEditText = (EditText) rootView.findViewById(R.id.etTitle);
        coverImageView = (ImageView) rootView.findViewById(R.id.ivCover);
        fenleiTextView = (TextView) rootView.findViewById(R.id.tvFenlei);
        typeTextView = (TextView) rootView.findViewById(R.id.tvType);
        startTimeTextView = (TextView) rootView.findViewById(R.id.tvStartTime);
        portraitTextView = (TextView) rootView.findViewById(R.id.tvPortrait);
        landscapeTextView = (TextView) rootView.findViewById(R.id.tvLandscape);
        rootView.findViewById(R.id.llCover).setOnClickListener(this);
        rootView.findViewById(R.id.llFenlei).setOnClickListener(this);
        rootView.findViewById(R.id.llType).setOnClickListener(this);
        rootView.findViewById(R.id.llStartTime).setOnClickListener(this);
        portraitTextView.setOnClickListener(this);
        landscapeTextView.setOnClickListener(this);
        // 只有视频直播选择屏幕方向
        if ("1".equals(live_type)) {
            // The row is only ever made visible here; for any other live_type it keeps the
            // layout's own visibility.
            rootView.findViewById(R.id.llScreenType).setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        if (detailCorseBean != null) {
            titleEditText.setText(detailCorseBean.getTitle());
            // The existing cover is only displayed; coverBase64 is not filled from it.
            imageLoader.displayImage(detailCorseBean.getCover(), coverImageView);
            fenleiTextView.setText(labelName);
        }
        // Runs in both modes, so a new course shows the current date from the field default.
        startTimeTextView.setText(startTime);
        showType();
        showScreenType();
    }

    private void showType() {
        // The array order is the payType order, so payType 3 picks the paid label.
        int[] names = {R.string.activity_live_info_mode_public, R.string.activity_live_info_mode_member,
                R.string.activity_live_info_mode_student, R.string.activity_live_info_mode_paid,
                R.string.activity_live_info_mode_encrypt};
        typeTextView.setText(getString(names[payType]));
    }

    private void showScreenType() {
        // Exactly one of the two is selected: "0" is portrait and every other value is landscape.
        portraitTextView.setSelected("0".equals(screenType));
        landscapeTextView.setSelected(!"0".equals(screenType));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCover:
                // 与 RoomIntroductionPageActivity 相同：1000 拍照，1001 相册
                Intent sheet = new Intent(getActivity(), ActionSheetActivity.class);
                ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
                actionList.add(new ActionItem(1000, getString(R.string.lbl_take_picture1), 0));
                actionList.add(new ActionItem(1001, getString(R.string.lbl_select_local_picture), 1));
                sheet.putParcelableArrayListExtra("actionList", actionList);
                // The sheet returns the chosen item's id as "selected", which onActivityResult
                // handles under 421.
                startActivityForResult(sheet, 421);
                break;
            case R.id.llFenlei:
                Intent fenlei = new Intent(getActivity(), RoomSelectFenLeiActivity.class);
                // The current labels and their display text are sent along; in create mode they
                // are null until a category is chosen.
                fenlei.putExtra("label1", label1);
                fenlei.putExtra("label2", label2);
                fenlei.putExtra("labelName", labelName);
                startActivityForResult(fenlei, REQ_FENLEI);
                break;
            case R.id.llType:
                Intent type = new Intent(getActivity(), RoomSelectTypeActivity.class);
                // All viewing-mode values are sent, whatever the current payType.
                type.putExtra("payType", payType);
                type.putExtra("payMoney", price);
                type.putExtra("cantry", cantry);
                type.putExtra("canseetime", canSeeTime);
                type.putExtra("password", watchPassword);
                startActivityForResult(type, REQ_TYPE);
                break;
            case R.id.llStartTime:
                // This fragment is passed as listener, and startTime is passed as the start value;
                // the btn_confirm_ok and btn_confirm_no cases below read from dlg.
                dlg = new MyBaseDialog(getActivity(), R.style.Theme_Transparent, "dlgDateTime", "", startTime, this, this);
                dlg.show();
                break;
            case R.id.btn_confirm_ok:
                // dlg is the dialog last opened from llStartTime; OK takes its editData as the new
                // start time.
                dlg.dismiss();
                startTime = dlg.editData;
                startTimeTextView.setText(startTime);
                break;
            case R.id.btn_confirm_no:
                dlg.dismiss();
                break;
            case R.id.tvPortrait:
                // The tabs only set screenType and redraw the pair; the value is read later
                // through the public field.
                screenType = "0";
                showScreenType();
                break;
            case R.id.tvLandscape:
                screenType = "1";
                showScreenType();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Precedence groups this as "not OK" OR "(no data AND not 34)". Any result that is not OK
        // returns, and the camera result 34 may arrive without data because the photo is written
        // to mSrcFile.
        if (resultCode != Activity.RESULT_OK || data == null && requestCode != 34) {
            return;
        }
        switch (requestCode) {
            case 421:
                // Example: the camera item returns 1000 and starts the permission check, 1001
                // opens the gallery, and a missing extra (0) does nothing.
                int selected = data.getIntExtra("selected", 0);
                if (selected == 1000) {
                    requestPermission();
                } else if (selected == 1001) {
                    Intent pick = new Intent(Intent.ACTION_PICK);
                    pick.setType("image/*");
                    // The gallery answer comes back as 33, with the image Uri in data.
                    startActivityForResult(pick, 33);
                }
                break;
            case 33://相册
                try {
                    // Any failure to read the picked image is printed, and the cover stays as it
                    // was.
                    setCover(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 34://拍照，照片写在 mSrcFile
                // decodeFile returns null if no photo was written, and setCover then does nothing.
                setCover(BitmapFactory.decodeFile(mSrcFile.getPath()));
                break;
            case REQ_FENLEI:
                // The picker returns the display text under "name", not under the "labelName" key
                // used to send it.
                label1 = data.getStringExtra("label1");
                label2 = data.getStringExtra("label2");
                labelName = data.getStringExtra("name");
                fenleiTextView.setText(labelName);
                break;
            case REQ_TYPE:
                // 价格与试看只随付费（3）返回，口令只随加密（4）返回
                payType = data.getIntExtra("payType", 0);
                if (payType == 3) {
                    price = data.getFloatExtra("payMoney", 0);
                    cantry = data.getIntExtra("cantry", 0);
                    canSeeTime = data.getIntExtra("canseetime", 0);
                } else if (payType == 4) {
                    watchPassword = data.getStringExtra("password");
                }
                showType();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bitmap and stores its encoding with a "data:image/jpeg;base64," prefix; for
     * example, the encoded text "abc" is stored as "data:image/jpeg;base64,abc". A null bitmap
     * leaves both the preview and coverBase64 unchanged.
     */
    private void setCover(Bitmap bm) {
        if (bm == null) {
            return;
        }
        coverImageView.setImageBitmap(bm);
        coverBase64 = "data:image/jpeg;base64," + MyUtil.Bitmap2StrByBase64(bm);
    }

    private void requestPermission() {
        // The camera opens at once only when storage and camera are both granted; otherwise both
        // are requested together.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            // Fragment.requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQ_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera opens only if both answers are grants, checked in request order (storage,
        // then camera); a denial or an empty result simply ends the flow.
        if (requestCode == REQ_PERMISSION && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    private void takePicture() {
        // Every capture reuses the same file name, so each photo replaces the previous one.
        mSrcFile = new File(Environment.getExternalStorageDirectory(), "sz_temp.jpg");
        // From Android N, passing a file Uri to another app is refused, so FileProvider supplies a
        // content Uri with the package name as authority, which must match a declared provider;
        // older versions use the plain file Uri.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), mSrcFile)
                : Uri.fromFile(mSrcFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            // Without a camera app the exception is swallowed and nothing happens.
            startActivityForResult(intent, 34);
        } catch (ActivityNotFoundException e) {
        }
    }
}
