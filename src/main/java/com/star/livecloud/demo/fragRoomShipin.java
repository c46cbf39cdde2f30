/*
 * Shows a paged, pull-to-refresh list of video rooms, loaded through RetrofitUtils requests whose
 * replies all come back to one handler, which tells them apart by request type. RefreshData loads
 * page 1 and the scroll listener loads later pages; the handler copies each page from
 * myglobal.arrayRoomVideo into arrObjectItems, which the adapter reads directly, so
 * notifyDataSetChanged redraws the list. The base fragment's thread flag lets only one request run
 * at a time, and the handler clears it on every reply. Each row can start playback, open sharing
 * or ask to delete its room, and a confirmed delete removes the row at selPosition when the server
 * reports success.
 */
package com.star.livecloud.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.activity.LiveVideoActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.RoomItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class fragRoomShipin extends MyBaseFragment implements View.OnClickListener{

    /**
     * Key of the argument bundle that newInstance writes and onCreate reads.
     */
    public static final String ARG_POSITION = "position";

    PullToRefreshListView lvList;
    ListView actualListView;
    AdpObjectList adpObjectList = null;

    private int position;
    /**
     * Row picked by the delete button; the handler reads it when the deleteRoom reply arrives to
     * decide which row to remove, and checks its range there.
     */
    private int selPosition =0;
    private int dlgType = 0;
    /**
     * Room id sent by deleteRoom; while it is still empty, deleteRoom sends nothing.
     */
    private String selRoomID="";
    /**
     * Page last requested: RefreshData resets it to 1 and the scroll listener raises it before
     * asking. The handler treats page 1 as a reason to clear the list and lowers it again after a
     * failed later page.
     */
    int page_no = 1;
    int cur_position = 0;
    boolean refresh_start = false;
    /**
     * Set by the handler when the last page held at least 8 rooms; a shorter page stops the scroll
     * listener from asking for more.
     */
    boolean isMore = false;

    /**
     * Shared by reference with the adapter, and the handler changes it in place.
     */
    ArrayList<RoomItem> arrObjectItems = new ArrayList<>();

    /**
     * Stores position in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static fragRoomShipin newInstance(int position) {
        fragRoomShipin f = new fragRoomShipin();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; a fragment built any other way has none here.
        position = getArguments().getInt(ARG_POSITION);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recoverVariables();
        // The inflated list is wrapped in a full-size FrameLayout that becomes the fragment's root
        // view.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);

        View view = inflater.inflate(R.layout.frag_list_pull_to, container, false);

        lvList = (PullToRefreshListView) view.findViewById(R.id.lvList);
        actualListView = lvList.getRefreshableView();

        // Scrolling stays possible while a refresh runs, so onScroll can fire during a pull; the
        // thread flag keeps that from sending a second request.
        lvList.setScrollingWhileRefreshingEnabled(true);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                if (position >= 1 && position > arrObjectItems.size()) {
                }
            }
        });

        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page when the list nears its end and more data is available


                if (totalItemCount > 0 && ((firstVisibleItem + visibleItemCount + 3) > totalItemCount) && isMore
                        && !getThread_flag()) {

                    // The flag is set before the call so further scroll events don't send the same
                    // page again. Example: 20 items with first visible 10 and 8 visible gives
                    // 10+8+3=21 > 20, so the next page is requested.
                    setThread_flag(true);
                    // Raised before the request; the handler lowers it again if the reply fails.
                    page_no = page_no + 1;

                    CallUtils.videoInfo videoInfo = RetrofitUtils.createApi(CallUtils.videoInfo.class);
                    // Request code videoInfo is the same as RefreshData, so both are handled in case
                    // videoInfo.
                    RetrofitUtils.Request(mContext, CallUtils.videoInfo, videoInfo.getCall(
                            myglobal.PHPSESSID, "video_info", myglobal.user.getUuid(), myglobal.user.getUserIdx(), Integer.toString(page_no)), handler);
                }
            }
        });

        // Set a listener to be invoked when the list should be refreshed.
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull during another request only ends the pull through MyUtil, because the
                // running request's reply is what refills the list.
                if (getThread_flag())
                    MyUtil.postRefreshComplete(lvList);
                else
                    RefreshData();
            }

        });


        // The adapter holds arrObjectItems itself, not a copy, so changes made by the handler
        // appear after notifyDataSetChanged.
        adpObjectList = new AdpObjectList(this.mContext, arrObjectItems);

        lvList.setAdapter(adpObjectList);

        // The first page is requested as soon as the view is built; onResume asks again only while
        // the list is still empty.
        RefreshData();


        fl.addView(view);

        return fl;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries when the list is empty, for example after a failed first load; if a request from
        // onCreateView is still running, RefreshData sends nothing because the flag is set.
        if (arrObjectItems == null || arrObjectItems.size() == 0) {
            RefreshData();
        }
    }

    /**
     * show_Confirm hands this fragment to the dialog, so the clicks on its ok and no buttons
     * arrive here.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.btn_confirm_no:
                dlg.dismiss();
                break;

            case R.id.btn_confirm_ok:
                // The delete is sent before the dialog closes; the row itself is removed later by
                // the handler on success.
                deleteRoom();
                dlg.dismiss();
                break;

        }

    }

    /**
     * One callback for every request of this fragment, with type (the CallUtils request code),
     * state and content in the message data. Each reply first clears the progress, the flag and
     * the pull animation, so any reply frees the fragment for its next request.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String content = msg.getData().getString("content");
            hideProgress();
            setThread_flag(false);
            lvList.onRefreshComplete();

            // Only replies that pass CheckHttpReturn are applied; all others reach the else
            // branch.
            if (CheckHttpReturn(mContext, state))
                switch (type) {

                    case CallUtils.videoInfo:
                        if (state == 0) {

                            // A page of 8 or more rooms keeps paging on, so scrolling near the end
                            // asks for page_no + 1; a page of 7 ends it.
                            if (myglobal.arrayRoomVideo != null && myglobal.arrayRoomVideo.size() >= 8)
                                isMore = true;
                            else
                                isMore = false;

                            if (arrObjectItems == null)
                                arrObjectItems = new ArrayList<RoomItem>();

                            // Page 1 replaces the list, as on a first load or a pull refresh;
                            // later pages are appended.
                            if (page_no == 1)
                                arrObjectItems.clear();
                            arrObjectItems.addAll(myglobal.arrayRoomVideo);
                            // The global buffer is cleared after copying so a later reply cannot
                            // append the same rooms again.
                            myglobal.arrayRoomVideo.clear();

                            adpObjectList.notifyDataSetChanged();
                        }
                        break;

                    case CallUtils.deleteRoom:    // 删除
                    {     if (state == 0) {
                        // Skips an index that no longer fits the list, for example after a refresh
                        // shrank it; this break also skips the toast.
                        if (selPosition < 0 || selPosition >= arrObjectItems.size())
                            break;
                        arrObjectItems.remove(selPosition);
                        adpObjectList.notifyDataSetChanged();
                    }
                        // The server message is shown whether or not state was 0.
                        Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT).show();
                        break;

                    }

                }
            // A failed next page is asked for again on the next scroll instead of skipped.
            else if (type == CallUtils.videoInfo && page_no > 1)
                page_no = page_no - 1;

        }
    };

    /**
     * Adapter over the shared room list; it reuses row views through ViewHolder, and each row's
     * buttons carry their row position as a string tag.
     */
    public class AdpObjectList extends BaseAdapter {

        private ArrayList<?> arrListItem;

        public AdpObjectList(Context c, ArrayList<?> objects) {
            arrListItem = objects;
        }

        public int getCount() {
            return arrListItem.size();
        }

        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder viewHolder;

            // Only a new row is inflated and has its children looked up; a reused row gets its
            // holder back from the tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_room2, null);

                viewHolder = new ViewHolder();

                viewHolder.lobtnPlay = (LinearLayout) v.findViewById(R.id.lobtnPlay);
                viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
                viewHolder.tvRoomID = (TextView) v.findViewById(R.id.tvRoomID);
                viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                viewHolder.tvStartDate = (TextView) v.findViewById(R.id.tvStartDate);
                viewHolder.tvLabel = (TextView) v.findViewById(R.id.tvLabel);
                viewHolder.tvRemainDay = (TextView) v.findViewById(R.id.tvRemainDay);
                viewHolder.ivNeedPay = (ImageView) v.findViewById(R.id.ivNeedPay);
                viewHolder.tvOnline = (TextView) v.findViewById(R.id.tvOnline);
                viewHolder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
                viewHolder.tvLikes = (TextView) v.findViewById(R.id.tvLikes);
                viewHolder.tvButton = (TextView) v.findViewById(R.id.tvButton);
                viewHolder.loFenxiang = (LinearLayout) v.findViewById(R.id.loFenxiang);


                v.setTag(viewHolder);

                // Only a newly inflated row is scaled; reused rows were scaled when first made.
                AutoUtils.autoSize(v);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            RoomItem item = (RoomItem) arrListItem.get(position);
            if (item != null) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                viewHolder.tvRoomID.setText(item.roomId);
                viewHolder.tvTitle.setText(item.roomName);
                viewHolder.tvStartDate.setText(sdf.format(MyUtil.getDateFromString(item.startTime)));

                // An empty count is shown as "0".
                viewHolder.tvOnline.setText(item.online.equals("")?"0":item.online);
                viewHolder.tvMoney.setText(item.rewardMoney.equals("")?"0":item.rewardMoney);
                viewHolder.tvLikes.setText(item.likes.equals("")?"0":item.likes);

                viewHolder.tvLabel.setText(item.label2_name);
                viewHolder.tvRemainDay.setText(item.recordExpire);

                imageLoader.displayImage(item.cover, viewHolder.ivPhoto, ImageLoaderUtil.getDspOptionRoundPortrait());

                // needpay codes "0" to "4" each pick their own badge drawable.
                if (item.needpay.equals("0")) {
                    viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_free));
                }
                else if (item.needpay.equals("1")) {
                    viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_member));
                }
                else if (item.needpay.equals("2")) {
                    viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_stu));
                }
                else if (item.needpay.equals("3")) {
                    viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_pay));
                }
                else if (item.needpay.equals("4")) {
                    viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_password));
                }


                // The click listener reads the position from the tag when clicked, and the range
                // check skips a tag that no longer fits the list.
                viewHolder.lobtnPlay.setTag(Integer.toString(position));
                viewHolder.lobtnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = MyUtil.getIntFromString((String) v.getTag());
                        if (position >= 0 && position < arrListItem.size()) {
                            RoomItem item = (RoomItem) arrListItem.get(position);

                            // An empty URL shows the room's own tip, or a default message when the
                            // tip is empty.
                            if (item.videoURL.equals(""))
                                displayToastShort(item.videoTip.equals("")?getString(R.string.lbl_video_url_error):item.videoTip);

                            else {
                                // Opens the player as a room video, passing the room's play URL,
                                // id, title, summary, rtmp URL, cover and QR code.
                                Intent it = new Intent(mContext, LiveVideoActivity.class);
                                it.putExtra("call_type", LiveVideoActivity.TYPE_ROOM_SHIPIN);
                                it.putExtra("videoURL", item.videoURL);
                                it.putExtra("roomId", item.roomId);
                                it.putExtra("title", item.roomName);
                                it.putExtra("content", item.summary);
                                it.putExtra("sel_url", item.rtmpurl);
                                it.putExtra("img_url", item.cover);
                                it.putExtra("QRCode", item.QRCode);

                                startActivity(it);
                            }
                        }
                    }
                });

                viewHolder.tvButton.setTag(Integer.toString(position));
                viewHolder.tvButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Kept in fields because the dialog's ok button and the later deleteRoom
                        // reply both need the chosen row and room.
                        selPosition = MyUtil.getIntFromString((String) v.getTag());
                        if (selPosition >= 0 && selPosition < arrListItem.size() ) {

                            RoomItem item = (RoomItem) arrListItem.get(selPosition);
                            selRoomID = item.roomId;

                            // rooms "1" and "2" cannot be deleted
                            if (selRoomID.equals("1") || selRoomID.equals("2"))
                                return;
                            dlgType = RoomListActivity.TYPE_LIVE_DELETE;
                            show_Confirm(getString(R.string.lbl_sure_to_delete));

                        }
                    }
                });

                viewHolder.loFenxiang.setTag(Integer.toString(position));
                viewHolder.loFenxiang.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        int position = MyUtil.getIntFromString((String) v.getTag());
                        if (position >= 0 && position < arrListItem.size() ) {

                            RoomItem item = (RoomItem) arrListItem.get(position);

                            // Sharing needs a QR code; without one, only an error toast is shown.
                            if (item.QRCode.equals("")) {
                                displayToastShort(getString(R.string.lbl_url_error_to_share));
                            }
                            else {

                                Intent it = new Intent(mContext, ActionFenxiangActivity.class);
                                it.putExtra("sel_idx", item.roomId);
                                it.putExtra("sel_url", item.rtmpurl);
                                it.putExtra("img_url", item.cover);
                                it.putExtra("title", item.roomName);
                                it.putExtra("content", item.summary);

                                it.putExtra("QRCode", item.QRCode);


                                // Request code 421 is matched in onActivityResult, where a
                                // returned QR code is shown.
                                startActivityForResult(it, 421);


                            }


                        }
                    }
                });




            }

            return v;
        }
    }

    public class ViewHolder {

        LinearLayout lobtnPlay = null;
        ImageView ivPhoto = null;
        TextView tvRoomID = null;
        TextView tvTitle = null;
        TextView tvStartDate = null;
        TextView tvLabel = null;
        TextView tvRemainDay = null;
        ImageView ivNeedPay = null;
        TextView tvOnline = null;
        TextView tvMoney = null;
        TextView tvLikes = null;
        TextView tvButton = null;
        LinearLayout loFenxiang = null;

    }

    /**
     * Reloads from page 1 unless a request is running; the reply reaches the handler as videoInfo,
     * where page 1 clears the list first.
     */
    void RefreshData() {

        if (!getThread_flag()) {
            setThread_flag(true);
            page_no = 1;

            CallUtils.videoInfo videoInfo = RetrofitUtils.createApi(CallUtils.videoInfo.class);
            RetrofitUtils.Request(mContext, CallUtils.videoInfo, videoInfo.getCall(
                    myglobal.PHPSESSID, "video_info", myglobal.user.getUuid(), myglobal.user.getUserIdx(), "1" ),handler);

        }
    }

    /**
     * Needs a room picked through the delete button and no request in flight. The reply arrives as
     * type deleteRoom in the handler.
     */
    private void deleteRoom() {

        if (!selRoomID.equals("") && !getThread_flag()) {

            setThread_flag(true);

            CallUtils.deleteRoom deleteRoom = RetrofitUtils.createApi(CallUtils.deleteRoom.class);
            RetrofitUtils.Request(mContext, CallUtils.deleteRoom, deleteRoom.getCall(
                    myglobal.PHPSESSID, "delete_room", myglobal.user.getUuid(), myglobal.user.getUserIdx(), selRoomID), handler);

            // The progress shown here is hidden by the handler when the reply arrives.
            showProgress();
        }
    }

    /**
     * Ends the pull animation 500 ms later through a Handler bound to the calling thread's looper.
     */
    public void postRefreshComplete(final PullToRefreshListView lvList) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvList.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * Confirm dialog made by show_Confirm; onClick dismisses it after either button.
     */
    private MyBaseDialog dlg = null;

    public void show_Confirm(String content) {
        try {
            dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", "", content, this, this);
            dlg.show();
        } catch (Exception ee) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result without data is ignored.
        if (data == null)
            return;

        boolean showQRCode = data.getBooleanExtra("showQRCode", false);
        String selIdx = data.getStringExtra("selIdx");
        String QRCode = data.getStringExtra("QRCode");

        switch (requestCode) {

            case 421:

                // All three values must be present; the host activity is cast to RoomMainActivity,
                // which then shows the QR code layout for the chosen room.
                if (showQRCode && selIdx != null  && QRCode != null) {
                    ((RoomMainActivity) getActivity()).showQRCodeLayout(QRCode, selIdx);
                }
                break;

        }


    }

}
