/*
 * Declares Retrofit service interfaces, each with one getCall method for one server request, plus
 * int request numbers, most named after an interface. Nearly all of them post a URL-encoded form
 * to ".", which Retrofit resolves to the base URL of the Retrofit instance that builds the
 * service, so they differ only in their form fields. wxLogin and getFriendBlockList post to
 * relative paths, and getResource fetches a URL given per call. Interfaces that take a token send
 * it as the Cookie header; the login and registration ones send none. Each getCall yields a
 * single-use Call of raw ResponseBody, which the caller parses and closes.
 */
package org.selrivo.net;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Retrofit 接口定义及对应的请求编号
 */
public class CallUtils {

    /**
     * Request numbers. Each constant has its own value, from -1 up to 57, and most share their
     * name with an interface below. They are compile-time constants, so they are copied into any
     * class that reads them, and changing a value means rebuilding those classes too.
     */
    public static final int wxLogin = -1;
    public static final int getResource = 0;
    public static final int login = 1;
    public static final int logout = 2;
    public static final int roomInfo = 3;
    public static final int replayInfo = 4;
    public static final int videoInfo = 5;
    public static final int record = 6;
    public static final int live = 7;
    public static final int searchRoomInfo = 8;
    public static final int createRoom = 9;
    public static final int changeRoom = 10;
    public static final int deleteRoom = 11;
    public static final int getLable = 12;
    public static final int getProtocol = 13;
    public static final int getVersion = 14;
    public static final int getLogOfVideo = 15;

    /**
     * Numbers 16 to 24 follow on without gaps; the next group starts at 30, and no constant in
     * this class takes 25 to 29.
     */
    public static final int share_mini = 16;
    public static final int mini_qrcode = 17;
    public static final int weixin_oauth_login = 18;
    public static final int get_register_code = 19;
    public static final int phone_register = 20;
    public static final int get_member_email_register_code = 21;
    public static final int member_email_register = 22;
    public static final int account_reset_password_code = 23;
    public static final int account_reset_pwd_email_code = 24;
    public static final int member_login = 30;
    public static final int app_get_baseinfo = 31;
    public static final int get_member_phone_login_code = 32;
    public static final int member_phone_login = 33;
    public static final int member_phone_pwd_login = 34;

    /**
     * class_resource_list and class_resource_list_more get separate numbers even though their
     * interfaces take identical parameters.
     */
    public static final int class_resource_list = 35;
    public static final int get_video_pros = 36;
    public static final int save_resource = 37;
    public static final int del_resource = 38;
    public static final int class_resource_list_more = 39;


    public static final int message_list = 40; //请求消息通知（新）
    public static final int message_list_more = 41; //请求消息通知（加载更多）

    public static final int anchor_change_password = 42;
    public static final int set_multiple_resource_sort = 43; //课程排序
    public static final int personalcenter = 44;
    public static final int get_resource_data = 45;
    public static final int get_maibei_list = 46; // 卖呗列表
    public static final int get_maibei_list_more = 47;
    public static final int del_maibei = 48; // 删除卖呗
    public static final int save_maibei = 49; //  保存卖呗
    public static final int multiple_upload_img = 50;//多图上传
    public static final int get_audience_list = 51; //访客列表
    public static final int get_audience_list_more = 52;

    public static final int maibei_link_do = 53;
    public static final int maibei_link_cancel = 54;
    public static final int maibei_push_operation = 55;


    public static final int class_statistics = 56;
    /**
     * The interfaces below run mostly from this highest number, 57, down to getResource at 0, so a
     * request is found next to its numeric neighbours.
     */
    public static final int get_maibei_yuan = 57;


