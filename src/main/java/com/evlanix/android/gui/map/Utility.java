package com.evlanix.android.gui.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.app.Application;

/**
 * Location helpers over the LocationClient that the application registers as resource
 * "LocationClient".
 */
public class Utility {

	private static boolean sStarted;
	private static BDLocation sLastLocation;

	/**
	 * Starts the registered client on the first call; it then reports a fix at the interval of
	 * its options, and the last one is kept.
	 */
	public static synchronized void startLocationServiceOnce() {
		if (sStarted) {
			return;
		}
		LocationClient client = (LocationClient) Application.getApplication().getResource("LocationClient");
		if (client == null) {
			return;
		}
		sStarted = true;
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					synchronized (Utility.class) {
						sLastLocation = location;
						Utility.class.notifyAll();
					}
				}
			}
		});
		client.start();
	}

	/**
	 * The last fix. When none has arrived yet, waits up to waitMillis for one; 0 returns at once.
	 * Null while there is no fix.
	 */
	public static synchronized BDLocation getLocation(int waitMillis) {
		if (sLastLocation == null && waitMillis > 0) {
			try {
				Utility.class.wait(waitMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return sLastLocation;
	}

	/**
	 * Metres from the last fix to point; -1 while there is no fix.
	 */
	public static double getDistance(LatLng point) {
		BDLocation me = getLocation(0);
		if (me == null) {
			return -1;
		}
		float[] result = new float[1];
		Location.distanceBetween(me.getLatitude(), me.getLongitude(), point.latitude, point.longitude, result);
		return result[0];
	}

	/**
	 * Opens a map app on point; requestCode comes back in the activity's onActivityResult.
	 */
	public static void startNavi(Activity activity, LatLng point, int requestCode) {
		String coordinates = point.latitude + "," + point.longitude;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates));
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.w("Utility", "No map app to navigate with", e);
		}
	}
}
