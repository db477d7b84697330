/*
 * Provides a tab bar that mirrors a ViewPager. setViewPager fills a TabStrip with one equally wide
 * tab per adapter page and registers an internal listener on the pager. That listener gives the
 * strip the current page and scroll offset, and the strip paints the indicator and dividers from
 * them. One outside listener, set through setOnPageChangeListener, gets each pager event after the
 * strip has been updated.
 */
package com.cyraren.music.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page, titled by the adapter's page title. Tapping a
 * tab selects its page, and the selected tab is underlined by the indicator.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport stretches the strip to the view's width, so the weighted tabs share
		// the full width.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Colours are picked by tab index modulo the array length: with two colours, tabs 0 and 2 get
	 * the first and tab 1 the second. At least one colour is needed.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.indicatorColors = colors;
		mTabStrip.invalidate();
	}

	public void setDividerColors(int... colors) {
		mTabStrip.dividerColors = colors;
		mTabStrip.invalidate();
	}

	/**
	 * The listener receives the pager's page events through this layout.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are cleared first. A null pager leaves the strip empty and registers no
		// listener.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		// Titles and the tab count are read only here, so later adapter changes don't show until
		// setViewPager is called again.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tabView = new TextView(getContext());
			tabView.setText(adapter.getPageTitle(i));
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextColor(Color.WHITE);
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tabView.setAllCaps(true);
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the strip evenly: four tabs each get a quarter.
			mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Starts the indicator on the pager's current page, with no scroll offset.
		mTabStrip.onPageChanged(mViewPager.getCurrentItem(), 0);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		/**
		 * The last scroll state reported, which onPageSelected uses to tell a tap from a swipe.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Skips positions that have no tab, so the strip never gets an index beyond its
			// children.
			if (position < mTabStrip.getChildCount()) {
				mTabStrip.onPageChanged(position, positionOffset);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			// A scroll across several pages may end between their tabs, so it ends on the page's.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onPageChanged(mViewPager.getCurrentItem(), 0);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A tap selects without scrolling events, so the indicator moves here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onPageChanged(position, 0);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Holds the tab views and draws the selected indicator under them and the dividers between.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint mPaint = new Paint();
		private final int mIndicatorHeight;
		private int[] indicatorColors = {Color.WHITE};
		private int[] dividerColors = {Color.argb(0x40, 0, 0, 0)};
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			// The 3dp indicator height is converted to pixels: at density 2 it is 6px.
			mIndicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		}

		void onPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			// A 1px divider is drawn at the right edge of each tab but the last, over the middle
			// half of the height: four tabs get three dividers.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				mPaint.setColor(dividerColors[i % dividerColors.length]);
				canvas.drawRect(child.getRight() - 1, height / 4, child.getRight(), height * 3 / 4, mPaint);
			}
			if (getChildCount() > 0) {
				// mSelectedPosition has to be a valid child index here; the callers pass only
				// pager positions within the tab count.
				View selected = getChildAt(mSelectedPosition);
				int left = selected.getLeft();
				int right = selected.getRight();
				// While a page scrolls the indicator slides towards the next tab.
				if (mSelectionOffset > 0 && mSelectedPosition < getChildCount() - 1) {
					View next = getChildAt(mSelectedPosition + 1);
					// Interpolates between the current tab and the next. With offset 0.25, a
					// current left of 0 and a next left of 200, left becomes 50.
					left = (int) (mSelectionOffset * next.getLeft() + (1 - mSelectionOffset) * left);
					right = (int) (mSelectionOffset * next.getRight() + (1 - mSelectionOffset) * right);
				}
				mPaint.setColor(indicatorColors[mSelectedPosition % indicatorColors.length]);
				canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
			}
		}
	}

}
