/*
 * Shows a pull-to-refresh, paged list of replay rooms fetched from the server, and lets the user
 * play, share or delete each room. RefreshData loads page 1 on resume, on pull-down and on a local
 * broadcast, and the scroll listener asks for the next page when the list nears its end. Both
 * requests report to the single handler, which merges myglobal.arrayRoomReplay into arrObjectItems
 * and notifies the adapter. The base class thread flag is set before each request and cleared when
 * the handler runs, so a second load or delete is not started meanwhile. A delete passes through a
 * confirm dialog whose buttons reach onClick, and sharing opens an activity whose result comes
 * back to onActivityResult under request code 421.
 */
package com.star.livecloud.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import com.star.livecloud.activity.RadioBackedActivity;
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

public class fragRoomHuifang extends MyBaseFragment implements View.OnClickListener {
	/**
	 * Bundle key under which newInstance stores the position and onCreate reads it back.
	 */
	public static final String ARG_POSITION = "position";
	
	PullToRefreshListView lvList;
	AdpObjectList adpObjectList=null;

	ListView actualListView;
	private int position;
	private MyBroadcastReceiver myReceiver;
	/**
	 * Row index set by a row's delete button before the confirm dialog opens, and read again by
	 * the handler's deleteRoom branch when the server answers.
	 */
	private int selPosition=0;
	private int dlgType=0;
	/**
	 * Room id captured with selPosition; deleteRoom sends it and does nothing while it is empty.
	 */
	private String selRoomID="";
	
	/**
	 * Each near-end scroll increments it before requesting, RefreshData resets it to 1, and the
	 * handler clears the list only when it is 1.
	 */
	int page_no=1;  //보여준 페지번호
	int cur_position=0;
	boolean refresh_start=false;
	/**
	 * True only when the last reply held at least 8 rooms; the scroll listener requests another
	 * page only while it is true.
	 */
	boolean isMore=false;

