/*
 * A PopupWindow that fills a given content view with selectable entries, reports the tapped
 * entry's tag to an OnPopupLtn, then dismisses itself. The item-taking constructor builds the
 * entries at once through setItems. Its type code decides whether entries are inflated into
 * secPopupBody or bound onto TextViews already in the content view. Each of the two content-view
 * constructors stores the new window in the static myPopUp, which Instance() returns, so it refers
 * to the latest such popup. Those constructors make the window focusable, and it closes on outside
 * touches or a tap on its content view.
 */
package org.selrivo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.livecloud.R;

import java.util.ArrayList;

public class MyPopUpWindow extends PopupWindow implements View.OnClickListener {
	
	public static final byte TYPE_BAO_TRANS_TERM = 1;//定投期
	public static final byte TYPE_BAO_TRANS = 2;//转换方式
	public static final byte TYPE_FUNDPROJECT_TYPES = 3;//基金品种
	public static final byte TYPE_SP_HENG = 4;//spinner横向
	public static final byte TYPE_SP_ZONG = 5;//spinner纵向
	private final Context mCntx;
	private byte type;
	/**
	 * Not written by the constructor that takes an animation argument; as a static field it holds
	 * the last window until replaced.
	 */
	public static MyPopUpWindow myPopUp;
	/**
	 * Index of the entry shown as selected. At its initial 0 the first entry is marked, or for
	 * fund types the entry whose tag is "0".
	 */
	private int selIndex = 0;
	private View mainView;
	private OnPopupLtn mPopupLtn;
	public MyPopUpWindow(Context context,int anim){
		super(context);
		this.mCntx = context;
		this.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// window can dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	public MyPopUpWindow(Context context, View content, byte type,ArrayList<PopUpItem> arrItems,OnPopupLtn listener) {
		super(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mainView = content;
		mCntx = context;
		myPopUp = this;
		mPopupLtn = listener;
		setEvent();
		setItems(type, arrItems);
	}

	public MyPopUpWindow(Context context, View content, byte type) {
		super(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mainView = content;
		mCntx = context;
		myPopUp = this;
		setEvent();

	}

	/**
	 * A null listener is ignored and any earlier one stays. Returns this so calls can be chained.
	 */
	public MyPopUpWindow setDismissLtn(OnDismissListener listener) {
		if (listener != null)
			this.setOnDismissListener(listener);
		return this;
	}

	public static MyPopUpWindow Instance() {
		return myPopUp;
	}

	private void setEvent() {
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	private void setItems(byte type, ArrayList<PopUpItem> arrItems) {
		this.type = type;
		// Dismissing here does not stop setup; the items are still processed, and a null list adds
		// none.
		if (arrItems == null || arrItems.size() == 0)
			this.dismiss();
		LayoutInflater inflater = LayoutInflater.from(mCntx);
		LinearLayout secPopupBody = null;
		if (type != TYPE_FUNDPROJECT_TYPES) {
			// Other types rebuild the list from scratch, removing earlier entries from
			// secPopupBody before adding new ones.
			secPopupBody = (LinearLayout) mainView.findViewById(R.id.secPopupBody);
			secPopupBody.removeAllViews();
		}
		mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPopUpWindow.this.dismiss();
			}
		});
		for (int i = 0; arrItems != null && i < arrItems.size(); i++) {
			PopUpItem item = arrItems.get(i);
			View itemView;
			if (type == TYPE_BAO_TRANS) {
				itemView = inflater.inflate(R.layout.lyt_popup_item, null);
			} else {
				itemView = inflater.inflate(R.layout.lyt_popup_item, null);
			}
			if (type == TYPE_FUNDPROJECT_TYPES) {
				// Fund types bind onto TextViews already in the content view, tagged "0", "1" and
				// so on. The first missing tag ends setup, so items beyond the available views are
				// dropped.
				View itemView2 = mainView.findViewWithTag(i + "");
				if (itemView2 == null)
					return;
				TextView tvItem = (TextView) itemView2;
				tvItem.setOnClickListener(this);
				tvItem.setText(item.title);
				if (arrItems.get(i).tag.equals(selIndex + "")) {

					tvItem.setSelected(true);
				} else {
					tvItem.setSelected(false);
				}

				// The tag becomes "index,itemTag", so item 2 with tag "7" gets "2,7". onClick
				// splits it to recover the item tag.
				tvItem.setTag(i + "," + arrItems.get(i).tag);

			} else {
				itemView.findViewById(R.id.secPopUpItem).setOnClickListener(this);
				itemView.findViewById(R.id.secPopUpItem).setTag(item.tag);
				try {
					// A positive drawbleId sets the icon. Zero, a negative id or a missing
					// resource hides the icon with GONE.
					if (item.drawbleId > 0)
						((ImageView) itemView.findViewById(R.id.ivPopUpIcon)).setImageResource(item.drawbleId);

					else
						itemView.findViewById(R.id.ivPopUpIcon).setVisibility(View.GONE);
				} catch (Resources.NotFoundException e) {
					itemView.findViewById(R.id.ivPopUpIcon).setVisibility(View.GONE);
				}

				((TextView) itemView.findViewById(R.id.tvPopUpText)).setText(item.title);
				secPopupBody.addView(itemView);
				// For these two types the icon acts as a selection mark: visible on the selIndex
				// entry and INVISIBLE on the others, which keeps their space.
				if(type == TYPE_BAO_TRANS || type== TYPE_BAO_TRANS_TERM){
					if (selIndex == i) {
						itemView.findViewById(R.id.ivPopUpIcon).setVisibility(View.VISIBLE);
					} else {
						itemView.findViewById(R.id.ivPopUpIcon).setVisibility(View.INVISIBLE);
					}
				}
			}

		}

	}

	public void showAsDropDown(View anchor, int xoff, int yoff,boolean isAnim) {
		// A call while already showing is ignored, and any exception from showing is swallowed.
		if (isShowing())
			return;
		try {
			super.showAsDropDown(anchor, xoff, yoff);
			// -1 selects the platform default animation and 0 turns animation off. The style is
			// set after the window is shown.
			setAnimationStyle(isAnim ? -1 : 0); // 设置动画
		} catch (Exception ex) {
		}

	}


	public void showAtLocation(View parent, int gravity, int x, int y,boolean isAnim) {
		super.showAtLocation(parent, gravity, x, y);
		setAnimationStyle(isAnim ? -1 : 0);
	}

	@Override
	public void update(View anchor, int xoff, int yoff, int width, int height) {
		super.update(anchor, xoff, yoff, width, height);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secPopupBody:
			this.dismiss();
			break;

		default:
			break;
		}

		// A view without a tag closes the popup without notifying the listener.
		if (v.getTag() == null) {
			this.dismiss();
			return;
		}
		if (mPopupLtn != null) {
			if (type == TYPE_FUNDPROJECT_TYPES) {
				try {
					// Takes the part after the comma written in setItems, so "2,7" gives "7". A
					// tag without a comma is swallowed with no callback, and the popup still
					// closes below.
					String tag = v.getTag().toString().split(",")[1];
					mPopupLtn.onSelPopItem(v, tag, type);
				} catch (Exception ex) {
				}

			} else
				mPopupLtn.onSelPopItem(v, v.getTag().toString(), type);
		}
		this.dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface OnPopupLtn {
		public abstract void onSelPopItem(View view, String tag, byte type);
	}
	
	
	public interface OnPopupDismissLtn {
		public abstract void onDismiss();
	}

}
