/*
 * Runs the two-tab main screen, a popup for choosing the type of a new live room, and an in-app
 * update flow. onCreate sets up the self-update SDK, whose init is posted one second later, then
 * builds the views and fragments. After a further one-second delay it asks for storage write
 * permission, and versionCheck runs either at once (already granted) or from
 * onRequestPermissionsResult. The update listener shows UpdateApkDialog for a higher version code
 * and starts the download on confirmation. Download state 100 leads to installApk, which opens the
 * installer only for the newest downloaded file whose package name and signatures match this app.
 */
package com.star.livecloud.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.star.livecloud.R;
import com.star.livecloud.dialog.UpdateApkDialog;
import com.star.livecloud.fragment.HomeFragment;
import com.star.livecloud.fragment.MyFragment;
import com.star.livecloud.utils.ActivityManager;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;

public class MainActivity extends MyBaseActivity implements View.OnClickListener {
    public static final String NOTIFICATION_ACTION = "COM.TIME.TO.LIVE";//通知广播识别码

    /**
     * Holds 1 while the home tab shows and 2 while the my tab shows. onClick compares against it
     * so tapping the current tab does nothing, and initView sets 2 when a recreated screen finds
     * the my fragment visible.
     */
    private int        currentTab     = 1;     // 锚播界面  观众界面
    private PopupWindow chooseVideoTypePW;//选择视频类型

    private RelativeLayout allRelativeLayout;//全部 用来显示popuwindow
    private ImageView      newLive;  // 新建直播
    private LinearLayout   homeLinearLayout;// 主页
    private ImageView      homeImageView;

    private LinearLayout myLinearLayout;// 我的
    private ImageView    myImageView;

    private LinearLayout closeLinearLayout;//关闭选择弹窗
    private LinearLayout otherLinearLayout;//隐藏其他木有
    private LinearLayout radioStationLL;//电台
    private LinearLayout videoLL;//视频

    private FragmentTransaction transaction;
    private FragmentManager     manager;
    private HomeFragment        homeFragment;  // 首页
    private MyFragment          myFragment;    // 我的

    /**
     * Assigned only when the guide is shown, so it stays null otherwise; its click case in onClick
     * can only fire after that assignment.
     */
    private RelativeLayout guildRelativeLayout;//引导页

    /**
     * 设置分组权限申请
     */
    private final int REQ_PERMISSION = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs first so selfUpdateManager is assigned before anything can call versionCheck; its
        // SDK init is posted earlier with the same one-second delay, so it runs before the
        // permission task below.
        initUpDate();
        initView();

