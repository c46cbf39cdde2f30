/*
 * Shows the app name and installed version name, and on creation asks the server for the latest
 * version through the shared handler. Tapping the version row downloads the newer apk in a
 * background task with a progress dialog. The installer is opened only if the file's package name
 * and signatures match this app; otherwise the file is deleted. The thread flag lets only one
 * version or logout request run at a time, and the handler clears it on each reply. The version
 * row does nothing until a getVersion reply has filled apkUrl.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class SettingAboutActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView tvContent;
    private TextView tvVerName;
    /**
     * Empty until a getVersion reply supplies an address; upgradeNewVersion treats empty as
     * nothing to download.
     */
    private String apkUrl = "";
    /**
     * Put into the saved file name, so each version gets its own apk file.
     */
    private String apkVersion = "";
    /**
     * Built anew for each upgrade and used by every DownloadFile callback.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_activity);
        initView();
    }

    private void initView() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.app_name));
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvVerName = (TextView) findViewById(R.id.tvVerName);
        String version = MyUtil.getAppVersionName(mContext);
        tvVerName.setText(getString(R.string.activity_setting_current_version) + ' ' + version);
        LinearLayout lobtn = (LinearLayout) findViewById(R.id.lobtn_Version);
        lobtn.setOnClickListener(this);
        findViewById(R.id.btnLoginOut).setOnClickListener(this);
        // Asked at once, so apkUrl can be set before the user taps the version row.
        GetVersionInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.lobtn_Version:
                upgradeNewVersion(mContext);
                break;
            case R.id.btnLoginOut:
                logoutApp();
                break;
        }
    }

    private void GetVersionInfo() {
        // Skipped while another request holds the flag; the handler clears it when the reply
        // arrives.
        if (!getThread_flag()) {
            setThread_flag(true);
            CallUtils.getVersion getVersion = RetrofitUtils.createApi(CallUtils.getVersion.class);
            // Request type getVersion: the handler's case getVersion keeps the newer version and
            // its address.
            RetrofitUtils.Request(mContext, CallUtils.getVersion, getVersion.getCall(myglobal.PHPSESSID, "0",
                    MyUtil.getAppVersionName(mContext)), handler);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String data = msg.getData().getString("extraInfo");
            // Every reply clears the flag and hides the progress before its status is checked, so
            // a failed request still frees the next one.
            setThread_flag(false);
            hideProgress();
            if (!CheckHttpReturn(mContext, state))
                return;
            switch (type) {
                case CallUtils.logout:
                    // Type logout is the request sent below. The local logout happens only on
                    // state 0.
                    if (state == 0) {
                        logout();
                    }
                    break;
                case CallUtils.getVersion:
                    // rs names the latest version and, when it is newer than this one, the
                    // address of its apk ("" otherwise, and the version row does nothing).
                    if (state == 0) {
                        JSONObject rs = (JSONObject) ((JSONObject) JSONValue.parse(data)).get("rs");
                        apkVersion = MyUtil.getStrFromObj(rs.get("version"));
                        apkUrl = MyUtil.getStrFromObj(rs.get("apk_url"));
                    }
                    break;
            }
        }
    };

    private void logoutApp() {
        if (!getThread_flag()) {
            setThread_flag(true);
            CallUtils.logout logout = RetrofitUtils.createApi(CallUtils.logout.class);
            // Sends the session id, the action name and the user's uuid and index; the reply comes
            // back to the handler as type logout.
            RetrofitUtils.Request(mContext, CallUtils.logout, logout.getCall(myglobal.PHPSESSID, "logout", myglobal.user.getUuid(),
                    myglobal.user.getUserIdx()), handler);
            // Shown after the request is queued; the handler hides it when any reply arrives.
            showProgress();
        }
    }

    /**
     * Set by upgradeNewVersion and read by the download task both when writing and when checking
     * the file.
     */
    private String fileName;

    /**
     * True only when the archive parses with at least one signature, declares this app's package
     * name, and has the installed app's signatures in the same order. A missing or broken file
     * gives a null archive and so false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void upgradeNewVersion(Context context) {
        if (!apkUrl.equals("")) {
            // Example: version "2" gives the name "AlivcLive2.apk" in the cache's apk folder.
            fileName = "AlivcLive" + apkVersion + ".apk";
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(getString(R.string.activity_setting_downloading));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            DownloadFile downloadFile = new DownloadFile();
            downloadFile.execute(apkUrl);
        }
    }

    private class DownloadFile extends AsyncTask<String, Integer, String> {
        long g_total = 0;
        int g_length = 0;

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                int flength = urlConnection.getContentLength();
                g_length = flength;
                // An unknown length (-1) is replaced by 10 MiB (10485760 bytes) for the percentage
                // only; g_length keeps -1 so the message shows no total.
                if (flength == -1) {
                    flength = 10 * 1024 * 1024;
                }
                // The data is read from a second stream opened on the URL, not from the connection
                // used for the length.
                InputStream inputStream = url.openStream();
                BufferedInputStream buffer = new BufferedInputStream(inputStream);

                String dir = MyGlobal.cache_path + "/apk/" + fileName;
                OutputStream outputStream = new FileOutputStream(dir);
                byte data[] = new byte[1024];
                int read = 0;
                int count = 0;
                long total = 0;
                while ((read = buffer.read(data)) != -1) {
                    total += read;
                    g_total = total;
                    // The product is done in long, so large files do not overflow int. Example:
                    // 1024000 of 2048000 bytes gives 50.
                    publishProgress((int) (total * 100 / flength));
                    outputStream.write(data, 0, read);
                    count++;
                }
                outputStream.flush();
                outputStream.close();
                buffer.close();
                // Reached only when the whole stream was copied; on any exception the trace is
                // printed, null is returned, and onPostExecute still checks whatever file exists.
                MyUtil.putBooleanPreferences(mContext, "isStartNewVersion", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
            // Example: 1536000 bytes of 3072000 shows "(1500KB/3000KB)"; with unknown length only
            // "(1500KB)".
            if (g_length == -1) {
                mProgressDialog.setMessage(getString(R.string.activity_setting_downloading) + "("
                        + Integer.toString((int) (g_total / 1024)) + "KB" + ")");
            } else {
                mProgressDialog.setMessage(getString(R.string.activity_setting_downloading) + "("
                        + Integer.toString((int) (g_total / 1024)) + "KB/" + Integer.toString((int) (g_length / 1024))
                        + "KB" + ")");
            }
        }

        protected void onPostExecute(String result) {
            mProgressDialog.hide();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String dir = MyGlobal.cache_path + "/apk/";
            File apkFile = new File(dir, fileName);
            // A partial or foreign file fails the check, so it is removed rather than offered for
            // install.
            if (!isSignedLikeThisApp(apkFile)) {
                apkFile.delete();
                setThread_flag(false);
                return;
            }
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Needed so the installer screen starts in a task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            setThread_flag(false);
        }
    }
}
