package com.evlanix.android.gui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The flat list of the refreshable lists. Its callers use it as a plain ListView and give it no
 * listener: the refresh and load-more of RefreshableExpandListView need one.
 */
public class RefreshableListView extends ListView {
	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
