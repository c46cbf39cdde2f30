/*
 * Lists ProductBean entries with a check icon, an image, a title, a price, a struck-through
 * original price and, for type "2", a more icon. Each row's selection lives on its bean, and a tap
 * on the check icon flips that flag and scans the whole list. It then writes whether all items are
 * chosen into the RelateProductFragment's ifChoose field and its ifChooseIV icon. The fragment
 * also handles more-icon taps, and both icons carry the current row position in their tag,
 * refreshed on each bind.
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
import com.star.livecloud.fragment.RelateProductFragment;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.imageview.ImageLoaderUtil;

public class ProductAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private Context context;
    private List<ProductBean> datas;
    private RelateProductFragment relateProductFragment;

    public ProductAdapter(Context context, List<ProductBean> datas, RelateProductFragment fragment) {
        this.context = context;
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        relateProductFragment = fragment;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductBean item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_product_item, null);
            holder = new ViewHolder();
            holder.ifChoose = ((ImageView) convertView.findViewById(R.id.iv_choose_product_adapter));
            holder.img = ((ImageView) convertView.findViewById(R.id.iv_img_product_adapter));
            holder.title = ((TextView) convertView.findViewById(R.id.tv_title_product_activity));
            holder.price = ((TextView) convertView.findViewById(R.id.tv_price_product_adapter));
            holder.oPrice = ((TextView) convertView.findViewById(R.id.tv_oprice_product_adapter));
            holder.more = ((ImageView) convertView.findViewById(R.id.iv_more_corse_adapter));
            // The listener is attached only when the row is created, and the row may later show
            // another item, so it reads the position from the tag set on each bind instead of
            // capturing it.
            holder.ifChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    boolean ifChoose = getItem(pos).getIfChoose();
                    ImageView thisView = (ImageView) v;
                    if (ifChoose) {
                        ifChoose = false;
                        thisView.setImageDrawable(context.getResources().getDrawable(R.drawable.me_collect_btn_select_n));
                    } else {
                        ifChoose = true;
                        thisView.setImageDrawable(context.getResources().getDrawable(R.drawable.me_collect_btn_select));
                    }
                    getItem(pos).setIfChoose(ifChoose);
                    // The scan stops at the first unchosen bean. For example, if the tap turns on
                    // the last unchosen of three items the result is true, and turning any item
                    // off gives false.
                    boolean ifAllChoose = true;
                    int length = datas.size();
                    for (int i = 0; i < length; i++) {
                        if (!datas.get(i).getIfChoose()) {
                            ifAllChoose = false;
                            break;
                        }
                    }
                    relateProductFragment.ifChoose = ifAllChoose;
                    if (relateProductFragment.ifChoose) {
                        relateProductFragment.ifChooseIV.setImageDrawable(context.getResources().getDrawable(R.drawable.me_collect_btn_select));
                    } else {
                        relateProductFragment.ifChooseIV.setImageDrawable(context.getResources().getDrawable(R.drawable.me_collect_btn_select_n));
                    }
                }
            });
            // The fragment itself listens to every row's more icon; the icon's tag carries the row
            // position.
            holder.more.setOnClickListener(relateProductFragment);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are rewritten on every bind so the listeners set at inflation see this row's
        // current position.
        holder.ifChoose.setTag(position);
        holder.more.setTag(position);
        ImageLoader.getInstance().displayImage(item.getImg(), holder.img, ImageLoaderUtil.getDspOptionRoundPortrait());
        // The icon is set from the bean on every bind so a recycled row does not keep another
        // item's selection.
        if (item.getIfChoose()) {
            holder.ifChoose.setImageDrawable(context.getResources().getDrawable(R.drawable.me_collect_btn_select));
        } else {
            holder.ifChoose.setImageDrawable(context.getResources().getDrawable(R.drawable.me_collect_btn_select_n));
        }
        holder.title.setText("" + item.getPname());
        // A price that is null or the literal string "null" makes the view INVISIBLE, so it keeps
        // its space; otherwise the value follows a ￥ sign, so "12.5" becomes "￥12.5".
        if (item.getPrice() == null || "null".equals(item.getPrice())) {
            holder.price.setVisibility(View.INVISIBLE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText("￥" + item.getPrice());
        }
        if (item.getOprice() == null || "null".equals(item.getOprice())) {
            holder.oPrice.setVisibility(View.INVISIBLE);
        } else {
            holder.oPrice.setVisibility(View.VISIBLE);
            holder.oPrice.setText("￥" + item.getOprice());
        }
        holder.oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Only type "2" shows the more icon; any other type, null included, hides it with GONE.
        if ("2".equals(item.getType())) {
            holder.more.setVisibility(View.VISIBLE);
        } else {
            holder.more.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        ImageView ifChoose;
        TextView title;
        TextView price;
        TextView oPrice;
        ImageView more;
    }
}
