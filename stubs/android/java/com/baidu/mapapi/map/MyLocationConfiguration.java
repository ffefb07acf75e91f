// Stand-in for the Baidu map SDK's MyLocationConfiguration, written from its callers.
package com.baidu.mapapi.map;

/**
 * How the device's location is shown. The stand-in always draws it as a plain dot, so the
 * configuration changes nothing.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
	}
}
