/*
 * Base activity that gives subclasses the shared MyGlobal object, a context, a toast helper and a
 * thread-safe flag. onCreate and onResume both check that the global user and cache path are
 * filled in and reload them when they are not, so state lost while the app was in the background
 * is restored before a screen uses it. onResume and onPause also report the screen to StatService.
 */
package org.selrivo.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class MyBaseFragmentActivity extends MyBaseAppCompatActivity implements View.OnClickListener {

    protected MyGlobal     myglobal;
    protected Context mContext;
    public ImageLoader imageLoader =ImageLoader.getInstance();
    public ProgressDialog prog= null;
    public ViewGroup mContentView = null;
    public RelativeLayout waitingBox = null;
    /**
     * Guarded by lock_thread_flag so that writes from one thread are seen by reads on another.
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

    public void displayToastShort(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myglobal = (MyGlobal)getApplicationContext();
        mContext = this;

        // A user with an empty id, or an oauth token under five characters, is treated as not
        // loaded.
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

        Log.i("------activity", getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // myglobal is normally set in onCreate; this re-fetch covers the case where it is still
        // null.
        if(myglobal == null) {
            myglobal = (MyGlobal)getApplicationContext();
        }

        if(myglobal.user == null
                || myglobal.user.getUserIdx() == null
                || myglobal.user.getUserIdx().length() < 1
                || myglobal.user.getOauthToken() == null
                || myglobal.user.getOauthToken().length() < 5) {
            MyUtil.loadUserInfo(mContext);
            // Display metrics are refreshed only when the user is reloaded here.
            MyUtil.setDisPlayMetrics(mContext);
        }

        if(myglobal.cache_path ==null || myglobal.cache_path.equals("")) {
            MyUtil.setCachePath(mContext);
        }

        StatService.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the content view reference when the activity is destroyed.
        mContentView = null;
        System.gc();
    }

}
