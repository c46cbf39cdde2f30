/*
 * Shows a CountryEntity's name in the tv_index view of the view_holder_country_index row. The view
 * is looked up in the constructor as well as marked with @Bind, so refresh() can set it once data
 * is present.
 */
package com.star.livecloud.viewholder;

import android.view.View;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.adapter.RLayout;
import com.star.livecloud.adapter.RViewHolder;
import com.star.livecloud.binding.Bind;

import org.selrivo.items.CountryEntity;

@RLayout(R.layout.view_holder_country_index)
public class CompanyIndexViewHolder extends RViewHolder<CountryEntity> {

    @Bind(R.id.tv_index)
    private TextView tvIndex;

    public CompanyIndexViewHolder(View itemView) {
        super(itemView);
        tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
    }

    @Override
    public void refresh() {
        tvIndex.setText(data.getName());
    }
}
