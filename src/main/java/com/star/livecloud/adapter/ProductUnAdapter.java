/*
 * Shows a list of ProductBean items as selectable rows, each with a choose icon, image, title,
 * price, struck-through original price and an optional more button. getView inflates a row only
 * when no recycled view is passed in, caches its child views in a ViewHolder stored as the row's
 * tag, and rebinds every field from the item on each call. Tapping the choose icon flips that
 * item's ifChoose flag, then rescans the whole list to set the select-all flag and icon held by
 * the UnRelateProductFragment passed to the constructor.
 */
package com.star.livecloud.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.livecloud.R;
import com.star.livecloud.bean.ProductBean;
import com.star.livecloud.fragment.UnRelateProductFragment;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.imageview.ImageLoaderUtil;

public class ProductUnAdapter extends BaseAdapter {

	private Context context;

	private List<ProductBean> datas;

	private LayoutInflater mInflater;
	
	/**
	 * Owner of the select-all flag and icon that this adapter writes to, and the click listener
	 * for every more button.
	 */
	private UnRelateProductFragment unRelateProductFragment;

	public ProductUnAdapter(Context context, List<ProductBean> datas,UnRelateProductFragment unRelateProductFragment) {

		this.context = context;
		this.datas = datas;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.unRelateProductFragment  = unRelateProductFragment;
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public ProductBean getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductBean item = getItem(position);

		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater
					.inflate(R.layout.adapter_product_item, null);

			holder = new ViewHolder();
			holder.ifChoose = (ImageView) convertView
					.findViewById(R.id.iv_choose_product_adapter);
			holder.img = (ImageView) convertView
					.findViewById(R.id.iv_img_product_adapter);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_title_product_activity);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_price_product_adapter);
			holder.oPrice = (TextView) convertView
					.findViewById(R.id.tv_oprice_product_adapter);
			holder.more = (ImageView) convertView
					.findViewById(R.id.iv_more_corse_adapter);
			// The listener is created once per inflated row and reads the position from the view's
			// tag, which is reset on every bind, so a recycled row acts on the item it currently
			// shows.
			holder.ifChoose.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {

					int pos = (Integer) v.getTag();

					boolean ifChoose = getItem(pos).getIfChoose();


					ImageView ifChooseIV = (ImageView) v;

					// Flips the flag and swaps the icon at once; later binds redraw the icon from
					// the stored flag.
					if (ifChoose) {
						ifChoose = false;
						ifChooseIV.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.me_collect_btn_select_n));
					} else {
						ifChoose = true;
						ifChooseIV.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.me_collect_btn_select));
					}

					getItem(pos).setIfChoose(ifChoose);

					// 如果全选
					int length = datas.size();

					// Select-all is true only if every item is chosen. For example, with three
					// items of which two are chosen, choosing the third sets the fragment's flag
					// true and its icon to selected; unchoosing any one sets both back.
					boolean ifAllChoose = true;
					for (int i = 0; i < length; i++) {

						if (!datas.get(i).getIfChoose()) {
							ifAllChoose = false;
							break;
						}

					}
					unRelateProductFragment.ifChoose = ifAllChoose;
					// 设置全选
					if (unRelateProductFragment.ifChoose) {
						unRelateProductFragment.ifChooseIV.setImageDrawable(context
								.getResources().getDrawable(R.drawable.me_collect_btn_select));
					} else {
						unRelateProductFragment.ifChooseIV.setImageDrawable(context
								.getResources().getDrawable(R.drawable.me_collect_btn_select_n));
					}

				}
			});

			// The fragment handles more-button clicks and can find the row through the position
			// tag set below.
			holder.more.setOnClickListener(unRelateProductFragment);

			convertView.setTag(holder);

			// Sizing runs only on newly inflated rows.
			AutoUtils.autoSize(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are refreshed on each bind because both click paths read the position from them.
		holder.ifChoose.setTag(position);
		holder.more.setTag(position);
		
		ImageLoader.getInstance().displayImage(item.getImg(), holder.img,
				ImageLoaderUtil.getDspOptionRoundPortrait());
		// The icon is always redrawn from the item's flag, so a recycled row does not keep the
		// previous item's state.
		if (item.getIfChoose()) {
			holder.ifChoose.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.me_collect_btn_select));
		} else {
			holder.ifChoose.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.me_collect_btn_select_n));
		}

		holder.title.setText("" + item.getPname());

		// A null price or the literal text "null" hides the field; INVISIBLE keeps its space in
		// the row.
		if (item.getPrice() == null || "null".equals(item.getPrice())) {
			holder.price.setVisibility(View.INVISIBLE);
		} else {
			holder.price.setVisibility(View.VISIBLE);
			holder.price
					.setText("\uffe5" + item.getPrice());
		}
		if (item.getOprice() == null || "null".equals(item.getOprice())) {
			holder.oPrice.setVisibility(View.INVISIBLE);
		} else {
			holder.oPrice.setVisibility(View.VISIBLE);
			holder.oPrice
					.setText("\uffe5"
							+ item.getOprice());
		}

		// Applied on every bind, so recycled rows get it too.
		holder.oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线

		// The more button appears only for items whose type is the string "2"; any other type
		// removes it from the layout with GONE.
		if("2".equals(item.getType())){
			holder.more.setVisibility(View.VISIBLE);
		}else{
			holder.more.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches child views per row so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		ImageView ifChoose, img,more;
		TextView title, price, oPrice;
	}

}
