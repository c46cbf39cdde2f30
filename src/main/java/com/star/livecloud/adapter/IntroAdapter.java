/*
 * Shows a list of IntroBean entries, each as an image loaded from its URL with an optional caption
 * under it. getView reuses rows through a ViewHolder kept in the view's tag and gives the image
 * view a fixed size before the load starts. It also registers a listener whose onLoadingComplete
 * switches the view to a second fixed size once the bitmap arrives. Only the completion callback
 * does any work; on start, failure or cancel the view keeps the pre-load size.
 */
package com.star.livecloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.star.livecloud.R;
import com.star.livecloud.bean.IntroBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;

public class IntroAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<IntroBean> datas;

    public IntroAdapter(Context context, List<IntroBean> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public IntroBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntroBean item = getItem(position);
        ViewHolder holder;
        // A new row is inflated, its two views cached and the row scaled only when no view is
        // passed in for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_intro_item, null);
            holder = new ViewHolder();
            holder.introIV = ((ImageView) convertView.findViewById(R.id.iv_introurl_intro_adapter));
            holder.introTV = ((TextView) convertView.findViewById(R.id.tv_intro_intro_adapter));
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 加载前先给图片控件设定一个固定尺寸
        ViewGroup.LayoutParams params = holder.introIV.getLayoutParams();
        params.height = 3000;
        params.width = 400;
        // The params object is changed in place and then set back, so the view applies the new
        // width and height.
        holder.introIV.setLayoutParams(params);
        // The anonymous listener needs a final reference to the holder, so the local is copied
        // into one.
        final ViewHolder finalHolder = holder;
        ImageLoader.getInstance().displayImage(item.getUrl(), holder.introIV, ImageLoaderUtil.getDspOptionIconNoLoading(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // s is the URI string handed to the loader, logged under a fixed tag.
                Log.i("----------s", s);

                // 加载完成后改为另一固定尺寸
                ViewGroup.LayoutParams params = finalHolder.introIV.getLayoutParams();
                params.height = 700;
                params.width = 700;
                finalHolder.introIV.setLayoutParams(params);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // A name that MyUtil.isEmpty reports as empty hides the caption; otherwise the caption is
        // filled and shown. Both branches set the visibility, so a recycled row never keeps an old
        // caption.
        if (MyUtil.isEmpty(item.getName())) {
            holder.introTV.setVisibility(View.GONE);
        } else {
            holder.introTV.setText("" + item.getName());
            holder.introTV.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView introIV;
        TextView introTV;
    }
}
