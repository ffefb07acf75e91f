package com.evlanix.android.gui.page;

import android.app.Fragment;

/**
 * A screen of a PageActivity. Pages are kept on the activity's static page stack and shown
 * through their root fragment.
 */
public abstract class ActivityPage extends Fragment {

	/**
	 * The activity showing this page, or null while the page is not attached.
	 */
	public PageActivity getPageActivity() {
		return (PageActivity) getActivity();
	}

	/**
	 * The fragment that PageActivity puts in its container for this page.
	 */
	public Fragment getRootFragment() {
		return this;
	}

	protected void onAddedToStack() {
	}

	protected void onRemoveFromStack() {
	}

	/**
	 * Called on a back step while this page is current; true consumes the step and keeps the
	 * page.
	 */
	public boolean onGoPreviousPage() {
		return false;
	}
}
