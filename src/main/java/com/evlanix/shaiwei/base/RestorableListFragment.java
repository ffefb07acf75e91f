/*
 * Replaces the list with a RestorableRecyclerView and gives it a tag built from the concrete
 * subclass name. For example, a subclass a.b.Feed gets a.b.Feed_RESTORE_TAG, so each fragment
 * class has its own tag.
 */
package com.evlanix.shaiwei.base;

import android.support.v7.widget.RecyclerView;

import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.view.ClickObserverRecyclerView;
import com.evlanix.shaiwei.view.RestorableRecyclerView;

public abstract class RestorableListFragment extends BaseListFragment {

	@Override
	protected ClickObserverRecyclerView createRecyclerView() {
		return new RestorableRecyclerView(ContextUtil.getAppContext());
	}
	
	@Override
	protected void configRecyclerView(RecyclerView recyclerView) {
		// The cast below holds only while createRecyclerView returns a RestorableRecyclerView.
		super.configRecyclerView(recyclerView);
		((RestorableRecyclerView) recyclerView).setTAG(getRestoreTag());
	}

	protected String getRestoreTag() {
		return this.getClass().getName() + "_RESTORE_TAG";
	}

}
