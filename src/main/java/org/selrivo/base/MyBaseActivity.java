/*
 * Shared lifecycle for the app's screens. onCreate binds myglobal and mContext, registers with
 * ActivityManager, reloads the user if needed, applies the saved language and cache path, and
 * registers the language refresh receiver; onDestroy undoes the receiver and the tracking.
 * onResume repeats the user and cache checks and starts the statistics page session that onPause
 * ends. CheckHttpReturn turns error codes into toasts or alerts. The shared alert listener reads
 * dlgStatus to decide whether to log out, which clears the user and restarts at a login screen.
 */
package org.selrivo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.livecloud.R;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.demo.zLoginActivity;
import com.star.livecloud.dialog.LoadingDialog;
import com.star.livecloud.utils.ActivityManager;

import org.selrivo.utils.LanguageUtils;

/**
 * Base of the app's activities: the shared MyGlobal, toast and dialog helpers, the common
 * handling of HTTP error codes (twin of MyBaseFragment), the user reload and Baidu page sessions
 * (twin of MyBaseFragmentActivity). Every activity is tracked by ActivityManager while it lives,
 * shows the user's saved language, and recreates itself when a language screen sends
 * "BROADCAST_REFRESH_ACTIVITY".
 */
public abstract class MyBaseActivity extends FragmentActivity {

    /**
     * Used both to register the receiver and to check incoming actions, so a sender must use
     * exactly this string.
     */
    private static final String BROADCAST_REFRESH_ACTIVITY = "BROADCAST_REFRESH_ACTIVITY";

    /**
     * Values for dlgStatus; any of the three makes the shared OK handler log out after closing the
     * alert.
     */
    private static final int    TYPE_LOCK_MEMBER    = 1;
    private static final int    TYPE_LOCK_IP        = 2;
    private static final int    TYPE_LOGOUT_MEMBER  = 3;

    /**
     * Application object cast to MyGlobal; set in onCreate and bound again in onResume if it is
     * null.
     */
    public MyGlobal     myglobal;
    public Context mContext;
    public ImageLoader imageLoader =ImageLoader.getInstance();
    /**
     * Assigned by a subclass that has a waiting section; while it is null, showWaitingView and
     * hideWaitingView do nothing.
     */
    public RelativeLayout waitingBox = null;

    /**
     * Decides what the shared alert OK button does; only CheckHttpReturn assigns it, just before
     * show_Alert, and the value is kept between alerts.
     */
    private int dlgStatus;
    private MyBaseDialog alertdlg;
    /**
     * Created on the first showLoadingDialog and reused for the whole life of the activity.
     */
    private LoadingDialog mProgressHUD;
    private MyBaseDialog progress = null;

    /**
     * Read and written only through the getter and setter, which both lock lock_thread_flag, so
     * other threads see a consistent value.
     */
    private boolean thread_flag = false;
    private final Object lock_thread_flag = new Object();

