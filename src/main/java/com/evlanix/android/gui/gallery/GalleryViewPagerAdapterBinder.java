/*
 * Owns a PagerAdapter that the constructor sets on the pager. Each page is a new ImageView that
 * loads its Uri fitted and centred inside, and a click on it reports its position to the pager.
 * setPhotoUris swaps the list, refreshes the adapter and jumps to startPos without animation.
 */
package com.evlanix.android.gui.gallery;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a GalleryViewPager one page per photo Uri, each loaded with the app's Picasso.
 */
public class GalleryViewPagerAdapterBinder {
	private final Context mContext;
	private final GalleryViewPager mPager;
	/**
	 * setPhotoUris stores the caller's list reference, so later edits to that list show only after
	 * another notifyDataSetChanged.
	 */
	private List<Uri> mUris = new ArrayList<Uri>();

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mUris.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = new ImageView(mContext);
			com.evlanix.net.Utility.picassoFactory(mContext).load(mUris.get(position)).fit().centerInside().into(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured when the page is made; every refresh recreates the
					// pages, so it stays current.
					mPager.performItemClick(v, position);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page.
			return POSITION_NONE;
		}
	};

	public GalleryViewPagerAdapterBinder(Context context, GalleryViewPager pager) {
		mContext = context;
		mPager = pager;
		pager.setAdapter(mAdapter);
	}

	/**
	 * Shows uris (null for none) from startPos.
	 */
	public void setPhotoUris(List<Uri> uris, int startPos) {
		mUris = uris == null ? new ArrayList<Uri>() : uris;
		mAdapter.notifyDataSetChanged();
		// Passing false jumps to the page without a scroll animation.
		mPager.setCurrentItem(startPos, false);
	}
}
