/*
 * Shows a pull-to-refresh list of products linked to one live session, whose id arrives in the
 * fragment arguments. The user ticks rows one by one, or ticks every loaded row through the
 * "current" or "all" toggle, and the link button turns the choice into the pids string. A busy
 * flag kept by the base class gates refresh, paging and linking: these set it, and the handler
 * clears it when a result message arrives. A local broadcast named "RefreshLinkedProductsCount"
 * triggers a refresh, and RefreshUnLinkedData sends the matching broadcast for unlinked products.
 */
package com.star.livecloud.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;

import java.util.ArrayList;

import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ProductItem;

public class fragLinkedProduct extends MyBaseFragment implements View.OnClickListener {
	/**
	 * Empty until onCreate copies it from the arguments bundle.
	 */
	String live_id = "";
	PullToRefreshListView lvList = null;
	ListView actualListView = null;
	AdpObjectList adpObjectList = null;
	/**
	 * RefreshData resets this to 1; isMore below decides whether onScroll may mark the list busy
	 * for the next page.
	 */
	int page_no = 1;
	boolean isMore = false;
	/**
	 * The adapter holds this same list by reference, and every reader casts its elements to
	 * ProductItem, so it must hold only ProductItem objects.
	 */
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	IntentFilter myIntentFilter;
	MyBroadcastReceiver myReceiver;
	View rootView;
	RelativeLayout llAddLink;
	/**
	 * The two toggles exclude each other: switching one on clears the other, while switching one
	 * off leaves the other as it is.
	 */
	boolean isSelectCurrent = false, isSelectAll = false;
	/**
	 * Either "-1" when the "all" toggle is on, or the ticked ids each followed by a comma, e.g.
	 * ids 12 and 7 give "12,7,".
	 */
	String pids = "";

