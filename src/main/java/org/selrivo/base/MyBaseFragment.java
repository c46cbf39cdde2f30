/*
 * Base fragment that screens extend to share the MyGlobal application object, toast and dialog
 * helpers, and one way of handling HTTP result codes. onCreate binds mContext to the host activity
 * and myglobal to its application, so every helper that uses them must run after onCreate.
 * CheckHttpReturn turns an error code into a toast or an alert. Each alert first records a
 * dlgStatus, which the shared onClickListener reads when OK is pressed; account or lock states
 * then end in logout. There are two separate progress UIs: showProgress/hideProgress with
 * MyBaseDialog, and showLoadingDialog/hideLoading with LoadingDialog, which onDestroy also
 * dismisses.
 */
package org.selrivo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.livecloud.R;
import com.star.livecloud.activity.AudiencePhoneLoginActivity;
import com.star.livecloud.demo.zLoginActivity;
import com.star.livecloud.dialog.LoadingDialog;
import com.star.livecloud.utils.ActivityManager;

public abstract class MyBaseFragment extends Fragment {

    public MyGlobal     myglobal;
    public Context mContext;

    /**
     * Both intervals are one second expressed in milliseconds (1 * 1000 = 1000).
     */
    public static final long     TIMER_INTERVAL = 1 *1000;
    public static final int     REFRESH_TIME  = (1 * 1000);
    public static final int     REQUEST_INFO_CREATE 	= 16;
    public static final int     REQUEST_INFO_EDIT 		= 17;
    public static final int    TYPE_LIVE_COMPLETE    = 50;
    public static final int    TYPE_LIVE_DELETE      = 51;

    /**
     * These values go into dlgStatus; the OK handler logs out for TYPE_LOGOUT_MEMBER, TYPE_LOCK_IP
     * and TYPE_LOCK_MEMBER, but not for TYPE_VERSION_UPDATE.
     */
    public static final int    TYPE_LOCK_MEMBER    = 1;
    public static final int    TYPE_LOCK_IP        = 2;
    public static final int    TYPE_LOGOUT_MEMBER  = 3;
    public static final int    TYPE_VERSION_UPDATE = 4;

    /**
     * CheckHttpReturn sets this just before it shows an alert, and onClickListener reads it to
     * decide whether OK logs out; it keeps its last value until the next such alert.
     */
    private int dlgStatus;
    private MyBaseDialog alertdlg;
    private LoadingDialog mProgressHUD;
    /**
     * Holds only the dialog most recently created by showProgress, and hideProgress dismisses only
     * the dialog held here.
     */
    private MyBaseDialog progress = null;

    public ImageLoader imageLoader =ImageLoader.getInstance();
    @Override
    public void onDestroy() {
        // Dismisses the LoadingDialog before teardown; hideLoading does nothing if the activity is
        // already finishing or destroyed.
        hideLoading();
        super.onDestroy();
    }

    /**
     * Guarded by lock_thread_flag so that a write from one thread is seen by reads on another.
     */
    private boolean thread_flag = false;
    private final Object lock_thread_flag = new Object();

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

    /**
     * A BadTokenException from the toast is caught and dropped, so the caller goes on without a
     * toast instead of failing.
     */
    public void displayToastShort(String msg) {
        try
        {
             MyUtil.showToast(mContext, msg);
        }
        catch (WindowManager.BadTokenException e)
        {
        }
    }

    public void showProgress(Context context, String progState) {
        try
        {
            progress = new MyBaseDialog(context, R.style.Theme_Transparent, "dlgProgress", progState);
            progress.show();
        }
        catch (Exception e)
        {
            Log.w("Error", e.toString());
        }
    }

