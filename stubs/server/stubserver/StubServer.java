// Stand-in for the app's server (not part of the app): one small program on loopback. HTTP on
// port livecloud.port (default 8360): POST /anchor/ (host calls), POST /audience/ (viewer calls),
// POST /sns/oauth2/access_token (WeChat's token call), GET /pages/..., /portal/..., /pic/...;
// websocket chat rooms on port + 1. Data in memory, from stubs/server/seed.json.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 测试用：{@link #start()}（幂等）、{@link #reset()}（重读种子数据）、{@link #lastCode(String)}（最近发给某手机号/邮箱的验证码）、
 * {@link #advanceClock(long)}（把服务器的时钟往后拨，用来试验证码过期和发送间隔）、
 * {@link #setBaseInfo(String, String)}（改一项 app_get_baseinfo 的设置）。
 * <p>
 * Robolectric 每个沙箱用自己的类加载器加载这个类，所以运行中的服务器登记在 JVM 共用的 MBeanServer 里：
 * 另一个沙箱里的 start() 看到它就不再绑定端口，reset()/lastCode() 也都经由它转到真正在跑的那一份。
 */
public class StubServer {

    public static final int PORT = Integer.getInteger("livecloud.port", 8360);
    static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));

    /** 经由 JMX 调用的操作（不同类加载器之间只共享 JDK 的类型）。 */
    public interface ControlMBean {
        void reset();

        String lastCode(String phoneOrEmail);

        void advanceClock(long seconds);

        void setBaseInfo(String key, String value);

        String course(String id);

        boolean hostInRoom(String room);
    }

    static class Control implements ControlMBean {
        final Store st;
        final ChatRooms chat;

        Control(Store st, ChatRooms chat) {
            this.st = st;
            this.chat = chat;
        }

        public void reset() {
            synchronized (st) {
                st.load();
            }
            chat.closeAll();
        }

        public String lastCode(String key) {
            synchronized (st) {
                String c = st.lastCodes.get(key.trim());
                return c != null ? c : st.lastCodes.get(key.trim().toLowerCase());
            }
        }

        public void advanceClock(long seconds) {
            synchronized (st) {
                st.clockOffset += seconds * 1000;
            }
        }

        public void setBaseInfo(String key, String value) {
            synchronized (st) {
                st.baseInfo.put(key, value);
            }
        }

        public String course(String id) {
            synchronized (st) {
                JSONObject r = st.resource(id);
                return r == null ? null : r.toJSONString();
            }
        }

        public boolean hostInRoom(String room) {
            synchronized (st) {
                for (ChatRooms.Member m : chat.members.values()) if (m.owner && m.room.equals(room)) return true;
                return false;
            }
        }
    }

    private static ObjectName name() {
        try {
            return new ObjectName("stubserver:type=Control,port=" + PORT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        if (mbs.isRegistered(name())) return;
        try {
            Store st = new Store(PORT, DIR);
            st.load();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/", ex -> handle(st, ex));
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver-http");
                t.setDaemon(true);
                return t;
            }));
            ChatRooms chat = new ChatRooms(st, PORT + 1);
            // 在守护线程里启动，两个服务器的线程也就都是守护线程，不会拦住测试的 JVM 退出
            Thread starter = new Thread(() -> {
                http.start();
                chat.start();
            }, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (!chat.awaitStarted() || chat.failure != null) {
                http.stop(0);
                throw new IllegalStateException("websocket port " + (PORT + 1) + " not available", chat.failure);
            }
            mbs.registerMBean(new StandardMBean(new Control(st, chat), ControlMBean.class), name());
            System.out.println("[stubserver] http://localhost:" + PORT + "/  ws://localhost:" + (PORT + 1) + "  data: " + new File(DIR, "seed.json").getAbsolutePath());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start on port " + PORT, e);
        }
    }

    private static Object call(String op, Object[] args, String[] sig) {
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(name(), op, args, sig);
        } catch (Exception e) {
            throw new IllegalStateException("stub server not started", e);
        }
    }

    /** 重新读入 seed.json：清空会话、验证码、上传的图片、聊天记录，断开所有 websocket。 */
    public static void reset() {
        call("reset", new Object[0], new String[0]);
    }

    /** 最近一次发给这个手机号（不带区号）或邮箱的验证码，没有时为 null。 */
    public static String lastCode(String phoneOrEmail) {
        return (String) call("lastCode", new Object[] {phoneOrEmail}, new String[] {String.class.getName()});
    }

    /** 服务器时钟往后拨 seconds 秒（reset 后归零）。 */
    public static void advanceClock(long seconds) {
        call("advanceClock", new Object[] {seconds}, new String[] {long.class.getName()});
    }

    /** 改一项 app_get_baseinfo 的设置（如 system_bind_type、is_slide_yzm；reset 后恢复种子数据）。 */
    public static void setBaseInfo(String key, String value) {
        call("setBaseInfo", new Object[] {key, value}, new String[] {String.class.getName(), String.class.getName()});
    }

    /** 服务器里存着的这门课程（JSON 文本），没有时为 null。 */
    public static String course(String id) {
        return (String) call("course", new Object[] {id}, new String[] {String.class.getName()});
    }

    /** 这个房间的主播（课程的主人）已经用 &lt;前缀&gt;_login 进了聊天室。 */
    public static boolean hostInRoom(String room) {
        return (Boolean) call("hostInRoom", new Object[] {room}, new String[] {String.class.getName()});
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ================================================================== HTTP

    static void handle(Store st, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST")) {
                Map<String, String> params = new LinkedHashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseBody(ex, params, files);
                JSONObject out;
                String cookie = null;
                Api api = new Api(st);
                synchronized (st) {
                    if (path.equals("/sns/oauth2/access_token")) {
                        out = api.wxToken(params);
                    } else if (path.equals("/anchor/") || path.equals("/anchor")) {
                        out = api.anchor(params, files, ex.getRequestHeaders().getFirst("Cookie"));
                        cookie = api.setCookie;
                    } else if (path.equals("/audience/") || path.equals("/audience")) {
                        out = api.audience(params);
                    } else {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                System.out.println("[stubserver] " + path + " " + params.getOrDefault("api_type", "") + " -> " + out.get("errcode") + " " + Store.s(out, "msg"));
                if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
                send(ex, 200, "application/json; charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            // 网页的地址后面会被 app 接上 "/language/<code>"
            int lang = path.indexOf("/language/");
            if (lang >= 0) path = path.substring(0, lang);
            byte[] body = null;
            if (path.startsWith("/pic/")) {
                synchronized (st) {
                    body = st.pic(path.substring(5));
                }
            } else if ((path.startsWith("/pages/") || path.startsWith("/portal/")) && !path.contains("..")) {
                if (path.endsWith("/")) path += "index.html";
                File f = new File(new File(DIR, "pages"), path.startsWith("/portal/") ? path.substring(1) : path.substring(7));
                body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            }
            if (body == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : Store.isPng(body) ? "image/png" : "image/jpeg", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** application/x-www-form-urlencoded 或 multipart/form-data；同名字段取第一个。 */
    static void parseBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;             // 跳过 CRLF（或结尾的 "--"）
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd >= 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                    byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    if (n.find()) {
                        files.putIfAbsent(n.group(1), data);
                        params.putIfAbsent(n.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
            return;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(k, v);
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
