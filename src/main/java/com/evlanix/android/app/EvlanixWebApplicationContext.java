package com.evlanix.android.app;

import com.evlanix.android.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework's resource registry for an Android app: subclasses put their resources into
 * mResourceMap; the legacy HttpClient is registered here.
 */
public class EvlanixWebApplicationContext extends com.evlanix.app.Application {

	protected Map<String, Object> mResourceMap = new HashMap<String, Object>();

	public EvlanixWebApplicationContext() {
		mResourceMap.put("com.evlanix.net.HttpClient", new HTTPCLIENT_TODO());
	}

	@Override
	public Object getResource(String key) {
		return mResourceMap.get(key);
	}

	@Override
	public int getVersionCode() {
		return AppUtil.getVersionCode(Application.instance());
	}
}
