/*
 * Advances a ViewPager by one page each interval on the main thread, wrapping from the last page
 * to the first. startAutoScroll posts mScrollTask after mInterval. Each run calls scrollToNext and
 * posts itself again while mAutoScroll is still set; stopAutoScroll clears the flag and removes
 * the pending task. setScrollDurationFactor uses reflection to replace ViewPager's private
 * scroller with a DurationScroller. Its factor is raised only around the auto scroll's own
 * setCurrentItem call, so swipes and other page changes keep the normal duration.
 */
package com.evlanix.shaiwei.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that, once started, moves on to the next page every interval and from the last page
 * back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final String TAG = "AutoScrollViewPager";

	/**
	 * Bound to the main looper, so scrollToNext and its setCurrentItem always run on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds, as postDelayed takes them; a new value applies from the next post.
	 */
	private long mInterval = 3000;
	private double mScrollDurationFactor = 1;
	private DurationScroller mScroller;
	private boolean mAutoScroll;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollToNext();
			// the page change may have stopped the auto scroll
			if (mAutoScroll) {
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	/**
	 * Makes the page change of the auto scroll take factor times as long.
	 */
	public void setScrollDurationFactor(double factor) {
		mScrollDurationFactor = factor;
		if (mScroller == null) {
			// ViewPager has no setter for its scroller
			try {
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				mScroller = new DurationScroller(getContext());
				field.set(this, mScroller);
			} catch (Exception e) {
				// Left null, so scrollToNext skips the factor and ViewPager's own duration
				// applies.
				mScroller = null;
				Log.w(TAG, "scroll duration stays unchanged", e);
			}
		}
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing the pending task first keeps repeated starts from queueing a second task that
		// would double the pace.
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollTask);
	}

	public boolean isAutoScroll() {
		return mAutoScroll;
	}

	private void scrollToNext() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With no adapter or a single page there is nothing to move to, but the task still reposts
		// and checks again next interval.
		if (count > 1) {
			if (mScroller != null) {
				mScroller.factor = mScrollDurationFactor;
			}
			// Example: with 3 pages and the current page at 2, (2 + 1) % 3 = 0, so the pager goes
			// back to the first page.
			setCurrentItem((getCurrentItem() + 1) % count, true);
			if (mScroller != null) {
				// Reset right after the call, so later page changes started elsewhere are not
				// slowed.
				mScroller.factor = 1;
			}
		}
	}

	private static class DurationScroller extends Scroller {

		double factor = 1;

		DurationScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: a factor of 2 turns a 600 ms scroll into 1200 ms; the cast drops any
			// fraction.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
