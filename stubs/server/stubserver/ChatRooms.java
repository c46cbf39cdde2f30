// Stand-in for the app's server (not part of the app): the websocket chat rooms (port + 1).
package stubserver;

import static stubserver.Api.obj;
import static stubserver.Store.s;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 聊天室：一帧一个 JSON 对象。
 * <ul>
 * <li>&lt;前缀&gt;_login {user_uuid, live_room | video_room, s_id}（前缀 radio/live/video/audio）：进房间；
 * 房间里每个人收到 &lt;他自己的前缀&gt;_login {real_num, member_id, member_name, member_headimgurl}
 * （房主自己进来时 member_id 为空，只更新人数）；非房主进来时课程 readings 加一。</li>
 * <li>&lt;前缀&gt;_say {content, user_name?, user_headimgurl?}：记入聊天记录，发给房间里每个人（包括发送者）
 * &lt;他的前缀&gt;_say {saying_id, name, headimgurl, content, content_type "1"}。</li>
 * <li>&lt;前缀&gt;_like {content?, special?}：likes 加一，转发 _like（content_type "2"，special 默认 "no"）。</li>
 * <li>&lt;前缀&gt;_reward {multiple, meaning, money?, content_type?}：reward_money 加 money（没有时按 multiple 元），
 * 转发 _reward（content_type "3" 或 "7"）。</li>
 * <li>push_baby {live_room, ...}：原样转发给房间里的其他人。</li>
 * <li>断开或 &lt;前缀&gt;_logout：离开房间，其余的人收到 live_logout {real_num}。</li>
 * </ul>
 * real_num 是房间里除房主外的人数。
 */
@SuppressWarnings("unchecked")
class ChatRooms extends WebSocketServer {

    final Store st;
    final CountDownLatch started = new CountDownLatch(1);
    final Map<WebSocket, Member> members = new HashMap<>();
    volatile Exception failure;

    static class Member {
        String room, prefix, userId, name, img;
        boolean owner;
    }

    ChatRooms(Store st, int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
        this.st = st;
    }

    boolean awaitStarted() throws InterruptedException {
        return started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (st) {
            leave(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[stubserver] websocket error: " + ex);
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    /** 断开所有连接（reset 时用）。 */
    void closeAll() {
        synchronized (st) {
            members.clear();
        }
        for (WebSocket c : new ArrayList<>(getConnections())) c.close();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Object parsed = JSONValue.parse(text);
        if (!(parsed instanceof JSONObject)) return;
        JSONObject m = (JSONObject) parsed;
        String type = s(m, "type");
        System.out.println("[stubserver] ws " + type);
        synchronized (st) {
            if (type.equals("push_baby")) {
                String room = roomOf(conn, m);
                for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
                    if (e.getKey() != conn && e.getValue().room.equals(room)) send(e.getKey(), m);
                }
                return;
            }
            int us = type.lastIndexOf('_');
            if (us < 1) return;
            String prefix = type.substring(0, us);
            switch (type.substring(us + 1)) {
                case "login": join(conn, m, prefix); break;
                case "logout": leave(conn); break;
                case "say": case "like": case "reward": event(conn, m, type.substring(us + 1)); break;
                default: break;
            }
        }
    }

    String roomOf(WebSocket conn, JSONObject m) {
        String room = !s(m, "live_room").isEmpty() ? s(m, "live_room") : s(m, "video_room");
        if (room.isEmpty() && members.containsKey(conn)) room = members.get(conn).room;
        return room;
    }

    /** 帧里的 s_id（主播登录时发的）或 user_uuid 对应的用户。 */
    JSONObject userOf(JSONObject m) {
        String uid = st.socketIds.get(s(m, "s_id"));
        if (uid != null) return st.userById(uid);
        return st.userByUuid(s(m, "user_uuid"));
    }

    int count(String room) {
        int n = 0;
        for (Member mm : members.values()) if (mm.room.equals(room) && !mm.owner) n++;
        return n;
    }

    void join(WebSocket conn, JSONObject m, String prefix) {
        String room = roomOf(conn, m);
        if (room.isEmpty()) return;
        leave(conn);
        JSONObject user = userOf(m);
        JSONObject res = st.resource(room);
        Member me = new Member();
        me.room = room;
        me.prefix = prefix;
        me.userId = s(user, "user_id");
        me.name = user == null ? "游客" : s(user, "name");
        me.img = s(user, "headimgurl");
        me.owner = user != null && res != null && s(res, "user_id").equals(me.userId);
        members.put(conn, me);
        if (!me.owner) st.bump(room, "readings", 1);
        for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
            if (!e.getValue().room.equals(room)) continue;
            send(e.getKey(), obj("type", e.getValue().prefix + "_login", "real_num", count(room), "member_id", me.owner ? "" : me.userId,
                    "member_name", me.name, "member_headimgurl", me.img));
        }
    }

    void leave(WebSocket conn) {
        Member me = members.remove(conn);
        if (me == null) return;
        JSONObject out = obj("type", "live_logout", "real_num", count(me.room));
        for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
            if (e.getValue().room.equals(me.room)) send(e.getKey(), out);
        }
    }

    void event(WebSocket conn, JSONObject m, String kind) {
        String room = roomOf(conn, m);
        if (room.isEmpty()) return;
        Member me = members.get(conn);
        JSONObject user = userOf(m);
        if (user == null && me != null) user = st.userById(me.userId);
        String name = user != null ? s(user, "name") : !s(m, "user_name").isEmpty() ? s(m, "user_name") : me != null ? me.name : "游客";
        String img = user != null ? s(user, "headimgurl") : s(m, "user_headimgurl");
        String content = s(m, "content").trim(), multiple = "", meaning = "", contentType = "1", special = "no";
        if (kind.equals("say")) {
            if (content.isEmpty()) return;
        } else if (kind.equals("like")) {
            contentType = "2";
            special = s(m, "special").isEmpty() ? "no" : s(m, "special");
            if (content.isEmpty()) content = "点赞了";
            st.bump(room, "likes", 1);
        } else {
            multiple = s(m, "multiple").isEmpty() ? "1" : s(m, "multiple");
            meaning = s(m, "meaning").isEmpty() ? "礼物" : s(m, "meaning");
            contentType = s(m, "content_type").equals("7") ? "7" : "3";
            if (content.isEmpty()) content = "打赏了" + multiple + "个" + meaning;
            st.bump(room, "reward_money", !s(m, "money").isEmpty() ? Store.toDouble(s(m, "money")) : Store.toDouble(multiple));
        }
        JSONObject line = null;
        if (!kind.equals("like") || special.equals("no")) {
            line = st.addChat(room, user, content, contentType, multiple, meaning);
            line.put("name", name);
            line.put("headimgurl", img);
        }
        String sayingId = line != null ? s(line, "id") : String.valueOf(++st.seq);
        for (Map.Entry<WebSocket, Member> e : members.entrySet()) {
            if (!e.getValue().room.equals(room)) continue;
            JSONObject out = obj("type", e.getValue().prefix + "_" + kind, "saying_id", sayingId, "name", name, "headimgurl", img,
                    "content", content, "content_type", contentType);
            if (kind.equals("like")) out.put("special", special);
            if (kind.equals("reward")) out.putAll(obj("multiple", multiple, "meaning", meaning));
            send(e.getKey(), out);
        }
    }

    static void send(WebSocket conn, JSONObject o) {
        try {
            conn.send(o.toJSONString());
        } catch (Exception e) {
            // 连接已断开
        }
    }
}
