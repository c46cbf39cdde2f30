/*
 * Shows a course list for the user in myglobal, with a type filter, pull-to-refresh paging and a
 * per-course action menu. Every request is sent through RetrofitUtils with the shared handler. The
 * handler branches on the request tag: it rebuilds or extends datas and corseAdapter, or reloads
 * the list after a delete or an end-live call. The filter code in chooseType and the next page
 * number in page are shared by filter changes, refresh, paging and the broadcast-triggered
 * reloads. The public showMorePopuwindow is reachable through the fragment passed to CorseAdapter.
 * It records which row the menu acts on. In onActivityCreated, views and popups are built first,
 * and only then is the first load sent and the receiver registered.
 */
package com.star.livecloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.activity.PreviewCorseActivity;
import com.star.livecloud.activity.SortActivity;
import com.star.livecloud.adapter.ChooseTypeAdapter;
import com.star.livecloud.adapter.CorseAdapter;
import com.star.livecloud.adapter.HomeMoreAdapter;
import com.star.livecloud.bean.CorseBean;
import com.star.livecloud.bean.MorePopuwindowBean;
import com.star.livecloud.bean.TypeBean;
import com.star.livecloud.demo.SimpleWebviewActivity;
import com.star.livecloud.dialog.TwoSimpleItemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

/**
 * 首页
 */
public class HomeFragment extends MyBaseFragment implements OnClickListener {

    /**
     * Root inflated in onCreateView. initView looks up every fragment view under it, and the more
     * menu is shown over it.
     */
    private View thisView;
    private PullToRefreshListView mainListView;
    private LinearLayout chooseLinearLayout;
    private LinearLayout topLineLinearLayout;
    private PopupWindow choosePopupWindow;
    private TextView chooseTextView;
    private ImageView chooseImageView;
    private LinearLayout grayLinearLayout;
    private GridView chooseTypeGridView;
    private TextView finishTextView;
    /**
     * The position of each entry is the filter code sent to the server. Index 0 to 4 becomes type
     * "0" to "4", so the order of the adds in initView must match those codes.
     */
    private List<TypeBean> typeDatas;
    private ChooseTypeAdapter chooseTypeAdapter;
    /**
     * Backs corseAdapter. A successful first-page load replaces it with a new list, and paging
     * appends to that list. Row clicks and chooseMoreItem index into it.
     */
    private List<CorseBean> datas;
    private CorseAdapter corseAdapter;
    private LinearLayout noResultLinearLayout;
    private TextView clickToFresh;
    private GridView moreMainGridView;
    private LinearLayout grayMoreLinearLayout;
    private TwoSimpleItemDialog twoSimpleItemDialog;
    private HomeMoreAdapter homeMoreAdapter;
    /**
     * Full more-menu entries, including end live, used for live statuses "1", "6" and "5".
     */
    private List<MorePopuwindowBean> mpDatas;
    /**
     * Same bean objects as mpDatas, without the end-live entry.
     */
    private List<MorePopuwindowBean> mplDatas;
    private PopupWindow morePopupWindow;
    private TextView cancleMoreTextView;

