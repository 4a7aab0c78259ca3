/*
 * Tab strip for a ViewPager. setViewPager registers the strip as the page listener and builds one
 * centred text tab per adapter page, and a tab's click selects its page. Selection comes back
 * through onPageSelected, which recolours every tab and scrolls the chosen one to the middle.
 * setViewPager must run before notifyDataSetChanged, which reads the pager's adapter.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签，点标签切换页面，选中的标签随滑动高亮。
 */
public class NewsTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	/**
	 * Sole child of the scroll view; its child at index i is the tab of page i.
	 */
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;

	public NewsTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(20, 0, 20, 0);
			tab.setTextSize(16);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Rebuilt tabs start unhighlighted, so the current page is applied straight away.
		onPageSelected(mViewPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? Color.rgb(0xCC, 0x00, 0x00) : Color.DKGRAY);
		}
		// With no pages, count is 0 and getCurrentItem gives 0, so the scroll is skipped. Example:
		// tab left 300, tab width 100, strip width 500 gives 300 - 200 = 100, which centres the
		// tab.
		if (position < count) {
			View tab = mTabLayout.getChildAt(position);
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
