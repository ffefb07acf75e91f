/*
 * A pinyin-indexed contact list backed by a single ContactListAdapter that is created on first use
 * and then reused. The adapter can show a friend-request section at the top. The side index bar is
 * hidden while that section is shown and the list is at its first row, and shown otherwise; a
 * scroll listener keeps the bar in step. When a request is handled and none are left, Init(false)
 * resets the adapter without the request section.
 */
package com.evlanix.shaiwei.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.evlanix.android.gui.PinyinListAdapter;
import com.evlanix.android.gui.PinyinListView;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.adapter.ContactListAdapter;
import com.evlanix.shaiwei.utils.Util;

public class ContactListView extends PinyinListView implements FriendRequestView.OnSetFriendRequestListener {


    ContactListAdapter mContactListAdapter = null;

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initViews reads both mAdapter and mSideBar, so this relies on the superclass constructor
        // having set them.
        initViews();
    }

    public ContactListView(Context context)
    {
        this(context, null, 0);
    }

    public ContactListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public void Init(boolean showFriendRequest) {
        // Returns the existing adapter when there is one, so Init changes its mode instead of
        // replacing it.
        ContactListAdapter adapter = (ContactListAdapter) onCreateAdapter();
        adapter.reset(showFriendRequest);
        // Runs again so the side bar matches the new mode; it also installs a new scroll listener
        // whose isShow starts as false.
        initViews();
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected PinyinListAdapter<?> onCreateAdapter() {
    	if(mAdapter==null) {
    		mContactListAdapter = new ContactListAdapter((Activity)mContext, false);
    		// A new adapter starts without the request section; Init switches it on when needed.
    		mContactListAdapter.reset(false);
    		mContactListAdapter.setFriendRequestListener(this);
        	mAdapter = mContactListAdapter;
    	}
        return mAdapter;
    }

    protected void initViews(){
        if(((ContactListAdapter)mAdapter).isShowRequestView()){
            mSideBar.setVisibility(View.GONE);
        }else{
            mSideBar.setVisibility(View.VISIBLE);
        }

        // Each call replaces the scroll listener, which resets its isShow flag.
        mSortListView.setOnScrollListener(new OnContactListViewScrollListener());
    }

    class OnContactListViewScrollListener implements AbsListView.OnScrollListener{
        // 侧边栏是否显示
        public boolean isShow = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // For example, with the request section shown and row 0 on top the bar hides. After
            // scrolling until firstVisibleItem is 3, the bar shows again.
            if (firstVisibleItem == 0 && mContactListAdapter != null && mContactListAdapter.isShowRequestView()) {
                // isShow holds the last state this listener set, so visibility only changes when
                // that state flips, not on every scroll callback.
                if (isShow == true) {
                    isShow = false;
                    mSideBar.setVisibility(View.GONE);
                }
            } else {
                if (isShow == false) {
                    isShow = true;
                    mSideBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestProcessed(boolean ignored, String phone) {
        // With no requests left the list is rebuilt without the request view; otherwise it
        // refreshes only when the request was ignored.
        if (Util.getCollectSize(GlobalDataManager.getFriendRequests())==0) {
            // 无好友请求
            this.Init(false);
        } else {
            if (ignored) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
