package com.soldadex.swipeback;

/**
 * SwipeBackActivity的接口。
 */
public interface SwipeBackActivityBase {
	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();
	
	public abstract void setSwipeBackEnable(boolean enable);
	
	/**
	 * 让activity滑动至finish。
	 */
	public abstract void scrollToFinishActivity();

}
