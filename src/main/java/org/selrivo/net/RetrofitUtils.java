/*
 * Builds and caches Retrofit clients for several servers, runs asynchronous calls, and turns each
 * reply into a message for an Android Handler. Request enqueues a call. On a reply it stores the
 * MyGlobal application object in a static field and routes the body by its integer type to a
 * parser. One parser reads a single JSON object and the other reads a list. The parsers leave
 * their output in the static extraInfo and arrExtraItems fields and in myglobal.retState and
 * retMsg. gotoHandler then copies those statics, a state code and the type into a Bundle and sends
 * it to the caller's Handler. RequestDownload streams a body into a file under
 * MyGlobal.cache_path, and the last three methods build multipart request parts.
 */
package org.selrivo.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.ConfigInfo;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;
import org.selrivo.items.ChatItem;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.RoomItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All members are static, so every caller shares the cached clients and the reply fields below.
 */
public class RetrofitUtils {
    /**
     * Set from the application context at the start of each Request reply. Both parsers write
     * retState and retMsg through it, so it must be set before they run.
     */
    private static  MyGlobal myglobal = null;
    /**
     * Volatile so that the double-checked locking in the create methods publishes a fully built
     * Retrofit to other threads.
     */
    private static volatile Retrofit singleton = null;       //主播端服务器
    private static volatile Retrofit audience_singleton = null;      //观众端服务器
    private static volatile Retrofit wx_singleton = null;      //微信服务器
    private static volatile Retrofit singleton_download = null;       //资源下载服务器
    /**
     * Holds the whole last single-object body, or the record reply's "info" field. It is never
     * cleared here, so a later message, even a failure, can carry text from an earlier reply.
     */
    public static String extraInfo = null;
    /**
     * Public and not written by this class. gotoHandler adds it to every message while it is
     * non-null.
     */
    public static String extraInfo2 = null;
    /**
     * Sent under the key "extraArrList". getArrayItemFromResult replaces it with a new list for
     * roomInfo, searchRoomInfo and getLogOfVideo.
     */
    public static ArrayList<ParceableObject> arrExtraItems = null;
    /**
     * Taken only in Request's onResponse. The download callback and both onFailure paths call
     * gotoHandler without it.
     */
    private static final ReentrantLock replyLock = new ReentrantLock();

    /**
     * Returns a service for the anchor server. The base URL is read only when the shared Retrofit
     * is first built, so a later change to anchor_server_api_baseurl takes effect only after
     * resetSingleton. No converter factory is added, so service methods must work with
     * ResponseBody, which is what Request expects.
     */
    public static <T> T createApi(Class<T> clazz) {
        if (singleton==null) {
            synchronized (RetrofitUtils.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two clients.
                if (singleton == null) {
                    singleton = new Retrofit.Builder()
                            .client(OkHttpUtils.getInstance())
                            .baseUrl(NetConfiguration.anchor_server_api_baseurl)
                            .build();
                }
            }
        }
        return singleton.create(clazz);
    }
    /**
     * Uses the same double-checked pattern as createApi for the audience server. There is no reset
     * for this field, so its base URL stays fixed after first use.
     */
    public static <T> T createAudienceApi(Class<T> clazz) {
        if (audience_singleton==null) {
            synchronized (RetrofitUtils.class) {
                if (audience_singleton == null) {
                    audience_singleton = new Retrofit.Builder()
                            .client(OkHttpUtils.getInstance())
                            .baseUrl(NetConfiguration.audience_server_api_baseurl)
                            .build();
                }
            }
        }
        return audience_singleton.create(clazz);
    }
    /**
     * The base URL comes from ConfigInfo.get_wx_token_url() on the first call and is then cached
     * for all later services.
     */
    public static <T> T createWXApi(Class<T> clazz) {
        if (wx_singleton==null) {
            synchronized (RetrofitUtils.class) {
                if (wx_singleton == null) {
                    wx_singleton = new Retrofit.Builder()
                            .client(OkHttpUtils.getInstance())
                            .baseUrl(ConfigInfo.get_wx_token_url())
                            .build();
                }
            }
        }
        return wx_singleton.create(clazz);
    }