        // requestPermission returns true only if the permission is already held; otherwise the
        // update check waits for onRequestPermissionsResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 申请权限
                if (requestPermission()) {
                    //检查版本更新
                    versionCheck();
                }
            }
        }, 1000);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // 新版本第一次开启时显示引导页
        int versionCode = MyUtil.getAppVersionCode(this);
        // A stored code lower than the installed one shows the guide once per new build: stored 12
        // and installed 13 shows it and saves 13, so later launches of build 13 skip it.
        if (MyUtil.getIntPreferences(this, "versionCode") < versionCode) {
            guildRelativeLayout = (RelativeLayout) findViewById(R.id.rl_guild_main_acitivity);
            guildRelativeLayout.setVisibility(View.VISIBLE);
            guildRelativeLayout.setOnClickListener(this);
            MyUtil.putIntPreferences(this, "versionCode", versionCode);
        }
        allRelativeLayout = (RelativeLayout) findViewById(R.id.rl_all_main_activity);//全部 用来显示popuwindow
        newLive = (ImageView) findViewById(R.id.iv_newlive_main_activity);
        newLive.setOnClickListener(this);
        homeLinearLayout = (LinearLayout) findViewById(R.id.ll_home_main_activity);
        homeLinearLayout.setOnClickListener(this);
        homeImageView = (ImageView) findViewById(R.id.iv_home_main_activity);
        myLinearLayout = (LinearLayout) findViewById(R.id.ll_my_main_activity);
        myLinearLayout.setOnClickListener(this);
        myImageView = (ImageView) findViewById(R.id.iv_my_main_activity);

        manager = getSupportFragmentManager();
        // A screen created again (language switch, rotation) gets both fragments back from the
        // manager, with the tab that was showing; the tab bar follows it.
        homeFragment = (HomeFragment) manager.findFragmentByTag("home");
        myFragment = (MyFragment) manager.findFragmentByTag("my");
        // A missing home fragment means a fresh start; both fragments are added in one
        // transaction, so when home is found the my fragment is found with it.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            myFragment = new MyFragment();

            transaction = manager.beginTransaction();
            // Both fragments are added once; tab switches only hide and show them, so each keeps
            // its views and state. The home tab shows first.
            transaction.add(R.id.ll_main_main_activity, homeFragment, "home");
            transaction.add(R.id.ll_main_main_activity, myFragment, "my");
            transaction.hide(myFragment);
            transaction.commit();
        } else if (!myFragment.isHidden()) {
            currentTab = 2;
            homeImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_home_n));
            myImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_me_s_1));
        }

        // Full screen and focusable, so the popup takes touches while open; it is closed only
        // through the click cases in onClick.
        View contentMoreView    = LayoutInflater.from(this).inflate(R.layout.popuwindow_chooseplaytype_main_activity, null, false); // 弹窗内容
        chooseVideoTypePW = new PopupWindow(contentMoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT, true);

        // PopupWindow needs a background drawable on older platforms for outside touches and Back
        // to dismiss it; a fully transparent one adds no visible backdrop.
        chooseVideoTypePW.setBackgroundDrawable(new ColorDrawable(0x00000000));
        chooseVideoTypePW.setOutsideTouchable(true);
        chooseVideoTypePW.setTouchable(true);

        closeLinearLayout = (LinearLayout) contentMoreView.findViewById(R.id.ll_close_main_activity);
        closeLinearLayout.setOnClickListener(this);
        otherLinearLayout = (LinearLayout) contentMoreView.findViewById(R.id.ll_other_more_popuwindow);
        otherLinearLayout.setOnClickListener(this);
        radioStationLL = (LinearLayout) contentMoreView.findViewById(R.id.ll_radio_station_chooseplaytype_popuwindow);
        radioStationLL.setOnClickListener(this);
        videoLL = (LinearLayout) contentMoreView.findViewById(R.id.ll_video_chooseplaytype_popuwindow);
        videoLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the new-live button, both tabs, every popup item and the guide overlay, all
        // registered in initView.
        switch (v.getId()) {
            case R.id.iv_newlive_main_activity:
                chooseVideoTypePW.showAtLocation(allRelativeLayout,
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_home_main_activity:
                if (currentTab != 1) {
                    currentTab = 1;
                    homeImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_home_s_1));
                    myImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_me_n));

                    transaction = manager.beginTransaction();
                    transaction.hide(myFragment);
                    transaction.show(homeFragment);
                    transaction.commit();
                }

                break;
            case R.id.ll_my_main_activity:
                if (currentTab != 2) {
                    currentTab = 2;
                    homeImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_home_n));
                    myImageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_me_s_1));

                    transaction = manager.beginTransaction();
                    transaction.hide(homeFragment);
                    transaction.show(myFragment);
                    transaction.commit();
                    // Reloads the my tab's data every time that tab is switched to, not only on
                    // first show.
                    myFragment.getInfo();
                }
                break;

            case R.id.ll_close_main_activity:
                chooseVideoTypePW.dismiss();
                break;
            // The remaining area of the popup layout closes it like the close button does.
            case R.id.ll_other_more_popuwindow:
                chooseVideoTypePW.dismiss();
                break;
            // The radio and video choices differ only in live_type ("2" versus "1"); the popup is
            // dismissed after the new screen is started.
            case R.id.ll_radio_station_chooseplaytype_popuwindow:
                Intent radioStationIntent = new Intent(this, RoomCreateActivity.class);
                radioStationIntent.putExtra("live_type", "2");
                radioStationIntent.putExtra("open_type", "1");
                startActivity(radioStationIntent);
                chooseVideoTypePW.dismiss();
                break;
            case R.id.ll_video_chooseplaytype_popuwindow:
                Intent videoIntent = new Intent(this, RoomCreateActivity.class);
                videoIntent.putExtra("live_type", "1");
                videoIntent.putExtra("open_type", "1");
                startActivity(videoIntent);
                chooseVideoTypePW.dismiss();
                break;
            case R.id.rl_guild_main_acitivity:
                guildRelativeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Set by the first Back press and cleared by a task posted two seconds later; a second press
     * inside that window closes every activity through ActivityManager.finishAll.
     */
    private boolean isPressedBack = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isPressedBack) {
                    //退出程序
                    ActivityManager.finishAll();
                } else {
                    displayToastShort(getString(R.string.activity_live_camera_press_again_to_exit));
                    isPressedBack = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPressedBack = false;
                        }
                    }, 2000);
                }
                // super is not called for Back, so the default Back handling is not started here.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 申请权限
     */
    private boolean requestPermission() {
        // Returns false both when a request is shown (the outcome arrives in
        // onRequestPermissionsResult) and when the check throws.
        boolean granted = false;
        try {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_PERMISSION);
            } else {
                granted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return granted;

    }

    /**
     * 分组获取权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_PERMISSION:
                // An empty result, as from a cancelled request, or a denial skips the update
                // check; nothing asks again until the next onCreate.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    versionCheck();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 版本更新
     */
    private void versionCheck() {
        selfUpdateManager.checkSelfUpdate();
    }


    private TMSelfUpdateManager selfUpdateManager;
    private UpdateApkDialog     updateAlertDialog;
    ProgressDialog mProgressDialog;

    /**
     * 腾讯应用更新
     */
    private void initUpDate() {
        // Assigned immediately so versionCheck and onDestroy can use it, while init itself runs
        // one second later on the main thread.
        selfUpdateManager = TMSelfUpdateManager.getInstance();
        try {
            final ITMSelfUpdateListener selfupdateListener = new ITMSelfUpdateListener() {
                @Override
                public void onDownloadAppStateChanged(int i, int i1, String s) {
                    // State 100 is the only state acted on: the progress dialog is hidden and the
                    // downloaded file handed to installApk.
                    if (i == 100) {
                        mProgressDialog.hide();
                        installApk();
                    }

                }

                @Override
                public void onDownloadAppProgressChanged(long downloadedBytes, long totalBytes) {
                    mProgressDialog.show();
                    // Percentage against the dialog's max of 100, computed in long before the
                    // cast: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                    // Dividing first would truncate to 0.
                    mProgressDialog.setProgress((int) (downloadedBytes * 100 / totalBytes));
                    if (downloadedBytes == totalBytes)
                        mProgressDialog.hide();
                }

                @Override
                public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo tmSelfUpdateUpdateInfo) {
                    // 判断是否需要升级
                    PackageInfo info = null;
                    try {
                        info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Prompts when the reported code is higher than the installed one, or when the
                    // installed info could not be read: installed 20 and reported 21 shows the
                    // dialog; reported 20 does nothing.
                    if (info == null || tmSelfUpdateUpdateInfo.versioncode > info.versionCode) {

                        String content = tmSelfUpdateUpdateInfo.getNewFeature();

                        // An empty feature text is replaced with a fixed label so the dialog body
                        // is never blank.
                        if (MyUtil.isEmpty(content)) {
                            content = "无";
                        }
                        // Built once and reused, so its title and content stay those of the first
                        // update info received; later calls only show it again.
                        if (updateAlertDialog == null) {
                            updateAlertDialog = new UpdateApkDialog(MainActivity.this, getString(R.string.label_faxian_xinbanben) + tmSelfUpdateUpdateInfo.versionname, content,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            updateAlertDialog.dismiss();
                                            // Created before startSelfUpdate because the download
                                            // callbacks use mProgressDialog; it is first shown by
                                            // the progress callback.
                                            mProgressDialog = new ProgressDialog(mContext);
                                            mProgressDialog.setMessage(getString(R.string.msg_xiazaizhong));
                                            mProgressDialog.setIndeterminate(false);
                                            mProgressDialog.setCanceledOnTouchOutside(false);
                                            mProgressDialog.setCancelable(false);
                                            mProgressDialog.setMax(100);
                                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            selfUpdateManager.startSelfUpdate(false);
                                        }
                                    });
                        }
                        updateAlertDialog.show();
                    }

                }
            };

            // The YYB callbacks are empty, so those events have no effect here.
            final YYBDownloadListener yybDownloadListener = new YYBDownloadListener() {
                @Override
                public void onDownloadYYBStateChanged(String s, int i, int i1, String s1) {

                }

                @Override
                public void onDownloadYYBProgressChanged(String s, long l, long l1) {

                }

                @Override
                public void onCheckDownloadYYBState(String s, int i, long l, long l1) {

                }
            };
            // No extra options are passed to the SDK init.
            final Bundle bundle = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selfUpdateManager.init(getApplicationContext(), "YOUR_YYB_APP_ID", selfupdateListener, yybDownloadListener, bundle);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装apk
     */
    private void installApk() {

        File apkFile = getLatestApk();
        // Stops silently unless the newest file is an archive of this same package signed with the
        // same certificates.
        if (!isOwnPackageArchive(apkFile)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 a file Uri cannot be handed to another app, so a FileProvider content Uri
        // with read permission is used; its authority is the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //兼容7.0
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName(), apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);

    }

    /**
     * 校验apk的包名和签名与当前应用一致
     */
    private boolean isOwnPackageArchive(File apk) {
        // Null, from a missing or empty folder, or a directory entry fails at once.
        if (apk == null || !apk.isFile()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Rejects an archive that cannot be parsed, has no signatures or has a different
            // package name.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Compares signatures as sets, so order is ignored but both must hold exactly the same
            // certificates.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public File getLatestApk() {

        Log.i("-----",getPackageName());
            // The SDK's download folder under this app's external files path; the package name
            // appears both as a path level and as the last folder.
            File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+ getPackageName()+"/files/tencent/TMAssistantSDK/Download/" +  getPackageName() + "/");

            File[] zFiles = file.listFiles();    //获得该文件夹下的所有文件（或者文件夹）
            //按时间进行排序
            if(zFiles != null) {
                // Swap sort into descending lastModified order so index 0 is the newest entry:
                // times 5, 9, 7 become 9, 7, 5. Entries of any kind are sorted;
                // isOwnPackageArchive rejects directories later.
                for (int i = 0; i < zFiles.length - 1; i++) {
                    for (int j = i + 1; j < zFiles.length; j++) {
                        if (zFiles[i].lastModified() < zFiles[j].lastModified()) {
                            File temp = zFiles[i];
                            zFiles[i] = zFiles[j];
                            zFiles[j] = temp;
                        }
                    }
                }
            }
            //最新的apk文件
            File beginFilePath = zFiles == null || zFiles.length == 0 ? null : zFiles[0];

        return beginFilePath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selfUpdateManager != null){
            // Releases the SDK together with this activity.
            selfUpdateManager.destroy();
        }
    }
}
