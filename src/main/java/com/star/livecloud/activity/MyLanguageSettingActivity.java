/*
 * Lists the selectable languages and switches the app locale on confirmation. onCreate fills
 * arrObjectItems with display labels, and initView binds them through AdpObjectList to the list.
 * Each row is highlighted with a colour and tick when its label equals the full name of the user's
 * saved language. Tapping a row opens a confirm dialog that maps the label through LanguageUtils
 * to an abbreviation and Locale, updates the resource configuration, sends
 * BROADCAST_REFRESH_ACTIVITY and saves the abbreviation with the user info. dispatchTouchEvent
 * separately hides the soft keyboard on taps outside a focused EditText.
 */
package com.star.livecloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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

public class MyLanguageSettingActivity extends MyBaseActivity implements View.OnClickListener {

    private PullToRefreshListView lvList;

    private AdpObjectList     adpObjectList       = null;
    /**
     * The labels must match the LanguageUtils names exactly, or a selection falls back to
     * English.
     */
    private ArrayList<String> arrObjectItems      = new ArrayList<String>();
    /**
     * Holds the dialog of the latest row tap; each tap replaces it, and the cancel button
     * dismisses through this field.
     */
    public  AlertDialog       dialog              = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_language_setting);

        // 列表数据
        arrObjectItems.add(getString(R.string.activity_language_chineseSim));
        arrObjectItems.add(getString(R.string.activity_language_chineseTra));
        arrObjectItems.add(getString(R.string.activity_language_englishUS));
        arrObjectItems.add(getString(R.string.activity_language_korean));
        arrObjectItems.add(getString(R.string.activity_language_japanese));
        arrObjectItems.add(getString(R.string.activity_language_thai)); // 泰语
        arrObjectItems.add(getString(R.string.activity_language_spanish)); // 西班牙
        arrObjectItems.add(getString(R.string.activity_language_german)); // 德国
        arrObjectItems.add(getString(R.string.activity_language_italian)); // 意大利
        arrObjectItems.add(getString(R.string.activity_language_russian));  // 俄罗斯
        arrObjectItems.add(getString(R.string.activity_language_malay));    // 马来西亚
        // The current locale is read only for the log line; the list highlight comes from the
        // saved user language.
        Locale locale          = getResources().getConfiguration().locale;
        String language        = locale.getLanguage();
        String country         = locale.getCountry();
        Log.i("iiiii", language + country);

        // 页面初始化
        initView();
    }

    /**
     * 页面初始化
     */
    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tvTitle)).setText(getText(R.string.activity_language_setting));

        // INVISIBLE hides the option button but keeps its space in the title bar.
        findViewById(R.id.loOption).setVisibility(View.INVISIBLE);

        // 语言列表
        adpObjectList = new AdpObjectList(mContext, arrObjectItems);

        // 初始化语言列表
        lvList = (PullToRefreshListView) findViewById(R.id.lvList);
        // No refresh listener is attached here, so the list only shows the fixed labels.
        lvList.setScrollingWhileRefreshingEnabled(true);
        lvList.setAdapter(adpObjectList);

    }

    /**
     * 界面单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 根据EditText失去焦点及软键盘弹出的时候，点击事件的位置判断是否隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard and then goes through the normal activity dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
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
     * 判断是否应该隐藏输入法
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Strict comparisons in window coordinates. An EditText at (100, 200) sized 300x50 spans x
        // 100 to 400 and y 200 to 250, so a tap at (150, 220) keeps the keyboard, a tap at (50,
        // 220) hides it, and a tap exactly on x = 100 counts as outside. Null or non-EditText
        // focus never hides it.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {
                    0,
                    0
            };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top  = leftTop[1];
            int bottom = top + v.getHeight();
            int right  = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 语言列表填充类
     *
     */
    public class AdpObjectList extends BaseAdapter {
        /**
         * Refers to the activity's own list, not a copy; the context argument is not kept, and
         * rows inflate through the activity's mContext.
         */
        private ArrayList<?> arrListItem;    // 列表数据

        public AdpObjectList(Context context, ArrayList<?> objects) {
            arrListItem = objects;
        }

        @Override
        public int getCount() {
            return arrListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View      v          = convertView;

            ViewHolder viewHolder;
            // Rows are recycled; the holder caches both child views so findViewById runs only when
            // a row is first inflated.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v            = inflater.inflate(R.layout.list_item_language, null);

                viewHolder        = new ViewHolder();
                viewHolder.tvLanguageName = (TextView)  v.findViewById(R.id.tvLanguageName);
                viewHolder.ivTick = (ImageView) v.findViewById(R.id.ivTick);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            String languages = arrListItem.get(position).toString();
            // 列表项数据
            viewHolder.tvLanguageName.setText(languages);
            // Both branches set colour and tick visibility so a recycled row loses the highlight
            // of its earlier position.
            if (languages.equals(LanguageUtils.getLanguageFullName(myglobal.user.getLanguage()))) {
                int color = getResources().getColor(R.color.green1);
                TextView nameTextView = (TextView) v.findViewById(R.id.tvLanguageName);
                nameTextView.setTextColor(color);
                v.findViewById(R.id.ivTick).setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvLanguageName.setTextColor(getResources().getColor(R.color.text444444));
                viewHolder.ivTick.setVisibility(View.INVISIBLE);
            }

            // 列表项点击切换语言
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The language is taken from the row's visible text, so LanguageUtils below
                    // matches on display labels.
                    TextView textView = (TextView) view.findViewById(R.id.tvLanguageName);
                    // The label is captured for the dialog title and for the mapping in the
                    // confirm callback.
                    final String lang =  textView.getText().toString();
                    dialog = new AlertDialog.Builder(MyLanguageSettingActivity.this).setPositiveButton(getString(R.string.lbl_enter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //1 .获取当前应用对象
                            Resources resources = getResources();
                            //2.获取屏幕参数和手机配置
                            DisplayMetrics dm = resources.getDisplayMetrics();

                            Configuration config = resources.getConfiguration();
                            //3 修改 完成语言切换（标签不在列表中时为英文、缩写为空）
                            String langLogogram = LanguageUtils.getLanguageLogogram(lang);
                            config.locale = LanguageUtils.getLocale(langLogogram);

                            //4 更新配置
                            resources.updateConfiguration(config, dm);
                            //5 重新加载视图

                            Intent it = new Intent("BROADCAST_REFRESH_ACTIVITY");
                            sendBroadcast(it);

                            myglobal.user.setLanguage(langLogogram);
                            // Persists the user record so the choice survives restarts.
                            MyUtil.saveUserAllInfo(mContext);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getText(R.string.lbl_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Dismisses through the dialog field, the dialog just built, since the
                            // callback's own parameter is named dialogInterface.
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
     * Per-row cache of the label and tick views, stored as the row view's tag.
     */
    public class ViewHolder {
        TextView tvLanguageName    = null;
        ImageView ivTick = null;
    }
}
