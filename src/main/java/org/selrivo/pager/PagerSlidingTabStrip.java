/*
 * Horizontal, scrollable tab strip bound to a ViewPager: one TextView per adapter page, in page
 * order, inside a single LinearLayout. A PageListener added to the pager feeds scroll position and
 * selection into shared fields. onDraw reads those fields to slide the indicator between tabs, and
 * scrollToChild reads them to keep the current tab centred. setViewPager must be called after the
 * pager has its adapter; tab clicks route back through pager.setCurrentItem.
 */
package org.selrivo.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.star.livecloud.R;

/**
 * ViewPager 的标签条：每页一个标签（文字取自适配器的 getPageTitle），当前页的标签下画指示线，
 * 点标签切到对应页。颜色、线高、字号由布局属性 psts* 给出。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;

	/**
	 * The page at the left edge of the current scroll and the fraction (0 to 1) of the way toward
	 * the next page. Both are set on every scroll frame and drive the indicator position.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * The page whose tab uses selectedTextColor; it changes only when a page is selected, not
	 * during a swipe.
	 */
	private int selectedPosition = 0;

	private int indicatorColor;
	private int indicatorHeight;
	private int underlineColor;
	private int underlineHeight;
	private int textColor;
	private int selectedTextColor;
	private int textSize;
	private int tabPadding;
	private boolean shouldExpand;

	private final Paint rectPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport lets weighted tabs stretch to the full strip width when their total is
		// narrower.
		setFillViewport(true);
		// Scroll views skip onDraw by default; the underline and indicator are drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip, defStyle, 0);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFFFF6A3D);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * density));
		textColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsTextColor, 0xFF666666);
		// By default, selected text uses the same color as the indicator.
		selectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsSelectedTextColor, indicatorColor);
		textSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTextSize,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		// true gives every tab an equal share through weight 1; false sizes each tab to its text.
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, true);
		a.recycle();
		underlineColor = 0xFFDDDDDD;
		underlineHeight = (int) (1 * density);
		tabPadding = (int) (16 * density);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
	}

	/**
	 * 绑定 ViewPager：按适配器的页数建标签，并跟随翻页。适配器须先设置好。
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(new PageListener());

		// Tabs are rebuilt from scratch, so child index i always matches page i.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// A null page title becomes an empty label instead of failing.
			addTab(i, title == null ? "" : title);
		}
		// Indicator and colors start at the pager's current page before any scroll event arrives.
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only moves the pager; the pager's listener then updates colors,
				// indicator and scroll.
				pager.setCurrentItem(position);
			}
		});
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabsContainer.getChildCount() == 0) return;
		View child = tabsContainer.getChildAt(position);
		if (child == null) return;
		// Centres the tab: scrollX = left + offset - (stripWidth - tabWidth) / 2. A tab at left
		// 300 and width 100 in a 400-wide strip gives 300 - 150 = 150.
		scrollTo(child.getLeft() + offset - (getWidth() - child.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabsContainer.getChildCount() == 0) return;

		final int height = getHeight();

		// 底线
		rectPaint.setColor(underlineColor);
		// The underline spans the whole tab container, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 当前标签下的指示线，翻页时向下一个标签过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) return;
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Blends toward the next tab only during a swipe and only when a next tab exists. With
		// offset 0.25, a current left of 0 and a next left of 200, lineLeft = 0.25*200 + 0.75*0 =
		// 50.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The offset is scaled by the current tab's width, so centring follows the swipe
				// smoothly.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling settles, snaps to the current page's tab with no offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The only place the text colors change.
			selectedPosition = position;
			updateTabStyles();
			// 直接 setCurrentItem(…, false) 时没有 onPageScrolled 过程
			currentPosition = position;
			currentPositionOffset = 0f;
			invalidate();
		}
	}
}
