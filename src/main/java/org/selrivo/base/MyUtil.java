/*
 * Static helpers shared across the app, with no state of their own apart from what they write to
 * MyGlobal. All preference accessors go through one private file opened from the application
 * context. The user-info methods map each UserItem field to a fixed key in that file, so
 * saveUserAllInfo, loadUserInfo and clearUserAllInfo must keep identical key names, and the
 * application object must be a MyGlobal. The date helpers share parseDate, which tries three
 * patterns from longest to shortest. The signature helper sorts the parameters and hashes them
 * with MD5; the remaining methods are thin wrappers over Android views, system services and
 * network calls.
 */
package org.selrivo.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.selrivo.items.UserItem;

/**
 * 公共静态工具：偏好设置、用户信息的保存/读取、屏幕尺寸、JSON 取值、日期、MD5/签名、界面小工具。
 */
public class MyUtil {

    /**
     * This is the single preferences file that every accessor reads and writes; renaming it would
     * leave all saved values, including the login data, behind in the old file.
     */
    private static final String PREFS_NAME = "livecloud";

    // ---------------------------------------------------------------- 偏好设置

    private static SharedPreferences getPrefs(Context context) {
        // Going through the application context means an Activity, a Service or any other context
        // reaches the same private file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putStringPreferences(Context context, String key, String value) {
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * 没有该键时返回 ""。
     */
    public static String getStringPreferences(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putIntPreferences(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    /**
     * 没有该键时返回 0。
     */
    public static int getIntPreferences(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putBooleanPreferences(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 没有该键时返回 false。
     */
    public static boolean getBooleanPreferences(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    // ---------------------------------------------------------------- 用户信息

    /**
     * 把 myglobal.user 的全部字段（以及会话 PHPSESSID）写入偏好设置。
     */
    public static void saveUserAllInfo(Context context) {
        // The cast throws ClassCastException unless the application class is MyGlobal.
        MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
        UserItem user = myglobal.user;
        if (user == null) {
            // With no user in memory nothing is written, so the stored preferences stay as they
            // were.
            return;
        }
        // All fields go through one editor and one commit, so the stored user is replaced as a
        // whole rather than key by key.
        getPrefs(context).edit()
                .putString("user_uuid", user.getUuid())
                .putString("user_idx", user.getUserIdx())
                .putString("user_name", user.getUserName())
                .putString("user_pass", user.getUserPass())
                .putString("user_paypass", user.getPayPass())
                .putString("user_icon", user.getUserIcon())
                .putString("user_oauthtoken", user.getOauthToken())
                .putString("user_phone", user.getUserPhone())
                .putBoolean("user_sex", user.getUserSex())
                .putString("user_realmoney", user.getRealMoney())
                .putString("user_status", user.getStatus())
                .putString("user_serverid", user.getServerId())
                .putString("user_account", user.getAccount())
                .putString("user_websocketsid", user.getWebsocketSId())
                .putInt("user_logintype", user.getLoginType())
                .putString("user_prefix", user.getPreFix())
                .putString("user_language", user.getLanguage())
                .putString("user_livetype", user.getLiveType())
                .putString("user_mtype", user.getMType())
                .putString("user_tutorname", user.getTutorName())
                .putString("PHPSESSID", myglobal.PHPSESSID)
                .commit();
    }

    /**
     * 从偏好设置恢复 myglobal.user（没有 user 时新建一个）。
     */
    public static void loadUserInfo(Context context) {
        MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
        if (myglobal.user == null) {
            // Because the user is created here when missing, myglobal.user is never null after
            // this call.
            myglobal.user = new UserItem();
        }
        UserItem user = myglobal.user;
        SharedPreferences sp = getPrefs(context);
        user.setUuid(sp.getString("user_uuid", ""));
        user.setUserIdx(sp.getString("user_idx", ""));
        user.setUserName(sp.getString("user_name", ""));
        user.setUserPass(sp.getString("user_pass", ""));
        user.setPayPass(sp.getString("user_paypass", ""));
        user.setUserIcon(sp.getString("user_icon", ""));
        user.setOauthToken(sp.getString("user_oauthtoken", ""));
        user.setUserPhone(sp.getString("user_phone", ""));
        // Missing keys fall back to these defaults: empty strings, sex true and login type -1. A
        // fresh install therefore yields a blank user rather than null fields.
        user.setUserSex(sp.getBoolean("user_sex", true));
        user.setRealMoney(sp.getString("user_realmoney", ""));
        user.setStatus(sp.getString("user_status", ""));
        user.setServerId(sp.getString("user_serverid", ""));
        user.setAccount(sp.getString("user_account", ""));
        user.setWebsocketSId(sp.getString("user_websocketsid", ""));
        user.setLoginType(sp.getInt("user_logintype", -1));
        user.setPreFix(sp.getString("user_prefix", ""));
        user.setLanguage(sp.getString("user_language", ""));
        user.setLiveType(sp.getString("user_livetype", ""));
        user.setMType(sp.getString("user_mtype", ""));
        user.setTutorName(sp.getString("user_tutorname", ""));
        myglobal.PHPSESSID = sp.getString("PHPSESSID", "");
    }

    /**
     * 注销：清空用户的登录数据（UserItem.recycle，账号、密码、服务器、登录方式、区号、语言保留）
     * 和会话，然后保存。
     */
    public static void clearUserAllInfo(Context context) {
        MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
        if (myglobal.user == null) {
            myglobal.user = new UserItem();
        }
        // The reset happens in memory first; the save that follows overwrites the stored keys with
        // the cleared values, so a later loadUserInfo restores only what recycle kept.
        myglobal.user.recycle();
        myglobal.PHPSESSID = "";
        saveUserAllInfo(context);
    }

    // ---------------------------------------------------------------- 路径、屏幕、版本

    /**
     * 设置 MyGlobal.cache_path（不带结尾的 "/"），并建立其下的 pic/ 和 apk/ 目录。
     */
    public static void setCachePath(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable; the app-private
        // internal cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // This is a static field, so every caller sees the path set by the most recent call.
        MyGlobal.cache_path = dir.getAbsolutePath();
        // mkdirs on a directory that already exists just returns false, so calling this repeatedly
        // is harmless.
        new File(dir, "pic").mkdirs();
        new File(dir, "apk").mkdirs();
    }

    public static void setDisPlayMetrics(Context context) {
        MyGlobal myglobal = (MyGlobal) context.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The values are copied as plain numbers, so they reflect the screen orientation at the
        // time of this call.
        myglobal.SCR_WIDTH = dm.widthPixels;
        myglobal.SCR_HEIGHT = dm.heightPixels;
        myglobal.SCR_DENSITY = dm.density;
    }

    public static int getDisPlayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisPlayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDipToPixels(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
        // + 0.5 = 5 pixels.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // 0 signals that the package info could not be read.
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- 取值

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 从不返回 null：null 得到 ""，其他对象（如 json-simple 的 Long）得到 toString()。
     */
    public static String getStrFromObj(Object obj) {
        if (obj == null) {
            return "";
        }
        // For example, a Long 42 becomes "42".
        return obj.toString();
    }

    /**
     * 空串、null 或不是整数时返回 0。
     */
    public static int getIntFromString(String str) {
        if (str == null) {
            return 0;
        }
        try {
            // The string is trimmed first, so " 12 " gives 12. Values outside the int range, such
            // as "3000000000", throw NumberFormatException and give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 接受 Long（及其他数字）或 String，其他情况返回 0。
     */
    public static int getIntFromObj(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Number) {
            // intValue narrows a Long beyond the int range by keeping only its low 32 bits, and it
            // truncates a Double toward zero, so 2.9 gives 2.
            return ((Number) obj).intValue();
        }
        // Any other object, including a numeric string, goes through its text, so "7" gives 7.
        return getIntFromString(obj.toString());
    }

    /**
     * v1 / v2，保留 scale 位小数（四舍五入）。
     */
    public static double div(double v1, double v2, int scale) {
        // Going through Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1
        // instead of its long binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // div(2, 3, 2) rounds 0.666… half up to 0.67. A zero v2 makes divide throw
        // ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // ---------------------------------------------------------------- 日期

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"；从不返回 null，
     * 无法解析时返回当前时间。
     */
    public static Date getDateFromString(String str) {
        Date date = parseDate(str);
        // A caller cannot tell a parse failure apart from the current time.
        return date == null ? new Date() : date;
    }

    private static Date parseDate(String str) {
        if (str == null) {
            return null;
        }
        // The longest pattern goes first because parse stops at the end of its pattern and ignores
        // trailing text; trying "yyyy-MM-dd" first would accept a full timestamp and drop its
        // time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                // Strict mode rejects out-of-range fields, such as month 13, instead of rolling
                // them into the next year; a failure moves on to the next pattern.
                format.setLenient(false);
                return format.parse(str.trim());
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 当前时间，格式 "yyyy-MM-dd HH:mm"（开始时间的格式）。
     */
    public static String getCurrentDate() {
        // Minute precision, in the same layout as the date-time string produced by MyBaseDialog.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    public static String getCurFormattedDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 开始时间 setTime 已经到了（不晚于 curTime）时返回 true；任何一个无法解析时返回 false。
     */
    public static boolean compareTime(String setTime, String curTime) {
        Date set = parseDate(setTime);
        Date cur = parseDate(curTime);
        if (set == null || cur == null) {
            return false;
        }
        // Equal times count as reached; only a set time strictly after cur gives false.
        return !set.after(cur);
    }

    /**
     * from 到 to 的秒数，to 较晚时为正。
     */
    public static long secondsBetween(Date from, Date to) {
        // Integer division truncates toward zero, so 1500 ms gives 1 and -1500 ms gives -1.
        return (to.getTime() - from.getTime()) / 1000;
    }

    /**
     * 两个 "yyyy-MM-dd HH:mm:ss" 时间之差（从 start 到 end），格式 "HH:mm:ss"，小时可超过 24；
     * 不为正或无法解析时为 "00:00:00"。
     */
    public static String getTimeDifference(String start, String end) {
        Date s = parseDate(start);
        Date e = parseDate(end);
        long seconds = 0;
        if (s != null && e != null) {
            seconds = secondsBetween(s, e);
        }
        // A negative span, where end comes before start, is clamped to zero.
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours do not wrap at 24: 90061 seconds gives 25:01:01.
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    // ---------------------------------------------------------------- MD5、签名

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制。
     */
    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into a value from 0 to 255, so each byte prints as
                // exactly two lowercase digits and the 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Returns an empty string on failure, for example when str is null and getBytes
            // throws.
            return "";
        }
    }

    /**
     * 按键排序后拼成 "k1=v1&k2=v2..."，再取 MD5。
     */
    public static String getSignature(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap orders the keys by their natural String order, so {b=2, a=1} is
        // signed as "a=1&b=2" whatever the input map's order; values are appended as they are,
        // without encoding.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return MD5(sb.toString());
    }

    // ---------------------------------------------------------------- 界面

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context) {
        // An Activity is needed for its focused view and its window; any other context is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When nothing has focus, the decor view's token still identifies the window, which is
            // all hideSoftInputFromWindow needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because showSoftInput acts on the view that is to receive input.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // This replaces whatever clip was there before; "text" is only the clip's label.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * JPEG 压缩后的 Base64（不带 "data:" 前缀，不换行）。
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality is 90 out of 100, and any transparency is lost because JPEG has no alpha
        // channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        // NO_WRAP keeps the output on a single line, with no newline characters.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 下载图片（在工作线程调用）；失败返回 null。
     */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get 10 seconds; a timeout throws and the method returns
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            // decodeStream also gives null when the body is not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                // finally runs after the return above as well, so the connection is released on
                // both success and failure.
                conn.disconnect();
            }
        }
    }

    /**
     * 主题图片：按名称取应用的 drawable（找不到时返回 null）。
     */
    public static Drawable getThemeDrawable(Context context, String name) {
        // getIdentifier returns 0 when no such resource exists; drawable is tried before mipmap.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * 主题色：应用的 green_normal（选中项的绿色）。
     */
    public static int getThemeColor(Context context) {
        int id = context.getResources().getIdentifier("green_normal", "color", context.getPackageName());
        if (id == 0) {
            // Fallback colour, used when the app defines no green_normal resource.
            return Color.parseColor("#41d387");
        }
        return context.getResources().getColor(id);
    }

    /**
     * 下拉刷新列表：在界面线程稍后调用 onRefreshComplete。
     */
    public static void postRefreshComplete(final PullToRefreshBase<?> view) {
        if (view == null) {
            return;
        }
        // View.post queues the call on the view's UI thread, so this can be called from a worker
        // thread and the call runs after the current message.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.onRefreshComplete();
            }
        });
    }

    public static void scrollListViewTo(final ListView listView, final int position) {
        if (listView == null) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Posting lets the selection run after the messages already queued on the UI
                // thread, such as a pending layout.
                listView.setSelection(position);
            }
        });
    }

    /**
     * PopupWindow.showAsDropDown；Android 7.0 以上高度为 MATCH_PARENT 的弹窗会盖住整个屏幕，
     * 所以先把高度限制为锚点下方的可见区域。
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // The room below the anchor is the screen height minus the anchor's visible bottom: on
            // a 1920-pixel screen with the anchor ending at 300, the popup is capped at 1620.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            // Only a positive amount of room is applied; otherwise the popup keeps its own height.
            if (height > 0) {
                popupWindow.setHeight(height);
            }
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * 发一条消息给 handler：what 和 bundle 的 "type" 为 type，"state" 为 state，"extraInfo" 为 extraInfo
     * （与 RetrofitUtils.gotoHandler 的格式相同）。
     */
    public static void gotoHandler(int type, int state, String extraInfo, Handler handler) {
        if (handler == null) {
            // Without a handler the message is silently dropped.
            return;
        }
        // obtainMessage takes a pooled Message whose target is already this handler.
        Message msg = handler.obtainMessage();
        msg.what = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("state", state);
        if (extraInfo != null) {
            // The key is left out when extraInfo is null, so the receiver's getString("extraInfo")
            // returns null rather than an empty string.
            bundle.putString("extraInfo", extraInfo);
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