    /**
     * 语言切换后重新加载界面
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A screen already closing (e.g. by ActivityManager.finishAll on logout) is left to close.
            if (BROADCAST_REFRESH_ACTIVITY.equals(intent.getAction()) && !isFinishing()) {
                // recreate rebuilds the activity, so onCreate runs again and applies the newly
                // saved language to the configuration.
                recreate();
            }
        }
    };

    public void setThread_flag(boolean value) {
        synchronized(lock_thread_flag) {
            thread_flag = value;
        }
    }

    public boolean getThread_flag() {
        synchronized(lock_thread_flag) {
            return thread_flag;
        }
    }

    public void displayToastShort(String msg) {
        // Uses mContext, so it works only after onCreate has set it.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Short toast in the middle of the screen.
     */
    public void displayToastCenter(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast needs the manifest's application class to be MyGlobal; otherwise it throws
        // ClassCastException.
        myglobal = (MyGlobal)getApplicationContext();
        mContext = this;

        // Tracked until onDestroy, so ActivityManager.finishAll can close it.
        ActivityManager.addActivity(this);

        // Same rule as MyBaseFragmentActivity: a missing user, empty index or token under 5
        // characters reloads the user.
        if(myglobal.user == null
                || myglobal.user.getUserIdx() == null
                || myglobal.user.getUserIdx().length() < 1
                || myglobal.user.getOauthToken() == null
                || myglobal.user.getOauthToken().length() < 5) {
            MyUtil.loadUserInfo(mContext);
        }

        // 套用用户保存的语言（语言设置页的同一映射），重启应用或界面重新创建后仍是所选语言
        if(!MyUtil.isEmpty(myglobal.user.getLanguage())) {
            // The locale is written into the shared Resources configuration during super.onCreate,
            // so layouts and strings that subclasses load afterwards use the chosen language.
            Configuration config = getResources().getConfiguration();
            config.locale = LanguageUtils.getLocale(myglobal.user.getLanguage());
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        if(myglobal.cache_path ==null || myglobal.cache_path.equals("")) {
            MyUtil.setCachePath(mContext);
        }

        // Registered as a context receiver, so the matching unregister in onDestroy is required to
        // avoid leaking this activity.
        registerReceiver(refreshReceiver, new IntentFilter(BROADCAST_REFRESH_ACTIVITY));

        Log.i("------activity", getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binds myglobal again if it is unset, so the checks below do not read a null field.
        if(myglobal == null) {
            myglobal = (MyGlobal)getApplicationContext();
        }

        // Same reload test as in onCreate, but this one also refreshes the display metrics, so a
        // user lost while paused is restored when the screen returns.
        if(myglobal.user == null
                || myglobal.user.getUserIdx() == null
                || myglobal.user.getUserIdx().length() < 1
                || myglobal.user.getOauthToken() == null
                || myglobal.user.getOauthToken().length() < 5) {
            MyUtil.loadUserInfo(mContext);
            MyUtil.setDisPlayMetrics(mContext);
        }

        if(myglobal.cache_path ==null || myglobal.cache_path.equals("")) {
            MyUtil.setCachePath(mContext);
        }

        // Starts the StatService page session that onPause closes; the two calls must stay paired
        // for the page durations to be recorded.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch swallows
            // that, so removal from ActivityManager still runs.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        // Pairs with addActivity in onCreate, so a destroyed activity never stays in the tracked
        // list.
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Each call creates a new dialog and replaces progress, so hideProgress only dismisses the
     * most recent one.
     */
    public void showProgress()
    {
        try
        {
            String progState = "";
            progress = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgProgress", progState);
            progress.show();
        }
        catch (Exception e)
        {
        }
    }

    public void hideProgress()
    {
        try
        {
            // progress is not cleared after dismiss, so a second call dismisses the same dialog
            // again; any exception, such as one from a detached window, is swallowed.
            if(progress !=null)
            {
                progress.dismiss();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Error codes: 1 means a network error and 2 a server error, each shown as a toast. 3 means
     * the app-level status in myglobal.retState is checked. Any other code, including 0, means
     * success and returns true. A null context always returns false.
     */
    public boolean CheckHttpReturn(Context context, int errcode) {
        boolean rslt = false;
        // rslt starts false, so only codes other than 1, 2 and 3 return true; e.g. errcode 3 with
        // retState 10104 shows the account alert and returns false.
        if(context != null) {
            if(errcode == 1) {
                // displayToastShort uses mContext for the toast; the context argument only
                // supplies the strings.
                displayToastShort(context.getResources().getString(R.string.alert_internet_error));
            }
            else if(errcode == 2) {
                displayToastShort(context.getResources().getString(R.string.alert_server_error));
            }
            else if(errcode == 3){
                // dlgStatus is set before the alert is shown so the shared OK handler knows it
                // must log out.
                if(myglobal.retState.equals("10104")) {
                    dlgStatus = TYPE_LOGOUT_MEMBER;
                    show_Alert(context, context.getResources().getString(R.string.alert_account_error),onClickListener);
                }
                else if(myglobal.retState.equals("-11")) {
                    dlgStatus = TYPE_LOCK_MEMBER;
                    show_Alert(context, context.getResources().getString(R.string.alert_lock_user_error),onClickListener);
                }
                else {
                    // Any other state toasts the server's retMsg when it is not empty, and falls
                    // back to the generic return error string otherwise.
                    String msg;
                    if(myglobal != null && !myglobal.retMsg.equals("")) {
                        msg = myglobal.retMsg;
                    }
                    else
                        msg = context.getResources().getString(R.string.alert_return_error);

                    displayToastShort(msg);
                }
            }
            else {
                rslt = true;
            }
        }

        return rslt;
    }

    /**
     * A null context shows nothing. A null listener falls back to the shared onClickListener.
     */
    public void show_Alert(Context context, String content, View.OnClickListener _onClickListener) {
        if(context == null) return;

        View.OnClickListener mOnClickListener;
        if(_onClickListener != null)
            mOnClickListener = _onClickListener;
        else
            mOnClickListener = onClickListener;
        try {
            // alertdlg is replaced on every call, so the OK handler dismisses only the most recent
            // alert; a failure to show, such as on a finishing window, is swallowed.
            alertdlg = new MyBaseDialog(context, R.style.Theme_Transparent, "dlgAlert", "", content, mOnClickListener, null);
            alertdlg.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shared OK handler. It dismisses the current alert and logs out only when dlgStatus is
     * logout, IP lock or member lock.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the confirm button is handled; any other view id does nothing and leaves the
            // alert open.
            switch(v.getId()) {
                // Alert Ok
                case R.id.btn_confirm_ok:
                    alertdlg.dismiss();

                    if(dlgStatus == TYPE_LOGOUT_MEMBER || dlgStatus == TYPE_LOCK_IP || dlgStatus == TYPE_LOCK_MEMBER) {
                        logout();
                    }
                    break;
            }
        }
    };

    /**
     * Clears the stored user and finishes every tracked activity, then opens a login screen. Login
     * type 2 goes to zLoginActivity with callType 3. All other types go to phone login.
     */
    public void logout() {
        // Order: clear the stored user info, finish every tracked screen including this one, then
        // start the login screen from this context, which can still start activities while it is
        // finishing.
        MyUtil.clearUserAllInfo(mContext);
        ActivityManager.finishAll();
        Intent it;
        if(myglobal.user.getLoginType() == 2) {
            it = new Intent(mContext, zLoginActivity.class);
            it.putExtra("callType", 3);
        }
        else {
            it = new Intent(mContext, AudiencePhoneLoginActivity.class);
            it.putExtra("loginType", "TYPE_PHONE_ACCOUNT");
        }
        startActivity(it);
    }

    public void showLoadingDialog(String message) {
        // A dialog cannot be shown on a finishing or destroyed activity's window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // One dialog is created lazily and reused.
        if (mProgressHUD == null) {
            mProgressHUD = new LoadingDialog(this);
        }
        // A dialog already showing is dismissed and shown again; the text is set after show, and
        // an empty or null message selects the default loading string.
        if (mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
        mProgressHUD.show();
        mProgressHUD.setText(TextUtils.isEmpty(message)? getResources().getString(R.string.loading_loading_dialog): message);
    }

    public void showLoadingDialog() {
        // An empty message makes the overload above use the default loading text.
        showLoadingDialog("");
    }

    public void hideLoading() {
        // Returns early on a finishing or destroyed activity, like showLoadingDialog; mProgressHUD
        // is still null if no dialog was ever shown.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
    }

    /**
     * Shows the subclass's waitingBox (a full-screen progress section), if it has one.
     */
    public void showWaitingView() {
        if (waitingBox != null) {
            waitingBox.setVisibility(View.VISIBLE);
        }
    }

    public void hideWaitingView() {
        // GONE takes the box out of the layout as well as hiding it, so the views around it
        // reclaim its space.
        if (waitingBox != null) {
            waitingBox.setVisibility(View.GONE);
        }
    }
}
