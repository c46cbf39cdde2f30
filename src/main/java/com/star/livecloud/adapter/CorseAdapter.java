/*
 * Binds a list of CorseBean records to list rows, reusing inflated rows through a ViewHolder kept
 * in each row's tag. getView turns the bean's string codes for video type, live status, payment
 * mode and status into label texts, visibility, an icon drawable and a text colour. It then loads
 * the cover image and fills the plain text fields. The adapter reads the caller's list directly,
 * so its count and items follow whatever that list holds when the list view asks. Tapping a row's
 * more icon calls back into the HomeFragment with that row's live status and position.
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
import com.star.livecloud.bean.CorseBean;
import com.star.livecloud.fragment.HomeFragment;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.imageview.ImageLoaderUtil;

public class CorseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<CorseBean> datas;
    /**
     * Receives the more-icon taps; onClick calls it without a null check, so it has to be set
     * before any row is clicked.
     */
    private HomeFragment homeFragment;

    public CorseAdapter(Context context, HomeFragment fragment, List<CorseBean> datas) {
        this.context = context;
        this.datas = datas;
        homeFragment = fragment;
        // The inflater is fetched once from the context and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is read live from the shared list, so changes the caller makes to it show up
        // the next time the list view asks, for instance after notifyDataSetChanged.
        return datas.size();
    }

    @Override
    public CorseBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CorseBean item = getItem(position);
        ViewHolder holder;
        // A null convertView means there is no row to recycle: the layout is inflated, each child
        // view is looked up once and cached in a ViewHolder stored as the view's tag. Otherwise
        // the cached holder is taken back from the tag and findViewById is skipped.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_corse_item, null);
            holder = new ViewHolder();
            holder.moreImageView = ((ImageView) convertView.findViewById(R.id.iv_more_corse_adapter));
            holder.titleImageImageView = ((ImageView) convertView.findViewById(R.id.tv_titleimage_corse_adapter));
            holder.liveStatusTextView = ((TextView) convertView.findViewById(R.id.tv_livestatus_corse_adapter));
            holder.liveTypeImageView = ((ImageView) convertView.findViewById(R.id.iv_livetype_corse_adapter));
            holder.nameTextView = ((TextView) convertView.findViewById(R.id.tv_name_corse_adapter));
            holder.needPayTextView = ((TextView) convertView.findViewById(R.id.tv_needpay_corse_adapter));
            holder.statusTextView = ((TextView) convertView.findViewById(R.id.tv_status_corse_adapter));
            holder.timeTextView = ((TextView) convertView.findViewById(R.id.tv_time_corse_adapter));
            holder.uaTextView = ((TextView) convertView.findViewById(R.id.tv_ua_corse_adapter));
            convertView.setTag(holder);
            // autoSize runs only for newly inflated rows; recycled rows skip it.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Video types "2" and "8" show a label chosen from live_status: "1" to "6" each pick a
        // string, "5" and "6" share the same one, and any other value, null included, falls to
        // unbegin_fragment. Types "4" and "9" each show one fixed label, and every other type
        // hides it. Each branch sets the visibility, so a recycled row never keeps an earlier
        // item's label.
        if ("2".equals(item.getVideoType()) || "8".equals(item.getVideoType())) {
            holder.liveStatusTextView.setVisibility(View.VISIBLE);
            if ("1".equals(item.getLive_status())) {
                holder.liveStatusTextView.setText(context.getResources().getString(R.string.living_home_fragment));
            } else if ("2".equals(item.getLive_status())) {
                holder.liveStatusTextView.setText(context.getResources().getString(R.string.end_home_fragment));
            } else if ("3".equals(item.getLive_status())) {
                holder.liveStatusTextView.setText(context.getResources().getString(R.string.cannot_home_fragment));
            } else if ("4".equals(item.getLive_status())) {
                holder.liveStatusTextView.setText(context.getResources().getString(R.string.cancle_live_home_fragment));
            } else if ("5".equals(item.getLive_status())) {
                holder.liveStatusTextView.setText(context.getResources().getString(R.string.pause_home_fragment));
            } else if ("6".equals(item.getLive_status())) {
                holder.liveStatusTextView.setText(context.getResources().getString(R.string.pause_home_fragment));
            } else {
                holder.liveStatusTextView.setText(context.getResources().getString(R.string.unbegin_fragment));
            }
        } else if ("4".equals(item.getVideoType())) {
            holder.liveStatusTextView.setVisibility(View.VISIBLE);
            holder.liveStatusTextView.setText(context.getResources().getString(R.string.list_item_live_playback));
        } else if ("9".equals(item.getVideoType())) {
            holder.liveStatusTextView.setVisibility(View.VISIBLE);
            holder.liveStatusTextView.setText(context.getResources().getString(R.string.list_item_live_rehear));
        } else {
            holder.liveStatusTextView.setVisibility(View.GONE);
        }

        // Types "8", "9" and "10" get the voice icon; "2", "3", "4" and any other value, null
        // included, get the video icon.
        if ("2".equals(item.getVideoType())) {
            holder.liveTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_list_icon_video));
        } else if ("3".equals(item.getVideoType())) {
            holder.liveTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_list_icon_video));
        } else if ("4".equals(item.getVideoType())) {
            holder.liveTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_list_icon_video));
        } else if ("8".equals(item.getVideoType())) {
            holder.liveTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_list_icon_voice));
        } else if ("9".equals(item.getVideoType())) {
            holder.liveTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_list_icon_voice));
        } else if ("10".equals(item.getVideoType())) {
            holder.liveTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_list_icon_voice));
        } else {
            holder.liveTypeImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.home_list_icon_video));
        }

        // needpay codes "1" to "4" each pick a label; anything else, null included, shows
        // public_home_fragment.
        if ("1".equals(item.getNeedpay())) {
            holder.needPayTextView.setText(context.getResources().getString(R.string.member_home_fragment));
        } else if ("2".equals(item.getNeedpay())) {
            holder.needPayTextView.setText(context.getResources().getString(R.string.stu_home_fragment));
        } else if ("3".equals(item.getNeedpay())) {
            holder.needPayTextView.setText(context.getResources().getString(R.string.pay_home_fragment));
        } else if ("4".equals(item.getNeedpay())) {
            holder.needPayTextView.setText(context.getResources().getString(R.string.password_home_fragment));
        } else {
            holder.needPayTextView.setText(context.getResources().getString(R.string.public_home_fragment));
        }

        // The status label shows only for types "3" and "10" with status "0" or "2". For example,
        // type "3" with status "0" shows passing_home_fragment in c_3d8ac9, while type "2" with
        // any status hides it.
        if ("3".equals(item.getVideoType()) || "10".equals(item.getVideoType())) {
            if ("0".equals(item.getStatus())) {
                holder.statusTextView.setVisibility(View.VISIBLE);
                holder.statusTextView.setText(context.getResources().getString(R.string.passing_home_fragment));
                holder.statusTextView.setTextColor(context.getResources().getColor(R.color.c_3d8ac9));
            } else if ("2".equals(item.getStatus())) {
                holder.statusTextView.setVisibility(View.VISIBLE);
                holder.statusTextView.setText(context.getResources().getString(R.string.unpass_home_fragment));
                holder.statusTextView.setTextColor(context.getResources().getColor(R.color.c_fe596a));
            } else {
                holder.statusTextView.setVisibility(View.GONE);
            }
        } else {
            holder.statusTextView.setVisibility(View.GONE);
        }
        // The cover goes through the shared ImageLoader singleton with round-portrait display
        // options.
        ImageLoader.getInstance().displayImage(item.getCover(), holder.titleImageImageView, ImageLoaderUtil.getDspOptionRoundPortrait());
        holder.nameTextView.setText(item.getName());
        holder.timeTextView.setText(item.getInitTime());
        holder.uaTextView.setText(item.getReadings());

        // A new listener is set on each bind so it captures this call's item and position; a
        // listener left from an earlier bind of a recycled row would report that old row.
        holder.moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.showMorePopuwindow(item.getLive_status(), position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView moreImageView;
        ImageView titleImageImageView;
        TextView liveStatusTextView;
        ImageView liveTypeImageView;
        TextView nameTextView;
        TextView needPayTextView;
        TextView statusTextView;
        TextView timeTextView;
        TextView uaTextView;
    }
}
