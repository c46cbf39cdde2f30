// Stand-in for the app's server (not part of the app): the in-memory data of stubs/server, loaded
// from stubs/server/seed.json, plus the uploaded pictures, the sessions and the text/e-mail codes.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/** 服务器的数据：种子数据、会话、验证码、图片。所有访问都在 synchronized (store) 里进行。 */
@SuppressWarnings("unchecked")
class Store {

    final int port;
    final String base;          // http://localhost:<port>/
    final File dir;             // stubs/server

    JSONObject baseInfo;
    List<JSONObject> servers, hosts, viewers, labels, resources, yuan, products, links, notices;
    final Map<String, List<JSONObject>> chat = new HashMap<>();      // 房间 id -> 聊天记录
    final Map<String, byte[]> pics = new HashMap<>();                // 上传 / 生成的图片
    final Map<String, String> sessions = new HashMap<>();            // PHPSESSID -> 主播 user_id
    final Map<String, String> socketIds = new HashMap<>();           // websocket s_id -> 主播 user_id
    final Map<String, Code> codes = new HashMap<>();                 // 手机号/邮箱 -> 最近一次验证码
    final Map<String, List<Long>> codeTimes = new HashMap<>();       // 手机号/邮箱 -> 发送时间
    final Map<String, String> lastCodes = new HashMap<>();           // 手机号/邮箱 -> 最近发出的验证码（用过也保留，给测试看）
    final Map<List<JSONObject>, Integer> lastIds = new java.util.IdentityHashMap<>();
    long clockOffset;
    int seq;

    static final SecureRandom RANDOM = new SecureRandom();

    static class Code {
        final String code, purpose;
        final long time;

        Code(String code, String purpose, long time) {
            this.code = code;
            this.purpose = purpose;
            this.time = time;
        }
    }

    Store(int port, File dir) {
        this.port = port;
        this.base = "http://localhost:" + port + "/";
        this.dir = dir;
    }

