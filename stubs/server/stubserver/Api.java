// Stand-in for the app's server (not part of the app): the operations behind POST /anchor/,
// POST /audience/ (chosen by the api_type field) and WeChat's access_token call.
package stubserver;

import static stubserver.Store.find;
import static stubserver.Store.md5;
import static stubserver.Store.money;
import static stubserver.Store.s;
import static stubserver.Store.toDouble;
import static stubserver.Store.toInt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 每个 api_type 一个分支。成功：观众端 errcode 1；主播端 errcode 1（HomeFragment 对 del_resource、live 比较 "1"，
 * 0..3 对 RetrofitUtils 都是成功）；列表接口（room_info、replay_info、video_info、get_log_by_*）errcode "0"。
 */
@SuppressWarnings("unchecked")
class Api {

    static final List<String> LIVE = Arrays.asList("2", "8"), REPLAY = Arrays.asList("4", "9"), VIDEO = Arrays.asList("3", "10");

    final Store st;
    Map<String, String> p;
    Map<String, byte[]> files;
    String setCookie;

    Api(Store st) {
        this.st = st;
    }

    /** 表单字段，没有时为 ""。 */
    String p(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    /** 小对象：obj("k1", v1, "k2", v2 ...)。 */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    /** src 里这些键的值（字符串）。 */
    static JSONObject copy(Map<?, ?> src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, s(src, k));
        return o;
    }

    static JSONObject reply(Object errcode, String msg, Object... kv) {
        JSONObject o = obj(kv);
        o.put("errcode", errcode);
        o.put("msg", msg);
        return o;
    }

    static JSONObject ok(String msg, Object... kv) {
        return reply(1, msg, kv);
    }

    static JSONObject err(int code, String msg) {
        return reply(code, msg);
    }

