/*
 * Shows a checkable list of products for one live session, whose id comes from the fragment
 * arguments, with a search box, pull-to-refresh, paging near the list end and select-current /
 * select-all toggles. The fragment, its adapter and the click handler all share one list,
 * arrObjectItems, so a toggle flips the items' isCheck flags and then redraws the list. The base
 * class's thread flag allows one load at a time: the search box, the scroll listener and
 * pull-to-refresh only act while it is clear, and the handler clears it when a reply arrives. A
 * local broadcast named "RefreshUnLinkedProductsCount" reloads the data, and RefreshLinkedData
 * sends the companion "RefreshLinkedProductsCount" broadcast.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;

import java.util.ArrayList;

import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ProductItem;

public class fragUnLinkedProduct extends MyBaseFragment implements View.OnClickListener
{
	/**
	 * Filled from the "live_id" argument in onCreate, so it stays empty only until then.
	 */
	private String live_id = "";

	private View rootView;

	RelativeLayout llAddLink;

	private PullToRefreshListView lvList = null;

	private ListView actualListView = null;

	private AdpObjectList adpObjectList = null;

	/**
	 * Reset to 1 whenever the search text changes while no load is running.
	 */
	private int page_no = 1;

	/**
	 * onScroll starts a next-page load only while this is true.
	 */
	private boolean isMore = false;

	/**
	 * The same list object is handed to AdpObjectList, so changes here show after
	 * notifyDataSetChanged. Every entry is cast to ProductItem, and an entry of any other type
	 * would throw ClassCastException.
	 */
	private ArrayList<Object> arrObjectItems = new ArrayList<Object>();

	private int colorGreen;

	private int colorBlack;

	private TextView tvDefault, tvTime;

	private ImageView ivDefault, ivPrice, ivSellCount, ivTime;

	private LinearLayout llSelectTypeItem;

	private TypeItem selectTypeItem;

	public final String FILTER_SORT_ASC = "1";

	public final String FILTER_SORT_DESC = "2";

	public final String FILTER_MODE_DEFAULT = "1";

	public final String FILTER_MODE_SELLCOUNT = "2";

	public final String FILTER_MODE_PRICE = "3";

	public final String FILTER_MODE_TIME = "4";

	/**
	 * Reset to FILTER_SORT_DESC and FILTER_MODE_DEFAULT each time the view is created.
	 */
	private String filterSort = FILTER_SORT_DESC;

	private String filterMode = FILTER_MODE_DEFAULT;

	private String keyWord = "";

	private String selectTypeID = "";

	/**
	 * Turning either select flag on turns the other off in onClick, so the two are never both
	 * true.
	 */
	private boolean isSelectCurrent = false;

	private boolean isSelectAll = false;

	private String pids = "";

	IntentFilter myIntentFilter;

	MyBroadcastReceiver myReceiver;

	/**
	 * Use this factory: onCreate reads getArguments(), which is null for a fragment built with the
	 * bare constructor, so that call would throw NullPointerException.
	 */
	public static fragUnLinkedProduct newInstance(String live_id)
	{
		fragUnLinkedProduct f = new fragUnLinkedProduct();
		Bundle b = new Bundle();
		b.putString("live_id", live_id);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		live_id = getArguments().getString("live_id");

		colorGreen = getResources().getColor(R.color.green_normal);

		colorBlack = getResources().getColor(R.color.black);

		// Registered here and unregistered in onDestroy, so broadcasts are received for the whole
		// life of the fragment, not only while it is visible.
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("RefreshUnLinkedProductsCount");
		myReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		recoverVariables();

		// The inflated layout is wrapped in a full-size FrameLayout that is returned in its place,
		// so later view lookups go through rootView.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		rootView = inflater.inflate(R.layout.frag_list_linked_products, container, false);

		tvDefault = (TextView) rootView.findViewById(R.id.tvDefault);
		tvTime = (TextView) rootView.findViewById(R.id.tvTime);

		llAddLink = (RelativeLayout) rootView.findViewById(R.id.llAddLink);

		rootView.findViewById(R.id.llBtn).setOnClickListener(this);

		rootView.findViewById(R.id.llAdd).setOnClickListener(this);

		rootView.findViewById(R.id.llCancle).setOnClickListener(this);

		rootView.findViewById(R.id.llSave).setOnClickListener(this);

		EditText etSearch = (EditText) rootView.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The keyword is stored on every keystroke. The page and scroll reset happens only
				// when no load is running, and it claims the flag, so keystrokes during a load
				// just update keyWord.
				keyWord = s.toString();
				if (! getThread_flag())
				{
					setThread_flag(true);
					page_no = 1;
					actualListView.setSelection(0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		filterMode = FILTER_MODE_DEFAULT;
		filterSort = FILTER_SORT_DESC;

		rootView.findViewById(R.id.llCurrent).setOnClickListener(this);
		rootView.findViewById(R.id.llAll).setOnClickListener(this);

		TextView tvBtn = (TextView) rootView.findViewById(R.id.tvBtn);
		// Sets the action button label and the tip shown for an empty list.
		tvBtn.setText("关联");
		((TextView) rootView.findViewById(R.id.tvTips)).setText("暂无未关联宝贝");

		lvList = (PullToRefreshListView) rootView.findViewById(R.id.lvList);
		actualListView = lvList.getRefreshableView();
		// Lets the list scroll while the pull-to-refresh indicator is active.
		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Near the end of the list: start loading the next page
				if (totalItemCount > 0)
				{
					// This fires when fewer than 3 rows remain below the screen. For example, with
					// first=10, visible=8 and total=20, 10+8+3=21 > 20, so it triggers; with
					// first=9 the sum is 20, which is not greater, so it does not.
					int lastInScreen = firstVisibleItem + visibleItemCount + 3;
					if (lastInScreen > totalItemCount && isMore && ! getThread_flag())
					{
						showProgress();
						setThread_flag(true);
					}
				}
			}
		});

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (! getThread_flag())
				{
					RefreshData();
				}
				else
				{
					// A load is already running, so the indicator is closed right away instead of
					// starting a second load.
					MyUtil.postRefreshComplete(lvList);
				}
			}
		});

		adpObjectList = new AdpObjectList(mContext, arrObjectItems);
		lvList.setAdapter(adpObjectList);

		fl.addView(rootView);
		return fl;
	}

	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A null intent or action is ignored, and any action other than the one in the filter
			// falls through the switch.
			if (intent != null && intent.getAction() != null)
			{
				switch (intent.getAction())
				{
					case "RefreshUnLinkedProductsCount":
						RefreshData();
						break;
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The data reloads each time the fragment returns to the foreground.
		RefreshData();
		
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
	}

	public class AdpObjectList extends BaseAdapter
	{

		/**
		 * Holds the caller's list by reference, not a copy.
		 */
		private ArrayList<?> arrListItem;

		public AdpObjectList(Context context, ArrayList<?> objects)
		{
			arrListItem = objects;
		}

		@Override
		public int getCount()
		{
			return arrListItem.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arrListItem.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Uses the row position as the id, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			final View v;
			// A new row is inflated and its ViewHolder is stored in the tag only when there is no
			// recycled view; a recycled view reuses the stored holder.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item_product, null);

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
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
				v = convertView;
			}

			final int pos = position;
			// The listener is replaced on every bind so that it toggles the item now at this
			// position, not the one the recycled view showed before. Each toggle redraws the whole
			// list.
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ProductItem item = (ProductItem) arrListItem.get(pos);
					item.isCheck = ! item.isCheck;
					adpObjectList.notifyDataSetChanged();
				}
			});

			ProductItem item = (ProductItem) arrListItem.get(position);

			// A recycled row may carry the previous item's icon, so both branches always set the
			// check icon.
			if (item.isCheck)
				viewHolder.ivCheck.setImageResource(R.drawable.me_collect_btn_select);
			else
				viewHolder.ivCheck.setImageResource(R.drawable.me_collect_btn_select_n);

			imageLoader.displayImage(item.productImg, viewHolder.ivProductImg, ImageLoaderUtil.getDspOptionMember());
			viewHolder.tvProductName.setText(item.productName);
			viewHolder.tvNowPrice.setText("￥: " + item.nowPrice);
			viewHolder.tvOrginPrice.setText("￥: " + item.orginPrice);
			// Draws the original price struck through.
			viewHolder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvSellCount.setText("销量: " + item.sellCount);
			viewHolder.tvStoreNum.setText("库存: " + item.storeNum);
			return v;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder
	{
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

	/**
	 * Every message, whatever its type, clears the load flag, hides progress and ends the
	 * pull-to-refresh animation, and it does so before the HTTP state is checked.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Keys absent from the Bundle read as 0.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			setThread_flag(false);
			hideProgress();

			lvList.onRefreshComplete();

			// The type switch runs only when CheckHttpReturn returns false for this state.
			if (! CheckHttpReturn(mContext, state))
			{
				switch (type)
				{
				}
			}
		}

	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.llBtn:
				relatedProduct();
				break;
			case R.id.llAdd:
				// llAdd shows the add-link panel, while llCancle and llSave both hide it.
				llAddLink.setVisibility(View.VISIBLE);
				break;
			case R.id.llCancle:
				llAddLink.setVisibility(View.GONE);
				break;
			case R.id.llSave:
				llAddLink.setVisibility(View.GONE);
				break;

			case R.id.llCurrent:
				// Select-current checks or unchecks every item that is loaded now, and it resets
				// the select-all icon when switching on.
				if (isSelectCurrent)
				{
					isSelectCurrent = false;
					for (int i = 0; i < arrObjectItems.size(); i++)
						((ProductItem) arrObjectItems.get(i)).isCheck = false;
					adpObjectList.notifyDataSetChanged();
					((ImageView) rootView.findViewById(R.id.ivCheckCurrent)).setImageResource(R.drawable.me_collect_btn_select_n);
				}
				else
				{
					isSelectCurrent = true;
					isSelectAll = false;
					for (int i = 0; i < arrObjectItems.size(); i++)
						((ProductItem) arrObjectItems.get(i)).isCheck = true;
					adpObjectList.notifyDataSetChanged();
					((ImageView) rootView.findViewById(R.id.ivCheckCurrent)).setImageResource(R.drawable.me_collect_btn_select);
					((ImageView) rootView.findViewById(R.id.ivCheckAll)).setImageResource(R.drawable.me_collect_btn_select_n);
				}
				break;

			case R.id.llAll:
				// Select-all changes the same isCheck flags over the same loaded items as
				// select-current. Only the two flags and their icons differ.
				if (isSelectAll)
				{
					isSelectAll = false;
					for (int i = 0; i < arrObjectItems.size(); i++)
						((ProductItem) arrObjectItems.get(i)).isCheck = false;
					adpObjectList.notifyDataSetChanged();
					((ImageView) rootView.findViewById(R.id.ivCheckAll)).setImageResource(R.drawable.me_collect_btn_select_n);
				}
				else
				{
					isSelectCurrent = false;
					isSelectAll = true;
					for (int i = 0; i < arrObjectItems.size(); i++)
						((ProductItem) arrObjectItems.get(i)).isCheck = true;
					adpObjectList.notifyDataSetChanged();
					((ImageView) rootView.findViewById(R.id.ivCheckCurrent)).setImageResource(R.drawable.me_collect_btn_select_n);
					((ImageView) rootView.findViewById(R.id.ivCheckAll)).setImageResource(R.drawable.me_collect_btn_select);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Holds a type's name and id.
	 */
	private class TypeItem
	{
		public String typeName = "";

		public String typeID = "";
	}

	/**
	 * Called when llBtn is clicked.
	 */
	void relatedProduct()
	{

	}
	
	/**
	 * Called from onResume, from pull-to-refresh when no load is running, and from the broadcast
	 * receiver.
	 */
	void RefreshData()
	{
		
	}
	
	/**
	 * Sends the companion broadcast through LocalBroadcastManager, so it reaches only receivers in
	 * this app process.
	 */
	void RefreshLinkedData()
	{
		Intent it = new Intent("RefreshLinkedProductsCount");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
	}
}
