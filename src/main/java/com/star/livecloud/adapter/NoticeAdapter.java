/*
 * Shows NoticeBean entries as rows holding a time text and a content text. The adapter keeps the
 * list passed in and reads it on each count and item lookup. getView recycles rows through a
 * NoticeViewHolder kept in the view tag and sets both texts on every call.
 */
package com.star.livecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.bean.NoticeBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<NoticeBean> datas;

    public NoticeAdapter(Context context, List<NoticeBean> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public NoticeBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeBean item = getItem(position);
        NoticeViewHolder holder;
        // A new row is inflated, its two text views cached and the row scaled only when no view is
        // passed in for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_notice_item, null);
            holder = new NoticeViewHolder();
            holder.time = ((TextView) convertView.findViewById(R.id.tv_time_noticie_activity));
            holder.content = ((TextView) convertView.findViewById(R.id.tv_content_noticie_activity));
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        // Both values go through "" +, so a null field shows as "null" and any non-String value
        // shows as its string form.
        holder.time.setText(""+item.getTime());
        holder.content.setText(""+item.getContent());

        return convertView;
    }

    private class NoticeViewHolder {
        TextView time;
        TextView content;
    }
}
