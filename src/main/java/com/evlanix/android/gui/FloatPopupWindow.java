package com.evlanix.android.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-screen popup whose content comes from onCreateView() when it is first shown.
 */
public abstract class FloatPopupWindow {
	protected Context mContext;
	protected PopupWindow mPopupWindow;
	private boolean mAutoHide = true;
	private int mAnimationStyle = -1;
	private Drawable mBackground;

	public FloatPopupWindow(Context context) {
		mContext = context;
	}

	protected abstract View onCreateView();

	/**
	 * Whether a touch outside the content closes the popup.
	 */
	public void setAutoHideEnable(boolean autoHide) {
		mAutoHide = autoHide;
	}

	public void setAnimationStyleResID(int style) {
		mAnimationStyle = style;
	}

	public void setBackgroundDrawable(Drawable background) {
		mBackground = background;
	}

	/**
	 * Shows the popup over the window of parent.
	 */
	public void show(View parent) {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(onCreateView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
		mPopupWindow.setOutsideTouchable(mAutoHide);
		mPopupWindow.setAnimationStyle(mAnimationStyle);
		mPopupWindow.setBackgroundDrawable(mBackground);
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void closeImmediately() {
		if (isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
