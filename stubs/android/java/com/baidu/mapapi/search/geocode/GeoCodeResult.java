// Stand-in for the Baidu search SDK's GeoCodeResult, written from its callers (LocationChooserPage).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Where an address lies; RESULT_NOT_FOUND when no known place answers it.
 */
public class GeoCodeResult extends SearchResult {

	private LatLng mLocation;

	GeoCodeResult(PoiInfo place) {
		if (place == null)
			error = ERRORNO.RESULT_NOT_FOUND;
		else
			mLocation = place.location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
