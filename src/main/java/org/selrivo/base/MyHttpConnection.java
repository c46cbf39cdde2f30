/*
 * Posts form requests to a single configured server endpoint and turns each JSON reply into a
 * result message for the caller's Handler. A caller creates an instance and calls post with a
 * request type, parameters and a Handler. The response callback parses the body with one of two
 * parsers, chosen by that type, which fill extraInfo, arrExtraItems or shared lists on the
 * application object. gotoHandler then sends one Message carrying the type, a state code and these
 * extras. Context and the application object are held in static fields, so the most recent post
 * call on any instance sets them for all.
 */
package org.selrivo.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.items.ChatItem;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.RoomItem;

public class MyHttpConnection {

    /**
     * Broadcast action strings, exposed as constants for other classes to build or filter intents
     * with.
     */
    public static final String RefreshMainActivity = "com.star.alivc.action.RefreshMainActivity";   //刷新mainactivity
    public static final String RefreshMainFragment = "com.star.alivc.action.RefreshMainFragment";   //刷新MainPagerFragment
    public static final String RefreshFenxiangOK = "com.star.alivc.action.RefreshFenxiangOK";   //刷新MainPagerFragment 分享 完毕

    public static final String CloseLiveActivity = "com.star.alivc.action.CloseLiveActivity";       //关闭直播页面，发送消息
    public static final String CloseDengluActivity = "com.star.alivc.action.CloseDengluActivity";
    public static final String FinishMainActivity = "com.star.alivc.action.FinishMainActivity";


    /**
     * State codes placed under the "state" key of every result Message; post maps parser result
     * "-1" to ERROR_RETURN, "-2" to ERROR_CONTENT, and any other code to OK.
     */
    public static final int NET_RESULT_OK = 0;
    public static final int NET_RESULT_ERROR_SERVER = 1;
    public static final int NET_RESULT_ERROR_RETURN = 2;
    public static final int NET_RESULT_ERROR_CONTENT = 3;

    public static final int LOGIN_TYPE_NONE = 0;
    public static final int LOGIN_TYPE_NORMAL = 1;
    public static final int LOGIN_TYPE_COMBINE = 2;

    public static final int CONNECT_STATE_WIFI = 1;
    public static final int CONNECT_STATE_MOBILE = 2;
    public static final int CONNECT_STATE_NONE = 3;

    public static final int PasteRefresh = 500;

    public static final int IMAGE_TYPE_COMMON = 0;
    public static final int IMAGE_TYPE_MEMBER = 1;
    public static final int IMAGE_TYPE_GROUP = 2;

    /**
     * Request type codes, passed to post and echoed back under the "type" key. Splash_Sleep also
     * serves as the retry limit in the response callback.
     */
    public static final int Splash_Sleep = 0;
    public static final int registerUser = 1;   //注册
    public static final int login = 2;          //登录
    public static final int logout = 3;         //登出
    public static final int roomInfo = 4;       //房间列表数据
    public static final int replayInfo = 5;     //回放列表数据
    public static final int videoInfo = 6;      //视频列表数据
    public static final int record = 7;
    public static final int live = 8;           //直播界面
    public static final int searchRoomInfo = 9;
    public static final int createRoom = 10;
    public static final int changeRoom = 11;
    public static final int deleteRoom = 12;
    public static final int getLable = 13;
    public static final int getProtocol = 14;
    public static final int getVersion = 15;
    public static final int getLogOfVideo = 16; //查询视频发布的记录


    /**
     * Selects which environment's URLs and name the initializers below pick, but the static block
     * later replaces all four values with ConfigInfo results.
     */
    public static int isReal = 1; //1.正式环境  2.预发布环境（别的在线环境）  3.测试环境
    /**
     * When 1, the URL, the parameters and the raw response body are written to the log.
     */
    public static int isDebug = 0; //0.not debug  1.debug

