/*
 * Shows ProductBean items as rows whose buttons call back into a LiveRadioActivity, with image,
 * sort number, name, price and struck-through original price. getView reuses recycled rows through
 * a ViewHolder tag and rebinds every field on each call. When the item's ispush value equals "1",
 * the pushing label shows and the relate button calls pushProduct with "2". Otherwise the label
 * hides, the relate button calls unRelateProducts and a push button calls pushProduct with "1".
 * Every call passes the item id, and the push calls also pass the item.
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
import com.star.livecloud.activity.LiveRadioActivity;
import com.star.livecloud.bean.ProductBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.imageview.ImageLoaderUtil;

public class PushRadioRelateProductAdapter extends BaseAdapter {

	private Context context;

	private List<ProductBean> datas;

	private LayoutInflater mInflater;

	/**
	 * Receives every button action; the adapter itself changes no item state.
	 */
	private LiveRadioActivity liveRadioActivity;

	public PushRadioRelateProductAdapter(Context context,
			List<ProductBean> datas, LiveRadioActivity liveRadioActivity) {

		this.context = context;
		this.datas = datas;
		this.liveRadioActivity = liveRadioActivity;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		// Ids equal positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductBean item = getItem(position);

		ViewHolder holder;

		// Child views are looked up and sized only when a new row is inflated.
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.adapter_push_relate_product_item, null);

			holder = new ViewHolder();
			holder.pushing = (TextView) convertView
					.findViewById(R.id.iv_pushing_push_relate_product_adapter);
			holder.number = (TextView) convertView
					.findViewById(R.id.iv_number_push_relate_product_adapter);
			holder.head = (ImageView) convertView
					.findViewById(R.id.iv_headurl_push_relate_product_adapter);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_name_push_relate_product_adapter);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_price_push_relate_product_adapter);
			holder.oPrice = (TextView) convertView
					.findViewById(R.id.tv_oldprice_push_relate_product_adapter);
			holder.push = (TextView) convertView
					.findViewById(R.id.tv_push_push_relate_product_adapter);
			holder.unRelate = (TextView) convertView
					.findViewById(R.id.tv_relate_push_relate_product_adapter);
			convertView.setTag(holder);

			AutoUtils.autoSize(convertView);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(item.getImg(), holder.head,
				ImageLoaderUtil.getDspOptionRoundPortrait());

		// Both branches set the label visibility, the relate button's text and listener, and the
		// push button's visibility, so a recycled row takes on the current item's state.
		if ("1".equals(item.getIspush())) {

			holder.pushing.setVisibility(View.VISIBLE);
			holder.unRelate.setText(context.getResources().getString(
					R.string.activity_live_camera_cancle_push_product));
			// The handler reads the position back from this tag at click time.
			holder.unRelate.setTag(position);
			holder.unRelate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = (Integer) v.getTag();

					// Passes "2" along with the id and the item.
					liveRadioActivity.pushProduct(getItem(pos).getId(), "2", getItem(pos));
				}
			});
			// A pushed item has no push button.
			holder.push.setVisibility(View.GONE);
		} else {
			holder.pushing.setVisibility(View.GONE);
			holder.unRelate.setText(context.getResources().getString(
					R.string.activity_live_camera_cancle_relate));
			holder.unRelate.setTag(position);
			holder.unRelate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = (Integer) v.getTag();
					
					// Only the item id is passed here.
					liveRadioActivity.unRelateProducts(getItem(pos).getId());
				}
			});
			holder.push.setVisibility(View.VISIBLE);
			holder.push.setTag(position);
			holder.push.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = (Integer) v.getTag();
					// Passes "1" along with the id and the item.
					liveRadioActivity.pushProduct(getItem(pos).getId(), "1", getItem(pos));
				}
			});

		}
		// Concatenating with an empty string turns the sort number into text for setText.
		holder.number.setText("" + item.getSort_num());
		holder.name.setText("" + item.getPname());
		holder.price.setText("\uffe5" + item.getPrice());
		holder.oPrice.setText("\uffe5" + item.getOprice());
		holder.oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线

		return convertView;
	}

	/**
	 * Caches child views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		ImageView head;
		TextView pushing, number, name, price, oPrice, push, unRelate;
	}

}
