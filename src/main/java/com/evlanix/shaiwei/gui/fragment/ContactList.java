/*
 * Shows contacts in a pinyin-indexed list that can be headed by a friend-request view, and hides
 * the letter side bar while that view is at the top. One ContactListAdapter is created lazily and
 * kept. Init switches the request view on or off and rebuilds the views, and processed friend
 * requests call back into onRequestProcessed.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.evlanix.android.gui.PinyinListAdapter;
import com.evlanix.android.gui.PinyinListFragment;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.adapter.ContactListAdapter;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.FriendRequestView;

public class ContactList extends PinyinListFragment implements FriendRequestView.OnSetFriendRequestListener {

    ContactListAdapter mContactListAdapter = null;

    /**
     * The adapter is reset with the flag before initViews, because initViews reads
     * isShowRequestView to set the side bar.
     */
    public void Init(boolean showFriendRequest) {
        ContactListAdapter adapter = (ContactListAdapter) onCreateAdapter();
        adapter.reset(showFriendRequest);
        initViews();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected PinyinListAdapter<?> onCreateAdapter() {
        // The adapter is created only once; later calls return the same one, which starts with the
        // request view off and reports processed requests back to this fragment.
        if (mAdapter == null) {
            mContactListAdapter = new ContactListAdapter(getActivity(), false);
            mContactListAdapter.reset(false);
            mContactListAdapter.setFriendRequestListener(this);
            mAdapter = mContactListAdapter;
        }
        return mAdapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (((ContactListAdapter) mAdapter).isShowRequestView()) {
            mSideBar.setVisibility(View.GONE);
        } else {
            mSideBar.setVisibility(View.VISIBLE);
        }
        mSortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Tracks the last visibility this listener set, so setVisibility runs only when the
            // state flips.
            public boolean isShow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The side bar shows once the first row has scrolled away or no request view is
                // shown, and it hides again at the top while the request view is shown.
                if (firstVisibleItem != 0 || !mContactListAdapter.isShowRequestView()) {
                    if (!isShow) {
                        isShow = true;
                        mSideBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isShow) {
                        isShow = false;
                        mSideBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    public void onRequestProcessed(boolean confirmOrIgnore, String phone) {
        // With no friend requests left, the list is rebuilt without the request view; otherwise it
        // redraws only when confirmOrIgnore is true.
        if (Util.getCollectSize(GlobalDataManager.getFriendRequests()) == 0) {
            Init(false);
        } else if (confirmOrIgnore) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
