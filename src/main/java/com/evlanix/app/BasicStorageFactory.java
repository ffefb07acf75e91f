package com.evlanix.app;

/**
 * Hands out the app's BasicStorage, made on first use over the running Application.
 */
public class BasicStorageFactory {
	private static final BasicStorageFactory sInstance = new BasicStorageFactory();
	private BasicStorage mStorage;

	public static BasicStorageFactory instance() {
		return sInstance;
	}

	public synchronized BasicStorage getStorage() {
		if (mStorage == null) {
			mStorage = new BasicStorage(com.evlanix.android.app.Application.instance());
		}
		return mStorage;
	}
}
