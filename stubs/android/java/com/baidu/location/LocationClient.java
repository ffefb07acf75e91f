// Stand-in for the Baidu location SDK's LocationClient, written from its callers
// (ShaiweiApplication and the framework's map Utility).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the device where the system property "baidu.location" says, as
 * "latitude,longitude,city" in bd09ll degrees; by default the centre of Chengdu. A value without
 * those three parts (e.g. "none") gives no fix. Once started, the client hands a fix to its
 * listeners on the main looper, and again every scan span while it runs.
 */
public class LocationClient {

	public static final String LOCATION_PROPERTY = "baidu.location";
	public static final String DEFAULT_LOCATION = "30.663,104.072,成都市";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private BDLocation mLastKnownLocation;

	private final Runnable mLocate = new Runnable() {
		@Override
		public void run() {
			locate();
			if (mOption.mScanSpan >= 1000)
				mHandler.postDelayed(this, mOption.mScanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mLocate);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocate);
	}

	/**
	 * The last fix handed to the listeners, or null before the first.
	 */
	public BDLocation getLastKnownLocation() {
		return mLastKnownLocation;
	}

	private void locate() {
		String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",");
		if (parts.length != 3)
			return;
		BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), mOption.mIsNeedAddress ? parts[2].trim() : null);
		mLastKnownLocation = location;
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
			listener.onReceiveLocation(location);
	}
}
