/*
 * Lets the user pick a two-level category. It starts with the current first-level and second-level
 * label idx values as extras, fetches the label lists from the server, and shows the first-level
 * labels four to a row, with the selected label's second-level labels expanded beneath its row.
 * The request sent by getRoomFenlei comes back through handler to parseLabels, which fills
 * arrMainItem and puts each entry's children in its subItems; the adapter draws from that list.
 * Label taps call selLabelItem or selSubLabelItem, which update the shared mainIdx, subIdx and
 * content fields and redraw, and Confirm hands those three values back as the activity result.
 */
package com.star.livecloud.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.livecloud.R;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.items.LabelItem;
import org.selrivo.items.LabelMainItem;
import org.selrivo.net.CallUtils;
import org.selrivo.net.RetrofitUtils;

public class RoomSetFenleiActivity extends MyBaseActivity implements View.OnClickListener {
	private ListView lvList;
	/**
	 * idx of the selected first-level label; seeded from the starting intent, matched against
	 * parsed items, replaced by selLabelItem and returned on confirm.
	 */
	private String mainIdx;
	/**
	 * idx of the selected second-level label; it becomes an empty string when the first-level
	 * choice changes, and an empty value blocks confirm.
	 */
	private String subIdx;
	/**
	 * Wraps arrMainItem itself, so items that parseLabels appends appear once notifyDataSetChanged
	 * runs.
	 */
	private MyListAdapter adapter = null;
	/**
	 * First-level labels in server order; after parsing, each one's subItems holds the
	 * second-level labels whose pIdx equals its idx.
	 */
	ArrayList<LabelMainItem> arrMainItem = new ArrayList<LabelMainItem>();
	/**
	 * Every parsed second-level label; selLabelItem walks it to clear all second-level selections
	 * at once.
	 */
	ArrayList<LabelItem> arrSubItem = new ArrayList<LabelItem>();
	/**
	 * Starts empty and is only filled by selSubLabelItem, so confirm needs a second-level tap in
	 * this session even when subIdx came in preset.
	 */
	private String content = "";		//分区内容：关联显示

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_set_fenlei);

		// A caller passes both extras, using an empty string when nothing is chosen, since
		// parseLabels compares each parsed idx against them with equals.
		mainIdx = getIntent().getStringExtra("mainIdx");
		subIdx = getIntent().getStringExtra("subIdx");

		// The adapter must exist before the response arrives, because parseLabels ends by calling
		// notifyDataSetChanged on it.
		initView();
		
		//获取分类标签
		getRoomFenlei();
	}

	private void initView()
	{
		findViewById(R.id.ivMark).setVisibility(View.GONE);
		findViewById(R.id.ivReturn).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);

		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.activity_live_info_category_selection));

		findViewById(R.id.btnConfirm).setOnClickListener(this);

		// Each ListView row holds up to four first-level labels; selection is handled by click
		// listeners on the individual label views set in getView and viewSubLabel, not by row
		// clicks.
		lvList = (ListView)findViewById(R.id.lvCommon);
		adapter = new MyListAdapter(RoomSetFenleiActivity.this, arrMainItem);
		lvList.setAdapter(adapter);	
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position < 0 || position < arrMainItem.size())
					return;
			}						
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
				
			// Confirm needs a second-level pick: content is non-empty only after selSubLabelItem
			// has run, and subIdx must be non-empty too; either check failing shows a toast and
			// keeps the screen open.
			case R.id.btnConfirm:
				if(content.trim().equals("")) {
					MyUtil.showToast(mContext, getString(R.string.activity_live_info_select_type));
					break;
				}
				
				if(subIdx.trim().equals("")) {
					MyUtil.showToast(mContext, getString(R.string.activity_live_info_select_secondary_type));
					break;
				}
				
				// The starting intent is reused as the result, so its other extras travel back
				// with these three overwritten; the caller receives them in onActivityResult with
				// RESULT_OK.
				Intent it = getIntent();
				it.putExtra("content", content);
				it.putExtra("mainIdx", mainIdx);
				it.putExtra("subIdx", subIdx);
				RoomSetFenleiActivity.this.setResult(RESULT_OK, it);
				finish();
				
				break;
		}
	}
	
	/**
	 * Gets the outcome of RetrofitUtils.Request on the thread that created it; the message data
	 * carries the request code as type, a status as state (0 means success here) and the response
	 * body as extraInfo.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{ 
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			// The busy flag and the progress dialog shown by getRoomFenlei are reset before the
			// status check, so they clear on failure as well.
			setThread_flag(false);
			hideProgress();
			// CheckHttpReturn decides whether the status is handled further; only then is the
			// request code dispatched.
			if(CheckHttpReturn(mContext, state)) 
			{ 
				switch(type) 
				{
					case CallUtils.getLable:
						if(state == 0) 
						{
							parseLabels(extraInfo);
						} 
						else 
						{
							// A non-zero status shows the message kept in myglobal.retMsg instead
							// of parsing.
							Toast.makeText(mContext, myglobal.retMsg, Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		}
	};

	//获取分类标签
	private void getRoomFenlei(){
		// createApi builds the getLable service; its getCall takes the session id, the action name
		// and the user's uuid.
		CallUtils.getLable getLable = RetrofitUtils.createApi(CallUtils.getLable.class);
		// Request code getLable must match the case in the handler, which parses the label lists.
		RetrofitUtils.Request(mContext, CallUtils.getLable,
				getLable.getCall(myglobal.PHPSESSID, "get_label", myglobal.user.getUuid()),
				handler);
		//显示进度框
		showProgress();
	}

	// 解析json
	private void parseLabels(String content) 
	{
		// Expects a body shaped like {"rs":{"first_level":[...],"second_level":[...]}}; an empty
		// body or one that is not a JSON object leaves the lists unchanged and skips the redraw.
		if(content==null || content.equals(""))
			return;
		JSONObject jsContentObj;
		try 
		{
			jsContentObj = (JSONObject) JSONValue.parse(content);
			if(jsContentObj == null)
				return;
		} 
		catch (Exception e) 
		{
			return;
		}
		// Any exception below, such as an element that is not an object, stops parsing where it
		// is, but the redraw after the catch still runs, so labels read so far are shown.
		try 
		{
			JSONObject jsBodyObj = (JSONObject) jsContentObj.get("rs");
			if(jsBodyObj == null)
				return;
			
			JSONObject jsMyItemObj;
			JSONArray jsMainArray = (JSONArray) jsBodyObj.get("first_level");
			JSONArray jsSubArray = (JSONArray) jsBodyObj.get("second_level");
			
			// Second-level labels are only read when first_level is present, so a body without it
			// shows nothing.
			if(jsMainArray != null) 
			{				
				for(int i=0; i<jsMainArray.size(); i++) 
				{
					jsMyItemObj = (JSONObject) jsMainArray.get(i);
					
					LabelMainItem item = new LabelMainItem();
					item.setPropertys(jsMyItemObj);
					// A first-level label whose idx equals the incoming mainIdx starts selected,
					// which makes getView expand its children on the first draw.
					if(mainIdx.equals(item.idx))
					{
						item.isSelected = true;
					}
					// Items are appended and the lists are not cleared, so each successful
					// response adds to what is already there.
					arrMainItem.add(item);
				}
				
				if(jsSubArray != null)
				{
					for(int i=0; i<jsSubArray.size(); i++) 
					{
						jsMyItemObj = (JSONObject) jsSubArray.get(i);
						
						LabelItem item = new LabelItem();
						item.setPropertys(jsMyItemObj);
						
						// Likewise pre-selects the incoming second-level label, which viewSubLabel
						// then colors green.
						if(subIdx.equals(item.idx))
						{
							item.isSelected = true;
						}
						arrSubItem.add(item);
					}
				}
				
				// Links children to parents by comparing every first-level idx with every pIdx; a
				// child whose pIdx matches no parent stays in arrSubItem but is never shown.
				// Example: parents with idx 1 and 2 and children with pIdx 2, 1, 2 give parent 1
				// one child and parent 2 two, in server order.
				for(int m=0; m<arrMainItem.size(); m++)
				{
					String parentIdx = arrMainItem.get(m).idx;
					for(int n=0; n<arrSubItem.size(); n++)
					{
						String temp = arrSubItem.get(n).pIdx;
						if(parentIdx.equals(temp))
						{
							arrMainItem.get(m).subItems.add(arrSubItem.get(n));
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
		}
		adapter.notifyDataSetChanged();
	}

	// 选择一级标签
	private void selLabelItem(int pos)
	{
		// pos is an index into arrMainItem, taken from the tags that getView sets; out-of-range
		// values are ignored.
		if(arrMainItem == null || pos >= arrMainItem.size())
			return;
				
		// Clears every first-level flag first so at most one label is left selected after this
		// call.
		for(int i=0; i<arrMainItem.size(); i++)
		{
			arrMainItem.get(i).isSelected = false;
		}
		// Another first-level label drops the second-level pick made under the old one.
		if(!arrMainItem.get(pos).idx.equals(mainIdx))
		{
			// Example: mainIdx is "3" with a chosen child and the label with idx "5" is tapped, so
			// subIdx and content become empty and Confirm asks for a second-level pick again;
			// tapping the already selected label keeps them.
			subIdx = "";
			content = "";
			for(LabelItem sub : arrSubItem)
				sub.isSelected = false;
		}
		
		arrMainItem.get(pos).isSelected = true;
		// The redraw makes getView expand the newly selected label's children and move the tip
		// marker under it.
		mainIdx = arrMainItem.get(pos).idx;
		adapter.notifyDataSetChanged();
	}
	
	// 选择二级标签
	private void selSubLabelItem(String info)
	{
		// The tag is "mainPos_subPos" as written by viewSubLabel; "2_5" selects child 5 of
		// arrMainItem[2], and a tag without an underscore is ignored.
		String [] val = info.split("_");
		if(val.length < 2)
			return;
		int mPos = MyUtil.getIntFromString(val[0]);
		int sPos = MyUtil.getIntFromString(val[1]);
		if(arrMainItem == null 
				|| mPos >= arrMainItem.size() 
				|| arrMainItem.get(mPos).subItems == null 
				|| arrMainItem.get(mPos).subItems.size() < 0)
			return;
		
		// Only the siblings under the same first-level label are cleared; selLabelItem clears the
		// others when the first-level label changes.
		for(int i=0; i<arrMainItem.get(mPos).subItems.size(); i++)
		{
			arrMainItem.get(mPos).subItems.get(i).isSelected = false;
		}
		
		// sPos is not range-checked here; the tag comes from viewSubLabel, which only writes
		// indices below the child count.
		arrMainItem.get(mPos).subItems.get(sPos).isSelected = true;
		subIdx = arrMainItem.get(mPos).subItems.get(sPos).idx;
		// content joins the two names with a space, so names A and B give "A B"; this is the text
		// handed back on confirm.
		content = arrMainItem.get(mPos).name + " " + arrMainItem.get(mPos).subItems.get(sPos).name;
		adapter.notifyDataSetChanged();
	}
	//展示二级标签
	private void viewSubLabel(LinearLayout contentLayout, int mPos)
	{
		// Rebuilds the expanded block for arrMainItem[mPos] each time getView draws a selected
		// label; old rows are removed first so redraws do not stack.
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    contentLayout.removeAllViews();
	    ArrayList<LabelItem> arrTemp = arrMainItem.get(mPos).subItems;
	    if(arrTemp == null || arrTemp.size() < 0)
	    	return;
	    
	    int size = arrTemp.size();
		// Each row of four children takes the full display width.
		int txWidth = MyUtil.getDisPlayWidth(mContext);
		
	    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(txWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
	    int i;
	    // Four children per row, with index stepping through the four slots. Example: six children
	    // give two rows, the second holding children 4 and 5 while its last two text views keep
	    // their inflated defaults.
	    for(i=0; i<size; i+=4)
	    {
	    	LinearLayout v = (LinearLayout)vi.inflate(R.layout.list_item_label_sub, null);

	    	LinearLayout loSubContent = (LinearLayout)v.findViewById(R.id.loSubContent);
	    	loSubContent.setLayoutParams(params);
	    	
	    	TextView tvSubCont0 = (TextView)v.findViewById(R.id.tvSubCont0);
	    	TextView tvSubCont1 = (TextView)v.findViewById(R.id.tvSubCont1);
	    	TextView tvSubCont2 = (TextView)v.findViewById(R.id.tvSubCont2);
	    	TextView tvSubCont3 = (TextView)v.findViewById(R.id.tvSubCont3);
	    	
	    	int index = i;
	    	if(index < size)
	    	{
	    		LabelItem item = arrTemp.get(index);
	    		if(item.isSelected)
	    		{
	    			tvSubCont0.setTextColor(mContext.getResources().getColor(R.color.green_normal));
	    		}
	    		else
	    		{
	    			tvSubCont0.setTextColor(mContext.getResources().getColor(R.color.gray_text));
	    		}
				tvSubCont0.setText(item.name);
				// The tag carries mPos and the child index so selSubLabelItem can find the item;
				// its format must match the split done there.
				tvSubCont0.setTag(mPos + "_" + index);
				tvSubCont0.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String tag = (String)v.getTag();													
						selSubLabelItem(tag);
					}						
				});
	    	}
	    	
	    	index++;
	    	if(index < size)
	    	{
	    		LabelItem item = arrTemp.get(index);

	    		if(item.isSelected)
	    		{
	    			tvSubCont1.setTextColor(mContext.getResources().getColor(R.color.green_normal));
	    		}
	    		else
	    		{
	    			tvSubCont1.setTextColor(mContext.getResources().getColor(R.color.gray_text));
	    		}
				tvSubCont1.setText(item.name);
				tvSubCont1.setTag(mPos + "_" + index);
				tvSubCont1.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String tag = (String)v.getTag();													
						selSubLabelItem(tag);
					}						
				});
			}
	    	
	    	index++;
	    	if(index < size)
	    	{
	    		LabelItem item = arrTemp.get(index);

	    		if(item.isSelected)
	    		{
	    			tvSubCont2.setTextColor(mContext.getResources().getColor(R.color.green_normal));
	    		}
	    		else
	    		{
	    			tvSubCont2.setTextColor(mContext.getResources().getColor(R.color.gray_text));
	    		}
				tvSubCont2.setText(item.name);
				tvSubCont2.setTag(mPos + "_" + index);
				tvSubCont2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String tag = (String)v.getTag();													
						selSubLabelItem(tag);
					}						
				});
			}
	    	
	    	index++;
	    	if(index < size)
	    	{
	    		LabelItem item = arrTemp.get(index);

	    		if(item.isSelected)
	    		{
	    			tvSubCont3.setTextColor(mContext.getResources().getColor(R.color.green_normal));
	    		}
	    		else
	    		{
	    			tvSubCont3.setTextColor(mContext.getResources().getColor(R.color.gray_text));
	    		}
				tvSubCont3.setText(item.name);
				tvSubCont3.setTag(mPos + "_" + index);
				tvSubCont3.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String tag = (String)v.getTag();													
						selSubLabelItem(tag);
					}						
				});
			}
				
			contentLayout.addView(v);	        	
	    }
	}
	
	//一级标签，每行四个
	public class MyListAdapter extends BaseAdapter {
		/**
		 * Holds arrMainItem by reference; elements are cast to LabelMainItem in getView.
		 */
		private ArrayList<?> arrListItem = null;
		
		/**
		 * context is not kept; the activity's mContext is used instead.
		 */
		public MyListAdapter(Context context, ArrayList<?> arrItem) {
			this.arrListItem = arrItem;
		}
		
		@Override
		public int getCount() {
			// Counts rows, not labels: ceil(count / 4). Example: 10 labels give 10/4 = 2 with
			// remainder 2, so 3 rows; 8 labels give exactly 2.
			int size = arrListItem.size() / 4;
			int rt = arrListItem.size() % 4;
			if(rt != 0)
				size++;
			return size;
		}

		@Override
		public Object getItem(int position) {
			return arrListItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Draws labels position*4 to position*4+3. Column 0 always has a label, since position <
		 * getCount implies position*4 < size; columns 1 to 3 may run past the end and are then
		 * blanked.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder viewHolder;
			// ViewHolder caches the row's views on first inflate; a recycled row reuses them, so
			// state from the row it showed before stays unless overwritten below.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_label, null);

				viewHolder = new ViewHolder();
				viewHolder.tvCont0 = (TextView)v.findViewById(R.id.tvCont0);
				viewHolder.tvCont1 = (TextView)v.findViewById(R.id.tvCont1);
				viewHolder.tvCont2 = (TextView)v.findViewById(R.id.tvCont2);
				viewHolder.tvCont3 = (TextView)v.findViewById(R.id.tvCont3);
				viewHolder.ivTip = (ImageView)v.findViewById(R.id.ivTip);
				viewHolder.loContent = (LinearLayout)v.findViewById(R.id.loContent);
				viewHolder.loSubLabel = (LinearLayout)v.findViewById(R.id.loSubLabel);
				viewHolder.bottomLine = (LinearLayout)v.findViewById(R.id.bottomLine);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)v.getTag();
			}
			
			// flag records whether any label in this row is selected, which decides whether the
			// child block and the tip marker appear.
			boolean flag = false;
			int size = arrListItem.size();
			int index = position * 4;
			// Width of one of four columns. The tip's left margin is the center of the selected
			// column less 9dp; on a 1080px display txWidth is 270, so column 1 gives 135 + 270 =
			// 405px minus 9dp in pixels.
			int txWidth = MyUtil.getDisPlayWidth(mContext) / 4;
			// params is the tip's own layout params object, edited in place and applied only when
			// a label in this row is selected.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)viewHolder.ivTip.getLayoutParams();
			
			if(size > index)
			{
				LabelMainItem item = (LabelMainItem) arrListItem.get(index);
				if(item != null) {
					if(item.isSelected) {
						flag = true;
						// index is the label's position in arrMainItem, which viewSubLabel and the
						// child tags rely on.
						viewSubLabel(viewHolder.loSubLabel, index);
						viewHolder.tvCont0.setTextColor(mContext.getResources().getColor(R.color.green_normal));						
						params.leftMargin = txWidth/2 - MyUtil.convertDipToPixels(mContext, 9);
					} else {
						viewHolder.tvCont0.setTextColor(mContext.getResources().getColor(R.color.gray_text));
					}
					
					viewHolder.tvCont0.setText(item.name);
					// The tag is the label's index in arrMainItem as text, read back in the
					// listener and passed to selLabelItem.
					viewHolder.tvCont0.setTag(Integer.toString(index));
					viewHolder.tvCont0.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int index = MyUtil.getIntFromString((String)v.getTag());																
							if(index < 0 || index >= arrListItem.size())
								return;
								
							selLabelItem(index);
						}						
					});
				}
			}
			
			index ++;
			if(size > index)
			{
				LabelMainItem item = (LabelMainItem) arrListItem.get(index);
				if(item != null) {
					if(item.isSelected) {
						flag = true;
						viewSubLabel(viewHolder.loSubLabel, index);
						viewHolder.tvCont1.setTextColor(mContext.getResources().getColor(R.color.green_normal));						
						params.leftMargin = txWidth/2 + txWidth - MyUtil.convertDipToPixels(mContext, 9);
					} else {
						viewHolder.tvCont1.setTextColor(mContext.getResources().getColor(R.color.gray_text));
					}
					
					viewHolder.tvCont1.setText(item.name);
					viewHolder.tvCont1.setTag(Integer.toString(index));
					viewHolder.tvCont1.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int index = MyUtil.getIntFromString((String)v.getTag());																
							if(index < 0 || index >= arrListItem.size())
								return;
						
							selLabelItem(index);			
						}						
					});
				}			
			} else {
				// A row recycled from a full one would otherwise keep that row's label here.
				viewHolder.tvCont1.setText("");
				viewHolder.tvCont1.setOnClickListener(null);
			}

			index ++;
			if(size > index)
			{
				LabelMainItem item = (LabelMainItem) arrListItem.get(index);
				if(item != null) {
					if(item.isSelected) {
						flag = true;
						viewSubLabel(viewHolder.loSubLabel, index);
						viewHolder.tvCont2.setTextColor(mContext.getResources().getColor(R.color.green_normal));						
						params.leftMargin = txWidth * 2 + txWidth/2 - MyUtil.convertDipToPixels(mContext, 9);						
					} else {
						viewHolder.tvCont2.setTextColor(mContext.getResources().getColor(R.color.gray_text));
					}
					
					viewHolder.tvCont2.setText(item.name);
					viewHolder.tvCont2.setTag(Integer.toString(index));
					viewHolder.tvCont2.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int index = MyUtil.getIntFromString((String)v.getTag());																
							if(index < 0 || index >= arrListItem.size())
								return;
								
							selLabelItem(index);		
						}						
					});
				}			
			} else {
				viewHolder.tvCont2.setText("");
				viewHolder.tvCont2.setOnClickListener(null);
			}

			index ++;
			if(size > index)
			{
				LabelMainItem item = (LabelMainItem) arrListItem.get(index);
				if(item != null) {
					if(item.isSelected) {
						flag = true;
						viewSubLabel(viewHolder.loSubLabel, index);
						viewHolder.tvCont3.setTextColor(mContext.getResources().getColor(R.color.green_normal));
						params.leftMargin = txWidth * 3 + txWidth/2 - MyUtil.convertDipToPixels(mContext, 9);
					} else {
						viewHolder.tvCont3.setTextColor(mContext.getResources().getColor(R.color.gray_text));
					}
					
					viewHolder.tvCont3.setText(item.name);
					viewHolder.tvCont3.setTag(Integer.toString(index));
					viewHolder.tvCont3.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int index = MyUtil.getIntFromString((String)v.getTag());																
							if(index < 0 || index >= arrListItem.size())
								return;
									
							selLabelItem(index);		
						}						
					});	
				}			
			} else {
				viewHolder.tvCont3.setText("");
				viewHolder.tvCont3.setOnClickListener(null);
			}
			
			// A selected row shows its child block and the tip marker in place of the bottom
			// divider; other rows hide both, so a recycled row that was expanded collapses.
			if(flag) {
				viewHolder.loContent.setVisibility(View.VISIBLE);
				viewHolder.bottomLine.setVisibility(View.GONE);
				viewHolder.ivTip.setVisibility(View.VISIBLE);
				viewHolder.ivTip.setLayoutParams(params);
			} else {
				viewHolder.loContent.setVisibility(View.GONE);
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
				viewHolder.ivTip.setVisibility(View.GONE);
			}
				
			return v;
		}
		
	}

	/**
	 * Views of one first-level row, stored by getView as the row view's tag.
	 */
	public class ViewHolder {
		TextView tvCont0 = null;
		TextView tvCont1 = null;
		TextView tvCont2 = null;
		TextView tvCont3 = null;
		ImageView ivTip = null;
		LinearLayout loContent = null;
		LinearLayout loSubLabel = null;
		LinearLayout bottomLine = null;
	}
}
