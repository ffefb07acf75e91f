/*
 * Builds a pinyin list screen from the shared list layout. onCreateView inflates it and finds the
 * list, side bar and overlay. It then asks the subclass for an adapter through onCreateAdapter,
 * and initViews hands all three views to that adapter's attach. mAdapter stays null until
 * onCreateView has run.
 */
package com.evlanix.android.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.R;

/**
 * The fragment form of PinyinListView.
 */
public abstract class PinyinListFragment extends Fragment {
	protected ListView mSortListView;
	protected PinyinListSideBar mSideBar;
	protected PinyinListAdapter<?> mAdapter;
	private TextView mOverlay;

	protected abstract PinyinListAdapter<?> onCreateAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pinyin_list, container, false);
		mSortListView = (ListView) view.findViewById(R.id.fragment_pinyin_list_country_lvcountry);
		mSideBar = (PinyinListSideBar) view.findViewById(R.id.fragment_pinyin_list_sidrbar);
		mOverlay = (TextView) view.findViewById(R.id.fragment_pinyin_list_dialog);
		// The three views are found before this call, so a subclass can already read them from
		// onCreateAdapter.
		mAdapter = onCreateAdapter();
		// initViews has to follow onCreateAdapter because it calls attach on mAdapter; an override
		// that skips super leaves the adapter unattached.
		initViews();
		return view;
	}

	/**
	 * Shows mAdapter in the list and its groups in the side bar.
	 */
	protected void initViews() {
		mAdapter.attach(mSortListView, mSideBar, mOverlay);
	}
}
