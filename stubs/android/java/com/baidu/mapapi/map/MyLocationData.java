// Stand-in for the Baidu map SDK's MyLocationData, written from its callers.
package com.baidu.mapapi.map;

/**
 * The device's location as the map shows it; accuracy in metres.
 */
public class MyLocationData {

	public final double latitude;
	public final double longitude;
	public final float accuracy;

	MyLocationData(Builder builder) {
		latitude = builder.mLatitude;
		longitude = builder.mLongitude;
		accuracy = builder.mAccuracy;
	}

	public static class Builder {

		double mLatitude;
		double mLongitude;
		float mAccuracy;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
