// Stand-in for the Baidu location SDK's BDLocation, written from its callers.
package com.baidu.location;

/**
 * A fix of the device's location: degrees and, when the client's option asks for the address,
 * the city's name.
 */
public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;

	public BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}
}
