/*
 * Sorts the device into one of a few known manufacturers by a case-insensitive substring match on
 * the build's manufacturer name.
 */
package com.evlanix.android.phone;

import android.os.Build;

/**
 * Facts about the phone itself.
 */
public class Utils {
	public enum Manufacturer {
		MeiZu, XiaoMi, Smartisan, Samsung, Others
	}

	/** from Build.MANUFACTURER, whatever its case */
	public static Manufacturer getManufacturer() {
		// The checks run in order and the first match wins: "Xiaomi" lowercases to "xiaomi" and
		// gives XiaoMi, and a null name gives Others.
		String name = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		if (name.contains("meizu"))
			return Manufacturer.MeiZu;
		if (name.contains("xiaomi"))
			return Manufacturer.XiaoMi;
		if (name.contains("smartisan"))
			return Manufacturer.Smartisan;
		if (name.contains("samsung"))
			return Manufacturer.Samsung;
		return Manufacturer.Others;
	}
}
