/*
 * A LinearLayout form of the pinyin list. The shared layout is inflated into this view, and the
 * adapter is attached to its list, side bar and overlay. setAdapter can swap adapters later; each
 * new one is attached to the same three views.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.R;

/**
 * A pinyin list with its letter side bar; the subclass gives the adapter.
 */
public abstract class PinyinListView extends LinearLayout {
	protected Context mContext;
	protected ListView mSortListView;
	protected PinyinListSideBar mSideBar;
	protected PinyinListAdapter<?> mAdapter;
	private final TextView mOverlay;

	public PinyinListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// With attachToRoot true the layout's views become children of this view, so findViewById
		// on this view finds them.
		LayoutInflater.from(context).inflate(R.layout.fragment_pinyin_list, this, true);
		mSortListView = (ListView) findViewById(R.id.fragment_pinyin_list_country_lvcountry);
		mSideBar = (PinyinListSideBar) findViewById(R.id.fragment_pinyin_list_sidrbar);
		mOverlay = (TextView) findViewById(R.id.fragment_pinyin_list_dialog);
		// This abstract call runs inside the constructor, before a subclass's own field
		// initialisers have run.
		setAdapter(onCreateAdapter());
	}

	protected abstract PinyinListAdapter<?> onCreateAdapter();

	public PinyinListAdapter<?> getAdapter() {
		return mAdapter;
	}

	public void setAdapter(PinyinListAdapter<?> adapter) {
		mAdapter = adapter;
		// A null adapter throws here.
		adapter.attach(mSortListView, mSideBar, mOverlay);
	}
}
