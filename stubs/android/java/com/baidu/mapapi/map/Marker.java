// Stand-in for the Baidu map SDK's Marker, written from its callers.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker on a BaiduMap; tapping it (or BaiduMap.performMarkerClick) tells the map's
 * OnMarkerClickListener.
 */
public class Marker extends Overlay {

	private final BaiduMap mMap;
	private final LatLng mPosition;
	private BitmapDescriptor mIcon;
	final float mAnchorX;
	final float mAnchorY;
	private final Bundle mExtraInfo;

	Marker(BaiduMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mAnchorX = options.mAnchorX;
		mAnchorY = options.mAnchorY;
		mExtraInfo = options.mExtraInfo;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
		mMap.changed();
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
