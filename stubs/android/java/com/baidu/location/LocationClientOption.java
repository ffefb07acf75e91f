// Stand-in for the Baidu location SDK's LocationClientOption, written from its caller
// (ShaiweiApplication).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int mScanSpan;
	boolean mIsNeedAddress;

	/**
	 * The stand-in has one way to locate, so the mode changes nothing.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * The stand-in's fixes are in bd09ll, whatever is asked.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between fixes while the client runs; below 1000, one fix per start.
	 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	/**
	 * Whether fixes carry the city's name.
	 */
	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
