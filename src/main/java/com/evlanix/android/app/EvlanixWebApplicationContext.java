package com.evlanix.android.app;

import com.evlanix.android.net.LoopjHttpClient;
import com.evlanix.android.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework's resource registry for an Android app: subclasses put their resources into
 * mResourceMap. Unless one is put there, the legacy HttpClient is the loopj one.
 */
public class EvlanixWebApplicationContext extends com.evlanix.app.Application {
	private static final String HTTP_CLIENT = "com.evlanix.net.HttpClient";

	protected Map<String, Object> mResourceMap = new HashMap<String, Object>();

	@Override
	public Object getResource(String key) {
		// made on first use: the app's context exists only once the app has been created
		if (HTTP_CLIENT.equals(key) && !mResourceMap.containsKey(key)) {
			mResourceMap.put(key, new LoopjHttpClient(Application.instance()));
		}
		return mResourceMap.get(key);
	}

	@Override
	public int getVersionCode() {
		return AppUtil.getVersionCode(Application.instance());
	}
}
