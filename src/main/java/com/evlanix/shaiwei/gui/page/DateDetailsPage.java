package com.evlanix.shaiwei.gui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.ActionBarPage;

/**
 * The party detail page (placeholder until the page itself is written under issue 9).
 */
public class DateDetailsPage extends ActionBarPage {
	private int mDateID;

	public void setDateID(int partyId) {
		mDateID = partyId;
	}

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}
}
