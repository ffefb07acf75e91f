/*
 * Provides a pinyin-sorted friends list whose adapter is shared by every instance through a lazily
 * created static field.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.android.gui.PinyinListAdapter;
import com.evlanix.android.gui.PinyinListView;
import com.evlanix.shaiwei.adapter.MyFriendsListAdapter;

public class MyFriendsListView extends PinyinListView{
	static MyFriendsListAdapter sMyFriendsListAdapter;
	
	public MyFriendsListView(Context context) {
		this(context,null);
	}

	public MyFriendsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyFriendsListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected PinyinListAdapter<?> onCreateAdapter() {
		return getMyFriendsListAdapter(mContext);
	}
	
	/**
	 * Created on the first call with that caller's context; later calls return the same adapter
	 * and ignore their context.
	 */
	public static MyFriendsListAdapter getMyFriendsListAdapter(Context context) {
		if(sMyFriendsListAdapter == null)
			sMyFriendsListAdapter = new MyFriendsListAdapter(context);

		return sMyFriendsListAdapter;
	}
}
