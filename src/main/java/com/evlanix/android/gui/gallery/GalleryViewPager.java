/*
 * A ViewPager that carries one tap listener. Pages call performItemClick, which passes the tapped
 * view and its position on when a listener is set.
 */
package com.evlanix.android.gui.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager of photos that reports taps on them.
 */
public class GalleryViewPager extends ViewPager {
	public interface OnItemClickListener {
		void onItemClicked(View view, int position);
	}

	private OnItemClickListener mListener;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Package-private, so it can only be called from this package, as the binder's page click
	 * handler does.
	 */
	void performItemClick(View view, int position) {
		if (mListener != null) {
			mListener.onItemClicked(view, position);
		}
	}
}
