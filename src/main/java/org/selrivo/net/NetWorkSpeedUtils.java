/*
 * Samples the device's total transmitted byte count once a second on a Timer thread, turns the
 * change into an upload rate and posts it as text to the Handler given at construction.
 * startShowNetSpeed records a baseline and schedules the task; stopShowNetSpeed only sets a flag,
 * and the task cancels itself on its next tick. Each message has what set to UPDATE_NET_SPEED and
 * a String such as "4.07 kb/s|1" in obj.
 */
package org.selrivo.net;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class NetWorkSpeedUtils {

    /**
     * Goes into Message.what so the receiving Handler can tell speed updates from its other
     * messages.
     */
    public static final int UPDATE_NET_SPEED = 100123;

    private Context context;
    private Handler mHandler;
    private boolean isStop = false;

    // 防止任务重入的标志
    private boolean thread_flag = false;
    /**
     * Guards thread_flag only; the byte and time baselines are not kept under it.
     */
    private final Object lock_thread_flag = new Object();

    public void setThread_flag(boolean value) {
        synchronized (lock_thread_flag) {
            thread_flag = value;
        }
    }

    public boolean getThread_flag() {
        synchronized (lock_thread_flag) {
            return thread_flag;
        }
    }
    
    // 采集网速相关字段
    private long lastTotalTxBytes = 0;
    private long lastTimeStamp = 0;

    TimerTask task = null;

    public NetWorkSpeedUtils(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    // 启动
    public void startShowNetSpeed() {
        isStop = false;
        // Taking the baseline here makes the first tick, one second later, measure only bytes sent
        // since the start.
        lastTotalTxBytes = getTotalTxBytes();
        lastTimeStamp = System.currentTimeMillis();

        // A TimerTask can be scheduled only once, so each start cancels the last task and makes a
        // new one.
        if (task != null)
            task.cancel();
        task = new TimerTask() {

            @Override
            public void run() {
                showNetSpeed();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    // 停止
    public void stopShowNetSpeed() {
        try {
            this.isStop = true;
        } catch (Exception e) {

        }
    }

    // 取的是设备发送的总字节数
    private long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    private void showNetSpeed() {
        // A tick that finds the flag set returns without sampling.
        if (getThread_flag()==false){
            setThread_flag(true);

            if (isStop) {
                task.cancel();
            }

            try {
            long nowTotalTxBytes = getTotalTxBytes();
            long nowTimeStamp = System.currentTimeMillis();
            // KB per second over the real elapsed time: 5000 bytes over 1200 ms gives 4.07.
            double kb_speed = (nowTotalTxBytes - lastTotalTxBytes) / 1024.0 /((nowTimeStamp - lastTimeStamp) / 1000.0);

                String final_speed = "";
            // If neither bytes nor time have passed, the rate is NaN: both tests fail and an empty
            // string is sent. If only no time has passed, the rate is infinite and new BigDecimal
            // throws, so the catch drops that tick.
            if (kb_speed<1024){
                BigDecimal bd = new BigDecimal(kb_speed);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                // Above 3 KB/s the text ends in |1, otherwise in |0, e.g. 2.50 gives "2.5 kb/s|0".
                if (bd.floatValue()>3.00){
                    final_speed = String.valueOf(bd.floatValue()) + " kb/s" + "|1";
                }else{
                    final_speed = String.valueOf(bd.floatValue()) + " kb/s" + "|0";
                }
            }else if (kb_speed>=1024){
                // For example, 2560 KB/s becomes 2.5 and "2.5 m/s|1"; this branch always ends in
                // |1.
                double mb_speed = kb_speed/1024;
                BigDecimal bd = new BigDecimal(mb_speed);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                final_speed = String.valueOf(bd.floatValue()) + " m/s"+"|1";
            }

            // The baselines move only after a sample succeeds; after an exception the next tick
            // spans both intervals.
            lastTimeStamp = nowTimeStamp;
            lastTotalTxBytes = nowTotalTxBytes;


            Message msg = mHandler.obtainMessage();
            msg.what = UPDATE_NET_SPEED;
            msg.obj = final_speed;
            mHandler.sendMessage(msg);
        } catch (Exception e) {

        }
            // Cleared after the try even when it threw, so later ticks still run.
            setThread_flag(false);
        }
    }
}