    public void showProgress()
    {
        try
        {
            // Same as the two-argument overload, but with mContext and an empty state string;
            // failures are ignored, not logged.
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
            if(progress !=null)
            {
                progress.dismiss();
            }

        }
        catch (Exception e)
        {
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity, so these lines need the fragment to be attached; the cast
        // needs the application to be a MyGlobal.
        mContext = getActivity();
        myglobal = (MyGlobal)mContext.getApplicationContext();
        // Global user data and the cache path are reloaded here only when the fragment is restored
        // from saved state.
        if(savedInstanceState != null){
            recoverVariables();
        }

        Log.i("------fragment", getClass().getSimpleName());
    }

    public void recoverVariables(){
        myglobal = (MyGlobal)mContext.getApplicationContext();
        // The user counts as not loaded when the id is empty or the oauth token is shorter than
        // five characters; then the stored user info is loaded again.
        if(myglobal.user == null
                || myglobal.user.getUserIdx() == null
                || myglobal.user.getUserIdx().length() < 1
                || myglobal.user.getOauthToken() == null
                || myglobal.user.getOauthToken().length() < 5) {
            MyUtil.loadUserInfo(mContext);
        }

        if(myglobal.cache_path ==null || myglobal.cache_path.equals("")) {
            MyUtil.setCachePath(mContext);
        }
    }

    /**
     * Returns true only when context is non-null and errcode is not 1, 2 or 3. For example,
     * errcode 0 gives true, errcode 1 shows the internet-error toast and gives false, and a null
     * context gives false with nothing shown. For code 3, myglobal.retState picks the case:
     * "10104" raises a logout alert, "-11" raises a lock alert, and anything else toasts retMsg,
     * or a generic message when retMsg is empty.
     */
    public boolean CheckHttpReturn(Context context, int errcode) {
        boolean rslt = false;
        if(context != null) {
            if(errcode == 1) {
                displayToastShort(context.getResources().getString(R.string.alert_internet_error));
            }
            else if(errcode == 2) {
                displayToastShort(context.getResources().getString(R.string.alert_server_error));
            }
            else if(errcode == 3){
                if(myglobal.retState.equals("10104")) {
                    dlgStatus = TYPE_LOGOUT_MEMBER;
                    show_Alert(context, context.getResources().getString(R.string.alert_account_error),onClickListener);
                }
                else if(myglobal.retState.equals("-11")) {
                    dlgStatus = TYPE_LOCK_MEMBER;
                    show_Alert(context, context.getResources().getString(R.string.alert_lock_user_error),onClickListener);
                }
                else {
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
     * A null listener falls back to the shared onClickListener, which dismisses alertdlg; each
     * call replaces alertdlg with the new dialog.
     */
    public void show_Alert(Context context, String content, View.OnClickListener _onClickListener) {
        if(context == null) return;

        View.OnClickListener mOnClickListener;
        if(_onClickListener != null)
            mOnClickListener = _onClickListener;
        else
            mOnClickListener = onClickListener;
        try {
            alertdlg = new MyBaseDialog(context, R.style.Theme_Transparent, "dlgAlert", "", content, mOnClickListener, null);
            alertdlg.show();

        } catch (Exception e) {
        }
    }

    /**
     * Only the alert's OK button id is handled; any other view id does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
     * Stored user data is cleared and tracked activities are finished before the login type is
     * read. Type 2 opens zLoginActivity with callType 3; any other type opens
     * AudiencePhoneLoginActivity with the phone-account login type.
     */
    public void logout() {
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    public void showLoadingDialog(String message) {
        // Returns without showing anything when the host activity is missing, finishing or
        // destroyed.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // One LoadingDialog is created lazily and reused; if it is already showing, it is
        // dismissed and shown again. A null or empty message falls back to the default loading
        // string.
        if (mProgressHUD == null) {
            mProgressHUD = new LoadingDialog(getActivity());
        }
        if (mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
        mProgressHUD.show();
        mProgressHUD.setText(TextUtils.isEmpty(message)? getResources().getString(R.string.loading_loading_dialog): message);
    }
    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void hideLoading() {
        // When the activity is gone, the dialog is left as it is.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
    }
}
