/*
 * Shows the rooms returned for the current user's ids in a pull-to-refresh list, loading them
 * eight at a time through RetrofitUtils.Request, with every result delivered to `handler`. A busy
 * flag from the base class (getThread_flag/setThread_flag) lets only one request run at a time,
 * and the handler clears it on every result. A row's first button records selPosition, selRoomID
 * and dlgType and then opens a confirm dialog. The dialog's OK button sends an end-live or delete
 * request, and the handler applies the result to that same position. A timer_handler loop, ticking
 * once a second, rewrites the countdown text of visible rows through the TextView each RoomItem
 * keeps.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.RoomItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class RoomListActivity extends MyBaseActivity implements
		View.OnClickListener {

	/**
	 * Inner ListView of lvList. Its positions run one ahead of arrObjectItems indexes, which is
	 * why the click listener and refreshTime subtract 1.
	 */
	private ListView actualListView;
	private AdpObjectList adpObjectList = null;
	/**
	 * Holds RoomItem objects. The adapter is given this same list reference, so changes made in
	 * the handler show up after notifyDataSetChanged.
	 */
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();

	/**
	 * Last page requested. Page 1 means the handler replaces the whole list; higher pages append
	 * to it.
	 */
	private int page_no = 1;
	/**
	 * True only when the last page returned at least 8 items. It gates loading more pages on
	 * scroll.
	 */
	private boolean isMore = false;
	// 将要删除的位置
	private int selPosition = 0;
	// 对话框类型
	private int dlgType = 0;
	// 选中的房间id
	private String selRoomID = "";

	/**
	 * Values for dlgType, set by a row's first button and read when the confirm dialog's OK is
	 * pressed.
	 */
	public static final int TYPE_LIVE_COMPLETE = 50;
	public static final int TYPE_LIVE_DELETE = 51;

	private ImageView ivTouxiang;
	private PullToRefreshListView lvList;

	/**
	 * Receives every request result, keyed by "type": logout, roomInfo for a page of rooms, live
	 * for ending a live and deleteRoom for deleting a room.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every request packs its result into the message Bundle under these keys.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			ArrayList<ParceableObject> arrExtraList = msg.getData()
					.getParcelableArrayList("extraArrList");

			// The busy state is ended on every result, success or failure; otherwise no later
			// request could start.
			hideProgress();
			setThread_flag(false);
			lvList.onRefreshComplete();

			if (!CheckHttpReturn(mContext, state)) {
				// A failed next page is asked for again on the next scroll instead of skipped.
				if (type == CallUtils.roomInfo && page_no > 1) {
					page_no -= 1;
				}
				return;
			}

			switch (type) {
			case CallUtils.logout:
				// 注销
				if (state == 0) {
					logout();
				}
				break;
			case CallUtils.roomInfo:
				if (state == 0) {
					// A page with fewer than 8 items is taken as the last one. For example, page 2
					// returning 5 rooms sets isMore false, so scrolling loads nothing further.
					if (arrExtraList == null || arrExtraList.size() < 8) {
						isMore = false;
					} else {
						isMore = true;
					}

					if (arrExtraList == null) {
						arrExtraList = new ArrayList<ParceableObject>();
					}
					if (arrObjectItems == null) {
						arrObjectItems = new ArrayList<Object>();
					}

					// Page 1 replaces the list, for example after onResume or pull-to-refresh;
					// later pages append.
					if (page_no == 1) {
						arrObjectItems.clear();
					}

					arrObjectItems.addAll(arrExtraList);

					updateAdapter();

					// Only the received list is emptied. addAll already copied its item references
					// into arrObjectItems.
					arrExtraList.clear();
				}
				break;
			case CallUtils.live:
				// 设置直播完成
				if (state == 0) {
					// selPosition was set when the dialog opened, and the list may have changed
					// since then. The bounds check keeps get from throwing.
					if (selPosition < 0
							|| selPosition >= arrObjectItems.size()) {
						break;
					}
					((RoomItem) arrObjectItems.get(selPosition)).status = "2";
					updateAdapter();
				}

				// The server message is shown whether or not state was 0.
				Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			case CallUtils.deleteRoom:
				// 删除房间
				if (state == 0) {
					if (selPosition < 0
							|| selPosition >= arrObjectItems.size()) {
						break;
					}
					// Removing shifts later items down. notifyDataSetChanged rebinds the rows, so
					// their position tags match again.
					arrObjectItems.remove(selPosition);
					updateAdapter();
				}

				Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs a self-rescheduling loop: each message 1000 refreshes the countdowns and posts another
	 * one a second later.
	 */
	private Handler timer_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// 刷新时间
				refreshTime();

				Message message = Message.obtain();
				message.what = 1000;
				timer_handler.sendMessageDelayed(message, 1000);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_room);

		initView();

		// Starts the one-second loop that onDestroy stops.
		Message message = Message.obtain();
		message.what = 1000;
		timer_handler.sendMessageDelayed(message, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the once-per-second tick started in onCreate.
		timer_handler.removeMessages(1000);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();// 调用父类的onResume()

		// Reloads page 1 every time the screen becomes visible, for example on returning from room
		// creation. It is skipped if a request is already running.
		getListData();
	}

	private void initView() {
		ivTouxiang = (ImageView) findViewById(R.id.ivMark);

		findViewById(R.id.ivReturn).setVisibility(View.GONE);
		ivTouxiang.setVisibility(View.VISIBLE);
		imageLoader.displayImage(myglobal.user.getUserIcon(), ivTouxiang,
				ImageLoaderUtil.getDspOptionMember());

		findViewById(R.id.loOption).setOnClickListener(this);
		TextView btnOption = (TextView) findViewById(R.id.btnOption);
		btnOption.setVisibility(View.VISIBLE);
		btnOption.setText(getString(R.string.activity_setting_logout1));

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(myglobal.user.getUserName().equals("") ? getString(R.string.lbl_unknow_name)
				: myglobal.user.getUserName());

		findViewById(R.id.lobtnCreate).setOnClickListener(this);

		// 准备好listview
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);

		adpObjectList = new AdpObjectList(this, arrObjectItems);
		actualListView.setAdapter(adpObjectList);

		// listview点击事件
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点中的位置
						selPosition = position - 1;
						if (selPosition >= 0) {
							if (selPosition >= arrObjectItems.size()) {
								return;
							}
						}
					}
				});

		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
				// 是否滚动到底部
				if (firstVisibleItem + visibleItemCount + 3 > totalItemCount) {
					// onScroll fires repeatedly. The busy flag and isMore stop duplicate or
					// pointless page requests.
					if (isMore && !getThread_flag()) {// 当前没有工作线程
						setThread_flag(true);
						// Incremented before the request is sent. The handler takes it back on
						// failure, so the same page is retried.
						page_no += 1;

						CallUtils.roomInfo call = RetrofitUtils
								.createApi(CallUtils.roomInfo.class);
						RetrofitUtils.Request(mContext, CallUtils.roomInfo,
								call.getCall(myglobal.PHPSESSID, "room_info",
										myglobal.user.getUuid(),
										myglobal.user.getUserIdx(),
										Integer.toString(page_no)), handler);
					}
				}
			}
		});

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While another request is running, the pull just closes the refresh indicator and
				// loads nothing.
				if (getThread_flag()) {
					// 当前工作线程正在工作
					MyUtil.postRefreshComplete(lvList);
				} else {
					setThread_flag(true);
					// Resetting to 1 makes the handler replace the list rather than append.
					page_no = 1;

					CallUtils.roomInfo call = RetrofitUtils
							.createApi(CallUtils.roomInfo.class);
					RetrofitUtils.Request(mContext, CallUtils.roomInfo,
							call.getCall(myglobal.PHPSESSID, "room_info",
									myglobal.user.getUuid(),
									myglobal.user.getUserIdx(), "1"), handler);
				}
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.loOption:
			logoutApp();
			break;

		// 创建房间
		case R.id.lobtnCreate:
			Intent it = new Intent(mContext, RoomSetDirectActivity.class);
			startActivity(it);
			break;

		case R.id.btn_confirm_no:
			dlg.dismiss();
			break;
		case R.id.btn_confirm_ok:
			// The OK button of the dialog from show_Confirm lands here. dlgType, set by a row's
			// first button, picks the request.
			if (dlgType == TYPE_LIVE_COMPLETE) {
				// 停播
				setLiveComplete();
			} else if (dlgType == TYPE_LIVE_DELETE) {
				// 删除房间
				deleteRoom();
			}

			dlg.dismiss();
			break;
		}
	}

	/**
	 * 注销
	 */
	private void logoutApp() {
		// Only sent when idle. On state 0 the handler calls logout().
		if (!getThread_flag()) {
			setThread_flag(true);

			CallUtils.logout call = RetrofitUtils
					.createApi(CallUtils.logout.class);
			RetrofitUtils.Request(mContext, CallUtils.logout, call.getCall(myglobal.PHPSESSID,
					"logout", myglobal.user.getUuid(), myglobal.user
							.getUserIdx()), handler);

			showProgress();
		}
	}

	/**
	 * 获取房间列表
	 */
	private void getListData() {
		if (!getThread_flag()) {
			setThread_flag(true);

			// Always restarts from page 1, so the result replaces the list.
			page_no = 1;

			CallUtils.roomInfo call = RetrofitUtils
					.createApi(CallUtils.roomInfo.class);
			RetrofitUtils.Request(
					mContext,
					CallUtils.roomInfo,
					call.getCall(myglobal.PHPSESSID, "room_info",
							myglobal.user.getUuid(), myglobal.user.getUserIdx(),
							"1"), handler);

			showProgress();
		}
	}

	/**
	 * 设置直播完成
	 */
	private void setLiveComplete() {
		if (!getThread_flag()) {
			setThread_flag(true);

			// Ends the live of selRoomID with the fixed arguments shown. On success the handler
			// sets that row's status to "2".
			CallUtils.live call = RetrofitUtils.createApi(CallUtils.live.class);
			RetrofitUtils.Request(mContext, CallUtils.live, call.getCall(myglobal.PHPSESSID,
					"live", myglobal.user.getUuid(),
					myglobal.user.getUserIdx(), selRoomID, "0", "1", "", ""),
					handler);
			showProgress();
		}
	}

	/**
	 * 删除房间
	 */
	private void deleteRoom() {
		// An empty selRoomID means no row was chosen, so no request is sent.
		if (selRoomID.equals("")) {
			return;
		}
		if (!getThread_flag()) {
			setThread_flag(true);

			CallUtils.deleteRoom call = RetrofitUtils
					.createApi(CallUtils.deleteRoom.class);
			RetrofitUtils
					.Request(mContext, CallUtils.deleteRoom, call.getCall(myglobal.PHPSESSID,
							"delete_room", myglobal.user.getUuid(),
							myglobal.user.getUserIdx(), selRoomID), handler);
			showProgress();
		}
	}

	/**
	 * Caches a row's views and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {

		LinearLayout lobtnRoom = null;
		ImageView ivPhoto = null;
		ImageView ivVideoPlay = null;
		TextView tvRoomID = null;
		TextView tvTitle = null;
		TextView tvStartDate = null;
		TextView tvTime = null;
		TextView tvStatus = null;
		TextView tvLabel = null;
		TextView tvNeedPay = null;
		TextView tvOnline = null;
		TextView tvMoney = null;
		TextView tvLikes = null;
		TextView tvButton1 = null;
		TextView tvButton2 = null;
		LinearLayout loFenxiang = null;
	}

	/**
	 * 房间列表适配器
	 */
	public class AdpObjectList extends BaseAdapter {

		/**
		 * The same list reference the activity mutates, so getCount always reflects the current
		 * items.
		 */
		private ArrayList<?> arrListItem = null;

		public AdpObjectList(Context context, ArrayList<?> arrItem) {
			this.arrListItem = arrItem;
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

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View v = convertView;

			// Inflates and builds a holder only for new rows; recycled rows reuse the holder from
			// their tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_room_old, null);// 自定义的布局

				viewHolder = new ViewHolder();
				viewHolder.lobtnRoom = (LinearLayout) v
						.findViewById(R.id.lobtnRoom);
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.ivVideoPlay = (ImageView) v
						.findViewById(R.id.ivVideoPlay);
				viewHolder.tvRoomID = (TextView) v.findViewById(R.id.tvRoomID);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				viewHolder.tvStartDate = (TextView) v
						.findViewById(R.id.tvStartDate);
				viewHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
				viewHolder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
				viewHolder.tvLabel = (TextView) v.findViewById(R.id.tvLabel);
				viewHolder.tvNeedPay = (TextView) v
						.findViewById(R.id.tvNeedPay);
				viewHolder.tvOnline = (TextView) v.findViewById(R.id.tvOnline);
				viewHolder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
				viewHolder.tvLikes = (TextView) v.findViewById(R.id.tvLikes);
				viewHolder.tvButton1 = (TextView) v
						.findViewById(R.id.tvButton1);
				viewHolder.tvButton2 = (TextView) v
						.findViewById(R.id.tvButton2);
				viewHolder.loFenxiang = (LinearLayout) v
						.findViewById(R.id.loFenxiang);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			RoomItem currentItem = (RoomItem) arrListItem.get(position);
			if (currentItem != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				viewHolder.tvRoomID.setText(currentItem.roomId);
				viewHolder.tvTitle.setText(currentItem.roomName);
				// startTime is parsed by MyUtil and shown as "yyyy-MM-dd HH:mm". Live rooms
				// overwrite this with the elapsed time below.
				viewHolder.tvStartDate.setText(sdf.format(MyUtil
						.getDateFromString(currentItem.startTime)));
				// Empty counts from the server are shown as "0".
				viewHolder.tvOnline
						.setText(currentItem.online.equals("") ? "0"
								: currentItem.online);
				viewHolder.tvMoney
						.setText(currentItem.rewardMoney.equals("") ? "0"
								: currentItem.rewardMoney);
				viewHolder.tvLikes
						.setText(currentItem.likes.equals("") ? "0"
								: currentItem.likes);
				viewHolder.tvLabel.setText(currentItem.label2_name);

				// 关联到时对象
				currentItem.setTvTime(viewHolder.tvTime);

				// needpay codes "0" to "4" each pick a label, text color and border for the
				// viewing mode.
				if (currentItem.needpay.equals("0")) {
					viewHolder.tvNeedPay.setText("  "
							+ getString(R.string.activity_live_info_mode_public)
							+ "  ");
					viewHolder.tvNeedPay.setTextColor(getResources().getColor(
							R.color.green_normal));
					viewHolder.tvNeedPay.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.border_green_0dp));
				} else if (currentItem.needpay.equals("1")) {
					viewHolder.tvNeedPay
							.setText("  "
									+ getString(R.string.activity_live_info_mode_member)
									+ "  ");
					viewHolder.tvNeedPay.setTextColor(getResources().getColor(
							R.color.red_normal));
					viewHolder.tvNeedPay.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.border_red_0dp));
				} else if (currentItem.needpay.equals("2")) {
					viewHolder.tvNeedPay
							.setText("  "
									+ getString(R.string.activity_live_info_mode_student)
									+ "  ");
					viewHolder.tvNeedPay.setTextColor(getResources().getColor(
							R.color.blue_normal));
					viewHolder.tvNeedPay.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.border_blue_0dp));
				} else if (currentItem.needpay.equals("3")) {
					viewHolder.tvNeedPay
							.setText("  "
									+ getString(R.string.activity_live_info_mode_paid)
									+ "  ");
					viewHolder.tvNeedPay.setTextColor(getResources().getColor(
							R.color.yellow_text));
					viewHolder.tvNeedPay.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.border_yellow_0dp));
				} else if (currentItem.needpay.equals("4")) {
					viewHolder.tvNeedPay
							.setText("  "
									+ getString(R.string.activity_live_info_mode_encrypt)
									+ "  ");
					viewHolder.tvNeedPay.setTextColor(getResources().getColor(
							R.color.red_normal));
					viewHolder.tvNeedPay.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.border_red_0dp));
				}

				// Status "1" means live, "2" means ended, and anything else means not started yet.
				if (currentItem.status.equals("1")) {
					// 已开始
					viewHolder.tvStatus
							.setText(getString(R.string.list_item_live_already_begin));
					viewHolder.tvStatus.setTextColor(Color.parseColor("#41d387"));

					// 计算时间差
					String dstr = MyUtil.getTimeDifference(currentItem.startTime + ":00", MyUtil.getCurFormattedDate("yyyy-MM-dd HH:mm:ss"));
					viewHolder.tvStartDate.setText(dstr);
					
					// 按钮1为“结束”
					viewHolder.tvButton1.setText(getString(R.string.list_item_live_end));
					viewHolder.tvButton1.setTextColor(Color.parseColor("#888888"));
					
					// 按钮2为“继续直播”
					viewHolder.tvButton2.setText(getString(R.string.activity_live_camera_living_continue1));
					viewHolder.tvButton2.setTextColor(Color.parseColor("#41d387"));
					
					viewHolder.ivVideoPlay.setVisibility(View.GONE);
				} else if (currentItem.status.equals("2")) {
					// 已完成
					viewHolder.tvStatus.setText("");
					viewHolder.tvTime.setText("");
					
					// 按钮1为“删除”
					viewHolder.tvButton1.setText(getString(R.string.list_item_live_delete));
					viewHolder.tvButton1.setTextColor(Color.parseColor("#888888"));
					
					// 按钮2为“回看”
					viewHolder.tvButton2.setText(getString(R.string.activity_live_camera_living_look_back));
					viewHolder.tvButton2.setTextColor(Color.parseColor("#41d387"));
					
					viewHolder.ivVideoPlay.setVisibility(View.VISIBLE);

				} else {
					// 未开始
					viewHolder.tvStatus
							.setText(getString(R.string.list_item_live_ready_to_begin));
					viewHolder.tvStatus.setTextColor(Color.parseColor("#ffffff"));
					
					
					// 按钮1为“删除”
					viewHolder.tvButton1.setText(getString(R.string.list_item_live_delete));
					viewHolder.tvButton1.setTextColor(Color.parseColor("#888888"));
					
					// 按钮2为“开始直播”(直播前转换为RoomSetParamActivity)
					viewHolder.tvButton2.setText(getString(R.string.activity_live_camera_living_begin));
					viewHolder.tvButton2.setTextColor(Color.parseColor("#888888"));
					
					viewHolder.ivVideoPlay.setVisibility(View.GONE);
				}

				imageLoader.displayImage(currentItem.cover,
						viewHolder.ivPhoto,
						ImageLoaderUtil.getDspOptionRoundPortrait());

				// 标记item与btn进行关联,供点击事件使用
				viewHolder.lobtnRoom.setTag(Integer.toString(position));
				viewHolder.lobtnRoom.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						if (pos >= 0 && pos < arrListItem.size()) {
							RoomItem obj = (RoomItem) arrListItem.get(pos);
							
							// Tapping an ended room opens nothing.
							if(obj.status.equals("2")){
								return;
							}
							
							Intent it = new Intent(mContext,
									RoomSetInfoActivity.class);
							it.putExtra("callType", 17);
							it.putExtra("roomId", obj.roomId);// 房间id
							it.putExtra("title", obj.roomName);// 房间名称
							it.putExtra("summary", obj.summary);// 房间简介
							it.putExtra("label1", obj.label1);
							it.putExtra("label2", obj.label2);
							it.putExtra("fenlei", obj.label1_name + " "
									+ obj.label2_name);
							it.putExtra("selMode", MyUtil.getIntFromString(obj.needpay));// 可看模式
							it.putExtra("startTime", obj.startTime);// 开始时间
							it.putExtra("screenType", obj.screenType);// 横屏或竖屏
							it.putExtra("cover", obj.cover);// 封面图
							it.putExtra("extra", obj.extra);
							startActivity(it);
						}
					}
				});

				// 标记item与btn进行关联,供点击事件使用--------第一个按钮
				viewHolder.tvButton1.setTag(Integer.toString(position));
				viewHolder.tvButton1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 点击事件执行
						selPosition = MyUtil.getIntFromString((String) v.getTag());
						if (selPosition >= 0 && selPosition < arrListItem.size()) {
							RoomItem obj = (RoomItem) arrListItem.get(selPosition);

							selRoomID = obj.roomId;
							// Rooms with ids "1" and "2" get no dialog.
							if (selRoomID.equals("1") || selRoomID.equals("2")) {
								// 这两个房间不做处理
								return;
							}

							// A live room is offered ending; any other status is offered deletion.
							if (obj.status.equals("1")) {
								dlgType = TYPE_LIVE_COMPLETE;
								// 显示是否结束直播
								show_Confirm(getString(R.string.list_item_live_whether_to_end));
							} else {
								dlgType = TYPE_LIVE_DELETE;
								// 显示删除房间
								show_Confirm(getString(R.string.lbl_sure_to_delete));
							}
						}
					}
				});

				// 标记item与btn进行关联,供点击事件使用--------第二个按钮
				viewHolder.tvButton2.setTag(Integer.toString(position));
				viewHolder.tvButton2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						if (pos >= 0 && pos < arrListItem.size()) {
							RoomItem obj = (RoomItem) arrListItem.get(pos);
							
							if(obj.status.equals("2")){
								return;
							} else {
								Intent it = new Intent(mContext,
										RoomSetParamActivity.class);
		
								it.putExtra("live_id", obj.roomId);// 房间id
								it.putExtra("rtmpurl", obj.rtmpurl);// 推流地址
								it.putExtra("QRcode", obj.QRCode);// 二维码
								// Passes true when screenType is "0".
								it.putExtra("screenType", obj.screenType.equals("0"));// 横屏或竖屏
								startActivity(it);
							}
						}
					}
				});

				// 标记item与btn进行关联,供点击事件使用--------转发按钮
				viewHolder.loFenxiang.setTag(Integer.toString(position));
				viewHolder.loFenxiang.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = MyUtil.getIntFromString((String) v.getTag());
						if (pos >= 0 && pos < arrListItem.size()) {
							RoomItem obj = (RoomItem) arrListItem.get(pos);

							Intent it = new Intent(mContext, ActionFenxiangActivity.class);
							it.putExtra("sel_idx", obj.roomId);
							it.putExtra("sel_url", obj.rtmpurl);
							it.putExtra("img_url", obj.cover);
							it.putExtra("title", obj.roomName);
							it.putExtra("content", obj.summary);
							it.putExtra("QRCode", obj.QRCode);
							startActivityForResult(it, 421);
						}
					}
				});
			}

			return v;
		}
	}

	/**
	 * 刷新时间显示
	 */
	private void refreshTime() {
		if (actualListView == null) {
			return;
		}

		// Covers item indexes from first-1 through last-1, matching the one-row offset between
		// list positions and items.
		for (int i = actualListView.getFirstVisiblePosition() - 1; i < actualListView
				.getLastVisiblePosition(); i++) {
			if (i >= 0 && i < arrObjectItems.size()) {
				RoomItem item = (RoomItem) arrObjectItems.get(i);
				
				TextView tvTime = item.getTvTime();
				// A live room ("1") shows its elapsed time in tvStartDate, so like an ended one it
				// gets no countdown.
				if (tvTime != null && !item.status.equals("2") && !item.status.equals("1")) {
					
					Date startDate = MyUtil.getDateFromString(item.startTime);
					Date curDate = new Date();

					long dd = 0;	//天
					long hh = 0;	//时
					long mm = 0;	//分
					long ss = 0;	//秒

					// Treated as seconds until the start. Zero or negative leaves every part 0, so
					// the text reads 00:00:00.
					long delay = MyUtil.secondsBetween(curDate, startDate);
					if (delay > 0) {
						// For example, delay 3725 gives 0 days, 1 hour, 2 minutes and 5 seconds,
						// shown as "01:02:05 后开始".
						dd = delay / 86400;
						hh = (delay % 86400) / 3600;
						mm = (delay % 3600) / 60;
						ss = (delay % 60);
					}

					String strDelay = "";
					// A start a day or more away shows the start time instead of a countdown.
					if (dd > 0) {
						strDelay = item.startTime;
					} else if (hh > 0) {
						strDelay = String.format("%02d", hh) + ":"
								+ String.format("%02d", mm) + ":"
								+ String.format("%02d", ss) + " 后开始";
					} else if (mm > 0) {
						strDelay = "00:" + String.format("%02d", mm) + ":"
								+ String.format("%02d", ss) + " 后开始";
					} else {
						strDelay = "00:00:" + String.format("%02d", ss)
								+ " 后开始";
					}

					tvTime.setText(strDelay);
				} else if (tvTime != null) {
					tvTime.setText("");
				}
			}
		}
	}

	/**
	 * 对话框
	 */
	private MyBaseDialog dlg = null;

	public void show_Confirm(String sMsg) {
		try {
			// This activity handles both dialog buttons in onClick. If creating or showing the
			// dialog throws, the exception is swallowed and nothing is shown.
			dlg = new MyBaseDialog(mContext, R.style.Theme_Transparent,
					"dlgConfirm", "", sMsg, this, this);
			dlg.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 更新adp
	 * **/
	private void updateAdapter() {
		// The adapter is normally created in initView. This path only runs if it is still missing.
		if (adpObjectList == null) {
			adpObjectList = new AdpObjectList(this, arrObjectItems);
			lvList.setAdapter(adpObjectList);
		}

		// Rebinds the visible rows so new data, status changes and removals appear.
		adpObjectList.notifyDataSetChanged();// 通知listview数据改变，刷新界面
	}

	/**
	 * 再次退出控制
	 */
	private boolean isPressedBack = false;

	/**
	 * 点击back键，提示您再点击一次退出当前界面
	 * **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A second back press within 2 seconds of the first closes the screen.
			if (isPressedBack) {
				this.finish();
			} else {
				displayToastShort(getString(R.string.activity_live_camera_press_again_to_exit));

				isPressedBack = true;
				// Clears the flag after 2 seconds, so a later single press only shows the toast
				// again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isPressedBack = false;
					}
				}, 2000);

				result = false;
			}
			break;
		default:
			// All keys other than back keep the base behavior.
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
