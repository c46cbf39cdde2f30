// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase:
// the pull-to-refresh frame around a ListView. As in the library, the list gets a header and a
// footer row that show "refreshing" (so item positions count one header row), and the adapter and
// item/scroll listeners are handed on to the list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshAdapterViewBase<T extends ListView> extends PullToRefreshBase<T> {

    private final TextView mHeaderText;
    private final TextView mFooterText;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        T list = getRefreshableView();
        FrameLayout header = new FrameLayout(context);
        mHeaderText = newIndicator(context);
        header.addView(mHeaderText);
        list.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(context);
        mFooterText = newIndicator(context);
        footer.addView(mFooterText);
        list.addFooterView(footer, null, false);
    }

    private static TextView newIndicator(Context context) {
        TextView tv = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(0xFF666666);
        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tv.setVisibility(View.GONE);
        return tv;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        int count = list.getChildCount();
        if (count == 0) {
            return true;
        }
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void showRefreshing(boolean atStart, boolean show) {
        TextView tv = atStart ? mHeaderText : mFooterText;
        // The indicator is a plain text row with fixed labels. The library shows a LoadingLayout
        // with an animated image and labels from its string resources.
        tv.setText(atStart ? "正在刷新…" : "正在加载…");
        tv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showPullHint(boolean atStart, String text) {
        TextView tv = atStart ? mHeaderText : mFooterText;
        tv.setText(text);
        tv.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }
}
