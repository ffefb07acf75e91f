/*
 * Shows the friend list in a PinyinListSectionView fed by FriendsAdapter, and opens a
 * FriendCateListPage for the tapped friend. The child view's tag carries the FriendsInfo whose
 * phone number is handed to the new page.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.FriendsAdapter;
import com.evlanix.shaiwei.adapter.FriendsInfo;
import com.evlanix.shaiwei.view.PinyinListSectionView;

public class FriendsPage extends ActionBarPage {
	View mRootView = null;
	PinyinListSectionView mFriendListView;
	FriendsAdapter mAdapter;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_friends, container, false);
		mFriendListView = (PinyinListSectionView) mRootView.findViewById(R.id.friendListView);

		mAdapter = new FriendsAdapter(getPageActivity());

		mFriendListView.setAdapter(mAdapter);

		mFriendListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Rows whose tag is not a FriendsInfo are ignored. The instanceof test is also
				// false for a null tag.
				if ((v.getTag() != null) && (v.getTag() instanceof FriendsInfo)) {
					final FriendsInfo info = (FriendsInfo) v.getTag();
					FriendCateListPage page = new FriendCateListPage();
					page.setPhone(info.getPhoneNumber());

					PageActivity pageActivity = getPageActivity();
					// popupPage gets the FriendCateListPage class before setPage pushes the fresh
					// instance.
					pageActivity.popupPage(FriendCateListPage.class);
					pageActivity.setPage(page, true);
				}
				// Returning false leaves the click unconsumed, so the list's own child-click
				// handling still runs.
				return false;
			}
		});

		return mRootView;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetupActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.good_friend);
		super.onSetupActionBar(actionBar);

	}
}
