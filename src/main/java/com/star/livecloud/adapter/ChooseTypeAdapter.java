/*
 * Wraps the given list without copying it, so changes to the list appear after
 * notifyDataSetChanged. Each cell is inflated once, tagged with a ViewHolder and reused. Binding
 * sets the name and then compares the position with chooseType to set both the selected state and
 * the text colour.
 */
package com.star.livecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.bean.TypeBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * Filter choices of the home page's "choose" popup, one cell per type name. The cell at
 * chooseType is shown selected.
 */
public class ChooseTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<TypeBean> datas;

    /**
     * Position of the selected cell; 0 (the first, "all") by default. A new value shows once the
     * cells are bound again (notifyDataSetChanged).
     */
    public int chooseType = 0;

    public ChooseTypeAdapter(Context context, List<TypeBean> datas) {
        this.context = context;
        // The list is held by reference; getCount and getItem read it live, so it must not be
        // null.
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public TypeBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TypeBean item = getItem(position);
        if (convertView == null) {
            // With a null parent the root's layout params from the XML are dropped, and the fresh
            // view is sized by AutoUtils instead.
            convertView = mInflater.inflate(R.layout.adapter_choosetype_item, null);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name_choosetype_adapter);
            convertView.setTag(holder);
            // Scaling runs only on newly inflated views, so a recycled cell is never scaled twice.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTextView.setText(item.getName());
        // Both states are set, since a recycled cell may have been the selected one.
        if (chooseType == position) {
            holder.nameTextView.setSelected(true);
            holder.nameTextView.setTextColor(context.getResources().getColor(R.color.theme1));
        } else {
            holder.nameTextView.setSelected(false);
            holder.nameTextView.setTextColor(context.getResources().getColor(R.color.gray_text333333));
        }
        return convertView;
    }

    /**
     * Caches the name view so recycled cells skip findViewById.
     */
    private class ViewHolder {
        TextView nameTextView;
    }
}
