/*
 * Slides a view in or out by animating the bottomMargin of its LinearLayout.LayoutParams between 0
 * and minus its height, requesting a layout at each frame. The constructor captures the start
 * state and makes the view visible so the slide can be seen. applyTransformation interpolates the
 * margin; at the end it snaps to the final margin once and sets the view GONE if it was visible at
 * the start.
 */
package org.selrivo.expand;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 底部面板的展开/收起动画。动画作用于视图的 bottomMargin（LinearLayout.LayoutParams）：
 * 面板隐藏时（bottomMargin = -高度）先显示出来，边距由 -高度 变到 0；
 * 面板显示时边距由 0 变到 -高度，结束后隐藏（GONE）。
 */
public class ExpandAnimation extends Animation {
	private View mAnimatedView;
	private LinearLayout.LayoutParams mViewLayoutParams;
	private int mMarginStart, mMarginEnd;
	private boolean mIsVisibleAfter = false;
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		// 开始时可见的面板要收起，结束后隐藏
		mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);

		mMarginStart = mViewLayoutParams.bottomMargin;
		// A margin of 0 means shown, so the target is -height; any other margin goes to 0. With
		// height 120 starting from 0, time 0.5 gives a margin of -60.
		mMarginEnd = (mMarginStart == 0 ? (0 - view.getHeight()) : 0);

		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();

			if (mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}
}
