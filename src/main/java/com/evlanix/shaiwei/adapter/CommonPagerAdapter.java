package com.evlanix.shaiwei.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter keeping one view per position: generateView makes it once, bindView fills it each
 * time the pager shows it. A data change drops the views; removeView drops one and moves the later
 * ones down a position.
 */
public abstract class CommonPagerAdapter extends PagerAdapter {

	private final List<View> mViews = new ArrayList<View>();

	public abstract View generateView(int position);

	public abstract void bindView(View view, int position);

	/**
	 * The view made for the position, or null if the pager has not shown it yet.
	 */
	public View getView(int position) {
		return position >= 0 && position < mViews.size() ? mViews.get(position) : null;
	}

	/**
	 * Call after the item has left the data, so getCount() is already one less.
	 */
	public void removeView(ViewPager pager, int position) {
		if (position >= 0 && position < mViews.size()) {
			View view = mViews.remove(position);
			if (view != null) {
				pager.removeView(view);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mViews.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position);
		if (view == null) {
			view = generateView(position);
			while (mViews.size() <= position) {
				mViews.add(null);
			}
			mViews.set(position, view);
		}
		bindView(view, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		int position = mViews.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}
}
