// Stand-in for the Baidu search SDK's PoiSearch, written from its callers (LocationChooserPage).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Places;

/**
 * Finds places in a city by keyword in the stand-in's list of places (search.core.Places). The
 * answer comes to the listener later, on the main looper.
 */
public class PoiSearch {

	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult(Places.find(option.mCity, option.mKeyword));
		Places.answer(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onGetPoiResult(result);
			}
		});
	}
}