    /** signature = md5(除 signature 外所有字段按键排序后的 "k1=v1&k2=v2")，小写十六进制。 */
    boolean signed() {
        String sig = p("signature");
        if (sig.isEmpty()) return false;
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("signature");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString()).equalsIgnoreCase(sig);
    }

    // ================================================================== WeChat

    JSONObject wxToken(Map<String, String> params) {
        p = params;
        String code = p("code");
        // Only code and appid are checked here, and one code works any number of times, whereas
        // WeChat also checks secret and grant_type and accepts each code once, within five
        // minutes.
        if (code.isEmpty() || p("appid").isEmpty()) return obj("errcode", 40029, "errmsg", "invalid code");
        return obj("access_token", "at" + md5("token:" + code), "expires_in", 7200, "refresh_token", "rt" + md5("refresh:" + code),
                "openid", Store.openidFor(code), "scope", "snsapi_userinfo", "unionid", Store.unionidFor(code));
    }

    // ================================================================== audience (观众端)

    JSONObject audience(Map<String, String> params) {
        p = params;
        String api = p("api_type");
        switch (api) {
            case "app_get_baseinfo": return baseInfo();
            case "member_login": return memberLogin();
            case "member_phone_pwd_login": return phonePwdLogin();
            case "get_member_phone_login_code": return sendPhoneCode("login", true);
            case "member_phone_login": return phoneCodeLogin();
            case "get_member_phone_register_code": return sendPhoneCode("register", false);
            case "member_phone_register": return phoneRegister();
            case "get_member_email_register_code": return sendEmailCode("register", false);
            case "member_email_register": return emailRegister();
            case "get_account_reset_password_code": return sendPhoneCode("reset", true);
            case "account_reset_password_code": return phoneReset();
            case "get_account_reset_pwd_email_code": return sendEmailCode("reset", true);
            case "account_reset_pwd_email_code": return emailReset();
            case "weixin_oauth_login": return weixinLogin();
            default: return err(40004, "未知的接口：" + api);
        }
    }

    JSONObject baseInfo() {
        String sid = p("server_id");
        if (!sid.isEmpty() && find(st.servers, "server_id", sid) == null) return err(40001, "站点不存在（server_id=" + sid + "）");
        return ok("获取成功", "rs", copy(st.baseInfo, "day_yzm_limit", "send_yzm_interval", "yzm_valid_time", "register_protocol_url",
                "master_protocol_url", "system_bind_type", "is_allow_register", "is_app_weixin_quick_login", "is_slide_yzm", "logo", "index_url"));
    }

    JSONObject viewerRecord(JSONObject v) {
        JSONObject rs = copy(v, "uuid", "user_id", "headimgurl", "name", "phone", "sex", "status", "prefix", "email");
        rs.putAll(obj("login_name", s(v, "account"), "live_type", "0", "m_type", "0", "payPwd", "", "oauthToken", Store.randomHex(32),
                "realMoney", "0.00", "login_pwd_md5", md5(s(v, "password")), "jump_url", st.pageUrl("custom_index.html")));
        return rs;
    }

    JSONObject viewerReply(JSONObject v, String msg) {
        if (!"1".equals(s(v, "status"))) return err(-11, "账号已被锁定");
        return ok(msg, "rs", viewerRecord(v));
    }

    static String prefix(String v) {
        v = v.replace("+", "").trim();
        return v.isEmpty() ? "86" : v;
    }

    JSONObject viewerByPhone() {
        if (p("phone").trim().isEmpty()) return null;
        for (JSONObject v : st.viewers) {
            if (s(v, "phone").equals(p("phone").trim()) && (p("prefix").isEmpty() || prefix(s(v, "prefix")).equals(prefix(p("prefix"))))) return v;
        }
        return null;
    }

    JSONObject viewerByEmail() {
        for (JSONObject v : st.viewers) {
            if (!p("email").trim().isEmpty() && s(v, "email").equalsIgnoreCase(p("email").trim())) return v;
        }
        return null;
    }

    JSONObject memberLogin() {
        String account = p("account").trim();
        for (JSONObject v : st.viewers) {
            if (!account.isEmpty() && (account.equals(s(v, "account")) || account.equals(s(v, "phone")) || account.equalsIgnoreCase(s(v, "email")))) {
                if (md5(s(v, "password")).equalsIgnoreCase(p("password"))) return viewerReply(v, "登录成功");
                break;
            }
        }
        return err(40002, "账号或密码错误");
    }

    JSONObject phonePwdLogin() {
        JSONObject v = viewerByPhone();
        if (v == null || !md5(s(v, "password")).equalsIgnoreCase(p("password"))) return err(40002, "手机号或密码错误");
        return viewerReply(v, "登录成功");
    }

    // ------------------------------------------------------------ codes

    JSONObject sendPhoneCode(String purpose, boolean mustExist) {
        if (!signed()) return err(10001, "签名错误");
        String phone = p("phone").trim();
        if (phone.isEmpty()) return err(10003, "请输入手机号");
        JSONObject v = viewerByPhone();
        if (mustExist && v == null) return err(40005, "该手机号未注册");
        if (!mustExist && v != null) return err(40008, "该手机号已注册");
        return sendCode(phone, purpose);
    }

    JSONObject sendEmailCode(String purpose, boolean mustExist) {
        if (!signed()) return err(10001, "签名错误");
        String email = p("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(40009, "邮箱格式不正确");
        JSONObject v = viewerByEmail();
        if (mustExist && v == null) return err(40006, "该邮箱未注册");
        if (!mustExist && v != null) return err(40016, "该邮箱已注册");
        return sendCode(email.toLowerCase(), purpose);
    }

    JSONObject sendCode(String target, String purpose) {
        long now = st.now();
        List<Long> times = st.codeTimes.computeIfAbsent(target, k -> new ArrayList<>());
        long interval = toInt(s(st.baseInfo, "send_yzm_interval"), 60) * 1000L;
        if (!times.isEmpty() && now - times.get(times.size() - 1) < interval) {
            long left = (interval - (now - times.get(times.size() - 1)) + 999) / 1000;
            return err(40010, "发送太频繁，请" + left + "秒后再试");
        }
        int today = 0;
        for (long t : times) if (day(t).equals(day(now))) today++;
        if (today >= toInt(s(st.baseInfo, "day_yzm_limit"), 10)) return err(40011, "今天的验证码次数已用完");
        String code = String.format("%06d", Store.RANDOM.nextInt(1000000));
        st.codes.put(target, new Store.Code(code, purpose, now));
        st.lastCodes.put(target, code);
        times.add(now);
        // The code is only printed to the console, and nothing is sent to the phone or mailbox.
        System.out.println("code for " + target + ": " + code);
        return ok("验证码已发送");
    }

    static String day(long t) {
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** 验证码不对返回错误；对了就用掉它并返回 null。 */
    JSONObject useCode(String target, String purpose) {
        Store.Code c = st.codes.get(target);
        if (p("code").trim().isEmpty()) return err(40003, "请输入验证码");
        if (c == null || !c.purpose.equals(purpose) || !c.code.equals(p("code").trim())) return err(40003, "验证码错误");
        if (st.now() - c.time > toInt(s(st.baseInfo, "yzm_valid_time"), 300) * 1000L) return err(40013, "验证码已过期，请重新获取");
        st.codes.remove(target);
        return null;
    }

    JSONObject phoneCodeLogin() {
        JSONObject v = viewerByPhone();
        if (v == null) return err(40005, "该手机号未注册");
        JSONObject bad = useCode(p("phone").trim(), "login");
        return bad != null ? bad : viewerReply(v, "登录成功");
    }

    JSONObject newViewer(String phone, String prefix, String email) {
        String id = st.nextId(st.viewers);
        String name = !phone.isEmpty() ? "用户" + phone.substring(Math.max(0, phone.length() - 4))
                : email.contains("@") ? email.substring(0, email.indexOf('@')) : "用户" + id;
        JSONObject v = obj("user_id", id, "uuid", "v" + id + "-" + Store.randomHex(4), "account", !phone.isEmpty() ? phone : email, "phone", phone,
                "prefix", prefix, "email", email, "name", name, "headimgurl", st.picUrl("avatar_viewer.png"), "sex", "0", "status", "1", "pid", p("pid"));
        st.viewers.add(v);
        return v;
    }

    JSONObject phoneRegister() {
        if (viewerByPhone() != null) return err(40008, "该手机号已注册");
        JSONObject bad = useCodeChecked(p("phone").trim(), "register");
        if (bad != null) return bad;
        JSONObject v = newViewer(p("phone").trim(), prefix(p("prefix")), "");
        v.put("password", p("password"));
        return viewerReply(v, "注册成功");
    }

    JSONObject emailRegister() {
        if (viewerByEmail() != null) return err(40016, "该邮箱已注册");
        JSONObject bad = useCodeChecked(p("email").trim().toLowerCase(), "register");
        if (bad != null) return bad;
        JSONObject v = newViewer("", "", p("email").trim());
        v.put("password", p("password"));
        return viewerReply(v, "注册成功");
    }

    /** 先查密码长度，再查验证码（密码不合格时不用掉验证码）。 */
    JSONObject useCodeChecked(String target, String purpose) {
        if (p("password").length() < 6) return err(40007, "密码不能少于6位");
        return useCode(target, purpose);
    }

    JSONObject phoneReset() {
        JSONObject v = viewerByPhone();
        if (v == null) return err(40005, "该手机号未注册");
        JSONObject bad = useCodeChecked(p("phone").trim(), "reset");
        if (bad != null) return bad;
        v.put("password", p("password"));
        return ok("密码已重置，请用新密码登录");
    }

    JSONObject emailReset() {
        JSONObject v = viewerByEmail();
        if (v == null) return err(40006, "该邮箱未注册");
        JSONObject bad = useCodeChecked(p("email").trim().toLowerCase(), "reset");
        if (bad != null) return bad;
        v.put("password", p("password"));
        return ok("密码已重置，请用新密码登录");
    }

    JSONObject weixinLogin() {
        String unionid = p("weixin_unionid").trim();
        if (unionid.isEmpty()) return err(40029, "微信授权失败");
        JSONObject v = find(st.viewers, "weixin_unionid", unionid);
        if (v == null) {
            v = newViewer("", "", "");
            v.putAll(obj("account", "wx_" + unionid.substring(1, 9), "name", "微信用户" + unionid.substring(1, 5), "headimgurl", st.picUrl("avatar_wx.png"),
                    "password", Store.randomHex(12), "weixin_unionid", unionid));
        }
        v.put("openid", p("openid"));
        return viewerReply(v, "登录成功");
    }

    // ================================================================== anchor (主播端)

    JSONObject anchor(Map<String, String> params, Map<String, byte[]> parts, String cookie) {
        p = params;
        files = parts;
        setCookie = null;
        String api = p("api_type");
        if (api.equals("login")) return login();
        JSONObject host = st.sessionHost(cookie);
        if (host == null) return err(10104, "登录已失效，请重新登录");
        if (api.isEmpty() && p.containsKey("appType")) return version();
        switch (api) {
            case "logout": return logout(cookie);
            case "get_protocol": return protocol(host);
            case "anchor_change_password": return changePassword(host);
            case "personalcenter": return personalCenter(host);
            case "message_list": return messages(host);
            case "class_resource_list": return courseList(host);
            case "set_multiple_resource_sort": return sortCourses(host);
            case "del_resource": return deleteCourse(host, p("res_id"));
            case "delete_room": return deleteCourse(host, p("live_id"));
            case "get_video_pros": return labelTree();
            case "get_label": return labelLevels();
            case "save_resource": return saveCourse(host);
            case "get_resource_data": return courseData(host);
            case "multiple_upload_img": return uploadImages();
            case "live": return live(host);
            case "record": return record(host);
            case "room_info": return rooms(host, LIVE, "live_list");
            case "replay_info": return rooms(host, REPLAY, "replay_list");
            case "video_info": return rooms(host, VIDEO, "video_list");
            case "create_room": return createRoom(host);
            case "change_room_info": return changeRoom(host);
            case "get_log_by_liveroom": return chatLog(p("live_room"));
            case "get_log_by_videoroom": return chatLog(p("video_room"));
            case "class_statistics": return statistics(host);
            case "share_mini": return shareMini(host);
            case "mini_qrcode": return miniQrcode(host);
            case "get_maibei_list": return productList(host);
            case "get_maibei_yuan": return yuanList(host);
            case "maibei_link_do": return link(host, true);
            case "maibei_link_cancel": return link(host, false);
            case "maibei_push_operation": return push(host);
            case "save_maibei": return saveProduct(host);
            case "del_maibei": return deleteProduct(host);
            default: return err(40004, "未知的接口：" + api);
        }
    }

    JSONObject login() {
        String sid = Store.randomHex(26);
        setCookie = "PHPSESSID=" + sid + "; path=/";
        String account = p("account").trim();
        List<JSONObject> match = new ArrayList<>();
        for (JSONObject h : st.hosts) {
            if (!account.isEmpty() && account.equals(s(h, "login_name")) && s(h, "password").equals(p("password"))) match.add(h);
        }
        if (match.isEmpty()) return err(10002, "账号或密码错误");
        JSONObject host = find(match, "server_id", p("server_id"));
        if (host == null && match.size() == 1) host = match.get(0);
        if (host == null) {
            JSONArray rs = new JSONArray();
            for (JSONObject h : match) {
                rs.add(obj("headimgurl", s(h, "headimgurl"), "user_name", s(h, "name"), "name", s(find(st.servers, "server_id", s(h, "server_id")), "name"),
                        "server_id", s(h, "server_id"), "login_name", s(h, "login_name")));
            }
            return reply(10108, "该账号属于多个站点，请选择", "rs", rs);
        }
        if (!"1".equals(s(host, "status"))) return err(-11, "账号已被锁定，请联系管理员");
        st.sessions.put(sid, s(host, "user_id"));
        String socketId = "s" + Store.randomHex(19);
        st.socketIds.put(socketId, s(host, "user_id"));
        JSONObject rs = copy(host, "uuid", "user_id", "login_name", "headimgurl", "live_type", "m_type", "name", "payPwd", "phone", "sex", "realMoney", "status");
        rs.putAll(obj("oauthToken", Store.randomHex(32), "ws_name", "ws://localhost:" + (st.port + 1)));
        return ok("登录成功", "rs", rs, "s_id", socketId);
    }

    JSONObject logout(String cookie) {
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("PHPSESSID=")) st.sessions.remove(part.substring("PHPSESSID=".length()));
        }
        return ok("已退出登录");
    }

    JSONObject protocol(JSONObject host) {
        return ok("获取成功", "rs", obj("website_agreement", s(st.baseInfo, "website_agreement"), "protocol_isagree", s(host, "protocol_isagree")));
    }

    /** 最新版本；app 的版本（表单里第一个 version，即 versionName）不是它时，附上它的 apk 地址。 */
    JSONObject version() {
        String latest = s(st.baseInfo, "version_name");
        boolean newer = !latest.equals(p("version"));
        return ok(newer ? "最新版本为 " + latest : "已是最新版本",
                "rs", obj("version", latest, "version_code", s(st.baseInfo, "version_code"), "apk_url", newer ? s(st.baseInfo, "apk_url") : ""));
    }

    JSONObject changePassword(JSONObject host) {
        if (!signed()) return err(10001, "签名错误");
        if (!s(host, "password").equals(p("old_password"))) return err(10002, "原密码错误");
        if (p("password").length() < 6) return err(10007, "新密码不能少于6位");
        host.put("password", p("password"));
        return ok("密码修改成功");
    }

    JSONObject personalCenter(JSONObject host) {
        double earnings = 0;
        for (JSONObject r : owned(host)) earnings += toDouble(s(r, "reward_money"));
        int unread = 0;
        for (JSONObject n : st.notices) if (s(n, "user_id").equals(s(host, "user_id")) && !"1".equals(s(n, "read"))) unread++;
        JSONObject rs = copy(host, "headimgurl", "name", "brief_intro", "agency_name", "focus_num", "user_money");
        rs.putAll(obj("earnings", money(earnings), "unread_count", unread, "focus_h5_url", URLEncoder.encode(st.pageUrl("fans.html"), StandardCharsets.UTF_8),
                "assets_h5_url", URLEncoder.encode(st.pageUrl("assets.html"), StandardCharsets.UTF_8)));
        return ok("获取成功", "rs", rs);
    }

    /** 通知，新的在前，每页 20 条；返回的通知记为已读。 */
    JSONObject messages(JSONObject host) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject n : st.notices) if (s(n, "user_id").equals(s(host, "user_id"))) mine.add(n);
        mine.sort(Comparator.comparing((JSONObject n) -> s(n, "createtime")).thenComparing(n -> toInt(s(n, "id"), 0)).reversed());
        JSONArray rs = new JSONArray();
        for (JSONObject n : page(mine, toInt(p("page"), 1), 20)) {
            n.put("read", "1");
            rs.add(obj("id", s(n, "id"), "content", s(n, "content"), "createtime", s(n, "createtime")));
        }
        return ok("获取成功", "rs", rs);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    List<JSONObject> owned(JSONObject host) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : st.resources) if (s(r, "user_id").equals(s(host, "user_id"))) out.add(r);
        return out;
    }

    JSONObject own(JSONObject host, String id) {
        JSONObject r = st.resource(id);
        return r != null && s(r, "user_id").equals(s(host, "user_id")) ? r : null;
    }

    // ------------------------------------------------------------ courses

    /** res_type：0 全部，1 视频直播(2)，2 语音直播(8)，3 视频(3、4)，4 音频(9、10)；self_sort 大的在前，每页 20 条。 */
    JSONObject courseList(JSONObject host) {
        String rt = p("res_type");
        List<String> types = rt.equals("1") ? Arrays.asList("2") : rt.equals("2") ? Arrays.asList("8")
                : rt.equals("3") ? Arrays.asList("3", "4") : rt.equals("4") ? Arrays.asList("9", "10") : null;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : owned(host)) if (types == null || types.contains(s(r, "type"))) list.add(r);
        list.sort(Comparator.comparing((JSONObject r) -> toInt(s(r, "self_sort"), 0)).thenComparing(r -> toInt(s(r, "id"), 0)).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject r : page(list, toInt(p("page"), 1), 20)) {
            JSONObject row = copy(r, "id", "title", "intime", "type", "live_status", "readings", "needpay", "cover", "videourl", "self_sort");
            row.putAll(obj("status", s(r, "res_status"), "data_report_url", st.pageUrl("statistics.html?id=" + s(r, "id"))));
            rows.add(row);
        }
        return ok("获取成功", "res_list", rows);
    }

    JSONObject sortCourses(JSONObject host) {
        String[] ids = p("res_ids").split(","), sorts = p("sort_ids").split(",");
        if (p("res_ids").isEmpty() || ids.length != sorts.length) return err(10003, "参数错误");
        for (int i = 0; i < ids.length; i++) {
            if (own(host, ids[i].trim()) == null) return err(10005, "课程不存在：" + ids[i]);
            if (toInt(sorts[i], Integer.MIN_VALUE) == Integer.MIN_VALUE) return err(10003, "排序值必须是整数");
        }
        for (int i = 0; i < ids.length; i++) own(host, ids[i].trim()).put("self_sort", String.valueOf(toInt(sorts[i], 0)));
        return ok("修改成功");
    }

    JSONObject deleteCourse(JSONObject host, String id) {
        JSONObject r = own(host, id);
        if (r == null) return err(10005, "课程不存在");
        st.resources.remove(r);
        st.links.removeIf(l -> s(l, "res_id").equals(id));
        return ok("删除成功");
    }

    JSONObject labelTree() {
        JSONArray list = new JSONArray();
        for (JSONObject l : st.labels) {
            if (!"0".equals(s(l, "pid"))) continue;
            JSONArray children = new JSONArray();
            for (JSONObject c : st.labels) if (s(c, "pid").equals(s(l, "id"))) children.add(copy(c, "id", "name"));
            list.add(obj("id", s(l, "id"), "name", s(l, "name"), "child_label", children));
        }
        return ok("获取成功", "label_list", list);
    }

    JSONObject labelLevels() {
        JSONArray first = new JSONArray(), second = new JSONArray();
        for (JSONObject l : st.labels) ("0".equals(s(l, "pid")) ? first : second).add(copy(l, "id", "pid", "name"));
        return ok("获取成功", "rs", obj("first_level", first, "second_level", second));
    }

    String labelError() {
        if (p("label1").isEmpty() || p("label2").isEmpty()) return "请选择分类";
        JSONObject child = find(st.labels, "id", p("label2"));
        return child == null || !s(child, "pid").equals(p("label1")) ? "分类不存在" : null;
    }

    /** 封面：data:image/...;base64,...（可能又被 URL 编码过一次）、纯 base64 或 http 地址；不是图片时返回 null。 */
    String image(String v, String prefix) {
        v = v == null ? "" : v.trim();
        for (int i = 0; i < 2 && v.startsWith("data%3A"); i++) v = URLDecoder.decode(v, StandardCharsets.UTF_8);
        if (v.isEmpty()) return null;
        if (v.startsWith("http://") || v.startsWith("https://")) return v;
        if (v.startsWith("data:")) v = v.substring(v.indexOf(',') + 1);
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(v);
        } catch (Exception e) {
            return null;
        }
        boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        return Store.isPng(b) || jpeg ? st.putPic(prefix, b) : null;
    }

    JSONObject newResource(JSONObject host, String liveType) {
        return obj("id", st.nextId(st.resources), "user_id", s(host, "user_id"), "type", "2".equals(liveType) ? "8" : "2", "live_status", "0",
                "res_status", "1", "readings", "0", "likes", "0", "self_sort", "0", "evaluate_num", "0", "avg_score", "0", "price", "0", "cantry", "0",
                "reward_money", "0.00", "canseetime", "6", "is_open", "1", "is_privacy", "0", "is_record", "1", "intime", st.nowText());
    }

    JSONObject saveCourse(JSONObject host) {
        String id = p("res_id");
        JSONObject r = id.isEmpty() ? null : own(host, id);
        if (!id.isEmpty() && r == null) return err(10005, "课程不存在");
        if (p("title").trim().isEmpty()) return err(10003, "请填写课程标题");
        if (labelError() != null) return err(10003, labelError());
        if (p("needpay").equals("3") && toDouble(p("price")) <= 0) return err(10003, "请填写正确的价格");
        if (p("needpay").equals("4") && p("res_pwd").length() < 6) return err(10003, "观看密码不能少于6位");
        String cover = image(p("cover"), "cover");
        if (r == null && cover == null) return err(10003, "请上传课程封面");
        if (r == null) {
            r = newResource(host, p("live_type"));
            st.resources.add(r);
        }
        if (cover != null) r.put("cover", cover);
        for (String k : new String[] {"title", "label1", "label2", "needpay", "price", "res_pwd", "canseetime", "cantry", "is_open", "is_privacy",
                "starttime", "screen_type", "is_ready_live"}) if (p.containsKey(k)) r.put(k, p(k));
        if (!p("liveintro").isEmpty()) {
            Object intro = JSONValue.parse(p("liveintro"));
            r.put("liveintro_json", p("liveintro"));
            r.put("intro", intro instanceof JSONObject ? s((JSONObject) intro, "head_content") : p("liveintro"));
        }
        if (p.containsKey("maibei_ids")) {
            String rid = s(r, "id");
            List<String> ids = new ArrayList<>();
            for (String pid : p("maibei_ids").split(",")) if (ownProduct(host, pid.trim()) != null) ids.add(pid.trim());
            st.links.removeIf(l -> s(l, "res_id").equals(rid) && !ids.contains(s(l, "pid")));
            for (String pid : ids) if (linkOf(rid, pid) == null) addLink(rid, pid);
        }
        return ok("保存成功", "id", s(r, "id"));
    }

    String shareUrl(JSONObject r) {
        return st.pageUrl("room.html?id=" + s(r, "id"));
    }

    String rtmpUrl(JSONObject r) {
        return "rtmp://localhost:1935/live/" + s(r, "id");
    }

    JSONObject courseData(JSONObject host) {
        JSONObject r = own(host, p("res_id"));
        if (r == null) return err(10005, "课程不存在");
        JSONObject d = copy(r, "canseetime", "is_privacy", "label1", "label2", "starttime", "cantry", "needpay", "is_open", "type",
                "evaluate_num", "avg_score", "screen_type", "id", "cover", "title", "price", "likes", "readings", "res_pwd", "videourl", "res_status");
        String json = s(r, "liveintro_json");
        List<String> pids = new ArrayList<>();
        for (JSONObject l : st.links) if (s(l, "res_id").equals(s(r, "id"))) pids.add(s(l, "pid"));
        d.putAll(obj("liveintro_json", json.isEmpty() ? "{\"head_content\":\"\",\"contents\":[]}" : json, "liveintro", s(r, "intro"),
                "share_intro", s(r, "intro"), "status", s(r, "live_status"), "default_cover", st.picUrl("default_cover.png"),
                "maibei_num", pids.size(), "maibei_ids", String.join(",", pids), "label1_name", st.labelName(s(r, "label1")),
                "label2_name", st.labelName(s(r, "label2")), "rtmpurl", rtmpUrl(r), "share_url", shareUrl(r),
                "evaluate_url", st.pageUrl("rate.html?id=" + s(r, "id")), "manage_url", st.pageUrl("manage.html"),
                "show_intro_url", st.pageUrl("intro.html?id=" + s(r, "id"))));
        return ok("获取成功", "res_data", d);
    }

    /** multipart：img_names 是 ["n1","n2"]，每个名字一个部分；空的部分（已上传过的图）回空地址。 */
    JSONObject uploadImages() {
        Object names = JSONValue.parse(p("img_names"));
        if (!(names instanceof JSONArray)) return err(10003, "缺少 img_names");
        JSONArray rs = new JSONArray();
        for (Object n : (JSONArray) names) {
            byte[] b = files.get(String.valueOf(n));
            String url = b != null && b.length > 0 ? st.putPic("intro", b) : "";
            rs.add(obj("img_path", url.isEmpty() ? "" : url.substring(st.base.length()), "complete_img_path", url));
        }
        return ok("上传成功", "rs", rs);
    }

    /** play_type：1 开始，0 结束，2 暂停，3 继续。 */
    JSONObject live(JSONObject host) {
        JSONObject r = own(host, p("live_id"));
        if (r == null) return err(10005, "直播间不存在");
        if (!LIVE.contains(s(r, "type"))) return err(10011, "该课程不是直播课程");
        String status = s(r, "live_status"), play = p("play_type");
        if (status.equals("3")) return err(10012, "直播间已被禁播");
        if (status.equals("4")) return err(10013, "直播已取消");
        if (status.equals("2") && !play.equals("0")) return err(10014, "直播已结束");
        String msg;
        switch (play) {
            case "1": r.put("live_status", "1"); msg = "直播已开始"; break;
            case "0": r.put("live_status", "2"); r.put("endtime", st.nowText()); msg = "直播已结束"; break;
            case "2": r.put("live_status", "5"); msg = "直播已暂停"; break;
            case "3": r.put("live_status", "1"); msg = "直播已继续"; break;
            default: return err(10003, "play_type 参数错误");
        }
        if (!p("is_record").isEmpty()) r.put("is_record", p("is_record"));
        if (!p("screen_px").isEmpty()) r.put("screen_px", p("screen_px"));
        String cover = image(p("img"), "cover");
        if (cover != null) r.put("cover", cover);
        return ok(msg);
    }

    JSONObject record(JSONObject host) {
        JSONObject r = own(host, p("live_id"));
        if (r == null) return err(10005, "直播间不存在");
        r.put("is_record", p("is_record").equals("1") ? "1" : "0");
        return ok(p("is_record").equals("1") ? "已开始录制" : "已停止录制", "info", s(r, "is_record"));
    }

    /** 老界面的三个房间列表，每页 8 条，开始时间新的在前。 */
    JSONObject rooms(JSONObject host, List<String> types, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : owned(host)) if (types.contains(s(r, "type"))) list.add(r);
        list.sort(Comparator.comparing((JSONObject r) -> s(r, "starttime")).thenComparing(r -> toInt(s(r, "id"), 0)).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject r : page(list, toInt(p("page"), 1), 8)) {
            JSONObject o = copy(r, "id", "title", "intro", "cover", "starttime", "endtime", "needpay", "video_money", "readings", "likes",
                    "screen_type", "videourl", "videourl_tip", "label1", "label2", "type");
            o.putAll(obj("status", s(r, "live_status"), "record_expires", recordExpires(r), "qrcode_url", shareUrl(r), "rtmpurl", rtmpUrl(r), "record_status", s(r, "is_record"),
                    "rewards_money", s(r, "reward_money"), "label1_name", st.labelName(s(r, "label1")), "label2_name", st.labelName(s(r, "label2")),
                    "price_or_pwd", s(r, "needpay").equals("3") ? s(r, "price") : s(r, "needpay").equals("4") ? s(r, "res_pwd") : ""));
            rows.add(o);
        }
        return reply("0", "获取成功", "rs", obj(key, rows));
    }

    /** 回放还能保留的天数：到 record_expire_date（yyyy-MM-dd）为止，没有这个日期时为空。 */
    String recordExpires(JSONObject r) {
        if (s(r, "record_expire_date").isEmpty()) return "";
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(day(st.now())), java.time.LocalDate.parse(s(r, "record_expire_date")));
        return String.valueOf(Math.max(0, days));
    }

    String roomError() {
        if (p("title").trim().isEmpty()) return "请填写直播标题";
        if (labelError() != null) return labelError();
        if (p("starttime").trim().isEmpty()) return "请选择开始时间";
        if (p("needpay").equals("3") && toDouble(p("price")) <= 0) return "请填写正确的价格";
        if (p("needpay").equals("4") && p("password").length() != 6) return "请输入6位数字密码";
        return null;
    }

    JSONObject createRoom(JSONObject host) {
        String e = roomError();
        if (e != null) return err(10003, e);
        JSONObject r = newResource(host, p("live_type"));
        r.putAll(copy(p, "title", "label1", "label2", "starttime", "needpay", "price", "screen_type", "is_ready_live"));
        r.putAll(obj("res_pwd", p("password"), "intro", p("liveintro"), "liveintro_json", obj("head_content", p("liveintro"), "contents", new JSONArray()).toJSONString()));
        String cover = image(p("img"), "cover");
        r.put("cover", cover != null ? cover : s(host, "headimgurl"));
        st.resources.add(r);
        return ok("创建成功", "id", s(r, "id"), "qrcode_url", shareUrl(r), "rtmpurl", rtmpUrl(r));
    }

    JSONObject changeRoom(JSONObject host) {
        JSONObject r = own(host, p("live_id"));
        if (r == null) return err(10005, "直播间不存在");
        if (p("title").trim().isEmpty()) return err(10003, "请填写直播标题");
        r.put("title", p("title"));
        r.put("intro", p("liveintro"));
        if (!p("starttime").trim().isEmpty()) r.put("starttime", p("starttime"));
        String cover = image(p("img"), "cover");
        if (cover != null) r.put("cover", cover);
        return ok("修改成功");
    }

    /** 聊天记录：page 从 0 开始，每页 num 条（默认 8），按时间先后。 */
    JSONObject chatLog(String room) {
        if (room.isEmpty()) return err(10003, "缺少房间号");
        List<JSONObject> lines = st.chat.getOrDefault(room, new ArrayList<>());
        int num = Math.max(1, toInt(p("num"), 8));
        JSONArray content = new JSONArray();
        content.addAll(page(lines, toInt(p("page"), 0) + 1, num));
        return reply("0", "获取成功", "rs", obj("content", content));
    }

    JSONObject statistics(JSONObject host) {
        JSONObject r = own(host, p("res_id"));
        if (r == null) return err(10005, "课程不存在");
        return ok("获取成功", "rs", obj("read_num", s(r, "readings"), "zan_num", s(r, "likes"), "reward_money", money(toDouble(s(r, "reward_money")))));
    }

    /** 小程序分享：按 app 类型（type）给卡片配置（config）或带二维码的图（picture）。 */
    JSONObject shareMini(JSONObject host) {
        JSONObject r = own(host, p("res_id"));
        if (r == null) return err(10005, "课程不存在");
        JSONObject kinds = (JSONObject) st.baseInfo.get("mini_share_kind");
        if ("config".equals(s(kinds, p("type")))) {
            return ok("获取成功", "info", "config", "path", "pages/room/room?id=" + s(r, "id"), "user_name", s(st.baseInfo, "mini_user_name"));
        }
        return ok("获取成功", "info", "picture", "pic_url", qr("share_" + s(r, "id") + ".png", shareUrl(r), 300));
    }

    JSONObject miniQrcode(JSONObject host) {
        JSONObject r = own(host, p("res_id"));
        if (r == null) return err(10005, "课程不存在");
        return ok("获取成功", "pic_url", qr("mini_" + s(r, "id") + ".png", shareUrl(r), Math.max(100, Math.min(1000, toInt(p("width"), 100)))));
    }

    /** 用 zxing 生成二维码，存成 PNG（灰度），返回地址。 */
    String qr(String name, String text, int size) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < m.getHeight(); y++) {
                    z.write(0);
                    for (int x = 0; x < m.getWidth(); x++) z.write(m.get(x, y) ? 0 : 255);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(m.getWidth());
            h.writeInt(m.getHeight());
            h.write(new byte[] {8, 0, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            st.pics.put(name, png.toByteArray());
            return st.picUrl(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------ products (卖呗)

    JSONObject ownProduct(JSONObject host, String id) {
        JSONObject pr = find(st.products, "id", id);
        return pr != null && s(pr, "user_id").equals(s(host, "user_id")) ? pr : null;
    }

    JSONObject linkOf(String resId, String pid) {
        for (JSONObject l : st.links) if (s(l, "res_id").equals(resId) && s(l, "pid").equals(pid)) return l;
        return null;
    }

    void addLink(String resId, String pid) {
        st.links.add(obj("res_id", resId, "pid", pid, "ispush", "0"));
    }

    /** status "1"：已关联到 res_id 的（按关联先后）；"0"：未关联到 res_id 的（res_id 为空时是全部）；每页 20 条。 */
    JSONObject productList(JSONObject host) {
        String resId = p("res_id");
        boolean linked = p("status").equals("1");
        if (linked && own(host, resId) == null) return err(10005, "课程不存在");
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> rowsLinks = new ArrayList<>();
        if (linked) {
            for (JSONObject l : st.links) {
                JSONObject pr = s(l, "res_id").equals(resId) ? ownProduct(host, s(l, "pid")) : null;
                if (pr != null) {
                    list.add(pr);
                    rowsLinks.add(l);
                }
            }
        } else {
            for (JSONObject pr : st.products) {
                if (s(pr, "user_id").equals(s(host, "user_id")) && (resId.isEmpty() || linkOf(resId, s(pr, "id")) == null)) list.add(pr);
            }
        }
        JSONArray rows = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject pr = list.get(i);
            if (!p("yuan_id").isEmpty() && !p("yuan_id").equals(s(pr, "yuan_id"))) continue;
            if (!p("p_name").isEmpty() && !s(pr, "pname").contains(p("p_name"))) continue;
            JSONObject row = copy(pr, "id", "pname", "pintro", "price", "oprice", "yuan_id", "img", "link", "upper", "sort_id", "type");
            row.putAll(obj("ispush", linked ? s(rowsLinks.get(i), "ispush") : "0", "sort_num", linked ? String.valueOf(i + 1) : "0"));
            rows.add(row);
        }
        JSONArray pageRows = new JSONArray();
        pageRows.addAll(page(rows, toInt(p("page"), 1), 20));
        return ok("获取成功", "maibei_list", pageRows);
    }

    JSONObject yuanList(JSONObject host) {
        JSONArray rows = new JSONArray();
        for (JSONObject y : st.yuan) if (s(y, "user_id").equals(s(host, "user_id"))) rows.add(copy(y, "id", "customer_name", "type"));
        return ok("获取成功", "maibei_yuan", rows);
    }

    JSONObject link(JSONObject host, boolean add) {
        String resId = p("res_id");
        if (own(host, resId) == null) return err(10005, "课程不存在");
        List<String> pids = new ArrayList<>();
        for (String pid : p("pids").split(",")) if (!pid.trim().isEmpty()) pids.add(pid.trim());
        if (pids.isEmpty()) return err(10003, "请选择商品");
        for (String pid : pids) if (ownProduct(host, pid) == null) return err(10005, "商品不存在：" + pid);
        for (String pid : pids) {
            JSONObject l = linkOf(resId, pid);
            if (add && l == null) addLink(resId, pid);
            if (!add && l != null) st.links.remove(l);
        }
        return ok(add ? "关联成功" : "已取消关联");
    }

    JSONObject push(JSONObject host) {
        if (own(host, p("res_id")) == null) return err(10005, "课程不存在");
        JSONObject l = linkOf(p("res_id"), p("pid"));
        if (l == null) return err(10005, "该商品没有关联到这个课程");
        if (!p("operation").equals("1") && !p("operation").equals("2")) return err(10003, "operation 参数错误");
        l.put("ispush", p("operation").equals("1") ? "1" : "0");
        return ok(p("operation").equals("1") ? "推送成功" : "已取消推送");
    }

    /** 没有 pid 时新建自有商品（type "2"），否则修改（只能改自有商品）。 */
    JSONObject saveProduct(JSONObject host) {
        JSONObject pr = null;
        if (!p("pid").isEmpty()) {
            pr = ownProduct(host, p("pid"));
            if (pr == null) return err(10005, "商品不存在");
            if (!"2".equals(s(pr, "type"))) return err(10006, "只能编辑自有商品");
        }
        if (p("pname").trim().isEmpty()) return err(10003, "请填写商品名称");
        if (!p("link").startsWith("http://") && !p("link").startsWith("https://")) return err(10003, "商品链接必须以 http:// 或 https:// 开头");
        String img = image(p("cover"), "product");
        if (pr == null && img == null) return err(10003, "请上传商品封面");
        if (pr == null) {
            String id = st.nextId(st.products);
            pr = obj("id", id, "user_id", s(host, "user_id"), "type", "2", "yuan_id", "", "pintro", "", "upper", "1", "sort_id", id);
            st.products.add(pr);
        }
        pr.putAll(copy(p, "pname", "price", "oprice", "link"));
        if (img != null) pr.put("img", img);
        return ok("保存成功", "id", s(pr, "id"));
    }

    JSONObject deleteProduct(JSONObject host) {
        JSONObject pr = ownProduct(host, p("pid"));
        if (pr == null) return err(10005, "商品不存在");
        st.products.remove(pr);
        st.links.removeIf(l -> s(l, "pid").equals(p("pid")));
        return ok("删除成功");
    }
}
