/*
 * Checks the base-info request end to end. RetrofitUtils.Request sends the call and reports to a
 * handler on the main looper, and the test waits for that message. An empty server id must give
 * state 0 with rs loaded into appBaseInfo; id 999 must give state 3 with the server's message left
 * in retMsg.
 */
package com.star.livecloud;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.selrivo.base.MyGlobal;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/** The app's base layer: MyGlobal as the application, a form call through RetrofitUtils to the server. */
public class BaseInfoTest extends AppTestBase {

    /**
     * The last message the handler received; null while a request is outstanding.
     */
    private Message reply;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the delivered message after handleMessage
            // returns, which clears its data.
            reply = Message.obtain(msg);
        }
    };

    private void requestBaseInfo(MyGlobal myglobal, String serverId) {
        reply = null;
        RetrofitUtils.Request(myglobal, CallUtils.app_get_baseinfo,
                RetrofitUtils.createAudienceApi(CallUtils.app_get_baseinfo.class).getCall("app_get_baseinfo", serverId),
                handler);
        // waitFor runs the main looper on this thread, so the handler fires here.
        waitFor(() -> reply != null);
    }

    @Test
    public void baseInfoArrivesAndAnUnknownServerIsRejected() throws Exception {
        MyGlobal myglobal = (MyGlobal) RuntimeEnvironment.getApplication();

        requestBaseInfo(myglobal, "");
        assertEquals(CallUtils.app_get_baseinfo, reply.getData().getInt("type"));
        assertEquals(0, reply.getData().getInt("state"));
        org.json.simple.JSONObject rs = (org.json.simple.JSONObject) ((org.json.simple.JSONObject)
                org.json.simple.JSONValue.parse(reply.getData().getString("extraInfo"))).get("rs");
        // Fills appBaseInfo from rs so the bind-type getter can be checked.
        myglobal.appBaseInfo.setPropertys(rs);
        assertEquals("1", myglobal.appBaseInfo.getSystem_bind_type());

        requestBaseInfo(myglobal, "999");
        assertEquals(3, reply.getData().getInt("state"));
        assertEquals("站点不存在（server_id=999）", myglobal.retMsg);
    }
}