    /**
     * Static field initializers run in textual order before the static block, so these choices are
     * overwritten there.
     */
    public static String server_url = (isReal == 1 ? "http://prod.example/train/index.php/home/api/masterapptool/master" : (isReal == 2 ? "http://staging.example/train/index.php/home/api/masterapptool/master" : "http://test.example/train/index.php/home/api/masterapptool/master"));
    public static String photo_url = (isReal == 1 ? "http://prod.example/train/index.php" : (isReal == 2 ? "http://staging.example/train/index.php" : "http://test.example/train/index.php"));
    public static String chat_url = (isReal == 1 ? "ws://prod.example:7274" : (isReal == 2 ? "ws://staging.example:7274" : "ws://ws.test.example:7274"));
    public static String app_name = (isReal == 1 ? "示例应用一" : (isReal == 2 ? "示例应用二" : "示例应用三"));


    /**
     * Static, so shared by every instance; each post call overwrites it, and
     * requestStoragePermission casts it to Activity.
     */
    static Context mContext;
    /**
     * Per-instance client; it is replaced with a fresh one after an empty response or a failure.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    static MyGlobal myglobal = null;

    /**
     * Request type of the current call, read by both parsers and the callbacks to pick parsing and
     * the message type.
     */
    int req_type;       //请求的类型
    /**
     * Compared against Splash_Sleep, which is 0, so with retryCount starting at 0 no retry happens
     * and the error state is sent at once.
     */
    int retryCount = 0; //获取数据异常时 已重新获取数据的次数
    public String extraInfo = null, extraInfo2 = null;

    /**
     * Parsed items for list requests, sent as "extraArrList"; null until a list parse creates it,
     * and left as it was for replayInfo and videoInfo.
     */
    ArrayList<ParceableObject> arrExtraItems = null;

    Handler mHandler = null;

    public boolean android_market = true;
    RequestParams mParams = null;
    /**
     * Self reference used by the anonymous callbacks to reissue the same request with the stored
     * context, type, params and handler.
     */
    MyHttpConnection mCon = null;


    static {
        // Runs after the field initializers above, so ConfigInfo decides the URLs and app name
        // actually used.
        MyHttpConnection.server_url = (ConfigInfo.get_anchor_server_url());
        MyHttpConnection.photo_url = ConfigInfo.get_photo_url();
        MyHttpConnection.chat_url = ConfigInfo.get_chat_url();
        MyHttpConnection.app_name = ConfigInfo.get_app_name();
    }

    /**
     * Request code passed to requestPermissions; the grant result goes to the Activity's
     * permission callback, not back here.
     */
    private final int REQ_PERMISSION_WSTORAGE = 100;


