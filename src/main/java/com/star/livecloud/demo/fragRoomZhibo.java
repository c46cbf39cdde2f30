/*
 * Shows the signed-in user's rooms in a pull-to-refresh list, loading them a page at a time from
 * the room_info call, and lets the user open, edit, share, end or delete each room. Every request
 * goes through RetrofitUtils with `handler` as the reply target. The base class's thread flag is
 * set before each request and cleared when any reply arrives, so a new request starts only after
 * the previous one has come back. Row buttons record the chosen index and room ID in selPosition
 * and selRoomID, a confirm dialog routes through onClick to the live or delete_room call, and the
 * reply removes that index from arrObjectItems, the list the adapter shares. A one-second timer
 * rewrites the time text of visible rows through the TextView each item keeps from getView.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.star.livecloud.activity.LiveRadioActivity;
import com.star.livecloud.activity.LiveVideoActivity;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyBaseFragment;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.RoomItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class fragRoomZhibo extends MyBaseFragment implements View.OnClickListener
{
	PullToRefreshListView lvList;
	ListView actualListView;
	AdpObjectList adpObjectList = null;

	private int selPosition = 0;
	private int dlgType = 0;

	private String selRoomID = "";

	int page_no = 1;
	int cur_position = 0;

	boolean refresh_start = false;
	boolean isMore = false;
	private AlertDialog dialog = null;

	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	/**
	 * Receives every network reply; the bundle carries the request type, a state code, a content
	 * string and, for room_info, the parsed rows under "extraArrList". Created with the
	 * no-argument constructor, it is bound to the looper of the thread that builds the fragment.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");

			// These three steps run before the result is checked, so the busy flag, progress
			// indicator and pull animation are reset even when the request failed and the method
			// returns early.
			setThread_flag(false);
			hideProgress();
			lvList.onRefreshComplete();

			if (!CheckHttpReturn(mContext, state))
			{
				// A failed next page is asked for again on the next scroll instead of skipped.
				if ((type == CallUtils.roomInfo) && (page_no > 1))
					page_no--;
				return;
			}

			switch (type)
			{
				case CallUtils.roomInfo:
					if (state == 0)
					{
						// A page with at least 8 rows is taken to mean another page may follow;
						// for example, 8 rows sets isMore and lets onScroll ask for the next page,
						// while 5 rows stops further paging.
						if ((arrExtraList != null) && (arrExtraList.size() >= 8))
							isMore = true;
						else
							isMore = false;
						if (arrExtraList == null)
							arrExtraList = new ArrayList<ParceableObject>();
						if (arrObjectItems == null)
							arrObjectItems = new ArrayList<Object>();
						// Page 1 replaces the whole list, as for a pull-to-refresh or onResume,
						// while later pages append to what is already shown.
						if (page_no == 1)
							arrObjectItems.clear();

						arrObjectItems.addAll(arrExtraList);
						arrExtraList.clear();

						adpObjectList.notifyDataSetChanged();
					}
					break;

				case CallUtils.live:
					if (state == 0)
					{
						// selPosition comes from the last tvButton1 click; an index outside the
						// list skips both the removal and the toast.
						if ((selPosition < 0) || (selPosition >= arrObjectItems.size()))
							break;
						arrObjectItems.remove(selPosition);
						adpObjectList.notifyDataSetChanged();

						// Only a successful reply to request type live removes the row and
						// broadcasts that the main fragment should refresh. A type deleteRoom reply
						// removes the row without a broadcast.
						Intent it = new Intent("com.star.alivc.action.RefreshMainFragment");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
					}
					// The server's message is shown whatever the state, so a refused request still
					// tells the user why.
					Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT).show();
					break;

				case CallUtils.deleteRoom:
					if (state == 0)
					{
						if ((selPosition < 0) || (selPosition >= arrObjectItems.size()))
							break;
						arrObjectItems.remove(selPosition);
						adpObjectList.notifyDataSetChanged();
					}
					Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Drives refreshTime once a second: each message of what 1000 updates the rows and queues the
	 * next one, and the chain stops as soon as the fragment is no longer added.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timer_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1000:
					if (isAdded())
					{
						refreshTime();

						Message message = Message.obtain();
						message.what = 1000;
						timer_handler.sendMessageDelayed(message, 1000);
					}
					break;
			}
		}
	};

	public fragRoomZhibo()
	{
	}

	public static final String ARG_POSITION = "position";
	private int position;

	/**
	 * Callers should create the fragment here, because onCreate reads the position from the
	 * arguments bundle and needs it to be set.
	 */
	public static fragRoomZhibo newInstance(int position)
	{
		fragRoomZhibo f = new fragRoomZhibo();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		recoverVariables();

		// The inflated list is wrapped in a full-size FrameLayout, and that wrapper becomes the
		// fragment's root view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		View view = inflater.inflate(R.layout.frag_list_pull_to, container, false);

		lvList = (PullToRefreshListView) view.findViewById(R.id.lvList);
		actualListView = lvList.getRefreshableView();
		// The list can still be scrolled while a refresh runs, so onScroll may fire during a
		// request; the thread flag stops it from starting a second one.
		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if ((position >= 1) && (position > arrObjectItems.size()))
				{
				}
			}
		});

		lvList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{

					case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 当用户手指滑动且手指离开屏幕后的惯性滑动
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Loads more once the last visible row is within three of the end; for example,
				// first 10, visible 6 and total 18 gives 19 > 18, so page_no moves from 1 to 2 and
				// that page is requested.
				if ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount + 3 > totalItemCount))
				{
					if (isMore && !getThread_flag())
					{
						setThread_flag(true);
						page_no++;

						CallUtils.roomInfo call = RetrofitUtils.createApi(CallUtils.roomInfo.class);
						RetrofitUtils.Request(mContext, CallUtils.roomInfo, call.getCall(myglobal.PHPSESSID, "room_info", myglobal.user.getUuid(), myglobal.user.getUserIdx(), Integer.toString(page_no)), handler);
					}
				}
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// While a request is in flight, the pull only ends its animation; the reply
				// already on its way refreshes the rows.
				if (getThread_flag())
					MyUtil.postRefreshComplete(lvList);
				else
					RefreshData();
			}
		});

		// The adapter holds the same ArrayList object as arrObjectItems, so the handler's add,
		// clear and remove calls only need notifyDataSetChanged to show up.
		adpObjectList = new AdpObjectList(mContext, arrObjectItems);
		lvList.setAdapter(adpObjectList);
		fl.addView(view);

		// Starts the one-second time refresh chain handled by timer_handler.
		Message message = Message.obtain();
		message.what = 1000;
		timer_handler.sendMessageDelayed(message, 1000);

		return fl;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads page 1 whenever the fragment resumes, so changes made in the edit or live
		// screens show when the user returns.
		RefreshData();
	}

	@Override
	public void onClick(View v)
	{
		// Serves both dialogs: the begin-radio dialog (llCancleDialog, tvCancle, tvBeginLive) and
		// the MyBaseDialog confirm (btn_confirm_ok, btn_confirm_no), which passes this fragment as
		// its listener.
		int id = v.getId();
		switch (id)
		{
			case R.id.llCancleDialog:
			case R.id.tvCancle:
				dialog.dismiss();
				break;
			case R.id.tvBeginLive:
				dialog.dismiss();
				// The URL is read from the "selRmtp" preference that the row click stored just
				// before it opened this dialog.
				String rtmpURL = MyUtil.getStringPreferences(mContext, "selRmtp");
				LiveRadioActivity.RequestBuilder builder = new LiveRadioActivity.RequestBuilder().rtmpUrl(rtmpURL);
				LiveRadioActivity.startActivity(mContext, builder);
				break;

			case R.id.btn_confirm_no:
				dlg.dismiss();
				break;
			case R.id.btn_confirm_ok:
				// dlgType was set by the tvButton1 click that opened this confirm, and it picks
				// which request is sent for selRoomID.
				if (dlgType == RoomListActivity.TYPE_LIVE_COMPLETE)
					setLiveComplete();
				else if (dlgType == RoomListActivity.TYPE_LIVE_DELETE)
					deleteRoom();
				dlg.dismiss();
				break;
		}
	}

	/**
	 * Resets paging to page 1 and requests it, unless another request is already in flight, in
	 * which case nothing is sent.
	 */
	void RefreshData()
	{
		if (!getThread_flag())
		{
			setThread_flag(true);
			page_no = 1;
			CallUtils.roomInfo call = RetrofitUtils.createApi(CallUtils.roomInfo.class);
			RetrofitUtils.Request(mContext, CallUtils.roomInfo, call.getCall(myglobal.PHPSESSID, "room_info", myglobal.user.getUuid(), myglobal.user.getUserIdx(), "1"), handler);
		}
	}

	/**
	 * Sends the "live" call for selRoomID with the fixed arguments shown and keeps the progress
	 * indicator up until the handler gets the reply.
	 */
	private void setLiveComplete()
	{
		if (!getThread_flag())
		{
			setThread_flag(true);
			CallUtils.live call = RetrofitUtils.createApi(CallUtils.live.class);
			RetrofitUtils.Request(mContext, CallUtils.live, call.getCall(myglobal.PHPSESSID, "live", myglobal.user.getUuid(), myglobal.user.getUserIdx(), selRoomID, "0", "1", "", ""), handler);
			showProgress();
		}
	}

	/**
	 * Besides the busy check, an empty selRoomID sends nothing, so no request goes out before a
	 * row button has chosen a room.
	 */
	private void deleteRoom()
	{
		if (!selRoomID.equals("") && !getThread_flag())
		{
			setThread_flag(true);
			CallUtils.deleteRoom call = RetrofitUtils.createApi(CallUtils.deleteRoom.class);
			RetrofitUtils.Request(mContext, CallUtils.deleteRoom, call.getCall(myglobal.PHPSESSID, "delete_room", myglobal.user.getUuid(), myglobal.user.getUserIdx(), selRoomID), handler);
			showProgress();
		}
	}

	/**
	 * Runs every second from timer_handler and rewrites the time text of the rows on screen
	 * through the TextView that getView stored on each RoomItem.
	 */
	private void refreshTime()
	{
		if (actualListView != null)
		{
			// The index runs from one below the first visible position to one below the last; for
			// example, first 1 and last 4 gives i = 0 to 3, and the bounds check skips any index
			// outside the data list.
			for (int i = actualListView.getFirstVisiblePosition() - 1; i < actualListView.getLastVisiblePosition(); i++)
			{
				if ((i < 0) || (i >= arrObjectItems.size()))
					continue;
				RoomItem item = (RoomItem) arrObjectItems.get(i);
				TextView tvTime = item.getTvTime();
				if (tvTime == null)
					return;
				Date current = new Date();
				long d = 0;
				long h = 0;
				long m = 0;
				long s = 0;

				// Status "2" clears the text, "5" and "6" show the suspended string, and "1" shows
				// the elapsed time as getView does; any other status shows a countdown to the
				// start time.
				if (item.status.equals("2"))
				{
					tvTime.setText("");
				}
				else if (item.status.equals("5") || item.status.equals("6"))
				{
					tvTime.setText(getString(R.string.list_item_suspended));
				}
				else if (item.status.equals("1"))
				{
					// A live room keeps showing how long it has been live, as getView shows it.
					tvTime.setText(MyUtil.getTimeDifference(item.startTime + ":00", MyUtil.getCurFormattedDate("yyyy-MM-dd HH:mm:ss")));
				}
				else
				{
					// The gap in seconds is split into days, hours, minutes and seconds only when
					// it is positive; otherwise all four stay 0 and the text reads "00:00:00".
					Date toDate = MyUtil.getDateFromString(item.startTime);
					long between = MyUtil.secondsBetween(current, toDate);
					if (between > 0)
					{
						d = between / (3600 * 24);
						h = (between % (3600 * 24)) / 3600;
						m = (between % 3600) / 60;
						s = between % 60;
					}
					String t = "";
					// A gap of a day or more shows the raw start time; for example, 90061 s gives
					// d = 1, while 3725 s gives h = 1, m = 2, s = 5 and the text "01:02:05".
					if (d > 0)
						t = item.startTime;
					else if (h > 0)
					{
						t = String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
					}
					else if (m > 0)
					{
						t = "00" + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
					}
					else
					{
						t = "00" + ":" + "00" + ":" + String.format("%02d", s);
					}
					tvTime.setText(t + " " + getString(R.string.list_item_begin_after));
				}
			}
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so a recycled row is rebound without calling
	 * findViewById again.
	 */
	public class ViewHolder
	{
		LinearLayout lobtnRoom = null;
		ImageView ivPhoto = null;
		ImageView ivVideoPlay = null;
		TextView tvRoomID = null;
		TextView tvTitle = null;
		TextView tvStartDate = null;
		TextView tvTime = null;
		TextView tvStatus = null;
		TextView tvLabel = null;
		ImageView ivNeedPay = null;
		TextView tvVideoType = null;
		TextView tvOnline = null;
		TextView tvMoney = null;
		TextView tvLikes = null;
		TextView tvButton1 = null;
		TextView tvButton2 = null;
		LinearLayout loFenxiang = null;
	}

	/**
	 * Binds RoomItem rows and wires each row's buttons; every element of the list is cast to
	 * RoomItem, so the list must hold only RoomItem objects.
	 */
	public class AdpObjectList extends BaseAdapter
	{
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
			return position;
		}

		@SuppressLint({"SimpleDateFormat", "InflateParams"})
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// When convertView is null, the row layout is inflated, its views are cached in a
			// ViewHolder tag and AutoUtils scales it once; otherwise the cached holder is reused.
			View v = convertView;
			ViewHolder viewHolder = null;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_room, null);

				viewHolder = new ViewHolder();
				viewHolder.lobtnRoom = (LinearLayout) v.findViewById(R.id.lobtnRoom);
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.ivVideoPlay = (ImageView) v.findViewById(R.id.ivVideoPlay);
				viewHolder.tvRoomID = (TextView) v.findViewById(R.id.tvRoomID);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				viewHolder.tvStartDate = (TextView) v.findViewById(R.id.tvStartDate);
				viewHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
				viewHolder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
				viewHolder.tvLabel = (TextView) v.findViewById(R.id.tvLabel);
				viewHolder.ivNeedPay = (ImageView) v.findViewById(R.id.ivNeedPay);
				viewHolder.tvVideoType = (TextView) v.findViewById(R.id.video_tpye);
				viewHolder.tvOnline = (TextView) v.findViewById(R.id.tvOnline);
				viewHolder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
				viewHolder.tvLikes = (TextView) v.findViewById(R.id.tvLikes);
				viewHolder.tvButton1 = (TextView) v.findViewById(R.id.tvButton1);
				viewHolder.tvButton2 = (TextView) v.findViewById(R.id.tvButton2);
				viewHolder.loFenxiang = (LinearLayout) v.findViewById(R.id.loFenxiang);
				v.setTag(viewHolder);

				AutoUtils.autoSize(v);
			}
			else
			{
				viewHolder = (ViewHolder) v.getTag();
			}

			RoomItem item = (RoomItem) arrListItem.get(position);
			if (item != null)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				viewHolder.tvRoomID.setText(item.roomId);
				viewHolder.tvTitle.setText(item.roomName);
				// The start time is parsed by MyUtil and shown to the minute in "yyyy-MM-dd HH:mm"
				// form.
				viewHolder.tvStartDate.setText(sdf.format(MyUtil.getDateFromString(item.startTime)));
				viewHolder.tvOnline.setText(item.online.equals("") ? "0" : item.online);
				viewHolder.tvMoney.setText(item.rewardMoney.equals("") ? "0" : item.rewardMoney);
				viewHolder.tvLikes.setText(item.likes.equals("") ? "0" : item.likes);
				viewHolder.tvLabel.setText(item.label2_name);
				// Binds the item to this row's time view so refreshTime can update it each second;
				// a recycled row passes its TextView on to the item now shown in it.
				item.setTvTime(viewHolder.tvTime);
				if("2".equals(item.type))
					viewHolder.tvVideoType.setText( getResources().getString(R.string.list_item_live_video_play));
				else
					viewHolder.tvVideoType.setText( getResources().getString(R.string.list_item_live_diantai_play));


				// Picks the price badge for needpay codes "0" to "4".
				if (item.needpay.equals("0"))
					viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_free));
				else if (item.needpay.equals("1"))
					viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_member));
				else if (item.needpay.equals("2"))
					viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_stu));
				else if (item.needpay.equals("3"))
					viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_pay));
				else if (item.needpay.equals("4"))
					viewHolder.ivNeedPay.setImageDrawable(getResources().getDrawable(R.drawable.text_password));

				// Status sets the status text, colours, the label of tvButton1 and the play icon;
				// for "1" the time text shows elapsed live time, while for "5", "6" and other
				// statuses the time text is left for refreshTime to fill.
				if (item.status.equals("1"))
				{
					viewHolder.tvStatus.setText(getString(R.string.list_item_live_already_begin));
					viewHolder.tvStatus.setTextColor(Color.parseColor("#41d387"));
					String diffTime = MyUtil.getTimeDifference(item.startTime+":00", MyUtil.getCurFormattedDate("yyyy-MM-dd HH:mm:ss"));
					viewHolder.tvTime.setText(diffTime);
					viewHolder.tvTime.setTextColor(Color.parseColor("#41d387"));
					viewHolder.tvButton1.setText(getString(R.string.list_item_live_end));
					viewHolder.tvButton1.setTextColor(Color.parseColor("#333333"));
					viewHolder.ivVideoPlay.setVisibility(View.GONE);
				}
				else if (item.status.equals("2"))
				{
					viewHolder.tvStatus.setText("");
					viewHolder.tvStatus.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.tvTime.setText("");
					viewHolder.tvTime.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.tvButton1.setText(getString(R.string.list_item_live_delete));
					viewHolder.tvButton1.setTextColor(Color.parseColor("#333333"));
					viewHolder.ivVideoPlay.setVisibility(View.VISIBLE);
				}
				else if (item.status.equals("5") || item.status.equals("6"))
				{
					viewHolder.tvStatus.setText(getString(R.string.list_item_live_already_begin));
					viewHolder.tvStatus.setTextColor(Color.parseColor("#41d387"));
					viewHolder.tvTime.setTextColor(Color.parseColor("#41d387"));
					viewHolder.tvButton1.setText(getString(R.string.list_item_live_end));
					viewHolder.tvButton1.setTextColor(Color.parseColor("#333333"));
					viewHolder.ivVideoPlay.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.tvStatus.setText(getString(R.string.list_item_live_ready_to_begin));
					viewHolder.tvStatus.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.tvTime.setTextColor(Color.parseColor("#ffffff"));
					viewHolder.tvButton1.setText(getString(R.string.list_item_live_delete));
					viewHolder.tvButton1.setTextColor(Color.parseColor("#333333"));
					viewHolder.ivVideoPlay.setVisibility(View.GONE);
				}

				imageLoader.displayImage(item.cover, viewHolder.ivPhoto, ImageLoaderUtil.getDspOptionRoundPortrait());

				// Each clickable view carries its row index as a string tag, and the listener
				// reads the tag at click time, so a recycled view acts on the row it currently
				// shows.
				viewHolder.lobtnRoom.setTag(Integer.toString(position));
				viewHolder.lobtnRoom.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = MyUtil.getIntFromString((String) v.getTag());
						if ((position >= 0) && (position < arrListItem.size()))
						{
							RoomItem item = (RoomItem) arrListItem.get(position);
							// Status "2" plays the room's recorded video URL, or shows a toast
							// when the URL is empty.
							if (item.status.equals("2"))
							{
								if(item.videoURL.equals("")){
									displayToastShort(getString(R.string.lbl_url_error_to_share));
								}else{
									Intent it = new Intent(mContext, LiveVideoActivity.class);
									it.putExtra("videoURL",item.videoURL);
									startActivity(it);
								}
							}else{
								// Type "2" opens the parameter screen; screenType goes over as a
								// boolean that is true when the value is "0".
								if(item.type.equals("2")){
									Intent it = new Intent(mContext, RoomSetParamActivity.class);
									it.putExtra("live_id", item.roomId);
									it.putExtra("rtmpurl", item.rtmpurl);
									it.putExtra("QRcode", item.QRCode);
									it.putExtra("title", item.roomName);
									it.putExtra("content", item.summary);
									it.putExtra("img_url", item.cover);
									it.putExtra("status", item.status);
									it.putExtra("screenType", item.screenType.equals("0"));
									startActivity(it);
								}else{
									// Other types save the room's fields to preferences, where the
									// begin-radio dialog's tvBeginLive handler later reads
									// "selRmtp".
									MyUtil.putStringPreferences(mContext, "selQRCode", item.QRCode);
									MyUtil.putStringPreferences(mContext, "selLiveID", item.roomId);
									MyUtil.putStringPreferences(mContext, "selTitle", item.roomName);
									MyUtil.putStringPreferences(mContext, "selContent", item.summary);
									MyUtil.putStringPreferences(mContext, "selRmtp", item.rtmpurl);
									MyUtil.putStringPreferences(mContext, "selImgURL", item.cover);
									MyUtil.putStringPreferences(mContext, "isRecord", "1");

									String setTime = item.startTime;
									String curTime = MyUtil.getCurrentDate();
									// When MyUtil.compareTime returns false the user is asked
									// before starting; when it returns true the radio screen opens
									// straight away.
									if (!MyUtil.compareTime(setTime, curTime))
									{
										showDialogForWhetherBeginRadio();
									}
									else
									{
										String rtmpURL = MyUtil.getStringPreferences(mContext, "selRmtp");
										LiveRadioActivity.RequestBuilder builder = new LiveRadioActivity.RequestBuilder().rtmpUrl(rtmpURL);
										LiveRadioActivity.startActivity(mContext, builder);
									}
								}
							}
						}
					}
				});

				viewHolder.tvButton1.setTag(Integer.toString(position));
				viewHolder.tvButton1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The index and room ID are stored in fields, not locals, because the
						// handler later removes this index and the confirm click sends this ID.
						selPosition = MyUtil.getIntFromString((String) v.getTag());
						if ((selPosition >= 0) && (selPosition < arrListItem.size()))
						{
							RoomItem item = (RoomItem) arrListItem.get(selPosition);
							selRoomID = item.roomId;

							// Room IDs "1" and "2" leave this button without effect, so no dialog
							// opens for them.
							if (selRoomID.equals("1") || selRoomID.equals("2"))
								return;
							// Statuses "1", "5" and "6" offer to end the live broadcast; every
							// other status offers deletion.
							if (item.status.equals("1") || item.status.equals("5") || item.status.equals("6"))
							{
								dlgType = RoomListActivity.TYPE_LIVE_COMPLETE;
								show_Confirm(getString(R.string.list_item_live_whether_to_end));
							}
							else
							{
								dlgType = RoomListActivity.TYPE_LIVE_DELETE;
								show_Confirm(getString(R.string.lbl_sure_to_delete));
							}
						}
					}
				});

				viewHolder.tvButton2.setTag(Integer.toString(position));
				viewHolder.tvButton2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = MyUtil.getIntFromString((String) v.getTag());
						if ((position >= 0) && (position < arrListItem.size()))
						{
							RoomItem item = (RoomItem) arrListItem.get(position);

							// Opens the room info editor with callType 17 and the room's current
							// values; playType is "0" for type "2" and "1" for any other type.
							Intent it = new Intent(mContext, RoomSetInfoActivity.class);
							it.putExtra("callType", 17);
							it.putExtra("roomId", item.roomId);
							it.putExtra("title", item.roomName);
							it.putExtra("summary", item.summary);
							it.putExtra("label1", item.label1);
							it.putExtra("label2", item.label2);
							it.putExtra("fenlei", item.label1_name + " " + item.label2_name);
							it.putExtra("selMode", MyUtil.getIntFromString(item.needpay));
							it.putExtra("startTime", item.startTime);
							it.putExtra("screenType", item.screenType);
							it.putExtra("extra", item.extra);
							it.putExtra("cover", item.cover);
							it.putExtra("playType",item.type.equals("2") ? "0":"1" );
							startActivity(it);
						}
					}
				});

				viewHolder.loFenxiang.setTag(Integer.toString(position));
				viewHolder.loFenxiang.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						int position = MyUtil.getIntFromString((String) v.getTag());
						if ((position >= 0) && (position < arrListItem.size()))
						{
							RoomItem item = (RoomItem) arrListItem.get(position);
							// Sharing needs a QR code; with one, the share screen is started with
							// request code 421, which onActivityResult handles.
							if (item.QRCode.equals("")){
								displayToastShort(getString(R.string.lbl_url_error_to_share));
							}else {
								Intent it = new Intent(mContext, ActionFenxiangActivity.class);
								it.putExtra("sel_idx", item.roomId);
								it.putExtra("title", item.roomName);
								it.putExtra("content", item.summary);
								it.putExtra("sel_url", item.rtmpurl);
								it.putExtra("img_url", item.cover);
								it.putExtra("QRCode", item.QRCode);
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
	 * Ends the pull-to-refresh animation 500 ms later on a new Handler bound to the looper of the
	 * calling thread.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList)
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				lvList.onRefreshComplete();
			}
		}, 500);
	}

	/**
	 * The confirm dialog currently shown; btn_confirm_ok and btn_confirm_no in onClick dismiss it.
	 */
	private MyBaseDialog dlg = null;

	/**
	 * Builds a MyBaseDialog of kind "dlgConfirm" with this fragment as both listeners, so its
	 * buttons come back to onClick; any exception thrown while building or showing it is caught
	 * here.
	 */
	private void show_Confirm(String content)
	{
		try
		{
			dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", "", content, this, this);
			dlg.show();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result without data is ignored.
		if (data == null)
			return;
		boolean showQRCode = data.getBooleanExtra("showQRCode", false);
		String selIdx = data.getStringExtra("selIdx");
		String QRCode = data.getStringExtra("QRCode");
		switch (requestCode)
		{
			// For the share screen's result, the host activity is cast to RoomMainActivity to show
			// the QR code, but only when the share screen asked for it and returned both values.
			case 421:
				if (showQRCode && (selIdx != null) && (QRCode != null))
					((RoomMainActivity) this.getActivity()).showQRCodeLayout(QRCode, selIdx);
				break;

		}
	}

	/**
	 * Asks whether to start the radio broadcast; all three clickable views route to onClick, and
	 * the AlertDialog is kept in `dialog` so onClick can dismiss it.
	 */
	private void showDialogForWhetherBeginRadio()
	{
		AlertDialog.Builder customizeDialog = new AlertDialog.Builder(getActivity());
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_whether_start_radio, null);
		dialogView.findViewById(R.id.llCancleDialog).setOnClickListener(this);
		dialogView.findViewById(R.id.tvBeginLive).setOnClickListener(this);
		dialogView.findViewById(R.id.tvCancle).setOnClickListener(this);
		customizeDialog.setView(dialogView);
		dialog = customizeDialog.create();
		dialog.show();
	}
}
