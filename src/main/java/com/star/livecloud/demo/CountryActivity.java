/*
 * Reads the raw file into arrCountries once in onCreate and shows it in a ListView with two row
 * kinds. Index rows (empty code) are drawn by CompanyIndexViewHolder and country rows by
 * CountryViewHolder, both built through RViewHolder.create. Index rows are disabled and also
 * ignored by the click handler, so only a country row ends the page with a result. The list is
 * never changed after the adapter is set.
 */
package com.star.livecloud.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.star.livecloud.R;
import com.star.livecloud.adapter.RLayout;
import com.star.livecloud.adapter.RViewHolder;
import com.star.livecloud.binding.Bind;
import com.star.livecloud.viewholder.CompanyIndexViewHolder;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.items.CountryEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 国家/地区区号选择。列表来自 res/raw/countries.txt：单独一个字母的行是索引行，其余每行 "名称,区号"。
 * 点一个国家返回 RESULT_OK，带 "CountryName" 和 "CountryCode"（不带 "+" 的数字，如 "86"）。
 */
public class CountryActivity extends MyBaseActivity implements View.OnClickListener {

    private ListView lvCountry;
    /** 索引行的 code 为空，名称就是字母 */
    private ArrayList<CountryEntity> arrCountries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        findViewById(R.id.btnBack).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.widgets_country_title));

        // The list must be filled before the adapter is set, because the adapter reads
        // arrCountries directly and is never notified.
        loadCountries();

        lvCountry = (ListView) findViewById(R.id.lvCountry);
        lvCountry.setAdapter(new AdpCountryList());
        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryEntity item = arrCountries.get(position);
                // Second guard beside isEnabled, so that an index row can never return a result.
                if (isIndex(item)) return;
                Intent it = new Intent();
                it.putExtra("CountryName", item.getName());
                // Only the digits are returned; the "+" is added by refresh for display only.
                it.putExtra("CountryCode", item.getCode());
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * Trims each line and skips blank ones. A line without a comma becomes an index entry with an
     * empty code; otherwise the text before the first comma is the name and the rest is the code.
     * Example: "China,86" gives name "China" and code "86", and "C" gives an index row. A line
     * such as "X," also ends with an empty code and so counts as an index row.
     */
    private void loadCountries() {
        InputStream is = getResources().openRawResource(R.raw.countries);
        // On an IOException, the entries read so far are kept and shown.
        try {
            // Decoding as UTF-8 keeps non-ASCII names intact.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) continue;
                int comma = line.indexOf(',');
                if (comma < 0) {
                    arrCountries.add(new CountryEntity(line, ""));
                } else {
                    arrCountries.add(new CountryEntity(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
                }
            }
        } catch (IOException e) {
        } finally {
            // The stream is closed in every case, and a failure to close is ignored.
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * An entry is an index exactly when its code is empty, whether it came from a lone letter or
     * from a line with nothing after the comma.
     */
    private static boolean isIndex(CountryEntity item) {
        return item.getCode().length() == 0;
    }

    @RLayout(R.layout.view_holder_country)
    static class CountryViewHolder extends RViewHolder<CountryEntity> {

        @Bind(R.id.tv_country_name)
        private TextView tvName;
        @Bind(R.id.tv_country_code)
        private TextView tvCode;

        public CountryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void refresh() {
            tvName.setText(data.getName());
            // Example: code "86" is shown as "+86".
            tvCode.setText("+" + data.getCode());
        }
    }

    private class AdpCountryList extends BaseAdapter {

        @Override
        public int getCount() {
            return arrCountries.size();
        }

        @Override
        public CountryEntity getItem(int position) {
            return arrCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView hand each row a recycled view of its own kind,
            // which getView relies on when it casts the tag.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is an index row and 1 a country row; values must stay between 0 and
            // getViewTypeCount() - 1.
            return isIndex(getItem(position)) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isIndex(getItem(position));
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            RViewHolder<CountryEntity> holder;
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    holder = RViewHolder.create(CompanyIndexViewHolder.class, parent);
                } else {
                    holder = RViewHolder.create(CountryViewHolder.class, parent);
                }
            } else {
                // Because of the view-type split, convertView was built for this row's type, so
                // its tag is the matching holder.
                holder = (RViewHolder<CountryEntity>) convertView.getTag();
            }
            // Binding runs for new and recycled rows alike, so refresh overwrites any stale text.
            holder.bind(getItem(position));
            return holder.itemView;
        }
    }
}