    /**
     * Clears only the anchor client, and the next createApi call rebuilds it. Services already
     * created keep using the old Retrofit.
     */
    public static void resetSingleton(){
        singleton = null;
    }

    /**
     * Runs call asynchronously and sends handler one message for each reply whose type appears in
     * one of the switches below. A type in neither switch parses nothing and sends nothing. The
     * context's application object must be a MyGlobal.
     */
    public static  void Request(final Context context, final int type, Call<ResponseBody> call, final Handler handler) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Reading a reply and handing it on is one step, so two replies on OkHttp's
                // threads cannot mix their bodies in the shared fields below.
                replyLock.lock();
                try {
                    // Must come before the parsers run, since they write retState and retMsg
                    // through this static.
                    myglobal = (MyGlobal)context.getApplicationContext();
                    // Retrofit gives a null body for a non-2xx status, so such replies take the
                    // else branch and report NET_RESULT_ERROR_SERVER.
                    if (response!=null && response.body()!=null) {
                        // string() reads the whole body into memory and closes it. An I/O error
                        // here goes to the catch below.
                        String content = response.body().string();
                        Log.i("------------", content);
                        final Headers headers = response.headers();
                        // State 1 marks an empty body, the same state as a network failure.
                        if (content == null || content.length()<1) {//服务器没数据
                            gotoHandler(NetConfiguration.NET_RESULT_ERROR_SERVER, type, handler);
                            // The finally block still releases replyLock on this early return.
                            return;
                        }
                        String result = "-1";
                        switch (type) {
                            case CallUtils.login:
                                String temp = headers.get("Set-Cookie");
                                // Only the text before the first ';' of the Set-Cookie header is
                                // kept, so "PHPSESSID=ab12; path=/" stores "PHPSESSID=ab12". A
                                // reply without the header keeps the stored session. There
                                // is no break, so login then falls through to the shared
                                // single-object parsing below.
                                if (temp != null)
                                    myglobal.PHPSESSID = temp.split(";")[0];
                            // These types expect one JSON object. The parser's string maps "-1" to
                            // a format error, "-2" to a rejected errcode, and any accepted errcode
                            // to NET_RESULT_OK.
                            case CallUtils.wxLogin:
                            case CallUtils.logout:
                            case CallUtils.record:
                            case CallUtils.live:
                            case CallUtils.createRoom:
                            case CallUtils.changeRoom:
                            case CallUtils.deleteRoom:
                            case CallUtils.getLable:
                            case CallUtils.getProtocol:
                            case CallUtils.getVersion:
                            case CallUtils.share_mini:
                            case CallUtils.mini_qrcode:
                            case CallUtils.get_member_email_register_code:
                            case CallUtils.member_email_register:
                            case CallUtils.account_reset_password_code:
                            case CallUtils.account_reset_pwd_email_code:
                            case CallUtils.member_phone_pwd_login:
                            case CallUtils.class_resource_list:
                            case CallUtils.get_video_pros:
                            case CallUtils.save_resource:
                            case CallUtils.del_resource:
                            case CallUtils.class_resource_list_more:
                            case CallUtils.message_list:
                            case CallUtils.message_list_more:
                            case CallUtils.anchor_change_password:
                            case CallUtils.set_multiple_resource_sort:
                            case CallUtils.personalcenter:
                            case CallUtils.get_resource_data:
                            case CallUtils.get_maibei_list:
                            case CallUtils.get_maibei_list_more:
                            case CallUtils.del_maibei:
                            case CallUtils.save_maibei:
                            case CallUtils.multiple_upload_img:
                            case CallUtils.get_audience_list:
                            case CallUtils.get_audience_list_more:
                            case CallUtils.maibei_link_do:
                            case CallUtils.maibei_link_cancel:
                            case CallUtils.maibei_push_operation:
                            case CallUtils.class_statistics:
                            case CallUtils.get_maibei_yuan:
                                result = getOneItemFromResult(type, content);
                                if (result.equals("-1")) {//服务器返回格式错误
                                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_RETURN, type, handler);
                                } else if (result.equals("-2")) {//服务器返回错误码
                                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_CONTENT, type, handler);
                                } else {
                                    gotoHandler(NetConfiguration.NET_RESULT_OK, type, handler);
                                }
                                break;
                            // List replies. Inside the "rs" object, roomInfo and searchRoomInfo
                            // read live_list, replayInfo reads replay_list, videoInfo reads
                            // video_list and getLogOfVideo reads content.
                            case CallUtils.roomInfo:
                            case CallUtils.replayInfo:
                            case CallUtils.videoInfo:
                            case CallUtils.searchRoomInfo:
                            case CallUtils.getLogOfVideo:
                                result = getArrayItemFromResult(type, content);
                                if (result.equals("-1")) {//服务器返回格式错误
                                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_RETURN, type, handler);
                                } else if (result.equals("-2")) {//服务器返回错误码
                                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_CONTENT, type, handler);
                                } else {
                                    gotoHandler(NetConfiguration.NET_RESULT_OK, type, handler);
                                }
                                break;

                        }
                        // A second, separate switch for more single-object types. Each type listed
                        // here sends its message from this block.
                        switch (type) {
                            case CallUtils.weixin_oauth_login:
                            case CallUtils.get_register_code:
                            case CallUtils.phone_register:
                            case CallUtils.member_login:
                            case CallUtils.app_get_baseinfo:
                            case CallUtils.get_member_phone_login_code:
                            case CallUtils.member_phone_login:
                                result = getOneItemFromResult(type, content);
                                if (result.equals("-1")) {//服务器返回格式错误
                                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_RETURN, type, handler);
                                } else if (result.equals("-2")) {//服务器返回错误码
                                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_CONTENT, type, handler);
                                } else {
                                    gotoHandler(NetConfiguration.NET_RESULT_OK, type, handler);
                                }
                                break;

                        }
                    } else {
                        gotoHandler(NetConfiguration.NET_RESULT_ERROR_SERVER, type, handler);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_SERVER, type, handler);
                } finally {
                    replyLock.unlock();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures send NET_RESULT_ERROR_SERVER along with whatever the
                    // shared reply fields last held.
                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_SERVER, type, handler);
            }
        });
    }

    /**
     * Returns the errcode string when the code is accepted, "-2" when it is not, and "-1" when the
     * text is not a JSON object. For example, {"errcode":40008,"msg":"x"} returns "40008", while
     * an errcode of 5 returns "-2".
     */
    private static String getOneItemFromResult(int type, String content) {
        if (content == null)
            return "-1";
        JSONObject jsContentObj = null;
        try {
            // A JSON array or a plain value fails this cast, and the catch turns that into "-1".
            jsContentObj = (JSONObject) JSONValue.parse(content);
            if (jsContentObj == null)
                return "-1";
            myglobal.retState = MyUtil.getStrFromObj(jsContentObj.get("errcode"));
            myglobal.retMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
            // Set before the errcode check, so even a "-2" reply passes its full body to the
            // handler as extraInfo.
            extraInfo = content;
            // Accepted codes are 0 to 3 plus the three listed values. Any other code gives "-2".
            if (myglobal.retState != null && (MyUtil.getIntFromString(myglobal.retState)>=0 && MyUtil.getIntFromString(myglobal.retState)<=3
                    || MyUtil.getIntFromString(myglobal.retState)==10108 || MyUtil.getIntFromString(myglobal.retState)==40008 || MyUtil.getIntFromString(myglobal.retState)==40016)){
                switch (type) {
                    case CallUtils.record:
                        // Only record passes the "info" field instead of the whole body.
                        extraInfo = (String) jsContentObj.get("info");
                        break;
                    default:
                        extraInfo = content;
                }
                return myglobal.retState;
            }else {
                return "-2";
            }
        } catch (Exception ex) {
            return "-1";
        }

    }
    /**
     * Parses a list reply. Only errcodes from 0 to 3 are accepted, and a missing rs object or
     * missing list gives "-2". For example, {"errcode":0,"rs":{"live_list":[{},{}]}} for roomInfo
     * adds two RoomItems and returns "0". Items are added as they parse, so a failure partway
     * through keeps the earlier ones.
     */
    private static String getArrayItemFromResult(int type, String content) {
        if (content == null || content.equals(""))
            return "-1";
        JSONObject jsContentObj = null;
        try {
            jsContentObj = (JSONObject) JSONValue.parse(content);
        } catch (Exception ex) {
            return "-1";
        }
        try {
            if (jsContentObj == null)
                return "-1";
            myglobal.retState = MyUtil.getStrFromObj(jsContentObj.get("errcode"));
            myglobal.retMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
            JSONObject jsBodyObj = null;
            // Unlike getOneItemFromResult, this rejects 10108, 40008 and 40016 with "-2".
            if (myglobal.retState != null && MyUtil.getIntFromString(myglobal.retState)>=0 && MyUtil.getIntFromString(myglobal.retState)<=3){
                // An rs value that is not an object fails this cast, and the catch below decides
                // the result.
                jsBodyObj = (JSONObject) jsContentObj.get("rs");
                if (jsBodyObj == null)
                    return "-2";
            }else {
                return "-2";
            }
            // replayInfo and videoInfo do not replace arrExtraItems. They append to
            // myglobal.arrayRoomReplay and arrayRoomVideo, which are never cleared here, so a
            // previous arrExtraItems list is still sent with their message.
            if (type!=CallUtils.replayInfo && type!=CallUtils.videoInfo)
                arrExtraItems = new ArrayList<>();
            JSONArray jsMyItemArray = null;
            if (type == CallUtils.roomInfo || type == CallUtils.searchRoomInfo) {
                // searchRoomInfo reads the same live_list key as roomInfo.
                jsMyItemArray = (JSONArray) jsBodyObj.get("live_list");
            } else if (type == CallUtils.replayInfo) {
                jsMyItemArray = (JSONArray) jsBodyObj.get("replay_list");
            } else if (type == CallUtils.videoInfo) {
                jsMyItemArray = (JSONArray) jsBodyObj.get("video_list");
            }else if (type == CallUtils.getLogOfVideo) {
                jsMyItemArray = (JSONArray) jsBodyObj.get("content");
            }
            if (jsMyItemArray == null)
                return "-2";
            // roomInfo builds RoomItems. searchRoomInfo and getLogOfVideo build ChatItems into
            // arrExtraItems.
            for (int i = 0; i < jsMyItemArray.size(); i++) {
                // An element that is not an object throws here, and the catch decides between "-1"
                // and "-2".
                JSONObject jsMyItemObj = (JSONObject) jsMyItemArray.get(i);
                if (type == CallUtils.roomInfo) {
                    RoomItem item = new RoomItem();
                    item.setPropertys(jsMyItemObj);
                    arrExtraItems.add(item);
                } else if (type == CallUtils.searchRoomInfo) {
                    ChatItem item = new ChatItem();
                    item.setPropertys(jsMyItemObj);
                    arrExtraItems.add(item);
                }  else if (type == CallUtils.replayInfo) {
                    RoomItem item = new RoomItem();
                    item.setPropertys(jsMyItemObj);
                    myglobal.arrayRoomReplay.add(item);
                }else if (type == CallUtils.videoInfo) {
                    RoomItem item = new RoomItem();
                    item.setPropertys(jsMyItemObj);
                    myglobal.arrayRoomVideo.add(item);
                }else if (type == CallUtils.getLogOfVideo) {
                    ChatItem item = new ChatItem();
                    item.setPropertys(jsMyItemObj);
                    arrExtraItems.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // After a failure inside the list loop, a non-zero errcode gives "-2", which the
            // caller reports as state 3.
            if (jsContentObj != null) {
                String errcodeStr = MyUtil.getStrFromObj(jsContentObj.get("errcode"));
                // A success errcode with a body that could not be read counts as a format error.
                // For example, errcode 0 with rs given as a string fails the rs cast, and when the
                // errcode reads as "0" this returns "-1".
                if (errcodeStr.equals("") || errcodeStr.equals("0"))
                    return "-1";
                else
                    return "-2";
            } else {
                return "-1";
            }
        }
        // Reached only after the list was read, so this is an errcode whose integer value lies
        // between 0 and 3.
        return myglobal.retState;
    }

    /**
     * Builds one Message from the handler's pool. The type and state always go in; the three
     * shared fields go in only while non-null, under the keys extraInfo, extraInfo2 and
     * extraArrList. The message is handled on the Handler's own looper thread.
     */
    private static void gotoHandler(int state, int type, Handler mHandler){

        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("state", state);
        if (extraInfo != null)
            bundle.putString("extraInfo", extraInfo);
        if (extraInfo2!=null) {
            bundle.putString("extraInfo2", extraInfo2);
        }
        if (arrExtraItems!=null) {
            // A later list reply assigns a new list to arrExtraItems rather than clearing this
            // one.
            bundle.putParcelableArrayList("extraArrList", arrExtraItems);
        }
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * path is used only on the first call, and later calls reuse that base URL whatever path they
     * pass. Retrofit rejects a base URL whose path does not end in "/".
     */
    public static <T> T createResourceApi(Context context, Class<T> clazz, String path) {
        if (singleton_download==null) {
            synchronized (RetrofitUtils.class) {
                if (singleton_download == null) {
                    singleton_download = new Retrofit.Builder()
                            .client(OkHttpUtils.getInstance())
                            .baseUrl(path)
                            .build();
                }
            }
        }
        return singleton_download.create(clazz);
    }
    /**
     * Streams the reply body into the file cache_path + path + filename and sends NET_RESULT_OK
     * once it is fully written. The directory must already exist; otherwise opening the stream
     * throws and the error path runs.
     */
    public static  void RequestDownload(final Context context, final int type, Call<ResponseBody> call, final String  path, final String  filename, final Handler handler) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The passed context must itself be the MyGlobal instance. Otherwise the cast
                    // throws and the catch reports state 1.
                    MyGlobal myglobal = (MyGlobal)context;
                    // A non-2xx reply has a null body, so this throws and the catch reports an
                    // error.
                    InputStream is = response.body().byteStream();
                    File file = new File(MyGlobal.cache_path+ path, filename);
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // Copies in 1 KB chunks and flushes after each write.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    fos.close();
                    bis.close();
                    is.close();
                    gotoHandler(NetConfiguration.NET_RESULT_OK, type, handler);
                }catch (Exception ex){
                    ex.printStackTrace();
                    // Removes the file at that name, including any partly written data, before
                    // reporting the failure.
                    new File(MyGlobal.cache_path+ path, filename).delete();
                    gotoHandler(NetConfiguration.NET_RESULT_ERROR_SERVER, type, handler);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Logs the failed call and cause, then reports the same error state as a server
                // failure.
                Log.i("------------call", call.toString());
                Log.i("------------Throwable", t.toString());
                gotoHandler(NetConfiguration.NET_RESULT_ERROR_SERVER, type, handler);
            }
        });

    }
    /**
     * Wraps a plain string as a form-data body, for use as a non-file part of a multipart request.
     */
    public static RequestBody createPartFromString(String descriptionString){
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    public static RequestBody createPartFrombytes(byte[]descriptionBytes){
        return RequestBody.create(MultipartBody.FORM, descriptionBytes);
    }

    /**
     * fileUri is treated as a filesystem path. The part carries the file's last path segment as
     * its file name, and the file is read when the request is sent, not here.
     */
    public static MultipartBody.Part prepareFilePart(String partName, String fileUri) {
        File file = new File(fileUri);
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }
}
