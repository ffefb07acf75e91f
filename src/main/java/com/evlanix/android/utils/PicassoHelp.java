package com.evlanix.android.utils;

import com.evlanix.android.app.Application;
import com.evlanix.net.Utility;
import com.squareup.picasso.Picasso;

public class PicassoHelp {

	/**
	 * The app's one Picasso (net.Utility.picassoFactory), for images over http and local files
	 * alike, so the flag chooses nothing.
	 */
	public static Picasso getPicasso(boolean http) {
		return Utility.picassoFactory(Application.instance());
	}
}
