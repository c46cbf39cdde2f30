// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase: a
// vertical LinearLayout holding the refreshable view (a list). Dragging down at the top of the
// list (or up at its bottom, in Mode.BOTH) past a threshold and letting go starts a refresh:
// pullDown() / pullUp() call the OnRefreshListener (onRefresh) or OnRefreshListener2
// (onPullDownToRefresh / onPullUpToRefresh); onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * There are fewer modes than in the library, whose Mode also has PULL_FROM_END and
     * MANUAL_REFRESH_ONLY, among others. Here a pull up at the bottom is possible only through
     * BOTH.
     */
    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down at the top. */
        PULL_FROM_START,
        /** Pull down at the top and up at the bottom. */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mScrollingWhileRefreshingEnabled;

    private final int mTouchSlop;
    private final int mPullThreshold;
    private float mInitialY;
    private boolean mBeingDragged;
    private boolean mPullingDown;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(View.VISIBLE);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows (or hides) the "refreshing" indicator at the top or at the bottom. */
    protected abstract void showRefreshing(boolean atStart, boolean show);

    /** Shows the hint while being pulled, or hides it (text null). */
    protected abstract void showPullHint(boolean atStart, String text);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** What a user's pull down at the top ends in: starts a refresh if the mode allows it. */
    public final void pullDown() {
        if (mRefreshing || !(mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)) {
            return;
        }
        mRefreshing = true;
        showRefreshing(true, true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /** What a user's pull up at the bottom ends in: starts a refresh if the mode allows it. */
    public final void pullUp() {
        if (mRefreshing || mMode != Mode.BOTH) {
            return;
        }
        mRefreshing = true;
        showRefreshing(false, true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }

    /**
     * Both indicators are hidden at once. The library instead scrolls the header or footer back
     * out of view with an animation.
     */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            showRefreshing(true, false);
            showRefreshing(false, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        if (mRefreshing) {
            // While refreshing, the list scrolls only if allowed; no new pull starts.
            return !mScrollingWhileRefreshingEnabled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event.getY() - mInitialY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        if (mRefreshing) {
            return !mScrollingWhileRefreshingEnabled;
        }
        float dy = event.getY() - mInitialY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    startDragIfPulled(dy);
                }
                if (mBeingDragged) {
                    boolean far = Math.abs(dy) >= mPullThreshold;
                    // The list itself does not move while pulled, and only the hint text changes.
                    // The library drags the header or footer into view as the finger moves.
                    showPullHint(mPullingDown, far ? "松开刷新" : (mPullingDown ? "下拉刷新" : "上拉加载更多"));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    showPullHint(mPullingDown, null);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mPullThreshold) {
                        if (mPullingDown) {
                            pullDown();
                        } else {
                            pullUp();
                        }
                    }
                }
                return true;
        }
        return false;
    }

    private void startDragIfPulled(float dy) {
        if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
            mBeingDragged = true;
            mPullingDown = true;
        } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mBeingDragged = true;
            mPullingDown = false;
        }
    }
}