    /**
     * Stores the call's inputs in fields so the asynchronous callbacks and a retry can reuse them,
     * then posts to the server. Example: post(ctx, roomInfo, null, h) sends empty params to
     * server_url and later delivers a Message with type 4.
     */
    public void post(Context context, int type, RequestParams _params, Handler handler) {
        mContext = context;
        req_type = type;
        mHandler = handler;

        // A null argument is replaced so the debug log and the client always get a params object.
        if (_params == null) {
            _params = new RequestParams();
        }
        mParams = _params;
        mCon = this;

        myglobal = (MyGlobal) mContext.getApplicationContext();
        myglobal.isMore = false;
        String full_url = "";
        // Every listed type posts to the same base URL; registerUser and Splash_Sleep fall
        // through, leaving full_url empty.
        switch (type) {
            case logout:
            case login:
            case roomInfo:
            case replayInfo:
            case videoInfo:
            case record:
            case live:
            case searchRoomInfo:
            case createRoom:
            case changeRoom:
            case deleteRoom:
            case getLable:
            case getProtocol:
            case getVersion:
            case getLogOfVideo:
                full_url = getAbsoluteNewUrl(0, "");
                break;
        }
        if (isDebug == 1) Log.w("<HTTP>", "full_url :: " + full_url);
        if (isDebug == 1) Log.w("<HTTP>", "post_params :: " + _params.toString());

        // Connect and response timeout of 10000 milliseconds.
        client.setTimeout(10000);
        // Only https URLs get the factory; if creation returned null the client keeps its existing
        // one.
        if (full_url.startsWith("https")) {
            SSLSocketFactory sf = createSSLSocketFactory();
            if (sf != null) client.setSSLSocketFactory(sf);
        }
        client.post(full_url, _params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                // An empty or null body counts as a server failure, handled like onFailure.
                if (result == null || result.length() < 1) {
                    client = new AsyncHttpClient();
                    if (retryCount < Splash_Sleep) {
                        retryCount++;
                        mCon.post(mContext, req_type, mParams, mHandler);
                    } else {
                        gotoHandler(MyHttpConnection.NET_RESULT_ERROR_SERVER);
                    }
                    return;
                }
                if (isDebug == 1) Log.w("<HTTP>", "result :: " + result);
                // registerUser matches neither group, so a successful reply for it sends no
                // message.
                switch (req_type) {
                    case login:
                    case logout:
                    case record:
                    case live:
                    case createRoom:
                    case changeRoom:
                    case deleteRoom:
                    case getLable:
                    case getProtocol:
                    case getVersion:
                        // The parser returns "-1", "-2" or the server's errcode; an errcode of "0"
                        // to "3" all lead to NET_RESULT_OK. Example: errcode "2" gives "2", so
                        // state 0 is sent.
                        String _result = getOneItemFromResult(result);
                        if (_result.equals("-1")) {
                            gotoHandler(MyHttpConnection.NET_RESULT_ERROR_RETURN);
                        } else if (_result.equals("-2")) {
                            gotoHandler(MyHttpConnection.NET_RESULT_ERROR_CONTENT);
                        } else {
                            gotoHandler(MyHttpConnection.NET_RESULT_OK);
                        }
                        break;
                    case roomInfo:
                    case replayInfo:
                    case videoInfo:
                    case searchRoomInfo:
                    case getLogOfVideo:
                        _result = getArrayItemFromResult(result);
                        if (_result.equals("-1")) {
                            gotoHandler(MyHttpConnection.NET_RESULT_ERROR_RETURN);
                        } else if (_result.equals("-2")) {
                            gotoHandler(MyHttpConnection.NET_RESULT_ERROR_CONTENT);
                        } else {
                            gotoHandler(MyHttpConnection.NET_RESULT_OK);
                        }
                        break;
                }
                // Called after the Handler message has been posted.
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    // Logging errors are caught so the finally block always either retries or
                    // reports NET_RESULT_ERROR_SERVER.
                    super.onFailure(error);
                    writeFileToSD(error.toString());
                } catch (Exception e) {
                    Log.e("onFailure ", e.toString());
                } finally {
                    client = new AsyncHttpClient();
                    if (retryCount < Splash_Sleep) {
                        retryCount++;
                        mCon.post(mContext, req_type, mParams, mHandler);
                    } else {
                        gotoHandler(MyHttpConnection.NET_RESULT_ERROR_SERVER);
                    }
                }
            }
        });

    }

    /**
     * Appends one line to log.txt in a "<package>_Temp" folder at the external storage root,
     * creating the folder and file if needed. Any I/O error is logged and dropped.
     */
    public void writeFileToSD(String text) {

        Log.i("writeFileToSD----", text);
        String _text = text + "\n";
        // The permission request is asynchronous, so this write can still fail for the current
        // call while the prompt is pending.
        requestStoragePermission();
        String sdStatus = Environment.getExternalStorageState();
        // Nothing is written unless external storage reports MEDIA_MOUNTED.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
            return;
        }

        try {
            String appName = MyGlobal.getContext().getPackageName();//获取包名
            String pathName = Environment.getExternalStorageDirectory().getPath() + "//" + appName + "_Temp";//获得SD卡根目录
            String fileName = "//log.txt";

            File path = new File(pathName);
            File file = new File(pathName + fileName);

            if (!path.exists()) {
                Log.d("TestFile", "Create the path:" + pathName);
                // mkdir creates only the last folder level, which is enough because the storage
                // root already exists.
                path.mkdir();
            }
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + fileName);
                file.createNewFile();
            }

            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes each write an append instead of overwriting from
            // the start.
            raf.seek(file.length());
            raf.write(_text.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on writeFilToSD.");

        }
    }

    private void requestStoragePermission() {
        try {
            // If mContext is not an Activity, the cast throws and the catch below only prints the
            // trace.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION_WSTORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a single-object reply, stores errcode and msg on the application object, and returns
     * "-1" for null, unparsable or exception cases, "-2" for an errcode outside 0..3, otherwise
     * the errcode string.
     */
    private String getOneItemFromResult(String result) {
        String resultCode = "-1"; //result=="-1" error in server,result=="-2" error cannot return normal
        if (result == null) {
            return resultCode;
        }
        try {
            JSONObject jsContentObj = (JSONObject) JSONValue.parse(result);
            if (jsContentObj == null) {
                return resultCode;
            }
            myglobal.retState = MyUtil.getStrFromObj(jsContentObj.get("errcode"));
            myglobal.retMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
            // The raw body becomes extraInfo by default, so callers can parse fields themselves.
            extraInfo = result;
            // Example: errcode 5 fails the range check and returns "-2", even though retState and
            // retMsg were already updated.
            if (myglobal.retState == null || MyUtil.getIntFromString(myglobal.retState) < 0 || MyUtil.getIntFromString(myglobal.retState) > 3) {
                return "-2";
            }
            switch (req_type) {
                case login:
                case logout:
                case live:
                case createRoom:
                case changeRoom:
                case deleteRoom:
                case getLable:
                case getProtocol:
                case getVersion:
                    break;
                case record:
                    // For record the body is replaced by the "info" field; a non-string value
                    // throws and the method returns "-1".
                    extraInfo = (String) jsContentObj.get("info");
                    break;
            }
            resultCode = myglobal.retState;
        } catch (Exception ex) {
        }
        return resultCode;
    }

    /**
     * Parses a list reply: checks errcode like the single-object parser, reads the "rs" object,
     * picks the array by request type and turns each element into an item.
     */
    private String getArrayItemFromResult(String result) {
        String resultCode = "-1"; //result=="-1" error in server,result=="-2" error cannot return normal
        if (result == null || result.equals("")) {
            return resultCode;
        }

        JSONObject jsBodyObj, jsMyItemObj;
        JSONArray jsMyItemArray;
        JSONObject jsContentObj = null;

        try {
            try {
                jsContentObj = (JSONObject) JSONValue.parse(result);
            } catch (Exception e) {
                return resultCode;
            }
            if (jsContentObj == null) {
                return resultCode;
            }
            myglobal.retState = MyUtil.getStrFromObj(jsContentObj.get("errcode"));
            myglobal.retMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
            if (myglobal.retState == null || MyUtil.getIntFromString(myglobal.retState) < 0 || MyUtil.getIntFromString(myglobal.retState) > 3) {
                return "-2";
            }

            // A missing "rs" object or a missing array is content error "-2"; an empty array is
            // fine and yields an empty list with the server's code.
            jsBodyObj = (JSONObject) jsContentObj.get("rs");
            if (jsBodyObj == null) {
                return "-2";
            }

            // replayInfo and videoInfo append to the application's arrayRoomReplay and
            // arrayRoomVideo instead; those lists are not cleared here, so each call adds to what
            // is already there.
            if (req_type != replayInfo && req_type != videoInfo) {
                arrExtraItems = new ArrayList<ParceableObject>();
            }

            jsMyItemArray = null;
            // roomInfo and searchRoomInfo share "live_list" but build different item classes
            // below.
            if (req_type == roomInfo || req_type == searchRoomInfo) {
                jsMyItemArray = (JSONArray) jsBodyObj
                        .get("live_list");
            } else if (req_type == replayInfo) {
                jsMyItemArray = (JSONArray) jsBodyObj.get("replay_list");
            } else if (req_type == videoInfo) {
                jsMyItemArray = (JSONArray) jsBodyObj.get("video_list");
            } else if (req_type == getLogOfVideo) {
                jsMyItemArray = (JSONArray) jsBodyObj.get("content");
            }
            if (jsMyItemArray == null) {
                return "-2";
            } else {
                // An element that is not a JSON object throws a ClassCastException, which goes to
                // the catch below.
                for (int i = 0; i < jsMyItemArray.size(); i++) {
                    jsMyItemObj = (JSONObject) jsMyItemArray.get(i);
                    if (req_type == roomInfo) {
                        RoomItem new_item = new RoomItem();
                        new_item.setPropertys(jsMyItemObj);
                        arrExtraItems.add(new_item);
                    } else if (req_type == searchRoomInfo) {
                        ChatItem new_item = new ChatItem();
                        new_item.setPropertys(jsMyItemObj);
                        arrExtraItems.add(new_item);
                    } else if (req_type == replayInfo) {
                        RoomItem new_item = new RoomItem();
                        new_item.setPropertys(jsMyItemObj);
                        myglobal.arrayRoomReplay.add(new_item);
                    } else if (req_type == videoInfo) {
                        RoomItem new_item = new RoomItem();
                        new_item.setPropertys(jsMyItemObj);
                        myglobal.arrayRoomVideo.add(new_item);
                    } else if (req_type == getLogOfVideo) {
                        ChatItem new_item = new ChatItem();
                        new_item.setPropertys(jsMyItemObj);
                        arrExtraItems.add(new_item);
                    }
                }
            }
            resultCode = myglobal.retState;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (jsContentObj != null) {
                resultCode = (String) jsContentObj.get("errcode");
                if (resultCode != null && !resultCode.equals("0")) {
                    return resultCode;
                }
            }
            return "-1";
        }
        return resultCode;
    }

    /**
     * Builds an image URL from a stored path. With width and height both 0 only the common type
     * gets a URL; other types return "". Example: member, "a.jpg", 100, 100 gives server_url +
     * "Image/showImage?t=1&w=100&h=100&f=a.jpg".
     */
    public static String getURLPath(int image_type, String room_pic, int width, int height) {
        if (room_pic == null) return "";
        String url = "";
        if (width == 0 && height == 0) {
            if (image_type == IMAGE_TYPE_COMMON)
                url = photo_url + room_pic;
        } else {
            if (image_type == IMAGE_TYPE_COMMON)
                url = photo_url + room_pic; //room pic url
            else if (image_type == IMAGE_TYPE_MEMBER) {
                // A value already containing "://" is treated as a full URL and returned
                // unchanged.
                if (room_pic.indexOf("://") < 0)
                    url = server_url + "Image/showImage?t=1&w=" + width + "&h=" + height + "&f=" + room_pic;
                else
                    url = room_pic;
            } else if (image_type == IMAGE_TYPE_GROUP)
                url = server_url + "Image/showImage?t=1&w=" + width + "&h=" + height + "&f=" + room_pic;
        }
        return url;
    }

    /**
     * Sends one Message holding the request type, the state and any non-null extras; with no
     * Handler the result is dropped.
     */
    private void gotoHandler(int result) {
        if (mHandler != null) {
            Message msgGroup = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("type", req_type);
            b.putInt("state", result);
            if (extraInfo != null) {
                b.putString("extraInfo", extraInfo);
            }
            if (extraInfo2 != null) {
                b.putString("extraInfo2", extraInfo2);
            }
            if (arrExtraItems != null) {
                b.putParcelableArrayList("extraArrList", arrExtraItems);
            }
            msgGroup.setData(b);
            mHandler.sendMessage(msgGroup);
        }
    }

    /**
     * isWeb 0 and 1 both prefix server_url; any other value returns an empty URL.
     */
    private String getAbsoluteNewUrl(int isWeb, String relativeUrl) {
        String full_url = "";
        if (isWeb == 0) {
            full_url = server_url + relativeUrl;
        } else if (isWeb == 1) {
            full_url = server_url + relativeUrl;
        }
        return full_url;
    }

    /**
     * Returns the library's default socket factory, or null if getting it throws.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sf = null;
        try {
            sf = SSLSocketFactory.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sf;
    }

}
