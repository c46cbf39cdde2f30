/*
 * Shows the user's notices in a list that supports pull-to-refresh and paging. On creation, and
 * when the tips view is tapped, it requests page 1 with a loading dialog. Pulling down re-requests
 * page 1 without the dialog, and pulling up requests the page held in page. Every response reaches
 * handler, which parses the "rs" array into NoticeBean items. A first-page response rebuilds datas
 * and the adapter, while a next-page response appends to them. The row count then decides whether
 * pull-up stays enabled.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.adapter.NoticeAdapter;
import com.star.livecloud.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.net.CallUtils;
import org.selrivo.net.CallUtils.message_list;
import org.selrivo.net.CallUtils.message_list_more;
import org.selrivo.net.RetrofitUtils;

/**
 * Shows the user's notices in a pull-to-refresh list. Request code message_list loads the first
 * page and message_list_more appends the next, and handler switches on these codes, so both must
 * stay in step.
 */
public class NoticeActivity extends MyBaseActivity implements
		OnClickListener {

	private LinearLayout btnBack;
	private TextView tvTitle;
	private PullToRefreshListView noticeListView;

	private NoticeAdapter noticeAdapter;
	private LinearLayout noResultLinearLayout;
	private List<NoticeBean> datas;
	private TextView refreshTextView;
	/**
	 * Holds the next page number to request. It becomes 2 after a first page loads and goes up by
	 * one after each appended page, so a pull-up requests 2 and then 3.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initView();
		init();
	}

	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.notice_notice_activity));

		noticeListView = (PullToRefreshListView) findViewById(R.id.lv_noticelv_notice_activity);
		noticeListView.setOnRefreshListener(lvRefresh);
		noticeListView.setMode(Mode.PULL_FROM_START);

		noResultLinearLayout = (LinearLayout) findViewById(R.id.llNoResult);

		refreshTextView = (TextView) findViewById(R.id.tvTips);
		refreshTextView.setOnClickListener(this);
	}

	private void init() {
		getMessage();
	}

	/**
	 * Requests page "1" and shows the loading dialog. It runs on create and when the tips view is
	 * tapped.
	 */
	private void getMessage() {
		message_list api = RetrofitUtils.createApi(message_list.class);
		RetrofitUtils
				.Request(mContext, CallUtils.message_list, api.getCall(myglobal.PHPSESSID,
						"message_list", myglobal.user.getUserIdx(),1 + ""), handler);
		showLoadingDialog();
	}

	/**
	 * Sends the same request as getMessage without a dialog. Its response rebuilds the list and
	 * resets page to 2, so a pull-down replaces the old rows rather than adding to them.
	 */
	private void getMessageNoLoading() {
		message_list api = RetrofitUtils.createApi(message_list.class);
		RetrofitUtils
				.Request(mContext, CallUtils.message_list, api.getCall(myglobal.PHPSESSID,
						"message_list", myglobal.user.getUserIdx(),1 + ""), handler);
	}

	/**
	 * Sends the same "message_list" action as the first-page call, but with the current page
	 * number. Only the request code message_list_more tells handler to append the rows.
	 */
	private void getMessageMoreNoLoading() {
		message_list_more api = RetrofitUtils.createApi(message_list_more.class);
		RetrofitUtils
				.Request(mContext, CallUtils.message_list_more, api.getCall(myglobal.PHPSESSID,
						"message_list", myglobal.user.getUserIdx(),page + ""), handler);

	}

	PullToRefreshBase.OnRefreshListener2<ListView> lvRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getMessageNoLoading();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getMessageMoreNoLoading();
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which
	 * lets handleMessage update views directly.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Clears the dialog and the refresh animation on every response, whether or not it
			// succeeded.
			hideLoading();
			noticeListView.onRefreshComplete();
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// A failed first-page request swaps the list for the no-result panel. A failed
			// next-page request leaves the shown rows in place.
			if (state != 0) {
				if (type == CallUtils.message_list ) {
					noResultLinearLayout.setVisibility(View.VISIBLE);
					noticeListView.setVisibility(View.GONE);
				}
			}
			setThread_flag(false);
			hideProgress();
			// Stops here, before any parsing, when CheckHttpReturn returns false for this state.
			if (!CheckHttpReturn(mContext, state)) {
				return;
			}
			switch (type) {
			case CallUtils.message_list:// first page of notices
				if (state == 0) {
					setResult(RESULT_OK);
					try {
						JSONObject jo = new JSONObject(msg.getData()
								.getString("extraInfo"));
						JSONArray array = jo.getJSONArray("rs");
						int l = array.length();
						if (l > 0) {
							noResultLinearLayout.setVisibility(View.GONE);
							noticeListView.setVisibility(View.VISIBLE);
							// Uses a fresh list so that reloading page 1 drops the earlier pages.
							datas = new ArrayList<NoticeBean>();
							for (int i = 0; i < l; i++) {
								JSONObject CorseObject = array
										.getJSONObject(i);
								NoticeBean bean=new NoticeBean();
								bean.setContent(CorseObject.getString("content"));
								bean.setTime(CorseObject.getString("createtime"));
								datas.add(bean);
							}
							// Treats 20 rows as a full page, since a shorter page means nothing is
							// left to load. For example, 20 rows enable both pull directions,
							// while 7 rows leave only pull-down.
							if(l<20){
								noticeListView.setMode(Mode.PULL_FROM_START);
							}else{
								noticeListView.setMode(Mode.BOTH);
							}
							noticeAdapter = new NoticeAdapter(NoticeActivity.this,datas);
							noticeListView.setAdapter(noticeAdapter);
							page=2;
						} else {
							// An empty "rs" array shows the no-result panel instead of an empty
							// list.
							noResultLinearLayout.setVisibility(View.VISIBLE);
							noticeListView.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case CallUtils.message_list_more:// next page of notices
				// Relies on datas and noticeAdapter from an earlier successful message_list load,
				// since pull-up is only enabled after one.
				if (state == 0) {
					try {
						JSONObject jo = new JSONObject(msg.getData()
								.getString("extraInfo"));
						JSONArray array = jo.getJSONArray("rs");
						int l = array.length();
						for (int i = 0; i < l; i++) {
							JSONObject CorseObject = array
									.getJSONObject(i);
							NoticeBean bean=new NoticeBean();
							bean.setContent(CorseObject.getString("content"));
							bean.setTime(CorseObject.getString("createtime"));
							datas.add(bean);
						}
						// Applies the same 20-row rule to each appended page, so a short page
						// turns pull-up off.
						if(l<20){
							noticeListView.setMode(Mode.PULL_FROM_START);
						}else{
							noticeListView.setMode(Mode.BOTH);
						}
						noticeAdapter.notifyDataSetChanged();
						// Advances only after the whole page parses. After a JSONException, page
						// keeps its value, and any rows added before the error are still shown by
						// the notify call in the catch block.
						page++;
					} catch (JSONException e) {
						e.printStackTrace();
						noticeAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvTips:
			// Reloads the first page with the dialog, starting from an empty list again.
			getMessage();
			break;
		}
	}
}
