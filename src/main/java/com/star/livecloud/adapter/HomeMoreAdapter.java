/*
 * Fills list rows with the icon drawable and name of each MorePopuwindowBean from the list given
 * at construction. getView inflates a row only when no recycled view is passed in, caching its two
 * child views in a ViewHolder kept in the row's tag. It then sets both fields on every call, so
 * recycled rows show the current item.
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
import com.star.livecloud.bean.MorePopuwindowBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HomeMoreAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<MorePopuwindowBean> datas;

    public HomeMoreAdapter(Context context, List<MorePopuwindowBean> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MorePopuwindowBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MorePopuwindowBean item = getItem(position);
        ViewHolder holder;
        // Rows are inflated and scaled only when nothing can be recycled; otherwise the holder
        // saved in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_homemore_item, null);
            holder = new ViewHolder();
            holder.iconImageView = ((ImageView) convertView.findViewById(R.id.iv_icon_homemore));
            holder.nameTextView = ((TextView) convertView.findViewById(R.id.tv_name_homemore));
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bean supplies a ready drawable, so no image loading happens here.
        holder.iconImageView.setImageDrawable(item.getPicture());
        holder.nameTextView.setText(item.getName());

        return convertView;
    }

    private class ViewHolder {
        ImageView iconImageView;
        TextView nameTextView;
    }
}
