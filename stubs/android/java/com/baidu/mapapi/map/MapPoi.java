// Stand-in for the Baidu map SDK's MapPoi, written from its callers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A named place tapped on the map (see BaiduMap.performMapPoiClick).
 */
public class MapPoi {

	private final LatLng mPosition;

	public MapPoi(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
