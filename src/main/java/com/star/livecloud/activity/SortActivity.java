/*
 * Lists the user's course resources in a pull-to-refresh list and sends changed sort values back
 * to the server. The first page is fetched on creation, on the retry tip and on pull-down. Pull-up
 * fetches the page held in page, which handler sets to 2 after a full reload and increments after
 * each successful append. The finish button collects ids and sort values from beans whose
 * isIfChange is true and saves them in one request. On a successful save the activity returns
 * RESULT_OK and closes.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;
import com.star.livecloud.adapter.SortAdapter;
import com.star.livecloud.bean.CorseSortBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class SortActivity extends MyBaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private TextView rightTextView;
	private LinearLayout btnBack;
	private LinearLayout noResultLinearLayout;
	private TextView clickToFresh;
	private PullToRefreshListView sortListView;

	private LinearLayout rightLinearLayout;

	/**
	 * Next page for load-more. Example: a reload sets it to 2; a pull-up then requests "2", and a
	 * successful append moves it to 3.
	 */
	private int page = 1;

	/**
	 * Null until the first non-empty reload, then replaced by each one.
	 */
	private List<CorseSortBean> datas;

	private SortAdapter sortAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sort);
		initView();
	}

	private void initView() {
		noResultLinearLayout = (LinearLayout) findViewById(R.id.llNoResult);
		clickToFresh = (TextView) findViewById(R.id.tvTips);
		clickToFresh.setOnClickListener(this);
	    btnBack = (LinearLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.sort_sort_activity));
		rightTextView = (TextView) findViewById(R.id.btnOption);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(getResources().getText(R.string.finish_sort_activity));
		rightLinearLayout = (LinearLayout) findViewById(R.id.loOption);
		rightLinearLayout.setOnClickListener(this);
		sortListView = (PullToRefreshListView) findViewById(R.id.lv_main_sort_activity);
		sortListView.setOnRefreshListener(lvRefresh);
		// Starts with pull-down only; handler enables BOTH once a page holds 20 or more rows.
		sortListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		getCorse();
	}

	private void getCorse() {
		CallUtils.class_resource_list mCall = RetrofitUtils.createApi(CallUtils.class_resource_list.class);
		// Type class_resource_list always asks for page "1" and replaces the list. Type
		// class_resource_list_more asks for the current page and appends.
		RetrofitUtils.Request(mContext, CallUtils.class_resource_list, mCall.getCall(myglobal.PHPSESSID, "class_resource_list", myglobal.user.getUserIdx(), "1", "0"), handler);
		showLoadingDialog();
	}

	/**
	 * The same first-page request without the loading dialog, used by pull-down, where the list
	 * shows its own indicator.
	 */
	private void getCorseNoLoading() {
		CallUtils.class_resource_list mCall = RetrofitUtils.createApi(CallUtils.class_resource_list.class);
		RetrofitUtils.Request(mContext, CallUtils.class_resource_list, mCall.getCall(myglobal.PHPSESSID, "class_resource_list", myglobal.user.getUserIdx(), "1", "0"), handler);
	}

	/**
	 * Sends the current page number as a string.
	 */
	private void getCorseMoreNoLoading() {
		CallUtils.class_resource_list_more mCall = RetrofitUtils.createApi(CallUtils.class_resource_list_more.class);
		RetrofitUtils.Request(mContext, CallUtils.class_resource_list_more, mCall.getCall(myglobal.PHPSESSID, "class_resource_list", myglobal.user.getUserIdx(), page + "", "0"), handler);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> lvRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getCorseNoLoading();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getCorseMoreNoLoading();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.loOption:
			// datas is null before the first successful load, so length is 0 and the button just
			// finishes.
			int length = datas == null ? 0 : datas.size();
			StringBuffer sbIds = new StringBuffer();
			StringBuffer sbSorts = new StringBuffer();
			// Example: changed beans id 5 (sort 2) and id 9 (sort 1) give "5,9," and "2,1,"; the
			// substring calls below drop the trailing commas to send "5,9" and "2,1".
			for (int j = 0; j < length; j++) {
				CorseSortBean bean = datas.get(j);
				if (bean.isIfChange()) {
					sbIds.append(bean.getId() + ",");
					sbSorts.append(bean.getSort() + ",");
				}
			}
			// With no changed beans both buffers stay empty, so the screen closes without a
			// request.
			if (!MyUtil.isEmpty(sbIds.toString()) && !MyUtil.isEmpty(sbSorts.toString())) {
				CallUtils.set_multiple_resource_sort mCall = RetrofitUtils.createApi(CallUtils.set_multiple_resource_sort.class);
				RetrofitUtils.Request(mContext,
						CallUtils.set_multiple_resource_sort,
						mCall.getCall(myglobal.PHPSESSID,
								"set_multiple_resource_sort", sbIds.toString()
										.substring(0, sbIds.length() - 1),
								sbSorts.toString().substring(0,
										sbSorts.length() - 1)), handler);
				showLoadingDialog();
			} else {
				finish();
			}
			break;
		// The retry tip reruns the full first-page load with the loading dialog.
		case R.id.tvTips:
			getCorse();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			hideLoading();
			// Ends the pull indicator for every reply, including the save and the first load,
			// which were not started by a pull.
			sortListView.onRefreshComplete();
			JSONArray array;
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// A failed full load swaps in the no-result view before CheckHttpReturn runs, while a
			// failed load-more leaves the list as it was.
			if (state != 0 && type == CallUtils.class_resource_list) {
				noResultLinearLayout.setVisibility(View.VISIBLE);
				sortListView.setVisibility(View.GONE);
			}
			setThread_flag(false);
			if (CheckHttpReturn(mContext, state)) {

				switch (type) {
				case CallUtils.class_resource_list:
					if (state == 0) {
						try {
							JSONObject CorseObjects = new JSONObject(msg
									.getData().getString("extraInfo"));
							array = CorseObjects.getJSONArray("res_list");
							int length = array.length();
							JSONObject CorseObject;
							// An empty first page shows the no-result view and returns, leaving
							// datas, the adapter and page unchanged.
							if (length <= 0) {
								noResultLinearLayout.setVisibility(View.VISIBLE);
								sortListView.setVisibility(View.GONE);
								return;
							}
							noResultLinearLayout.setVisibility(View.GONE);
							sortListView.setVisibility(View.VISIBLE);
							// A full reload builds a new list and adapter instead of clearing the
							// old ones, then resets page to 2.
							datas = new ArrayList<CorseSortBean>();
							for (int i = 0; i < length; i++) {
								CorseObject = array.getJSONObject(i);
								CorseSortBean bean = new CorseSortBean();
								bean.setId(CorseObject.getString("id"));
								bean.setTitle(CorseObject.getString("title"));
								bean.setTitleUrl(CorseObject.getString("cover"));
								bean.setSort(CorseObject.getInt("self_sort"));
								datas.add(bean);
							}
							// A page of fewer than 20 rows is treated as the last one. Example: 12
							// rows turn off pull-up; 20 rows keep both directions.
							if (length < 20) {
								sortListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								sortListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							sortAdapter = new SortAdapter(SortActivity.this, datas);
							sortListView.setAdapter(sortAdapter);
							page = 2;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case CallUtils.class_resource_list_more:
					if (state == 0) {
						try {
							JSONObject CorseObjects = new JSONObject(msg
									.getData().getString("extraInfo"));
							array = CorseObjects.getJSONArray("res_list");
							int length = array.length();
							JSONObject CorseObject;
							for (int i = 0; i < length; i++) {
								CorseObject = array.getJSONObject(i);
								CorseSortBean bean = new CorseSortBean();
								bean.setId(CorseObject.getString("id"));
								bean.setTitle(CorseObject.getString("title"));
								bean.setTitleUrl(CorseObject.getString("cover"));
								bean.setSort(CorseObject.getInt("self_sort"));
								datas.add(bean);
							}
							// The same 20-row rule as the first page: a short appended page turns
							// pull-up off.
							if (length < 20) {
								sortListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								sortListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							// Case class_resource_list_more appends to the list that the adapter
							// already holds, so it depends on an earlier successful case
							// class_resource_list having created datas and sortAdapter.
							sortAdapter.notifyDataSetChanged();
							page++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// A successful save reports RESULT_OK to the caller and closes; any other state
				// keeps the screen open with the edits in place.
				case CallUtils.set_multiple_resource_sort:
					if (state == 0) {
						displayToastShort("修改成功！");
						SortActivity.this.setResult(RESULT_OK);
						finish();
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
