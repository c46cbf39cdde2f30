/*
 * Lets the user pick a two-level label: a first list of parent labels and, once a parent is
 * chosen, a second list of its children, where tapping a child returns the pair to the caller.
 * initData sends the label-tree request, and handler builds beans from the reply, marks those
 * whose ids match the incoming "label1"/"label2" extras as checked, and fills the first list.
 * Binding or tapping the checked parent row swaps the second list's adapter to that parent's
 * children. The fields tvCurrentFenLei1, ivCurrentFenLei1 and tvCurrentFenLei2 remember the
 * highlighted views so the next pick can restore their normal look.
 */
package com.star.livecloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.bean.LabelTypeBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class RoomSelectFenLeiActivity extends MyBaseActivity implements View.OnClickListener {
	
	private TextView tvFenLei1;
	private ListView lvFenLei1;
	private TextView tvFenLei2;
	private ListView lvFenLei2;

	/**
	 * Parent labels; the first adapter wraps this same list object, so rows added in handler show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<LabelTypeBean> arrFenlei1Items;
	private AdpFenLei1List adpFenLei1List;
	/**
	 * Replaced on every parent selection by that parent's child list, together with a new second
	 * adapter.
	 */
	private ArrayList<LabelTypeBean> arrFenlei2Items;
	private AdpFenLei2List adpFenLei2List;
	private String room_id;
	
	/**
	 * Ids and names of the current choice; the names are joined as "label1Name - label2Name" in
	 * the result.
	 */
	private String label1 = "";
	private String label1Name = "";
	private String label2 = "";
	private String label2Name = "";

	private TextView lineTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_select_fenlei);
		
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.llClose).setOnClickListener(this);
		tvFenLei1 = (TextView)findViewById(R.id.tvFenLei1);
		tvFenLei2 = (TextView)findViewById(R.id.tvFenLei2);
		lvFenLei1 = (ListView)findViewById(R.id.lvFenLei1);
		lvFenLei2 = (ListView)findViewById(R.id.lvFenLei2);
		lineTextView = (TextView) findViewById(R.id.tv_line_selectfenlei_activity);
	}
	
	private void initData() {
		arrFenlei1Items = new ArrayList<LabelTypeBean>();
		adpFenLei1List = new AdpFenLei1List(mContext,arrFenlei1Items);
		lvFenLei1.setAdapter(adpFenLei1List);
		
		arrFenlei2Items = new ArrayList<LabelTypeBean>();
		adpFenLei2List = new AdpFenLei2List(mContext,arrFenlei2Items);
		lvFenLei2.setAdapter(adpFenLei2List);
		
		// getStringExtra gives null for a missing extra, so equals(label1) is then false for every
		// row and nothing starts checked.
		label1 = getIntent().getStringExtra("label1");
		label2 = getIntent().getStringExtra("label2");
		CallUtils.get_video_pros getFenleiCall = RetrofitUtils.createApi(CallUtils.get_video_pros.class);
		// Request code get_video_pros is what routes the reply to its case in the handler.
		RetrofitUtils.Request(mContext, CallUtils.get_video_pros,getFenleiCall.getCall(myglobal.PHPSESSID,"get_video_pros",null),handler);
		// The dialog is shown after the request is queued; handler hides it at the start of every
		// message it gets.
		showLoadingDialog();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llClose:
			finish();
			break;
		}
	}
	

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Reads the request code and state from the message bundle; CheckHttpReturn must accept
		// the state before anything is parsed, and only state 0 of get_video_pros fills the lists.
		public void handleMessage(Message msg) {
			hideLoading();
			int type, state;
			type = msg.getData().getInt("type");
			state = msg.getData().getInt("state");
			setThread_flag(false);
			hideProgress();
			if (!CheckHttpReturn(mContext, state)) {
				return;
			}
			switch (type) {
			case CallUtils.get_video_pros:
				if (state == 0) {
					try {
						// The reply is read as an object whose label_list holds entries with id,
						// name and a child_label array of id/name pairs; any missing key throws
						// JSONException, which is logged and leaves the rows added so far.
						JSONObject dataJson = new JSONObject(msg.getData().getString("extraInfo"));
						JSONArray labelArray = dataJson.getJSONArray("label_list");
						int len = labelArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = labelArray.getJSONObject(i);
							LabelTypeBean model = new LabelTypeBean();
							model.setId(obj.getString("id"));
							model.setName(obj.getString("name"));
							if (model.getId().equals(label1)) {
								model.setIs_checked(true);
								// Reassigns the same id; the point of this branch is to capture
								// the matching name for the result string.
								label1 = model.getId();
								label1Name = model.getName();
							} else {
								model.setIs_checked(false);
							}
							
							JSONArray labelChildArray = obj.getJSONArray("child_label");
							int childLen = labelChildArray.length();
							ArrayList<LabelTypeBean> arrChildLabels = new ArrayList<>();
							for (int j = 0; j < childLen; j++) {
								JSONObject childObj = labelChildArray.getJSONObject(j);
								LabelTypeBean  childLabel = new LabelTypeBean();
								childLabel.setId(childObj.getString("id"));
								childLabel.setName(childObj.getString("name"));
								if (childLabel.getId().equals(label2)) {
									childLabel.setIs_checked(true);
									label2 = childLabel.getId();
									label2Name = childLabel.getName();
								} else {
									childLabel.setIs_checked(false);
								}
								arrChildLabels.add(childLabel);
							}
							model.setChildLabel(arrChildLabels);
							// Rows are appended to the existing list, not replacing it.
							arrFenlei1Items.add(model);
						}
						adpFenLei1List.notifyDataSetChanged();
	 					// labelName is read as "parent - child", e.g. "Music - Piano" puts "Music"
	 					// in the first header and "Piano" in the second.
	 					String name=getIntent().getStringExtra("labelName");
	 					if(!MyUtil.isEmpty(name)){
							tvFenLei1.setText(""+name.split(" - ")[0]);
							lineTextView.setVisibility(View.VISIBLE);
							tvFenLei2.setText(""+name.split(" - ")[1]);						
	 					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				break;
			}
		}
	};

	/**
	 * Adapter over the parent labels; it shares its list with arrFenlei1Items rather than holding
	 * its own.
	 */
	public class AdpFenLei1List extends BaseAdapter {
		private ArrayList<LabelTypeBean> arrListItem;

		public AdpFenLei1List(Context rContext, ArrayList<LabelTypeBean> objects) {
			arrListItem = objects;
		}

		@Override
		public int getCount() {
			return arrListItem.size();
		}

		@Override
		public LabelTypeBean getItem(int position) {
			return arrListItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its view holder and runs AutoUtils.autoSize only on a
		 * freshly inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View myView = convertView;
			FenLei1ViewHolder rViewHolder;
			if (myView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				myView = inflater.inflate(R.layout.list_item_fenlei1,null);
				rViewHolder = new FenLei1ViewHolder();
				
				rViewHolder.ivSelect = (ImageView)myView.findViewById(R.id.ivSelect);
				rViewHolder.tvFenLeiName = (TextView)myView.findViewById(R.id.tvFenLeiName);

				myView.setTag(rViewHolder);
				AutoUtils.autoSize(myView);
			} else {
				rViewHolder = (FenLei1ViewHolder) myView.getTag();
			}
			
			final LabelTypeBean bean = getItem(position);
			rViewHolder.tvFenLeiName.setText(bean.getName());
			
			// The listener is set on every bind, so a recycled row always acts on the bean of its
			// current position.
			myView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					label1 = bean.getId();
					label1Name = bean.getName();
					// The tapped label is now the checked one, so a later bind keeps its children.
					for (LabelTypeBean item : arrListItem) {
						item.setIs_checked(item == bean);
					}
					tvFenLei1.setText(bean.getName());
					// A new parent invalidates the shown child name, though label2 keeps its old
					// value until a child is tapped.
					tvFenLei2.setText("");
					// The remembered views may by now belong to another position because of
					// recycling; they are reset to the unselected look before this row is
					// highlighted.
					if(ivCurrentFenLei1 != null) {
						ivCurrentFenLei1.setImageDrawable(getResources().getDrawable(R.drawable.live_lselect_btn_n));
					}
					if(tvCurrentFenLei1 != null) {
						tvCurrentFenLei1.setTextColor(getResources().getColor(R.color.gray_text333333));
					}
					if(tvCurrentFenLei2 != null) {
						tvCurrentFenLei2.setTextColor(getResources().getColor(R.color.gray_888888));
					}
					ivCurrentFenLei1 = (ImageView)v.findViewById(R.id.ivSelect);
					ivCurrentFenLei1.setImageDrawable(MyUtil.getThemeDrawable(mContext,"live_lselect_btn_s"));
					tvCurrentFenLei1 = (TextView)v.findViewById(R.id.tvFenLeiName);
					tvCurrentFenLei1.setTextColor(MyUtil.getThemeColor(mContext));
					arrFenlei2Items = bean.getChildLabel();
					adpFenLei2List = new AdpFenLei2List(mContext, arrFenlei2Items);
					lvFenLei2.setAdapter(adpFenLei2List);
					lineTextView.setVisibility(View.VISIBLE);
				}
				
			});
			// This runs on every bind of the checked row (the preselected one, then the last tapped
			// one), not only the first, and each time it rebinds the second list to that row's
			// children.
			LabelTypeBean model = this.getItem(position);
			// Here bean and model are the same item, so the children set are those of the row
			// being bound.
			if (model.isIs_checked()) {
				ivCurrentFenLei1 = (ImageView)myView.findViewById(R.id.ivSelect);
				ivCurrentFenLei1.setImageDrawable(MyUtil.getThemeDrawable(mContext,"live_lselect_btn_s"));
				tvCurrentFenLei1 = (TextView)myView.findViewById(R.id.tvFenLeiName);
				tvCurrentFenLei1.setTextColor(MyUtil.getThemeColor(mContext));
				arrFenlei2Items = bean.getChildLabel();
				adpFenLei2List = new AdpFenLei2List(mContext, arrFenlei2Items);
				lvFenLei2.setAdapter(adpFenLei2List);
			}

			return myView;
		}
	}
	
	public class FenLei1ViewHolder {
		ImageView ivSelect = null;
		TextView tvFenLeiName = null;
	}

	/**
	 * Adapter over one parent's children; a tap on a row completes the selection and closes the
	 * screen.
	 */
	public class AdpFenLei2List extends BaseAdapter {
		private ArrayList<LabelTypeBean> arrListItem;

		public AdpFenLei2List(Context rContext, ArrayList<LabelTypeBean> objects) {
			arrListItem = objects;
		}

		@Override
		public int getCount() {
			return arrListItem.size();
		}

		@Override
		public LabelTypeBean getItem(int position) {
			return arrListItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View myView = convertView;
			FenLei2ViewHolder rViewHolder;
			if (myView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				myView = inflater.inflate(R.layout.list_item_fenlei2,null);
				rViewHolder = new FenLei2ViewHolder();
				
				rViewHolder.tvFenLeiName = (TextView)myView.findViewById(R.id.tvFenLeiName);

				myView.setTag(rViewHolder);
				AutoUtils.autoSize(myView);
			} else {
				rViewHolder = (FenLei2ViewHolder) myView.getTag();
			}
			
			final LabelTypeBean bean =  getItem(position);
			rViewHolder.tvFenLeiName.setText(bean.getName());
			
			myView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the result from the stored pair, e.g. label1Name "Music" and
					// label2Name "Piano" give name "Music - Piano".
					label2 = bean.getId();
					label2Name = bean.getName();
					tvFenLei2.setText(bean.getName());
					if(tvCurrentFenLei2 != null) {
						tvCurrentFenLei2.setTextColor(getResources().getColor(R.color.gray_888888));
					}
					tvCurrentFenLei2 = (TextView)v.findViewById(R.id.tvFenLeiName);
					tvCurrentFenLei2.setTextColor(MyUtil.getThemeColor(mContext));
					Intent intent = new Intent();
					intent.putExtra("label1", label1);
					intent.putExtra("label2", label2);
					intent.putExtra("name", label1Name + " - " + label2Name);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			});
			LabelTypeBean model = this.getItem(position);
			// The checked flag is consumed on its first bind, so the preselected child is
			// highlighted once; later binds, including after the second list is rebuilt over the
			// same child list, show it unhighlighted.
			if (model.isIs_checked()) {
				model.setIs_checked(false);
				tvCurrentFenLei2 = (TextView)myView.findViewById(R.id.tvFenLeiName);
				tvCurrentFenLei2.setTextColor(MyUtil.getThemeColor(mContext));
			}
			
			return myView;
		}
	}
	public class FenLei2ViewHolder {
		TextView tvFenLeiName = null;
	}
	/**
	 * Views of the highlighted rows; null until something is highlighted, hence the null checks
	 * before resetting them.
	 */
	private TextView tvCurrentFenLei1;
	private ImageView ivCurrentFenLei1;
	private TextView tvCurrentFenLei2;
}
