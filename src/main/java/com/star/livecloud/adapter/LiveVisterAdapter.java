/*
 * Lists LiveVisterBean entries as rows with an avatar loaded by URL and a name. getView recycles
 * rows through a ViewHolder stored in the view's tag. It inflates and scales a new row only when
 * none is passed in, then rebinds both fields on every call so reused rows show the current entry.
 */
package com.star.livecloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.livecloud.R;
import com.star.livecloud.bean.LiveVisterBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.imageview.ImageLoaderUtil;

public class LiveVisterAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private Context context;
    private List<LiveVisterBean> datas;

    public LiveVisterAdapter(Context context, List<LiveVisterBean> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public LiveVisterBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveVisterBean item = getItem(position);
        ViewHolder holder;
        // With no view to reuse, the layout is inflated, both child views are looked up once and
        // the holder is attached as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_livevister_item, null);
            holder = new ViewHolder();
            holder.name = ((TextView) convertView.findViewById(R.id.tv_name_livevister_adapter));
            holder.head = ((ImageView) convertView.findViewById(R.id.iv_head_livevister_adapter));
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is fetched through the ImageLoader singleton with the icon display options,
        // using the bean's headimgurl as the source.
        ImageLoader.getInstance().displayImage(item.getHeadimgurl(), holder.head, ImageLoaderUtil.getDspOptionIcon());

        // Joining with "" turns a null name into the text "null" instead of passing null to
        // setText.
        holder.name.setText("" + item.getName());

        return convertView;
    }

    private class ViewHolder {
        ImageView head;
        TextView name;
    }
}
