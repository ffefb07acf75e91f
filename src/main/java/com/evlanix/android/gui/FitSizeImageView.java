/*
 * Sets an ImageView's height from its measured width and the ratio given to setFactor, which
 * requests a new layout.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width in the ratio widthFactor:heightFactor.
 */
public class FitSizeImageView extends ImageView {
	private int mWidthFactor;
	private int mHeightFactor;

	public FitSizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFactor(int widthFactor, int heightFactor) {
		mWidthFactor = widthFactor;
		mHeightFactor = heightFactor;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both factors are positive, the normal ImageView measuring applies, which also
		// avoids dividing by zero.
		if (mWidthFactor <= 0 || mHeightFactor <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A width of 300 with factors 4:3 gives 300*3/4 = 225; integer division drops any
		// fraction.
		setMeasuredDimension(width, width * mHeightFactor / mWidthFactor);
	}
}
