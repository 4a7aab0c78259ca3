/*
 * Shows a full-width popup at the bottom of the screen with take-photo, pick-from-phone and cancel
 * actions, and passes the first two choices to a registered selectInfoListener. The constructor
 * reads the display metrics so the popup can span the screen width. setSelectInfoListener must be
 * called before either photo option is tapped, because the click handlers call the listener
 * directly. Each tap dismisses the popup and clears its field.
 */
package com.soldadex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldadex.R;

/**
 * 封装 动画展示
 * 
 */
public class AnimUtils {
	private PopupWindow popupWindow;
	private PopupWindow popupWindowPhoto;
	private PopupWindow popupWindowheight;
	private PopupWindow popupCzTiXingWindow;
	/**
	 * Fallback sizes, replaced by the real display metrics in the constructor.
	 */
	private int screenWidth = 480;
	private int screenHeight = 800;
	Context mContext;
	private selectInfoListener mSelectInfoListener;

	public void setSelectInfoListener(selectInfoListener listener) {
		this.mSelectInfoListener = listener;
	}

	/**
	 * The context must be an Activity, because it is cast to reach the WindowManager.
	 */
	public AnimUtils(Context context) {
		this.mContext = context;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * 查看头像
	 */
	public void initPopupWindowPhoto() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View popupHeading = mLayoutInflater.inflate(R.layout.pop_lookphoto,
				null);

		TextView takePhoto = (TextView) popupHeading
				.findViewById(R.id.takePhoto);
		TextView selectPhoto = (TextView) popupHeading
				.findViewById(R.id.selectPhoto);
		Button button_cancel_mydialog = (Button) popupHeading
				.findViewById(R.id.button_cancel_mydialog);

		// Width is the screen width and height wraps the content; the final true makes the window
		// focusable.
		popupWindowPhoto = new PopupWindow(popupHeading, screenWidth,
				LayoutParams.WRAP_CONTENT, true);
		popupWindowPhoto.setAnimationStyle(R.style.PopupAnimation);
		popupWindowPhoto.showAtLocation(new Button(mContext), Gravity.BOTTOM,
				0, 0);
		// These flags are set after the window is shown, so update() is called to apply them to
		// the visible window.
		popupWindowPhoto.setFocusable(true);
		popupWindowPhoto.setOutsideTouchable(true);
		popupWindowPhoto.update();

		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.takePoto();
				// Dismissing and then clearing the field lets a later initPopupWindowPhoto call
				// build a new window.
				popupWindowPhoto.dismiss();
				popupWindowPhoto = null;
			}
		});

		selectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfoListener.selectFromPhone();
				popupWindowPhoto.dismiss();
				popupWindowPhoto = null;
			}
		});

		button_cancel_mydialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowPhoto.dismiss();
				popupWindowPhoto = null;
			}
		});
	}

	/**
	 * Callbacks for the two photo choices; cancel calls neither of them.
	 */
	public interface selectInfoListener {
		public void selectFromPhone();

		public void takePoto();
	}

}