	/**
	 * Use this rather than the constructor, because onCreate reads "live_id" from getArguments()
	 * and would fail on a fragment that was given no bundle.
	 */
	public static fragLinkedProduct newInstance(String live_id) {
		fragLinkedProduct f = new fragLinkedProduct();
		Bundle b = new Bundle();
		b.putString("live_id", live_id);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		live_id = getArguments().getString("live_id");
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("RefreshLinkedProductsCount");
		myReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy; onResume registers the same receiver
		// again each time the fragment resumes.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		recoverVariables();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The wrapper fills its parent and becomes the fragment's view, with the inflated layout
		// added as its only child.
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		// Not attached here because it is added to the wrapper by hand below.
		rootView = inflater.inflate(R.layout.frag_list_linked_products, container, false);
		rootView.findViewById(R.id.llCurrent).setOnClickListener(this);
		rootView.findViewById(R.id.llAll).setOnClickListener(this);
		rootView.findViewById(R.id.llBtn).setOnClickListener(this);
		rootView.findViewById(R.id.llAdd).setOnClickListener(this);
		rootView.findViewById(R.id.llCancle).setOnClickListener(this);
		rootView.findViewById(R.id.llSave).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.tvTips)).setText("暂无已关联宝贝");

		lvList = (PullToRefreshListView) rootView.findViewById(R.id.lvList);
		llAddLink = (RelativeLayout) rootView.findViewById(R.id.llAddLink);
		actualListView = lvList.getRefreshableView();

		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 焦点又接触到这个view,且界面是滚动的then
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 滚动
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row is within three of the end, e.g. total 20, first
				// 15, visible 3 gives 21 > 20, while first 10 gives 16 and does not fire.
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) + 3 > totalItemCount) {
					if (isMore && !getThread_flag()) {
						setThread_flag(true);
					}
				}
			}
		});

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a request is busy a pull only stops the spinner, so two loads never
				// overlap.
				if (getThread_flag()) {
					MyUtil.postRefreshComplete(lvList);
				} else {
					RefreshData();
				}
			}
		});

		adpObjectList = new AdpObjectList(mContext, arrObjectItems);
		lvList.setAdapter(adpObjectList);
		fl.addView(rootView);
		return fl;
	}

	@Override
	public void onResume() {
		super.onResume();
		RefreshData();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
	}

	/**
	 * Created with no looper argument, so it runs on the thread that constructs the fragment; it
	 * reads "state" from the message, clears the busy flag, hides progress, stops the pull
	 * spinner, then hands the state to CheckHttpReturn.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int state = msg.getData().getInt("state");
			setThread_flag(false);
			hideProgress();
			lvList.onRefreshComplete();
			CheckHttpReturn(mContext, state);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both toggles tick the same loaded rows; they differ only in what relatedProduct sends, a
		// list of ids versus "-1".
		case R.id.llCurrent:
			if (isSelectCurrent) {
				isSelectCurrent = false;
				for (int i = 0; i < arrObjectItems.size(); i++) {
					((ProductItem) arrObjectItems.get(i)).isCheck = false;
				}
				adpObjectList.notifyDataSetChanged();
				((ImageView) rootView.findViewById(R.id.ivCheckCurrent)).setImageResource(R.drawable.me_collect_btn_select_n);
			} else {
				isSelectCurrent = true;
				isSelectAll = false;
				for (int i = 0; i < arrObjectItems.size(); i++) {
					((ProductItem) arrObjectItems.get(i)).isCheck = true;
				}
				adpObjectList.notifyDataSetChanged();
				((ImageView) rootView.findViewById(R.id.ivCheckCurrent)).setImageResource(R.drawable.me_collect_btn_select);
				((ImageView) rootView.findViewById(R.id.ivCheckAll)).setImageResource(R.drawable.me_collect_btn_select_n);
			}
			break;
		case R.id.llAll:
			if (isSelectAll) {
				isSelectAll = false;
				for (int i = 0; i < arrObjectItems.size(); i++) {
					((ProductItem) arrObjectItems.get(i)).isCheck = false;
				}
				adpObjectList.notifyDataSetChanged();
				((ImageView) rootView.findViewById(R.id.ivCheckAll)).setImageResource(R.drawable.me_collect_btn_select_n);
			} else {
				isSelectCurrent = false;
				isSelectAll = true;
				for (int i = 0; i < arrObjectItems.size(); i++) {
					((ProductItem) arrObjectItems.get(i)).isCheck = true;
				}
				adpObjectList.notifyDataSetChanged();
				((ImageView) rootView.findViewById(R.id.ivCheckCurrent)).setImageResource(R.drawable.me_collect_btn_select_n);
				((ImageView) rootView.findViewById(R.id.ivCheckAll)).setImageResource(R.drawable.me_collect_btn_select);
			}
			break;
		// Sends the current choice through relatedProduct.
		case R.id.llBtn:
			relatedProduct();
			break;
		// Opens the add-link overlay; cancel and save below both just hide it again.
		case R.id.llAdd:
			llAddLink.setVisibility(View.VISIBLE);
			break;
		case R.id.llCancle:
			llAddLink.setVisibility(View.GONE);
			break;
		case R.id.llSave:
			llAddLink.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Does nothing while busy; otherwise marks the fragment busy, restarts at page 1 and shows
	 * progress until the handler clears the flag.
	 */
	void RefreshData() {
		if (getThread_flag()) {
			return;
		}
		setThread_flag(true);
		page_no = 1;
		showProgress();
	}

	/**
	 * Progress is shown before the check, so it also appears when nothing is chosen.
	 */
	void relatedProduct() {
		showProgress();
		if (isSelectAll) {
			pids = "-1";
		} else {
			pids = "";
			// Runs when the "all" toggle is off, which includes the case where only the "current"
			// toggle is on.
			for (int i = 0; i < arrObjectItems.size(); i++) {
				if (((ProductItem) arrObjectItems.get(i)).isCheck) {
					pids += ((ProductItem) arrObjectItems.get(i)).productID + ",";
				}
			}
		}
		// Empty when the "all" toggle is off and no row is ticked, or the list is empty; only then
		// a toast is shown and the busy flag stays as it was.
		if (pids.equals("")) {
			Toast.makeText(mContext, "请选择已关联产品!", Toast.LENGTH_SHORT).show();
		} else {
			setThread_flag(true);
		}
	}

	/**
	 * Tells any receiver of "RefreshUnLinkedProductsCount" to reload its own data.
	 */
	void RefreshUnLinkedData() {
		Intent it = new Intent("RefreshUnLinkedProductsCount");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards against a missing intent or action before the switch, which would throw on a
			// null string.
			if (intent == null || intent.getAction() == null) {
				return;
			}

			String action = intent.getAction();
			switch (action) {
			case "RefreshLinkedProductsCount":
				RefreshData();
				break;
			}
		}
	}

	/**
	 * Adapter over the fragment's product list; a change to arrObjectItems shows once
	 * notifyDataSetChanged is called.
	 */
	public class AdpObjectList extends BaseAdapter {
		private ArrayList<?> arrListItem;

		public AdpObjectList(Context context, ArrayList<?> objects) {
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
			// Rows have no stable id, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View v = convertView;
			// Inflates a row only when no recycled view is given, caching its child views in a
			// ViewHolder kept as the view's tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_product, null);

				viewHolder = new ViewHolder();
				viewHolder.ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
				viewHolder.ivProductImg = (ImageView) v.findViewById(R.id.ivProductImg);
				viewHolder.tvProductName = (TextView) v.findViewById(R.id.tvProductName);
				viewHolder.tvNowPrice = (TextView) v.findViewById(R.id.tvNowPrice);
				viewHolder.tvOrginPrice = (TextView) v.findViewById(R.id.tvOrginPrice);
				viewHolder.llGiftAmount = (LinearLayout) v.findViewById(R.id.llGiftAmount);
				viewHolder.tvGiftAmount = (TextView) v.findViewById(R.id.tvGiftAmount);
				viewHolder.tvSellCount = (TextView) v.findViewById(R.id.tvSellCount);
				viewHolder.tvStoreNum = (TextView) v.findViewById(R.id.tvStoreNum);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			final int pos = position;
			// Set again on every bind with the current position, so a recycled row toggles its
			// present item; a tap flips isCheck and redraws the list without touching the two
			// toggles.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductItem item = (ProductItem) arrListItem.get(pos);
					item.isCheck = !item.isCheck;
					adpObjectList.notifyDataSetChanged();
				}
			});

			ProductItem item = (ProductItem) arrListItem.get(position);
			if (item.isCheck) {
				viewHolder.ivCheck.setImageResource(R.drawable.me_collect_btn_select);
			} else {
				viewHolder.ivCheck.setImageResource(R.drawable.me_collect_btn_select_n);
			}
			imageLoader.displayImage(item.productImg, viewHolder.ivProductImg, ImageLoaderUtil.getDspOptionMember());
			viewHolder.tvProductName.setText(item.productName);
			viewHolder.tvNowPrice.setText("￥: " + item.nowPrice);
			viewHolder.tvOrginPrice.setText("￥: " + item.orginPrice);
			// setFlags replaces all paint flags with strike-through, crossing out the original
			// price.
			viewHolder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			viewHolder.tvSellCount.setText("销量: " + item.sellCount);
			viewHolder.tvStoreNum.setText("库存: " + item.storeNum);

			return v;
		}
	}

	/**
	 * Holds a row's child lookups so getView does not call findViewById again for recycled views.
	 */
	public class ViewHolder {
		ImageView ivCheck = null;
		ImageView ivProductImg = null;
		TextView tvProductName = null;
		TextView tvNowPrice = null;
		TextView tvOrginPrice = null;
		LinearLayout llGiftAmount = null;
		TextView tvGiftAmount = null;

		TextView tvSellCount = null;
		TextView tvStoreNum = null;
	}
}
