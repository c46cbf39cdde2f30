/*
 * Lets the user pick the app language from a fixed list of labels and applies it. onCreate fills
 * the label list, and initView binds it through AdpObjectList to the pull-to-refresh list, where a
 * row is highlighted when its label equals the full name of the stored user language. Tapping a
 * row opens a confirm dialog. Confirming maps the label to a code with LanguageUtils, sets that
 * code as the resources locale, broadcasts BROADCAST_REFRESH_ACTIVITY, stores the code on
 * myglobal.user and persists it with MyUtil. Separately, a touch outside a focused EditText closes
 * the soft keyboard.
 */
package com.star.livecloud.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.livecloud.R;

import java.util.ArrayList;
import java.util.Locale;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.utils.LanguageUtils;

public class LanguageSettingActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Held as a field so the dialog's button handlers can dismiss the dialog created in the row
     * click.
     */
    public AlertDialog dialog;
    private EditText etSearch;

    private PullToRefreshListView lvList;


    private AdpObjectList adpObjectList = null;
    /**
     * Row labels shown by the adapter; the adapter holds this same list, so its order is the
     * display order.
     */
    private ArrayList<String> arrObjectItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        // The order here is the display order. Each label must equal one of the LanguageUtils
        // names, because the confirm handler recovers the choice from the row text.
        arrObjectItems.add(getString(R.string.activity_language_chineseSim));
        arrObjectItems.add(getString(R.string.activity_language_chineseTra));
        arrObjectItems.add(getString(R.string.activity_language_englishUS));
        arrObjectItems.add(getString(R.string.activity_language_korean));
        arrObjectItems.add(getString(R.string.activity_language_japanese));
        arrObjectItems.add(getString(R.string.activity_language_thai));
        arrObjectItems.add(getString(R.string.activity_language_spanish));
        arrObjectItems.add(getString(R.string.activity_language_german));
        arrObjectItems.add(getString(R.string.activity_language_italian));
        arrObjectItems.add(getString(R.string.activity_language_russian));
        arrObjectItems.add(getString(R.string.activity_language_malay));
        // Reads the current resource locale only for logging; for example, language "zh" and
        // country "CN" are logged as "zhCN".
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.i("iiiii", language + country);
        this.initView();
    }


    private void initView() {

        this.findViewById(R.id.btnBack).setOnClickListener(this);
        this.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

        TextView textView = (TextView) this.findViewById(R.id.tvTitle);
        textView.setText(getText(R.string.activity_language_setting));

        // loOption is hidden with INVISIBLE, so it still takes up its layout space.
        this.findViewById(R.id.loOption).setVisibility(View.INVISIBLE);


        // mContext is inherited rather than declared here, and the adapter inflates its rows
        // through it.
        this.adpObjectList = new AdpObjectList(mContext, this.arrObjectItems);

        this.lvList = ((PullToRefreshListView) this.findViewById(R.id.lvList));
        this.lvList.setScrollingWhileRefreshingEnabled(true);
        this.lvList.setAdapter(this.adpObjectList);
        this.etSearch = ((EditText) this.findViewById(R.id.etSearch));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event triggers the keyboard check, so a single tap hides the keyboard once
        // rather than on every move event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch falls outside its bounds in
     * the window. For example, an EditText at (20, 100) sized 300 x 48 gives left 20, right 320,
     * top 100 and bottom 148; a touch at (50, 120) returns false, while one at (50, 200) returns
     * true. The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                this.finish();
                break;
        }
    }


    /**
     * 语言列表适配器
     */
    public class AdpObjectList extends BaseAdapter {
        /**
         * Holds the same list object the activity passed in, so changes to arrObjectItems show
         * once the adapter is notified.
         */
        private ArrayList<?> arrListItem;


        public AdpObjectList(Context context, ArrayList<?> objects) {
            this.arrListItem = objects;

        }

        @Override
        public int getCount() {
            return this.arrListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the labels carry no id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder viewHolder;
            // Rows are recycled: a fresh row gets a ViewHolder stored in its tag, and a reused row
            // takes its holder back from the tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_language, null);
                viewHolder = new ViewHolder();
                viewHolder.tvLanguageName = (TextView) v.findViewById(R.id.tvLanguageName);
                viewHolder.ivTick = (ImageView) v.findViewById(R.id.ivTick);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            String item = arrListItem.get(position).toString();
            viewHolder.tvLanguageName.setText(item);
            // The match is by display text against the full name of the stored language code, so a
            // label that differs from LanguageUtils' name never shows as selected.
            if (item.equals(LanguageUtils.getLanguageFullName(myglobal.user.getLanguage()))) {
                int color = getResources().getColor(R.color.green1);
                ((TextView) v.findViewById(R.id.tvLanguageName)).setTextColor(color);
                v.findViewById(R.id.ivTick).setVisibility(View.VISIBLE);
            } else {
                // Both branches set the color and the tick, since a recycled row may still show
                // the highlight from a previous position.
                viewHolder.tvLanguageName.setTextColor(getResources().getColor(R.color.text444444));
                viewHolder.ivTick.setVisibility(View.INVISIBLE);
            }


            // A new listener is attached on each bind; it reads the label from the clicked row at
            // click time rather than from the position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String lang = ((TextView) v.findViewById(R.id.tvLanguageName)).getText().toString();
                    // The title places the tapped label between two string resources, separated by
                    // spaces.
                    dialog = new AlertDialog.Builder(LanguageSettingActivity.this)
                            .setPositiveButton(LanguageSettingActivity.this.getString(R.string.lbl_enter), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DisplayMetrics dm = getResources().getDisplayMetrics();
                                    Configuration config = getResources().getConfiguration();
                                    // If no label matches, the locale is English and the stored
                                    // code is empty.
                                    String langLogogram = LanguageUtils.getLanguageLogogram(lang);
                                    config.locale = LanguageUtils.getLocale(langLogogram);
                                    // Updating the configuration changes what this activity's
                                    // resources return from now on; other screens refresh only if
                                    // they react to the broadcast below.
                                    getResources().updateConfiguration(config, dm);
                                    Intent it = new Intent("BROADCAST_REFRESH_ACTIVITY");
                                    //发送广播
                                    sendBroadcast(it);
                                    // The code is kept on myglobal.user and written by
                                    // saveUserAllInfo, so it is the value getView matches against
                                    // on the next bind.
                                    myglobal.user.setLanguage(langLogogram);
                                    MyUtil.saveUserAllInfo(mContext);
                                    // The listener's own parameter is named dialog, so the field
                                    // has to be reached through LanguageSettingActivity.this.
                                    LanguageSettingActivity.this.dialog.dismiss();
                                }
                            }).setNegativeButton(LanguageSettingActivity.this.getText(R.string.lbl_cancle), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Here the parameter is named dialogInterface, so dialog
                                    // refers to the activity field.
                                    dialog.dismiss();
                                }
                            }).setTitle(getString(R.string.activity_language_text1) + " " + lang + " " + getString(R.string.activity_language_text2)).create();
                    dialog.show();

                }
            });
            return v;
        }


    }

    /**
     * Caches a row's label and tick views so getView avoids repeated lookups on reused rows.
     */
    public class ViewHolder {
        TextView tvLanguageName = null;
        ImageView ivTick = null;

    }
}
