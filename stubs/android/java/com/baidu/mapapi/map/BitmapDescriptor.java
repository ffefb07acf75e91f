// Stand-in for the Baidu map SDK's BitmapDescriptor, written from its callers.
package com.baidu.mapapi.map;

/**
 * An icon for a marker: the drawable resource that MapView draws.
 */
public class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