    /**
     * Filter code last confirmed with the finish button. It starts at 0, which matches the first
     * load sent by init.
     */
    private int chooseType = 0;
    /**
     * Row index in datas that the more menu acts on. It is set each time the menu opens and is
     * read later, when the delete confirmation is clicked.
     */
    private int chooseMoreItem = 0;
    /**
     * Next page to request on pull-up. A first-page load sets it to 2, and each successful further
     * page adds one.
     */
    private int page = 1;
    // 刷新监听器
    OnRefreshListener2<ListView> lvRefresh = new OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down reloads page 1 for the current filter without the blocking dialog, because
            // the list shows its own refresh indicator.
            getCorseNoLoading("" + chooseType);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for the page held in page, for the current filter.
            getCorseMoreNoLoading("" + chooseType);
        }
    };

    /**
     * Every request in this fragment reports back here, and msg's "type" says which one:
     * class_resource_list is a list load, class_resource_list_more is a further page, del_resource
     * is a delete and live is the call that ends a live. The Handler binds to the looper of the
     * thread that builds the fragment, so the UI updates below run on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every reply, whatever its type, so a pull indicator started for any request
            // is stopped here.
            mainListView.onRefreshComplete();
            hideLoading();
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            // A failed list load switches to the empty view before the common check below, so the
            // stale list is hidden. A failed further page leaves the list as it is.
            if (state != 0) {
                if (type == CallUtils.class_resource_list) {
                    noResultLinearLayout.setVisibility(View.VISIBLE);
                    mainListView.setVisibility(View.GONE);
                }
            }
            setThread_flag(false);
            hideProgress();
            // The switch runs only when CheckHttpReturn accepts state. Each case still checks
            // state == 0 before parsing.
            if (CheckHttpReturn(mContext, state)) {
                JSONObject corseObject;
                switch (type) {
                    case CallUtils.class_resource_list:// 请求直播列表
                        if (state == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg
                                        .getData().getString("extraInfo"));
                                JSONArray array = jsonObject
                                        .getJSONArray("res_list");
                                int length = array.length();
                                if (length > 0) {
                                    noResultLinearLayout
                                            .setVisibility(View.GONE);
                                    mainListView.setVisibility(View.VISIBLE);
                                    // Each row is read with getString, so a missing key throws
                                    // JSONException and abandons the whole batch. In that case
                                    // neither datas nor the adapter is replaced.
                                    datas = new ArrayList<CorseBean>();
                                    for (int i = 0; i < length; i++) {
                                        corseObject = array.getJSONObject(i);
                                        CorseBean corseBean = new CorseBean();
                                        corseBean.setId(corseObject
                                                .getString("id"));
                                        corseBean.setName(corseObject
                                                .getString("title"));
                                        corseBean.setInitTime(corseObject
                                                .getString("intime"));
                                        corseBean.setVideoType(corseObject
                                                .getString("type"));
                                        corseBean.setLive_status(corseObject
                                                .getString("live_status"));
                                        corseBean.setReadings(corseObject
                                                .getString("readings"));// 观看人数
                                        corseBean.setNeedpay(corseObject
                                                .getString("needpay"));
                                        corseBean.setCover(corseObject
                                                .getString("cover"));
                                        corseBean.setVideoUrl(corseObject
                                                .getString("videourl"));// video_url
                                        corseBean.setData_report_url(corseObject.getString("data_report_url"));
                                        corseBean.setStatus(corseObject.getString("status"));
                                        datas.add(corseBean);
                                    }
                                    // Fewer than 20 rows turns pull-up off; 20 or more turns it
                                    // on. For example, 12 rows gives PULL_FROM_START, and 20 rows
                                    // gives BOTH.
                                    if (length < 20) {
                                        mainListView
                                                .setMode(Mode.PULL_FROM_START);
                                    } else {
                                        mainListView.setMode(Mode.BOTH);
                                    }
                                    corseAdapter = new CorseAdapter(
                                            getActivity(), HomeFragment.this,
                                            datas);
                                    mainListView.setAdapter(corseAdapter);
                                    // Page 1 has just been loaded, so the next pull-up asks for
                                    // page 2.
                                    page = 2;
                                } else {
                                    // An empty res_list shows the empty view and keeps the
                                    // previous datas and adapter.
                                    noResultLinearLayout
                                            .setVisibility(View.VISIBLE);
                                    mainListView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // A parse failure leaves the list, its mode and page unchanged.
                                e.printStackTrace();
                            }
                        }
                        break;
                    // This appends to datas and refreshes corseAdapter, so it relies on a
                    // successful type class_resource_list load having created both.
                    case CallUtils.class_resource_list_more:// 加载更多
                        if (state == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(msg
                                        .getData().getString("extraInfo"));
                                JSONArray array = jsonObject
                                        .getJSONArray("res_list");
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    corseObject = array.getJSONObject(i);
                                    CorseBean corseBean = new CorseBean();
                                    corseBean.setId(corseObject.getString("id"));
                                    corseBean.setName(corseObject
                                            .getString("title"));
                                    corseBean.setInitTime(corseObject
                                            .getString("intime"));
                                    corseBean.setVideoType(corseObject
                                            .getString("type"));
                                    corseBean.setLive_status(corseObject
                                            .getString("live_status"));
                                    corseBean.setReadings(corseObject
                                            .getString("readings"));// 观看人数
                                    corseBean.setNeedpay(corseObject
                                            .getString("needpay"));
                                    corseBean.setCover(corseObject
                                            .getString("cover"));
                                    corseBean.setVideoUrl(corseObject
                                            .getString("videourl"));// video_url
                                    corseBean.setData_report_url(corseObject.getString("data_report_url"));
                                    corseBean.setStatus(corseObject.getString("status"));
                                    datas.add(corseBean);
                                }
                                // Same threshold as the first load. A page of 7 rows turns pull-up
                                // off, so paging stops once the server returns a short page.
                                if (length < 20) {
                                    mainListView.setMode(Mode.PULL_FROM_START);
                                } else {
                                    mainListView.setMode(Mode.BOTH);
                                }
                                corseAdapter.notifyDataSetChanged();
                                // Advances only after a fully parsed page. With page 2, a
                                // successful pull-up sends "2" and then sets page to 3. A failure
                                // leaves it at 2, so the same page is asked for again.
                                page++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case CallUtils.del_resource:
                        try {
                            if (state == 0) {
                                JSONObject jsonObject = new JSONObject(msg
                                        .getData().getString("extraInfo"));
                                // Only errcode "1" counts as success. Any other value shows
                                // nothing, and the list is not reloaded.
                                if ("1".equals(jsonObject.getString("errcode"))) {
                                    displayToastShort(getResources().getString(
                                            R.string.delete_success_home_fragment));
                                    // Reloads page 1 for the current filter with the blocking
                                    // dialog, which also resets page to 2 through the list case.
                                    getCorse("" + chooseType);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case CallUtils.live:
                        try {
                            if (state == 0) {
                                JSONObject jsonObject = new JSONObject(msg
                                        .getData().getString("extraInfo"));
                                if ("1".equals(jsonObject.getString("errcode"))) {
                                    displayToastShort(getResources().getString(
                                            R.string.close_success_home_fragment));
                                    // Same handling as delete: success shows its toast and reloads
                                    // the current filter.
                                    getCorse("" + chooseType);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        thisView = inflater.inflate(R.layout.fragment_home, container, false);
        return thisView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first. init sends a request whose reply touches mainListView and
        // noResultLinearLayout, which initView looks up.
        initView();
        init();
    }

    private void initView() {
        noResultLinearLayout = (LinearLayout) thisView
                .findViewById(R.id.llNoResult);
        clickToFresh = (TextView) thisView.findViewById(R.id.tvTips);
        clickToFresh.setOnClickListener(this);
        mainListView = (PullToRefreshListView) thisView
                .findViewById(R.id.lv_main_home_fragment);
        mainListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent toPreviewCorse = new Intent(getActivity(),
                        PreviewCorseActivity.class);
                // The pull-to-refresh list counts its header row in position, so the first course
                // arrives as position 1 and maps to datas index 0.
                toPreviewCorse.putExtra("id",
                        datas.get(position - 1).getId());
                startActivity(toPreviewCorse);
            }
        });
        mainListView.setOnRefreshListener(lvRefresh);
        // Pull-up stays off until a first-page load decides from the row count whether paging is
        // possible.
        mainListView.setMode(Mode.PULL_FROM_START);

        chooseLinearLayout = (LinearLayout) thisView
                .findViewById(R.id.ll_choose_home_fragment);
        chooseLinearLayout.setOnClickListener(this);
        chooseTextView = (TextView) thisView
                .findViewById(R.id.tv_choose_home_fragment);
        chooseImageView = (ImageView) thisView
                .findViewById(R.id.iv_choose_home_fragment);
        topLineLinearLayout = (LinearLayout) thisView
                .findViewById(R.id.ll_topline_home_fragment);

        // 选择PopuWindow
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popuwindow_choose_home_fragment, null, false);
        // The filter popup fills the screen and is focusable. Its gray area is a clickable view
        // that dismisses it through onClick.
        choosePopupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // A transparent background drawable, together with setOutsideTouchable, lets outside
        // touches and back close the popup.
        choosePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        choosePopupWindow.setOutsideTouchable(true);
        choosePopupWindow.setTouchable(true);
        // Undoes the themed highlight that onClick applies when the popup opens, however the popup
        // was dismissed.
        choosePopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                chooseTextView.setTextColor(getResources().getColor(
                        R.color.gray_888888));
                chooseImageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.home_nav_btn_filter_n));
            }
        });
        grayLinearLayout = (LinearLayout) contentView
                .findViewById(R.id.ll_other_choose_popuwindow);
        grayLinearLayout.setOnClickListener(this);
        finishTextView = (TextView) contentView
                .findViewById(R.id.tv_finish_choose_popuwindow);
        finishTextView.setOnClickListener(this);
        chooseTypeGridView = (GridView) contentView
                .findViewById(R.id.gv_choosetype_choose_popuwindow);
        // Five entries, in the order of their filter codes: all, live video, live radio, video,
        // audio.
        typeDatas = new ArrayList<TypeBean>();
        TypeBean pop0 = new TypeBean();
        pop0.setName(getResources().getString(R.string.all_home_fragment));
        typeDatas.add(pop0);
        TypeBean pop1 = new TypeBean();
        pop1.setName(getResources()
                .getString(R.string.live_video_home_fragment));
        typeDatas.add(pop1);
        TypeBean pop2 = new TypeBean();
        pop2.setName(getResources().getString(
                R.string.live_radio_delete_home_fragment));
        typeDatas.add(pop2);
        TypeBean pop3 = new TypeBean();
        pop3.setName(getResources().getString(
                R.string.video_home_fragment));
        typeDatas.add(pop3);
        TypeBean pop4 = new TypeBean();
        pop4.setName(getResources()
                .getString(R.string.audio_home_fragment));
        typeDatas.add(pop4);
        chooseTypeAdapter = new ChooseTypeAdapter(getActivity(), typeDatas);
        chooseTypeGridView.setAdapter(chooseTypeAdapter);
        chooseTypeGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap only marks the choice. The filter (chooseType) is taken and the list is
                // reloaded only when the finish button is pressed.
                chooseTypeAdapter.chooseType = position;
                chooseTypeAdapter.notifyDataSetChanged();
            }
        });

        // 更多PopuWindow
        View contentMoreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popuwindow_more_home_fragment, null, false);
        morePopupWindow = new PopupWindow(contentMoreView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        morePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        morePopupWindow.setOutsideTouchable(true);
        morePopupWindow.setTouchable(true);
        grayMoreLinearLayout = (LinearLayout) contentMoreView
                .findViewById(R.id.ll_other_more_popuwindow);
        grayMoreLinearLayout.setOnClickListener(this);
        cancleMoreTextView = (TextView) contentMoreView
                .findViewById(R.id.tv_cancle_more_popuwindow);
        cancleMoreTextView.setOnClickListener(this);
        moreMainGridView = (GridView) contentMoreView
                .findViewById(R.id.gv_main_more_popuwindow);
        moreMainGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dispatches on the bean's type, not its position, because the two menu lists put
                // the same entries at different positions.
                switch (homeMoreAdapter.getItem(position).getType()) {
                    case 1:
                        Intent toDataWebview = new Intent(getActivity(), SimpleWebviewActivity.class);
                        // chooseMoreItem is the row that showMorePopuwindow recorded when it
                        // opened this menu.
                        toDataWebview.putExtra("url", datas.get(chooseMoreItem).getData_report_url());
                        startActivity(toDataWebview);
                        break;
                    case 2:
                        CallUtils.live live = RetrofitUtils
                                .createApi(CallUtils.live.class);
                        // The reply arrives tagged CallUtils.live, and the handler's live case
                        // then reloads the list on success.
                        RetrofitUtils.Request(
                                mContext,
                                CallUtils.live,
                                live.getCall(myglobal.PHPSESSID, "live",
                                        myglobal.user.getUuid(),
                                        myglobal.user.getUserIdx(),
                                        datas.get(chooseMoreItem).getId(),
                                        "0", "1", null, null), handler);
                        showLoadingDialog();
                        break;
                    case 3:
                        Intent intent = new Intent(getActivity(),
                                SortActivity.class);
                        // The handler in onActivityResult uses request code 101 to reload the list
                        // after sorting.
                        startActivityForResult(intent, 101);
                        break;
                    case 5:
                        // Deleting happens only when the dialog's item is clicked. It reads
                        // chooseMoreItem at that moment, and the handler's del_resource case
                        // reloads on success.
                        View.OnClickListener itemDelete = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                twoSimpleItemDialog.dismiss();
                                CallUtils.del_resource del_resource = RetrofitUtils
                                        .createApi(CallUtils.del_resource.class);
                                RetrofitUtils
                                        .Request(mContext,
                                                CallUtils.del_resource,
                                                del_resource
                                                        .getCall(
                                                                myglobal.PHPSESSID,
                                                                "del_resource",
                                                                datas.get(
                                                                        chooseMoreItem)
                                                                        .getId()),
                                                handler);
                                showLoadingDialog();
                            }
                        };
                        twoSimpleItemDialog = new TwoSimpleItemDialog(
                                getActivity(), itemDelete);
                        twoSimpleItemDialog.show(getResources().getString(R.string.confirm_delete_home_fragment));
                        break;
                    default:
                        break;
                }
                // Runs after every item, including unknown types. The delete dialog and any
                // started activity therefore outlive the menu.
                morePopupWindow.dismiss();
            }
        });
        // Type codes 1, 2, 3 and 5 are the ones the grid's click switch handles.
        mpDatas = new ArrayList<MorePopuwindowBean>();
        MorePopuwindowBean dataMor = new MorePopuwindowBean();
        dataMor.setName(getResources().getString(
                R.string.data_statistics_home_fragment));
        dataMor.setPicture(getResources().getDrawable(
                R.drawable.home_popup_icon_data));
        dataMor.setType(1);
        mpDatas.add(dataMor);
        MorePopuwindowBean endMor = new MorePopuwindowBean();
        endMor.setName(getResources()
                .getString(R.string.end_live_fragment));
        endMor.setPicture(getResources().getDrawable(
                R.drawable.home_popup_icon_close));
        endMor.setType(2);
        mpDatas.add(endMor);
        MorePopuwindowBean sortMor = new MorePopuwindowBean();
        sortMor.setName(getResources().getString(
                R.string.sort_home_fragment));
        sortMor.setPicture(getResources().getDrawable(
                R.drawable.home_popup_icon_sorting));
        sortMor.setType(3);
        mpDatas.add(sortMor);
        MorePopuwindowBean deleteMor = new MorePopuwindowBean();
        deleteMor.setName(getResources().getString(
                R.string.delete_home_fragment));
        deleteMor.setPicture(getResources().getDrawable(
                R.drawable.home_popup_icon_delete));
        deleteMor.setType(5);
        mpDatas.add(deleteMor);
        // Reuses dataMor, sortMor and deleteMor, so a change to one of these beans shows in both
        // menus.
        mplDatas = new ArrayList<MorePopuwindowBean>();
        mplDatas.add(dataMor);
        mplDatas.add(sortMor);
        mplDatas.add(deleteMor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so broadcasts stop reaching a destroyed fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                myReceiver);
    }

    private void init() {
        // Loads with filter "0", the initial value of chooseType.
        getCorse("0");
        // 注册本地广播
        myIntentFilter = new IntentFilter();
        // Both actions trigger the same reload of the current filter. See MyBroadcastReceiver.
        myIntentFilter.addAction("create_live_action");
        myIntentFilter.addAction("change_live_action");
        myReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                myReceiver, myIntentFilter);
    }

    // 展示课程列表
    private void getCorse(String type) {
        // This sends a first-page list request tagged class_resource_list and shows a blocking
        // loading dialog until the handler hides it.
        CallUtils.class_resource_list class_resource_list = RetrofitUtils
                .createApi(CallUtils.class_resource_list.class);
        RetrofitUtils.Request(
                mContext,
                CallUtils.class_resource_list,
                class_resource_list.getCall(myglobal.PHPSESSID,
                        "class_resource_list", myglobal.user.getUserIdx(), "1",
                        type), handler);
        showLoadingDialog();
    }

    /**
     * Same page-1 request as getCorse but without the loading dialog. It is used by pull-down,
     * where the list shows its own indicator.
     */
    private void getCorseNoLoading(String type) {
        CallUtils.class_resource_list class_resource_list = RetrofitUtils
                .createApi(CallUtils.class_resource_list.class);
        RetrofitUtils.Request(
                mContext,
                CallUtils.class_resource_list,
                class_resource_list.getCall(myglobal.PHPSESSID,
                        "class_resource_list", myglobal.user.getUserIdx(), "1",
                        type), handler);
    }

    /**
     * The request is tagged class_resource_list_more so the handler appends rather than replaces.
     * It sends the current page as a string.
     */
    private void getCorseMoreNoLoading(String type) {
        CallUtils.class_resource_list_more class_resource_list_more = RetrofitUtils
                .createApi(CallUtils.class_resource_list_more.class);
        // Uses the same server action name as the first load. Only the handler tag and the page
        // argument differ.
        RetrofitUtils.Request(
                mContext,
                CallUtils.class_resource_list_more,
                class_resource_list_more.getCall(myglobal.PHPSESSID,
                        "class_resource_list", myglobal.user.getUserIdx(), ""
                                + page, type), handler);
    }

    /**
     * Opens the per-course menu. liveStatus is the course status as a string. Statuses "1", "6"
     * and "5" get the full menu including end live; any other value gets the menu without it.
     */
    public void showMorePopuwindow(String liveStatus, int position) {
        if ("1".equals(liveStatus) || "6".equals(liveStatus) || "5".equals(liveStatus)) {
            homeMoreAdapter = new HomeMoreAdapter(getActivity(), mpDatas);
            moreMainGridView.setAdapter(homeMoreAdapter);
        } else {
            homeMoreAdapter = new HomeMoreAdapter(getActivity(), mplDatas);
            moreMainGridView.setAdapter(homeMoreAdapter);
        }
        // Stored before the menu opens, because the menu's click handler and the delete
        // confirmation read it afterwards.
        chooseMoreItem = position;
        // Shown at the bottom over the fragment's root view. Because the popup fills the screen,
        // its gray area catches touches outside the menu.
        morePopupWindow.showAtLocation(thisView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_home_fragment:
                // Opens the filter below the top line and highlights the filter button with the
                // theme color. The dismiss listener set in initView restores gray.
                MyUtil.showAsDropDown(choosePopupWindow, topLineLinearLayout, 0, 0);
                chooseTextView.setTextColor(MyUtil
                        .getThemeColor(mContext));
                chooseImageView.setImageDrawable(MyUtil
                        .getThemeDrawable(mContext,
                                "home_nav_btn_filter_s"));
                break;
            case R.id.ll_other_choose_popuwindow:
                choosePopupWindow.dismiss();
                break;
            case R.id.ll_other_more_popuwindow:
                morePopupWindow.dismiss();
                break;
            case R.id.tvTips:
                // Retries page 1 of the current filter with the blocking dialog.
                getCorse("" + chooseType);
                break;
            case R.id.tv_cancle_more_popuwindow:
                morePopupWindow.dismiss();
                break;
            case R.id.tv_finish_choose_popuwindow:
                // The choice marked in the grid becomes the filter that refresh and paging use.
                chooseType = chooseTypeAdapter.chooseType;
                getCorse("" + chooseTypeAdapter.chooseType);
                choosePopupWindow.dismiss();
                // The label follows the chosen entry. For example, finishing with position 3 sets
                // chooseType to 3, requests type "3" and shows typeDatas entry 3's name.
                chooseTextView
                        .setText(typeDatas.get(chooseTypeAdapter.chooseType)
                                .getName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so returning from sorting without RESULT_OK does not
        // reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    getCorse("" + chooseType);
                    break;
            }
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions registered in init cause a reload. Each one requests page 1 of
            // the current filter with the blocking dialog.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("create_live_action")) {
                    getCorse("" + chooseType);
                } else if (intent.getAction().equals("change_live_action")) {
                    getCorse("" + chooseType);
                }
            }
        }
    }

    /**
     * Set in init and used by onDestroy to unregister the same receiver instance.
     */
    private IntentFilter myIntentFilter;
    private MyBroadcastReceiver myReceiver;
}
