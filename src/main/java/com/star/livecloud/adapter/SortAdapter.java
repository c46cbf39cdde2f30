/*
 * Shows course entries, each with an image, a title and an editable sort number, and writes edits
 * straight back into the beans of the shared list. Each new row gets a single TextWatcher tied to
 * its ViewHolder. getView puts the current position in the EditText's tag before it sets the text,
 * so the watcher finds the right bean even after the row is recycled. When the entered number
 * differs from the bean's sort, the bean is updated and its change flag is set, so edited entries
 * carry ifChange true.
 */
package com.star.livecloud.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.livecloud.R;
import com.star.livecloud.bean.CorseSortBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;

public class SortAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<CorseSortBean> datas;

    public SortAdapter(Context context, List<CorseSortBean> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CorseSortBean getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final CorseSortBean item = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_sort_item, null);

            holder = new ViewHolder();

            holder.titleUrl = (ImageView) convertView.findViewById(R.id.iv_titleurl_sort_adapter);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title_sort_adapter);
            holder.sort = (EditText) convertView.findViewById(R.id.et_sort_sort_adapter);

            convertView.setTag(holder);
            // The watcher is added only when a row is first made; adding it on every bind would
            // stack several watchers on a recycled row.
            holder.sort.addTextChangedListener(new MyTextChangedListener(holder));
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This must come before the setText below, because setText fires afterTextChanged, which
        // reads this tag. In the other order the previous position's bean would receive this row's
        // value.
        holder.sort.setTag(position);
        ImageLoader.getInstance().displayImage(item.getTitleUrl(), holder.titleUrl, ImageLoaderUtil.getDspOptionRoundPortrait());
        holder.title.setText(item.getTitle());
        // This setText also triggers the watcher. The text matches the bean's sort, so for example
        // a stored 3 shows "3", parses back to 3, and leaves ifChange unchanged.
        holder.sort.setText("" + item.getSort());


        return convertView;
    }

    private class ViewHolder {
        ImageView titleUrl;
        TextView title;
        EditText sort;
    }

    public class MyTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public MyTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (holder != null) {
                // The cast unboxes the Integer tag that getView set before any text was shown.
                int position = (int) holder.sort.getTag();
                String sortStr = editable.toString();
                CorseSortBean corseSortBean = datas.get(position);

                // Example: typing 12 over a stored 5 parses to 12, sets sort to 12 and marks the
                // bean as changed, while retyping 5 over 5 changes nothing. Integer.valueOf throws
                // NumberFormatException for text that is not a whole number within int range.
                if (!MyUtil.isEmpty(sortStr)) {
                    int sortInteger = Integer.valueOf(editable.toString());

                    if (corseSortBean.getSort() != sortInteger) {
                        corseSortBean.setSort(sortInteger);
                        corseSortBean.setIfChange(true);
                    }
                } else {
                    // Clearing the field sets sort to 0 and always marks the bean as changed, even
                    // when it was already 0.
                    corseSortBean.setSort(0);
                    corseSortBean.setIfChange(true);
                }
            }
        }
    }
}