	/**
	 * The adapter keeps this same list object, so changes the handler makes show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<RoomItem> arrObjectItems = new ArrayList<RoomItem>();

	/**
	 * Stores the position in the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static fragRoomHuifang newInstance(int position) {
		fragRoomHuifang f= new fragRoomHuifang();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reads arguments with no null check, so the fragment must be built through newInstance.
		position = getArguments().getInt(ARG_POSITION);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.star.alivc.action.RefreshMainFragment");

		myReceiver  = new MyBroadcastReceiver();
		// Registered in onCreate and unregistered in onDestroy, so refresh broadcasts reach the
		// fragment for its whole lifetime.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		recoverVariables();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// The inflated list is wrapped in this full-size FrameLayout, and the wrapper is what the
		// fragment returns.
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		View view = inflater.inflate(R.layout.frag_list_pull_to, container, false);
		lvList = (PullToRefreshListView) view.findViewById(R.id.lvList);
		actualListView=lvList.getRefreshableView();

		lvList.setScrollingWhileRefreshingEnabled(true);

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position>=1 && (position>arrObjectItems.size())){

				}
			}
		});

		lvList.setOnScrollListener(new AbsListView.OnScrollListener() { // 滚动监听
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE: // 空闲状态
						break;
					case SCROLL_STATE_TOUCH_SCROLL: // 滚动状态
						break;
					case SCROLL_STATE_FLING: // 触摸后滚动
						break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when fewer than three rows remain below the visible ones; with 20 rows,
				// first visible 12 and 6 visible, 12+6+3=21 > 20, so it fires.
				if ((totalItemCount>0) && ((firstVisibleItem + visibleItemCount + 3) > totalItemCount)) {
					// The flag check keeps the many scroll callbacks from sending duplicate page
					// requests while one is pending.
					if (isMore && !getThread_flag()){
						setThread_flag(true);

						// Advanced before the request; if the reply fails, the handler steps it
						// back so the same page is asked for again.
						page_no++;

						CallUtils.replayInfo replayInfo = RetrofitUtils.createApi(CallUtils.replayInfo.class);
						RetrofitUtils.Request(mContext, CallUtils.replayInfo,
								replayInfo.getCall(myglobal.PHPSESSID, "replay_info", myglobal.user.getUuid(), myglobal.user.getUserIdx(),Integer.toString(page_no)),
								handler);
					}
				}
			}

		});

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// If a request is already pending, a pull only ends the spinner instead of
				// starting a second load.
				if (getThread_flag())
					MyUtil.postRefreshComplete(lvList);
				else{
					RefreshData();
				}
			}
		});

		adpObjectList = new AdpObjectList(mContext, arrObjectItems);

		lvList.setAdapter(adpObjectList);

		fl.addView(view);

		return fl;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads page 1, so once the reply arrives, any further pages loaded earlier
		// are replaced.
		RefreshData();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply carries its request type and its status in the message bundle.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			
			// Progress, the thread flag and the pull spinner are reset for every reply, before its
			// outcome is checked.
			hideProgress();
			setThread_flag(false);

			lvList.onRefreshComplete();

			if (CheckHttpReturn(mContext, state)) 
				switch(type){
					case CallUtils.replayInfo:
						if (state==0) {
							// a full page means more may follow
							if ((myglobal.arrayRoomReplay!=null) && (myglobal.arrayRoomReplay.size()>=8))
								isMore=true;
							else
								isMore=false;

							if (arrObjectItems==null)
								arrObjectItems=new ArrayList<RoomItem>();

							// Page 1 replaces the list and later pages append; after a pull with
							// 16 rows shown, page_no is 1, so the list is cleared and the new 8
							// rows are added.
							if (page_no==1 ){
								arrObjectItems.clear();
							}

							arrObjectItems.addAll(myglobal.arrayRoomReplay);
							// Emptied after copying so the next reply does not append the same
							// rooms a second time.
							myglobal.arrayRoomReplay.clear(); //初级化

							adpObjectList.notifyDataSetChanged();
						}
						break;

					case CallUtils.deleteRoom:
						if (state==0){
							// An out-of-range index leaves the switch here, so neither the removal
							// nor the toast happens.
							if (!((selPosition>=0)&&(selPosition<arrObjectItems.size())))
								break;
							arrObjectItems.remove(selPosition);
							adpObjectList.notifyDataSetChanged();
						}
						// Shows the server's message whether or not the delete succeeded.
						Toast.makeText(mContext, myglobal.retMsg,Toast.LENGTH_SHORT).show();
						break;

				}
			// A failed next page is asked for again on the next scroll instead of skipped.
			else if (type==CallUtils.replayInfo && page_no>1)
				page_no--;
		}
	};
	
	@Override
	public void onClick(View v) {
		// Receives the confirm dialog's buttons, because show_Confirm passes this fragment as the
		// dialog's listener.
		int i=v.getId();
		switch (i) {
		case R.id.btn_confirm_no:
			dlg.dismiss();
			break;
		case R.id.btn_confirm_ok:
			// Issues the delete while selRoomID still holds the chosen room, then closes the
			// dialog.
			deleteRoom();
			dlg.dismiss();
			break;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		LinearLayout		lobtnPlay = null;
		ImageView		ivPhoto = null;
		TextView			tvRoomID = null;
		TextView			tvTitle = null;
		TextView			tvStartDate = null;
		TextView			tvLabel = null;
		TextView			tvRemainDay = null;
		TextView			tvTime = null;
		ImageView		ivNeedPay = null;
		TextView			tvVideoType = null;
		TextView			tvOnline = null;
		TextView			tvMoney = null;
		TextView			tvLikes = null;
		TextView tvButton=null;
		LinearLayout		loFenxiang = null;
	}

	public class AdpObjectList extends BaseAdapter {
		private ArrayList<?> arrListItem;
		public AdpObjectList(Context context, ArrayList<?> objects) {
			// Keeps a reference to the list, not a copy, so it always reflects arrObjectItems.
			arrListItem=objects;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder viewHolder;
			// New rows are inflated and scaled once by AutoUtils, while recycled rows reuse the
			// holder stored in their tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_room1, null);

				viewHolder = new ViewHolder();
				viewHolder.lobtnPlay = (LinearLayout) v.findViewById(R.id.lobtnPlay);
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvRoomID = (TextView) v.findViewById(R.id.tvRoomID);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				viewHolder.tvStartDate = (TextView) v.findViewById(R.id.tvStartDate);
				viewHolder.tvLabel = (TextView) v.findViewById(R.id.tvLabel);
				viewHolder.tvRemainDay = (TextView) v.findViewById(R.id.tvRemainDay);
				viewHolder.ivNeedPay = (ImageView) v.findViewById(R.id.ivNeedPay);
				viewHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
				viewHolder.tvVideoType = (TextView) v.findViewById(R.id.video_tpye);
				viewHolder.tvOnline = (TextView) v.findViewById(R.id.tvOnline);
				viewHolder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
				viewHolder.tvLikes = (TextView) v.findViewById(R.id.tvLikes);
				viewHolder.tvButton = (TextView) v.findViewById(R.id.tvButton);
				viewHolder.loFenxiang = (LinearLayout) v.findViewById(R.id.loFenxiang);

				v.setTag(viewHolder);
				AutoUtils.autoSize(v);
			}
			else
				viewHolder = (ViewHolder) v.getTag();
			
			// If the item is null, a recycled row keeps whatever content it showed before.
			RoomItem item = (RoomItem)arrListItem.get(position);
			if(item != null) {
				// Start times are shown to the minute.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				viewHolder.tvRoomID.setText(item.roomId);
				viewHolder.tvTitle.setText(item.roomName);
				viewHolder.tvStartDate.setText(sdf.format(MyUtil.getDateFromString(item.startTime)));
				// Empty counts from the server are shown as "0".
				viewHolder.tvOnline.setText(item.online.equals("") ? "0" : item.online);
				viewHolder.tvMoney.setText(item.rewardMoney.equals("") ? "0" : item.rewardMoney);
				viewHolder.tvLikes.setText(item.likes.equals("") ? "0" : item.likes);

				viewHolder.tvLabel.setText(item.label2_name);
				viewHolder.tvRemainDay.setText(item.recordExpire);

				imageLoader.displayImage(item.cover, viewHolder.ivPhoto, ImageLoaderUtil.getDspOptionRoundPortrait());
				// Type "4" gets the replay label here and opens LiveVideoActivity on play; any
				// other type uses the other label and RadioBackedActivity.
				if ("4".equals(item.type)) {
					viewHolder.tvVideoType.setText(getResources().getString(R.string.list_item_live_replay));
					viewHolder.tvTime.setText(getResources().getString(R.string.list_item_live_replay));
				} else {
					viewHolder.tvVideoType.setText(getResources().getString(R.string.list_item_live_rehear));
					viewHolder.tvTime.setText(getResources().getString(R.string.list_item_live_rehear));
				}

				// Codes "0" to "4" each pick a badge; any other value leaves the image unchanged,
				// so a recycled row keeps the badge of its previous item.
				if (item.needpay.equals("0")) {
					viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_free));
				}
				else
					if (item.needpay.equals("1"))
						viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_member));
					else
						if (item.needpay.equals("2"))
							viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_stu));
						else
							if (item.needpay.equals("3"))
								viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_pay));
							else
								if (item.needpay.equals("4")) {
									viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_password));
								}

				// The row index travels as a string tag, and the click parses it back and checks
				// it against the current list size before use.
				viewHolder.lobtnPlay.setTag(Integer.toString(position));
				viewHolder.lobtnPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = MyUtil.getIntFromString((String) v.getTag());

						if ((position >= 0) && (position < arrListItem.size())) {
							RoomItem item = (RoomItem) arrListItem.get(position);
							// Without a video URL, playback is not started; the item's tip is
							// shown, or a generic error if the tip is empty.
							if (item.videoURL.equals("")) {
								displayToastShort(item.videoTip.equals("")? getString(R.string.lbl_video_url_error) : item.videoTip);
								return;
							}

							Intent it;
							if (item.type.equals("4")) {
								it = new Intent(mContext, LiveVideoActivity.class);
								it.putExtra("call_type", LiveVideoActivity.TYPE_ROOM_HUIFANG);
							} else {
								it = new Intent(mContext, RadioBackedActivity.class);
								it.putExtra("call_type", RadioBackedActivity.TYPE_ROOM_HUIFANG);
							}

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
				});

				viewHolder.tvButton.setTag(Integer.toString(position));
				viewHolder.tvButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stored in the shared field so the handler can remove this row after the
						// server confirms the delete.
						selPosition = MyUtil.getIntFromString((String) v.getTag());

						if ((selPosition >= 0) && (selPosition < arrListItem.size())) {
							RoomItem item = (RoomItem) arrListItem.get(selPosition);
							selRoomID = item.roomId;

							// Rooms with id "1" or "2" never get the delete confirmation.
							if (!selRoomID.equals("1") && !selRoomID.equals("2")) {
								dlgType = RoomListActivity.TYPE_LIVE_DELETE;

								show_Confirm(getString(R.string.lbl_sure_to_delete));
							}
						}
					}
				});

				viewHolder.loFenxiang.setTag(Integer.toString(position));
				viewHolder.loFenxiang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = MyUtil.getIntFromString((String) v.getTag());

						if ((position >= 0) && (position < arrListItem.size())) {
							RoomItem item = (RoomItem) arrListItem.get(position);
							// Sharing needs a QR code; an empty one only shows an error toast.
							if (item.QRCode.equals(""))
								displayToastShort(getString(R.string.lbl_url_error_to_share));
							else {
								Intent it = new Intent(mContext, ActionFenxiangActivity.class);
								it.putExtra("sel_idx", item.roomId);
								it.putExtra("sel_url", item.rtmpurl);
								it.putExtra("img_url", item.cover);
								it.putExtra("title", item.roomName);
								it.putExtra("content", item.summary);
								it.putExtra("QRCode", item.QRCode);
								// Request code 421 is the one onActivityResult checks.
								startActivityForResult(it, 421);
							}
						}
					}
				});
			}
			return v;
		}
	}

	
	/**
	 * Does nothing while a request is pending; otherwise it resets paging and asks explicitly for
	 * page "1".
	 */
	void  RefreshData(){
		if (!getThread_flag()) {
			setThread_flag(true);
			page_no = 1;

			CallUtils.replayInfo replayInfo = RetrofitUtils.createApi(CallUtils.replayInfo.class);
			RetrofitUtils.Request(mContext, CallUtils.replayInfo,
					replayInfo.getCall(myglobal.PHPSESSID, "replay_info", myglobal.user.getUuid(), myglobal.user.getUserIdx(), "1"),
					handler);
		}
	}