    /** 重新读入种子数据，清空会话、验证码、上传的图片和聊天记录。 */
    synchronized void load() {
        JSONObject seed;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "seed.json")), StandardCharsets.UTF_8)) {
            seed = (JSONObject) new JSONParser().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + new File(dir, "seed.json").getAbsolutePath(), e);
        }
        baseInfo = expand((JSONObject) seed.get("base_info"));
        servers = list(seed, "servers");
        hosts = list(seed, "hosts");
        viewers = list(seed, "viewers");
        labels = list(seed, "labels");
        resources = list(seed, "resources");
        yuan = list(seed, "yuan");
        products = list(seed, "products");
        links = list(seed, "links");
        notices = list(seed, "notices");
        for (JSONObject v : viewers) {
            if (!s(v, "weixin_code").isEmpty()) {
                v.put("weixin_unionid", unionidFor(s(v, "weixin_code")));
            }
        }
        chat.clear();
        pics.clear();
        sessions.clear();
        socketIds.clear();
        codes.clear();
        codeTimes.clear();
        lastIds.clear();
        lastCodes.clear();
        clockOffset = 0;
        seq = 1000;
        for (JSONObject line : list(seed, "chat")) {
            JSONObject user = userById(s(line, "user_id"));
            addChat(s(line, "room"), user, s(line, "content"), s(line, "content_type"), "", "");
        }
    }

    private List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = (JSONArray) seed.get(key);
        if (arr != null) {
            for (Object o : arr) {
                out.add(expand((JSONObject) o));
            }
        }
        return out;
    }

    /** 'pic:NAME' / 'page:NAME' / 'base:PATH' 换成本机地址。 */
    private JSONObject expand(JSONObject o) {
        JSONObject out = new JSONObject();
        for (Object k : o.keySet()) {
            Object v = o.get(k);
            if (v instanceof String) {
                String t = (String) v;
                if (t.startsWith("pic:")) t = picUrl(t.substring(4));
                else if (t.startsWith("page:")) t = pageUrl(t.substring(5));
                else if (t.startsWith("base:")) t = base + t.substring(5);
                t = t.replace("\"pic:", "\"" + base + "pic/");
                v = t;
            } else if (v instanceof JSONObject) {
                v = expand((JSONObject) v);
            }
            out.put(k, v);
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    static String s(Map<?, ?> o, String key) {
        Object v = o == null ? null : o.get(key);
        return v == null ? "" : v.toString();
    }

    static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    /** 微信 code 对应的 openid / unionid：由 code 算出，同一个 code 总是同一个微信用户。 */
    static String openidFor(String code) {
        // The openid here is worked out from the code alone, so each new code gives a new user and
        // the same code always gives the same user again. WeChat's OAuth works the other way: a
        // code can be used only once and expires after a short time, and the token call returns
        // the openid of whoever authorized that code, which stays the same every time that user
        // logs in.
        return "o" + md5("openid:" + code).substring(0, 27);
    }

    static String unionidFor(String code) {
        return "u" + md5("unionid:" + code).substring(0, 27);
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    String nowText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now()));
    }

    String picUrl(String name) {
        return base + "pic/" + name;
    }

    String pageUrl(String name) {
        return base + "pages/" + name;
    }

    /** 新记录的 id：比这类记录出现过的最大 id 大一（删掉的 id 不再用）。 */
    String nextId(List<JSONObject> list) {
        int max = lastIds.getOrDefault(list, 0);
        for (JSONObject o : list) max = Math.max(max, toInt(s(o, "id").isEmpty() ? s(o, "user_id") : s(o, "id"), 0));
        lastIds.put(list, max + 1);
        return String.valueOf(max + 1);
    }

    static JSONObject find(List<JSONObject> list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject o : list) {
            if (value.equals(s(o, key))) return o;
        }
        return null;
    }

    JSONObject userById(String id) {
        JSONObject u = find(hosts, "user_id", id);
        return u != null ? u : find(viewers, "user_id", id);
    }

    JSONObject userByUuid(String uuid) {
        JSONObject u = find(hosts, "uuid", uuid);
        return u != null ? u : find(viewers, "uuid", uuid);
    }

    JSONObject resource(String id) {
        return find(resources, "id", id);
    }

    /** 会话 cookie（"PHPSESSID=xxx"，可能夹在别的 cookie 里）对应的主播。 */
    JSONObject sessionHost(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            part = part.trim();
            if (part.startsWith("PHPSESSID=")) {
                String uid = sessions.get(part.substring("PHPSESSID=".length()));
                if (uid != null) return find(hosts, "user_id", uid);
            }
        }
        return null;
    }

    String labelName(String id) {
        return s(find(labels, "id", id), "name");
    }

    // ------------------------------------------------------------------ chat log

    JSONObject addChat(String room, JSONObject user, String content, String contentType, String multiple, String meaning) {
        JSONObject res = resource(room);
        boolean owner = user != null && res != null && s(res, "user_id").equals(s(user, "user_id"));
        JSONObject line = Api.obj("id", String.valueOf(++seq), "name", user == null ? "游客" : s(user, "name"), "headimgurl", s(user, "headimgurl"),
                "content", content, "saying_ptype", owner ? "1" : "2", "content_type", contentType, "multiple", multiple, "meaning", meaning);
        chat.computeIfAbsent(room, k -> new ArrayList<>()).add(line);
        return line;
    }

    /** 课程计数（readings、likes、reward_money）加上 delta。 */
    void bump(String resId, String key, double delta) {
        JSONObject r = resource(resId);
        if (r == null) return;
        double v = toDouble(s(r, key)) + delta;
        r.put(key, key.equals("reward_money") ? money(v) : String.valueOf((long) v));
    }

    // ------------------------------------------------------------------ pictures

    /** 把图片存起来，返回它的地址。 */
    String putPic(String prefix, byte[] bytes) {
        String ext = isPng(bytes) ? "png" : (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) ? "jpg" : "img";
        String name = prefix + "_" + (++seq) + "." + ext;
        pics.put(name, bytes);
        return picUrl(name);
    }

    static boolean isPng(byte[] b) {
        return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    byte[] pic(String name) {
        byte[] b = pics.get(name);
        if (b != null) return b;
        File f = new File(new File(dir, "pics"), name);
        try {
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
