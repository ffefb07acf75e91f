/*
 * Replaces the standard left-side button with a drawable of its own and centres that drawable in
 * onDraw. The drawable gets this view as its callback, follows the button's pressed and checked
 * state, and is accepted by verifyDrawable, so its own invalidations redraw the button.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

/**
 * Radio button whose button drawable is drawn in its centre instead of at the left.
 */
public class RadioButtonCenter extends RadioButton {

	private Drawable mCenterDrawable;

	public RadioButtonCenter(Context context) {
		super(context);
	}

	public void setCenterButtonDrawable(Drawable drawable) {
		// Clears the default button so it is not also drawn at the left.
		setButtonDrawable(null);
		if (mCenterDrawable != null) {
			// Unhooks the old drawable so it can no longer invalidate this view.
			mCenterDrawable.setCallback(null);
		}
		mCenterDrawable = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
			drawable.setState(getDrawableState());
			// The button is made at least as large as the drawable.
			setMinimumWidth(drawable.getIntrinsicWidth());
			setMinimumHeight(drawable.getIntrinsicHeight());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mCenterDrawable != null && mCenterDrawable.setState(getDrawableState())) {
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this, invalidations coming from the centre drawable, such as a state change,
		// would be ignored.
		return who == mCenterDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCenterDrawable != null) {
			// a drawable without a size of its own fills the button
			int w = mCenterDrawable.getIntrinsicWidth() < 0 ? getWidth() : mCenterDrawable.getIntrinsicWidth();
			int h = mCenterDrawable.getIntrinsicHeight() < 0 ? getHeight() : mCenterDrawable.getIntrinsicHeight();
			// A 40px-wide drawable in a 100px-wide button starts at x = 30.
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			mCenterDrawable.setBounds(left, top, left + w, top + h);
			mCenterDrawable.draw(canvas);
		}
	}
}