	//Room 삭제
	private void deleteRoom(){
		// Needs a selected room and no pending request; the progress shown below is hidden by the
		// handler when the reply arrives.
		if (selRoomID.equals("") || getThread_flag()) return;
		setThread_flag(true);

		CallUtils.deleteRoom deleteRoom = RetrofitUtils.createApi(CallUtils.deleteRoom.class);
		RetrofitUtils.Request(mContext, CallUtils.deleteRoom,
				deleteRoom.getCall(myglobal.PHPSESSID, "delete_room", myglobal.user.getUuid(), myglobal.user.getUserIdx(), selRoomID),
				handler);

		showProgress();
	}

	/**
	 * Ends the pull spinner after a 500 ms delay on a new main-thread Handler.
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
	 * Holds the most recent confirm dialog so onClick can dismiss it.
	 */
	private MyBaseDialog dlg=null;
	//Confirm 띄우기
	private void show_Confirm(String content)
	{
		// Any exception while building or showing the dialog is swallowed, so no confirmation
		// appears and no delete follows.
		try {
			dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent,
					"dlgConfirm", "",content ,
					this, this);
			dlg.show();
		}
		catch (Exception e)
		{}
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		public MyBroadcastReceiver() {
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null)	{
				String action = intent.getAction();

				if (action == null)
					return;

				// Matches the single action registered in onCreate and reloads page 1.
				if (action.equals("com.star.alivc.action.RefreshMainFragment")) {
					RefreshData();
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, even for request code 421.
		if (data == null)
			return;

		boolean showQRCode = data.getBooleanExtra("showQRCode",false);
		String selIdx = data.getStringExtra("selIdx");
		String QRCode = data.getStringExtra("QRCode");

		switch (requestCode) {
		case 421:
			// Needs both extras and the flag, and casts the host activity to RoomMainActivity to
			// show the QR code layout.
			if (showQRCode && (selIdx != null) && (QRCode != null))
				((RoomMainActivity) getActivity()).showQRCodeLayout(QRCode, selIdx);
			break;
		}
	}
}
