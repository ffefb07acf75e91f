// Stand-in for the Baidu map SDK's LatLng, written from its callers.
package com.baidu.mapapi.model;

/**
 * A point in degrees (the app asks for bd09ll coordinates).
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
