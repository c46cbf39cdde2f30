/*
 * Shows the servers returned by an earlier login as a grid, and logs in to whichever one the user
 * taps. onCreate parses the "rs" array of the login_result extra into ServerInfo rows, which
 * AdpObjectList renders. A tap stores that row's server_id and login_name in fields and sends a
 * login request whose reply reaches handler. On success, setUserInfo saves the returned user into
 * myglobal and getProtocolInfo asks whether the agreement was accepted. If it was,
 * onRoomMainActivity opens the main room screen; otherwise show_Protocol opens a dialog whose
 * confirm button records acceptance and then opens that screen.
 */
package com.star.livecloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.star.livecloud.R;
import com.star.livecloud.demo.RoomMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class SelectServerActivity extends MyBaseActivity implements View.OnClickListener{

    /**
     * Assigned only when login_result parses to a JSON object and every row is read without an
     * exception.
     */
    public GridView gridview = null;

    /**
     * Loaded from the "isProtocol" preference in onCreate; the dialog's confirm button sets it to
     * true and writes it back.
     */
    private boolean isProtocol = true ;

    /**
     * Filled once in onCreate in the order of the "rs" array. The adapter holds this same list, so
     * a tapped row's position indexes straight into it.
     */
    private List<ServerInfo> serverList = new ArrayList<ServerInfo>() ;

    /**
     * account and password come from the launching intent. The password is sent with every server
     * login, and setUserInfo stores both in the global user.
     */
    private String account = "" ;
    private String password = "" ;
    /**
     * Set from the tapped row just before the login request, and read by setUserInfo when the
     * reply arrives.
     */
    private String server_id = "" ;
    private String login_name = "" ;

    /**
     * Created by show_Protocol; both dialog cases in onClick dismiss it only when it is non-null.
     */
    private MyBaseDialog dlg = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.server_select);

        isProtocol = MyUtil.getBooleanPreferences(mContext, "isProtocol");

        // The back button is shown only when the launcher sets isShowBackBtn. INVISIBLE, rather
        // than GONE, keeps its space in the title bar.
        boolean isShowBackBtn = this.getIntent().getBooleanExtra("isShowBackBtn" , false) ;

        if(isShowBackBtn){
            this.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnBack).setOnClickListener(this);
        }else{
            this.findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
        }

        this.findViewById(R.id.loOption).setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(this.getString(R.string.lbl_select_server_please));

        account = this.getIntent().getStringExtra("account") ;
        password = this.getIntent().getStringExtra("password") ;

        String login_result = this.getIntent().getStringExtra("login_result") ;

        try {
            // The catch below swallows any failure, such as a missing "rs" array or a row that is
            // not an object, so the grid gets no adapter in that case.
            JSONObject jsContentObj = (JSONObject) JSONValue.parse(login_result);
            if (jsContentObj != null) {

                JSONArray array = (JSONArray) jsContentObj.get("rs") ;

                // Each element must be an object with headimgurl, user_name, name, server_id and
                // login_name; each value passes through a MyUtil converter.
                for(int i = 0 ; i < array.size() ; i++){

                    ServerInfo server = new ServerInfo() ;
                    server.user_img = MyUtil.getStrFromObj(((JSONObject)array.get(i)).get("headimgurl"));
                    server.user_name = MyUtil.getStrFromObj(((JSONObject)array.get(i)).get("user_name")) ;
                    server.server_name = MyUtil.getStrFromObj(((JSONObject)array.get(i)).get("name")) ;
                    // Kept as an int here and turned into a string only when the row is tapped.
                    server.server_id = MyUtil.getIntFromObj(((JSONObject)array.get(i)).get("server_id")) ;
                    server.login_name = MyUtil.getStrFromObj(((JSONObject)array.get(i)).get("login_name")) ;

                    serverList.add(server) ;
                }

                AdpObjectList adapter = new AdpObjectList( mContext, serverList);

                gridview = (GridView) this.findViewById(R.id.gvTables);
                gridview.setAdapter(adapter);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        // Handles the back button and the two protocol dialog buttons, since show_Protocol passes
        // this activity to the dialog as its listener.
        switch (v.getId()) {

            case R.id.btnBack:
                finish();
                break;

            // Confirm dismisses the dialog, persists acceptance, then opens the main screen, which
            // also finishes this activity.
            case R.id.btn_confirm_ok:

                if (dlg != null) {
                    dlg.dismiss();
                }
                isProtocol = true;

                MyUtil.putBooleanPreferences(mContext, "isProtocol", isProtocol);
                onRoomMainActivity();
                break;

            // Decline only closes the dialog. The user stays on the grid and can tap a server
            // again to repeat the login and protocol query.
            case R.id.btn_confirm_no:

                if (dlg != null) {
                    dlg.dismiss();
                }
                isProtocol = true;
                break;

            default:
                break;

        }
    }

    /**
     * Caches one inflated item's child views so that a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder{
        ImageView ivUserImg = null ;
        TextView tvUserName = null ;
        TextView tvServerName = null ;
        LinearLayout llitem = null;
    }

    /**
     * Item ids are the positions, so getItemId(3) returns 3.
     */
    public class AdpObjectList extends BaseAdapter {

        private List<?> arrListItem;

        public AdpObjectList(Context context, List<?> objects) {
            arrListItem = objects;
        }

        @Override
        public int getCount() {
            return arrListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            View v = convertView;

            // Inflates only when the grid offers no recycled view; the holder rides on the view's
            // tag and is fetched back when convertView is reused.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_login_user, null);

                viewHolder = new ViewHolder();

                viewHolder.ivUserImg = (ImageView)v.findViewById(R.id.ivUserImg) ;
                viewHolder.tvUserName = (TextView)v.findViewById(R.id.tvUserName) ;
                viewHolder.tvServerName = (TextView)v.findViewById(R.id.tvServerName) ;
                viewHolder.llitem = (LinearLayout)v.findViewById(R.id.llItem);

                v.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            ServerInfo item = (ServerInfo) arrListItem.get(position);

            // Glide loads the avatar URL and shows default_member if the load fails.
            Glide.with(mContext).load(item.user_img).error(R.drawable.default_member).into(viewHolder.ivUserImg) ;
            viewHolder.tvUserName.setText(item.user_name );
            viewHolder.tvServerName.setText(item.server_name );

            // The position is kept on the row as a string tag, and the click reads it back.
            // Example: a view first bound to row 0 and later reused for row 7 gets tag "7", so a
            // tap logs in to row 7.
            viewHolder.llitem.setTag(Integer.toString(position));
            viewHolder.llitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = MyUtil.getIntFromString((String) v.getTag());

                    // These are kept in fields because the login reply handler passes them into
                    // setUserInfo after the login returns.
                    server_id = "" + ((ServerInfo) arrListItem.get(position)).server_id;
                    login_name = ((ServerInfo) arrListItem.get(position)).login_name;

                    CallUtils.login mCall = RetrofitUtils.createApi(CallUtils.login.class);
                    // Type CallUtils.login routes the reply to handler's login case; the request
                    // sends the row's login_name and server_id with the intent's password.
                    RetrofitUtils.Request(mContext, CallUtils.login, mCall.getCall("login", login_name, password, server_id), handler);
                }
            });

            return v;
        }
    }

    /**
     * Each reply carries "type" (login, or getProtocol for the protocol query), "state" (0 on
     * success) and "extraInfo" (the response body). Progress is cleared before the result is
     * checked, whatever the outcome.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");

            setThread_flag(false);
            hideProgress();

            // Neither case runs unless CheckHttpReturn accepts state.
            if (CheckHttpReturn(mContext, state)) {

                switch (type) {

                    case CallUtils.login:
                        // User info is stored before the protocol query, so both outcomes of case
                        // getProtocol start with the selected server's user saved.
                        if (state == 0) {

                            setUserInfo(extraInfo);

                            getProtocolInfo();
                        }
                        break;

                    case CallUtils.getProtocol:
                        if (state == 0) {

                            if (extraInfo != null && !extraInfo.equals("")) {

                                try {
                                    JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                                    if (jsContentObj != null) {
                                        JSONObject retObj = (JSONObject) jsContentObj.get("rs");

                                        // The agreement text is used only when the dialog has to
                                        // be shown.
                                        String content = MyUtil.getStrFromObj(retObj.get("website_agreement"));

                                        // Only the string "1" counts as agreed. Example: "0" opens
                                        // the dialog with the agreement text.
                                        if(MyUtil.getStrFromObj(retObj.get("protocol_isagree")).equals("1")){
                                            /** 主页面 **/
                                            onRoomMainActivity();
                                        }else{
                                            show_Protocol(content) ;
                                        }

                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }else{
                            // The message comes from myglobal.retMsg, which this class never sets.
                            Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Replaces the global user: recycle, then the "rs" properties, then this screen's password,
     * server id and account, with login type 2. SetActivity.logout reads type 2 to choose
     * zLoginActivity.
     */
    private void setUserInfo(String extraInfo) {

        if (extraInfo != null && !extraInfo.equals("")) {

            try {
                JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
                if (jsContentObj != null) {

                    myglobal.user.recycle();
                    myglobal.user.setPropertys((JSONObject) jsContentObj.get("rs"));
                    myglobal.user.setUserPass(password);
                    myglobal.user.setServerId(server_id);
                    myglobal.user.setAccount(account);
                    myglobal.user.setLoginType(2);

                    // A missing "s_id" throws here and the catch swallows it, so the user is not
                    // saved and chat_url is not updated.
                    myglobal.user.setWebsocketSId(jsContentObj.get("s_id").toString());
                    MyUtil.saveUserAllInfo(mContext);

                    // The chat address comes from "ws_name" inside the same "rs" object.
                    MyHttpConnection.chat_url = ((JSONObject) jsContentObj.get("rs")).get("ws_name").toString();
                }
            } catch (Exception ex) {
            }

        }
    }
    /**
     * Sends the session id from myglobal; the reply goes to handler's getProtocol case.
     */
    private void getProtocolInfo(){

        CallUtils.getProtocol mCall = RetrofitUtils.createApi(CallUtils.getProtocol.class);
        RetrofitUtils.Request(mContext, CallUtils.getProtocol, mCall.getCall(myglobal.PHPSESSID, "get_protocol"), handler);
    }
    /**
     * Starts RoomMainActivity, sends the local broadcast com.star.alivc.action.CloseDengluActivity
     * to any receiver registered for it, then finishes so that Back does not return here.
     */
    private void onRoomMainActivity(){

        Intent it = new Intent(mContext, RoomMainActivity.class);
        startActivity(it);

        Intent it1 = new Intent("com.star.alivc.action.CloseDengluActivity");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it1);

        finish();
    }
    /**
     * The dialog is built with this activity passed twice as a listener, and its stored reference
     * lets onClick dismiss it. A failure while building or showing it is swallowed.
     */
    public void show_Protocol(String content) {

        try {

            dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent,"dlgProtocol",  "",content,
                    this , this );
            dlg.show();

        } catch (Exception ex) {
        }
    }
    /**
     * One grid row; a field left out of the JSON keeps its default of "" or 0.
     */
    class ServerInfo{
        String user_img = "" ;
        String user_name = "" ;
        String server_name = "" ;
        int server_id = 0 ;
        String login_name = "" ;
    }
}
