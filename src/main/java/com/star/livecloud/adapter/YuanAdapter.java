/*
 * Lists customer names as single-choice rows. The row at the public choosePos index gets the theme
 * colour and its choose image, and all other rows are grey with the image hidden. choosePos starts
 * at 0, so the first row is selected by default. The adapter never changes choosePos itself, so
 * the caller sets it and refreshes the list to move the highlight.
 */
package com.star.livecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.bean.YuanBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class YuanAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<YuanBean> datas;

    /**
     * A value outside 0 to count minus 1, such as -1, highlights no row.
     */
    public int choosePos = 0;

    public YuanAdapter(Context context, List<YuanBean> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public YuanBean getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final YuanBean item = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_yuan_item, null);
            holder = new ViewHolder();

            holder.yuan = (TextView) convertView.findViewById(R.id.tv_name_yuan_adapter);
            holder.choose = (ImageView) convertView.findViewById(R.id.iv_choose_yuan_adapter);

            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The empty-string prefix turns a null name into the text "null" instead of throwing.
        holder.yuan.setText("" + item.getCustomer_name());

        if (choosePos == position) {
            // Both branches set the colour and the visibility, so a recycled row never keeps an
            // earlier highlight.
            holder.yuan.setTextColor(context.getResources().getColor(R.color.theme1));
            holder.choose.setVisibility(View.VISIBLE);
        } else {
            holder.yuan.setTextColor(context.getResources().getColor(R.color.gray_888888));
            holder.choose.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView yuan;
        ImageView choose;
    }

}
