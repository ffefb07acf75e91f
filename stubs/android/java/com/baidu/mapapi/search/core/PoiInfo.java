// Stand-in for the Baidu search SDK's PoiInfo, written from its callers (LocationChooserPage).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A place found by a search.
 */
public class PoiInfo {

	public String name;
	public String address;
	public String city;
	public LatLng location;
}