    /**
     * Sends only the Cookie header, api_type and user_id. Field names come from the annotation
     * strings alone, so renaming a Java parameter leaves the request unchanged, while editing an
     * annotation string changes what the server receives.
     */
    public interface get_maibei_yuan{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id
        );
    }

    /**
     * Same fields as get_maibei_yuan plus res_id. The api_access_token argument becomes the whole
     * Cookie header value exactly as given, so any cookie name has to be inside the string; a null
     * token leaves the header out.
     */
    public interface class_statistics{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("res_id") String res_id
        );
    }

    /**
     * pid is a single id and operation travels beside it; both are Strings, so numeric ids are
     * turned into text before the call.
     */
    public interface maibei_push_operation{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("res_id") String res_id,
                                   @Field("pid") String pid,
                                   @Field("operation") String operation
        );
    }

    /**
     * pids is one form field holding however many ids the caller joins into it; Retrofit sends it
     * as a single value, not as repeated fields.
     */
    public interface maibei_link_cancel{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("res_id") String res_id,
                                   @Field("pids") String pids
        );
    }

    /**
     * The parameter list and field names match maibei_link_cancel exactly; only the interface and
     * the api_type the caller supplies tell the two requests apart.
     */
    public interface maibei_link_do{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("res_id") String res_id,
                                   @Field("pids") String pids
        );
    }


    /**
     * Same five parameters as get_audience_list; paging rests entirely on the page string, e.g.
     * page 3 is sent as page=3.
     */
    public interface get_audience_list_more{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("res_id") String res_id,
                                   @Field("page") String page
        );
    }

    /**
     * Signature identical to get_audience_list_more; they yield separate service types only
     * because they are separate interfaces.
     */
    public interface get_audience_list{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("res_id") String res_id,
                                   @Field("page") String page
        );
    }

    public interface multiple_upload_img{
        /**
         * Switches the body to multipart/form-data; each RequestBody carries its own media type,
         * which becomes that part's Content-Type, unlike the plain Strings of the form-encoded
         * interfaces.
         */
        @Multipart
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie")String api_access_token,
                                   @Part("api_type") RequestBody api_type,
                                   @Part("user_id") RequestBody user_id,
                                   @Part("img_names") RequestBody img_names,
                                                 @PartMap Map<String,RequestBody> imgs);
    }

    /**
     * Sends eight form fields after the cookie. price and oprice go out as whatever text the
     * caller passes, so no rounding or formatting happens here, e.g. "9.9" is sent as price=9.9.
     */
    public interface  save_maibei{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("pname") String pname,
                                   @Field("price") String price,
                                   @Field("oprice") String oprice,
                                   @Field("link") String link,
                                   @Field("cover") String cover,
                                   @Field("pid") String pid
        );
    }

    /**
     * The Java parameter is called id but is sent under the field name pid.
     */
    public interface del_maibei{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("pid") String id
        );
    }

    /**
     * res_id comes before user_id here, unlike most interfaces, which only changes the order of
     * pairs in the body. An empty filter such as status is still sent as status=, while a null one
     * is dropped from the form.
     */
    public interface get_maibei_list_more{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("res_id") String res_id,
                                   @Field("user_id") String user_id,
                                   @Field("status") String status,
                                   @Field("yuan_id") String yuan_id,
                                   @Field("p_name") String p_name,
                                   @Field("page") String page
        );
    }


    /**
     * Same seven fields in the same order as get_maibei_list_more.
     */
    public interface get_maibei_list{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("res_id") String res_id,
                                   @Field("user_id") String user_id,
                                   @Field("status") String status,
                                   @Field("yuan_id") String yuan_id,
                                   @Field("p_name") String p_name,
                                   @Field("page") String page
        );
    }


    /**
     * Needs the cookie, user_id and res_id, the same fields as class_statistics.
     */
    public interface get_resource_data{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("res_id") String res_id
        );
    }

    /**
     * Only api_type and user_id besides the cookie.
     */
    public interface personalcenter{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id
        );
    }

    /**
     * Sends no user_id. The Java parameter ids goes out as res_ids next to sort_ids, each as one
     * string.
     */
    public interface set_multiple_resource_sort{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("res_ids") String ids,
                                   @Field("sort_ids") String sort_ids
        );
    }

    /**
     * Field names differ from parameter names: old is sent as old_password and new_password as
     * password. The signature string is passed through unchanged, so whatever produces it runs
     * before this call.
     */
    public interface anchor_change_password{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("old_password") String old,
                                   @Field("password") String new_password,
                                   @Field("signature") String signature
        );
    }

    /**
     * Same four fields as message_list.
     */
    public interface message_list_more{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("page") String page
        );
    }

    public interface message_list{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("page") String page
        );
    }

    /**
     * Same four fields as class_resource_list; page and res_type are both passed as text.
     */
    public interface class_resource_list_more{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("page") String page,
                                   @Field("res_type") String res_type
        );
    }

    /**
     * Sends res_id alone after api_type; unlike save_resource, no user_id field is sent, only the
     * cookie.
     */
    public interface del_resource{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("res_id") String res_id
        );
    }



    /**
     * The largest form here, with 20 fields after the cookie. Arguments map to fields by position,
     * so swapping two adjacent Strings, e.g. label1 and label2, still compiles but sends each
     * value under the other's name. res_pwd is the field name used for a password here.
     */
    public interface save_resource{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                            @Field("user_id") String user_id,
                            @Field("res_id") String res_id,
                                   @Field("title") String title,
                                   @Field("label1") String label1,
                                   @Field("label2") String label2,
                                   @Field("needpay") String needpay,
                                   @Field("price") String price,
                                   @Field("cover") String cover,
                                   @Field("res_pwd") String res_pwd,
                                   @Field("canseetime") String canseetime,
                                   @Field("cantry") String cantry,
                                   @Field("is_open") String is_open,
                                   @Field("is_privacy") String is_privacy,
                                   @Field("liveintro") String liveintro,
                                   @Field("starttime") String starttime,
                                   @Field("screen_type") String screen_type,
                                   @Field("live_type") String live_type,
                                   @Field("is_ready_live") String is_ready_live,
                                   @Field("maibei_ids") String maibei_ids
        );
    }



    /**
     * Only api_type and res_id after the cookie.
     */
    public interface get_video_pros{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("res_id") String res_id
        );
    }


    /**
     * page and res_type follow user_id, both as Strings.
     */
    public interface class_resource_list{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("user_id") String user_id,
                                   @Field("page") String page,
                                   @Field("res_type") String res_type
        );
    }

    //手机密码登录
    public interface member_phone_pwd_login{
        /**
         * No Cookie parameter: this and the other login, code and registration interfaces down to
         * weixin_oauth_login send no session token.
         */
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("phone") String phone,
                                   @Field("password") String password,
                                   @Field("prefix") String prefix,
                                   @Field("server_id") String server_id
        );
    }

    /**
     * Sends a code rather than a password. prefix comes before phone here, the reverse of
     * member_phone_pwd_login; the form order follows the parameters.
     */
    public interface member_phone_login{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("prefix") String prefix,
                                   @Field("phone") String phone,
                                   @Field("code") String code,
                                   @Field("server_id") String server_id
        );
    }

    //手机登录获取验证码
    public interface get_member_phone_login_code{
        /**
         * timestamp and signature are passed through as given, so the caller computes both before
         * the request.
         */
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("prefix") String prefix,
                                   @Field("phone") String phone,
                                   @Field("server_id") String server_id,
                                   @Field("signature") String signature,
                                   @Field("timestamp") String timestamp
        );
    }

    /**
     * Two fields only, api_type and server_id, and no cookie.
     */
    public interface app_get_baseinfo{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,@Field("server_id") String server_id);
    }

    /**
     * Same four fields as login further down: account, password and server_id after api_type.
     */
    public interface member_login{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("account") String account,
                                   @Field("password") String password,@Field("server_id") String server_id);
    }

    //邮箱密码重置
    public interface account_reset_pwd_email_code{
        /**
         * Sends email, code and the new password together in one form.
         */
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("email") String email,
                                   @Field("code") String code,
                                   @Field("password") String password
        );
    }
    //手机验证码重置密码
    public interface account_reset_password_code{
        /**
         * Phone counterpart of account_reset_pwd_email_code, with prefix sent alongside phone.
         */
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                    @Field("phone") String phone,
                                    @Field("prefix") String prefix,
                                   @Field("code") String code,
                                   @Field("password") String password
        );
    }

    /**
     * recommend_id goes out under the field name pid.
     */
    public interface member_email_register{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("email") String email,
                                   @Field("code") String code,
                                   @Field("password") String password,
                                   @Field("pid") String recommend_id
        );
    }

    /**
     * timestamp and signature are plain Strings supplied by the caller and sent unchanged.
     */
    public interface get_member_email_register_code{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("email") String email,
                                   @Field("timestamp") String timestamp,
                                   @Field("signature") String signature
        );
    }

    /**
     * Sends pid under its own parameter name, whereas member_email_register renames recommend_id
     * to pid.
     */
    public interface phone_register{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("prefix") String prefix,
                                   @Field("phone") String phone,
                                   @Field("code") String code,
                                   @Field("password") String password,
                                   @Field("pid") String pid
        );
    }

    /**
     * Same fields as get_member_phone_login_code without server_id, in a different order, with
     * phone before prefix.
     */
    public interface get_register_code{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("phone") String phone,
                                   @Field("prefix") String prefix,
                                   @Field("timestamp") String timestamp,
                                   @Field("signature") String signature
        );
    }

    /**
     * unionid is sent as weixin_unionid; openid keeps its name.
     */
    public interface weixin_oauth_login{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String api_type,
                                   @Field("weixin_unionid") String unionid,
                                   @Field("openid") String openid
        );
    }

    /**
     * width is a String, so a width of 430 is sent as width=430.
     */
    public interface mini_qrcode{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("res_id") String res_id,
                                   @Field("width") String width
        );
    }


    /**
     * type goes out after res_id; the cookie is sent as in mini_qrcode.
     */
    public interface share_mini{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("res_id") String res_id,
                                   @Field("type") String type
        );
    }

    /**
     * live is sent as live_room and video as video_room; page and num are both text.
     */
    public interface getLogOfVideo{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type,
                                   @Field("live_room") String live,
                                   @Field("video_room") String video,
                                   @Field("page") String page,
                                   @Field("num") String num
        );
    }

    /**
     * Like wxLogin and getFriendBlockList, this sends no api_type. app_type goes out as appType
     * next to version.
     */
    public interface getVersion{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("appType") String app_type,
                                   @Field("version") String version);
    }


    /**
     * The smallest request with a cookie: api_type alone.
     */
    public interface getProtocol{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                   @Field("api_type") String api_type);
    }

    /**
     * Sends uuid after api_type, all on one line.
     */
    public interface getLable{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,@Field("api_type") String api_type,@Field("uuid") String uuid);
    }

    /**
     * Sends uuid, user_id and live_id after api_type; changeRoom sends the same three plus room
     * details.
     */
    public interface deleteRoom{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                                  @Field("api_type") String api_type,
                                                  @Field("uuid") String uuid,
                                                  @Field("user_id") String user_id,
                                                  @Field("live_id") String live_id);

    }

    /**
     * Four more fields than deleteRoom: title, liveintro, starttime and img.
     */
    public interface changeRoom{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                                  @Field("api_type") String api_type,
                                                  @Field("uuid") String uuid,
                                                  @Field("user_id") String user_id,
                                                  @Field("live_id") String live_id,
                                                  @Field("title") String title,
                                                  @Field("liveintro") String liveintro,
                                                  @Field("starttime") String starttime,
                                                  @Field("img") String img);
    }

    /**
     * Fifteen form fields in a fixed positional order. The password here uses the field name
     * password, whereas save_resource uses res_pwd.
     */
    public interface  createRoom{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String api_access_token,
                                                  @Field("api_type") String api_type,
                                                  @Field("uuid") String uuid,
                                                  @Field("user_id") String user_id,
                                                  @Field("screen_type") String screen_type,
                                                  @Field("label1") String label1,
                                                  @Field("label2") String label2,
                                                  @Field("title") String title,
                                                  @Field("liveintro") String liveintro,
                                                  @Field("starttime") String starttime,
                                                  @Field("needpay") String needpay,
                                                  @Field("img") String img,
                                                  @Field("price") String price,
                                                  @Field("password") String password,
                                                  @Field("live_type") String live_type,
                                                  @Field("is_ready_live") String is_ready_live);
    }


    /**
     * The path "getFriendBlockList" is resolved against the base URL instead of ".". The token
     * travels twice, once as the Cookie header and once as the userToken field.
     */
    public interface getFriendBlockList{
        @FormUrlEncoded
        @POST("getFriendBlockList")
        Call<ResponseBody> getCall(@Header("Cookie")String userToken,
                                   @Field("userToken") String token,
                                   @Field("installId") String installId);
    }


    /**
     * px is sent as screen_px; liveId, playType and isRecord become live_id, play_type and
     * is_record.
     */
    public interface live{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String userToken,
                                   @Field("api_type") String apiType,
                                   @Field("uuid") String uuid,
                                   @Field("user_id") String user_id,
                                   @Field("live_id") String liveId,
                                   @Field("play_type") String playType,
                                   @Field("is_record") String isRecord,
                                   @Field("screen_px") String px,
                                   @Field("img") String img
                                   );

    }

    /**
     * A subset of live: is_record without play_type, screen_px or img.
     */
    public interface record_{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String userToken,
                                   @Field("api_type") String apiType,
                                   @Field("uuid") String uuid,
                                   @Field("user_id") String user_id,
                                   @Field("live_id") String liveId,
                                   @Field("is_record") String isRecord
        );

    }

    /**
     * Same five fields as replayInfo and roomInfo, with the cookie in front.
     */
    public interface videoInfo{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String userToken,
                                   @Field("api_type") String apiType,
                                   @Field("uuid") String uuid,
                                   @Field("user_id") String user_id,
                                   @Field("page") String page
        );

    }

    public interface replayInfo{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String userToken,
                                   @Field("api_type") String apiType,
                                   @Field("uuid") String uuid,
                                   @Field("user_id") String user_id,
                                   @Field("page") String page
        );

    }

    public interface roomInfo{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String userToken,
                                   @Field("api_type") String apiType,
                                   @Field("uuid") String uuid,
                                   @Field("user_id") String user_id,
                                   @Field("page") String page);

    }

    /**
     * uuid and user_id after api_type, plus the cookie.
     */
    public interface logout{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Header("Cookie") String userToken,
                                   @Field("api_type") String apiType,
                                   @Field("uuid") String uuid,
                                   @Field("user_id") String user_id);

    }

    /**
     * Posts to the relative path access_token rather than "." with appid, secret, code and
     * grant_type and no cookie. The host comes from the base URL of the Retrofit instance that
     * creates this service.
     */
    public interface wxLogin{
        @FormUrlEncoded
        @POST("access_token")
        Call<ResponseBody> getCall(@Field("appid") String appid,
                                   @Field("secret") String secret,
                                   @Field("code") String code,
                                   @Field("grant_type") String grant_type
                                   );

    }

    /**
     * Same fields and order as member_login, sent without a cookie.
     */
    public  interface login{
        @FormUrlEncoded
        @POST(".")
        Call<ResponseBody> getCall(@Field("api_type") String apiType,
                                   @Field("account") String account,
                                   @Field("password") String password,
                                   @Field("server_id") String server_id);

    }




    /**
     * The URL comes from the argument: an absolute URL replaces the Retrofit base URL, and a
     * relative one is resolved against it. No cookie or body is sent.
     */
    public interface getResource {
        @GET
        Call<ResponseBody> getCall(@Url String url);
    }

}
