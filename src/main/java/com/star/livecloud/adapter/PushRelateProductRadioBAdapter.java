/*
 * Renders one row for each product linked to a live session and sends the row's button clicks back
 * to the owning RadioBackedActivity. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag, loads the product image, and puts the row in one of two states by the product's
 * ispush value. When ispush is "1" the row shows the pushing marker and a cancel-push button; for
 * any other value it shows an unlink button and a push button. Each button keeps its row position
 * in its own tag, and the click handler reads the item at click time instead of capturing it. The
 * adapter keeps the list it was given without copying it, so edits to that list appear only after
 * notifyDataSetChanged.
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
import com.star.livecloud.activity.RadioBackedActivity;
import com.star.livecloud.bean.ProductBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.imageview.ImageLoaderUtil;

public class PushRelateProductRadioBAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<ProductBean> datas;
    /**
     * Receives every push, cancel-push and unlink request made from the rows, and is held for the
     * adapter's whole life.
     */
    private RadioBackedActivity radioBackedActivity;

    public PushRelateProductRadioBAdapter(Context context, List<ProductBean> datas, RadioBackedActivity radioBackedActivity) {
        this.context = context;
        this.datas = datas;
        this.radioBackedActivity = radioBackedActivity;
        // The inflater is fetched once here and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count follows the shared list as it stands, so rows appear or vanish with that list.
        return datas.size();
    }

    @Override
    public ProductBean getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final ProductBean item = getItem(position);

        if (convertView == null) {
            // Inflating with a null parent means the root layout params of the item layout are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.adapter_push_relate_product_item, null);
            holder = new ViewHolder();
            holder.pushing = (TextView) convertView.findViewById(R.id.iv_pushing_push_relate_product_adapter);
            holder.number = (TextView) convertView.findViewById(R.id.iv_number_push_relate_product_adapter);
            holder.head = (ImageView) convertView.findViewById(R.id.iv_headurl_push_relate_product_adapter);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name_push_relate_product_adapter);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price_push_relate_product_adapter);
            holder.oPrice = (TextView) convertView.findViewById(R.id.tv_oldprice_push_relate_product_adapter);
            holder.push = (TextView) convertView.findViewById(R.id.tv_push_push_relate_product_adapter);
            holder.unRelate = (TextView) convertView.findViewById(R.id.tv_relate_push_relate_product_adapter);

            // Storing the holder in the tag lets a recycled row skip the findViewById calls.
            convertView.setTag(holder);
            // Scaling runs only on new rows, because a recycled row was already scaled when it was
            // first made.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(item.getImg(), holder.head, ImageLoaderUtil.getDspOptionRoundPortrait());

        // Calling equals on the literal keeps a null ispush in the else branch instead of
        // throwing.
        if ("1".equals(item.getIspush())) {
            holder.pushing.setVisibility(View.VISIBLE);
            holder.unRelate.setText(context.getResources().getString(R.string.activity_live_camera_cancle_push_product));
            // The position tag is set again on every bind, because a recycled row may now show a
            // different position.
            holder.unRelate.setTag(position);
            holder.unRelate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();

                    // "2" is sent for a product that is being pushed and "1" for one that is not
                    // (see the push button below). Both the id and the whole bean are passed.
                    radioBackedActivity.pushProduct(getItem(pos).getId(), "2", getItem(pos));
                }
            });
            // Every branch sets the visibility of both pushing and push, so a recycled row never
            // keeps the other state's views.
            holder.push.setVisibility(View.GONE);
        } else {
            holder.pushing.setVisibility(View.GONE);
            holder.unRelate.setText(context.getResources().getString(R.string.activity_live_camera_cancle_relate));
            holder.unRelate.setTag(position);
            holder.unRelate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // Unlinking passes only the product id, not the bean.
                    radioBackedActivity.unRelateProducts(getItem(pos).getId());
                }
            });
            holder.push.setVisibility(View.VISIBLE);
            holder.push.setTag(position);
            holder.push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();

                    radioBackedActivity.pushProduct(getItem(pos).getId(), "1", getItem(pos));
                }
            });
        }


        // The empty-string prefix makes setText receive a String, so a numeric sort value is not
        // taken as a resource id, and a null shows as "null".
        holder.number.setText("" + item.getSort_num());
        holder.name.setText("" + item.getPname());
        // Prices are shown as ￥ followed by the raw value, with no number formatting.
        holder.price.setText("￥" + item.getPrice());
        holder.oPrice.setText("￥" + item.getOprice());
        // The old price is drawn struck through, and this is set on every bind, including rows
        // that were reused.
        holder.oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        return convertView;
    }

    /**
     * In the holder, pushing is the in-progress marker, while push and unRelate are the two action
     * buttons.
     */
    private class ViewHolder {
        ImageView head;
        TextView name;
        TextView number;
        TextView price;
        TextView oPrice;
        TextView push;
        TextView unRelate;
        TextView pushing;
    }
}
