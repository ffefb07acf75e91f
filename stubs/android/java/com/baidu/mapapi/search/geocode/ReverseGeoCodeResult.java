// Stand-in for the Baidu search SDK's ReverseGeoCodeResult, written from its callers
// (LocationChooserPage).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The address at a point: that of the nearest known place; RESULT_NOT_FOUND when none is near.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private String mAddress;

	ReverseGeoCodeResult(PoiInfo place) {
		if (place == null)
			error = ERRORNO.RESULT_NOT_FOUND;
		else
			mAddress = place.address;
	}

	public String getAddress() {
		return mAddress;
	}
}
