// Stand-in for the Baidu search SDK's GeoCoder, written from its callers (LocationChooserPage).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Turns addresses into points and points into addresses from the stand-in's list of places
 * (search.core.Places). The answer comes to the listener later, on the main looper.
 */
public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void geocode(GeoCodeOption option) {
		List<PoiInfo> found = Places.find(option.mCity, option.mAddress);
		final GeoCodeResult result = new GeoCodeResult(found.isEmpty() ? null : found.get(0));
		Places.answer(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onGetGeoCodeResult(result);
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(Places.nearest(option.mLocation));
		Places.answer(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onGetReverseGeoCodeResult(result);
			}
		});
	}
}
