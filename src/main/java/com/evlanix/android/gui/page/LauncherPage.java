package com.evlanix.android.gui.page;

import android.app.ActionBar;

/**
 * The splash page shown while the app starts; it has no action bar.
 */
public abstract class LauncherPage extends ActivityPage {

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
}
