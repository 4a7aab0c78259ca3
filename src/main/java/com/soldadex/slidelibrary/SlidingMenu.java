/*
 * Wraps an activity's content view so it can slide right to reveal a menu layer underneath.
 * attachToActivity must run first, because showMenu, showContent and onInterceptTouchEvent use
 * mContent. Children are added as menu, shadow, then content, so later ones draw on top.
 */
package com.soldadex.slidelibrary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑菜单：菜单层在下，界面内容在上；showMenu把内容右移露出菜单，showContent移回。
 */
public class SlidingMenu extends FrameLayout {
	private FrameLayout mBehind;// 菜单层
	private View mContent;// 内容层
	private View mShadow;// 内容左侧阴影
	private int mBehindOffset;// 菜单展开时内容露出的宽度

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadow = new View(context);
		mShadow.setVisibility(View.INVISIBLE);
		// Width starts at 0 until setShadowWidthRes sets it. showMenu reads this width to place
		// the shadow.
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	// 只有左侧菜单
	public void setMode(int mode) {
	}

	// 不处理拖动手势，菜单由showMenu/showContent打开关闭
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		// The same value becomes the menu's right margin, so the menu never extends under the
		// strip of content left showing.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
	}

	// 菜单直接展开，没有渐变过程
	public void setFadeDegree(float degree) {
	}

	/**
	 * 把activity的界面内容移入本控件，本控件再放回原处（SLIDING_CONTENT）。
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Takes the first child of android.R.id.content, so setContentView must already have run.
		mContent = contentParent.getChildAt(0);
		// The view is removed first because a View can have only one parent.
		contentParent.removeView(mContent);
		addView(mContent);
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind);
	}

	public void showMenu() {
		// Example: width 1080 and offset 200 put the content's left edge at x = 880, and a
		// 20-pixel shadow at 860, just left of it.
		int x = getWidth() - mBehindOffset;
		mBehind.setVisibility(View.VISIBLE);
		mShadow.setVisibility(View.VISIBLE);
		mShadow.setTranslationX(x - mShadow.getLayoutParams().width);
		mContent.setTranslationX(x);
	}

	public void showContent() {
		mContent.setTranslationX(0);
		mShadow.setVisibility(View.INVISIBLE);
		mBehind.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单展开时点在内容上则收起菜单
		if (mBehind.getVisibility() == View.VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= mContent.getTranslationX()) {
			// Returning true keeps this tap from reaching the content's own views.
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
