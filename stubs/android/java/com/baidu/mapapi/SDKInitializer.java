// Stand-in for the Baidu map SDK's SDKInitializer, written from its caller (ShaiweiApplication).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * The stand-in map has no engine, key or native part, so there is nothing to set up.
	 */
	public static void initialize(Context context) {
	}
}
