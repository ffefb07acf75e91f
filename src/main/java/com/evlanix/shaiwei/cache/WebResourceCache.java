/*
 * Manages a web_cache folder inside a shaiwei folder at the external storage root. newInstance
 * hands out one shared instance, whose constructor creates the folders once and records success in
 * mInitSuccessful. The file methods check that flag, and all but getAbsolutePath also recheck that
 * storage is mounted, before building a File under the cache folder. Failures appear as
 * IOException from createFile and openFile, as false from the boolean methods, and as an empty
 * string from getAbsolutePath.
 */
package com.evlanix.shaiwei.cache;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebResourceCache {
    private static final String TAG = "WebResourceCache";
    private static final String APP_HOME_DIR = "shaiwei";
    private static final String APP_WEB_CACHE_DIR = "web_cache";
    private static final String EMPTY_DIR = "";

	public enum ResourceType {
		IMAGE, FILE, OTHER
	};

	private String mAppHomeDir;
	private String mCacheDir;
	private boolean mInitSuccessful = false;
	public static WebResourceCache sTheOne = null;

	private WebResourceCache() {
		initCacheDir();
	}

	public static WebResourceCache newInstance() {
		// Setup runs only on the first call. If storage was unmounted then, later calls get the
		// same instance with its flag still false.
		if (sTheOne == null) {
			sTheOne = new WebResourceCache();
		}
		return sTheOne;
	}

	private void initCacheDir() {
		mInitSuccessful = isExternalStoragePrepared();
		// Folder creation is attempted only when storage is mounted. Otherwise the flag stays
		// false.
		mInitSuccessful = mInitSuccessful ? initAppHomeDir() : mInitSuccessful;
	}

	public File createFile(String fileName, boolean canOverride) throws IOException {
		if (!isExternalStoragePrepared() || !mInitSuccessful) {
			throw new IOException("WebResourceCache: can not access SD card!");
		}
		File newFile = new File(mCacheDir, fileName);
		// An existing file is rejected only when canOverride is false. Otherwise the same File is
		// returned for overwriting.
		if (newFile.exists() && !canOverride) {
			throw new IOException("WebResourceCache: file alreay exist:" + fileName);
		}
		return newFile;
	}

	public boolean saveBitmap(String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		boolean saveOK = false;
		File newFile = null;
		try {
			// Passing true lets an existing file with this name be replaced.
			newFile = createFile(fileName, true);
			FileOutputStream fileOutputStream = new FileOutputStream(newFile);
			bitmap.compress(format, quality, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			saveOK = true;
		} catch (IOException e) {
            e.printStackTrace();
        }
		return saveOK;
	}
	
	public File openFile(String fileName)
			throws IOException, FileNotFoundException {
		if (!isExternalStoragePrepared() || !mInitSuccessful) {
			throw new IOException("WebResourceCache: can not access SD card!");
		}
		File file = new File(mCacheDir, fileName);
		if (!file.exists()) {
			throw new FileNotFoundException("WebResourceCache: file not exist:" + fileName);
		}
		return file;
	}

	public String getAbsolutePath(String fileName) {
		// This skips the mounted check. For example, a.png yields the cache folder path plus
		// /a.png.
		return mInitSuccessful ? mCacheDir + "/" + fileName : EMPTY_DIR;
	}

	public boolean isExist(String fileName) {
		boolean exist = false;
		if (isExternalStoragePrepared() && mInitSuccessful) {
			File testFile = new File(mCacheDir, fileName);
			exist = testFile.exists();
		}
		return exist;
	}

	public boolean deleteFile(String storageKey) {
		boolean deleted = false;
		if (isExternalStoragePrepared() && mInitSuccessful) {
			File targetFile = new File(mCacheDir, storageKey);
			deleted = targetFile.delete();
		}
		return deleted;
	}

	private boolean initAppHomeDir() {
		boolean initOK = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File appHome = new File(Environment.getExternalStorageDirectory(), APP_HOME_DIR);
			// A plain file with the folder's name is deleted and replaced by a folder. A failed
			// delete or mkdir leaves initOK false.
			initOK = appHome.exists();
			if (initOK == false) {
				initOK = appHome.mkdir();
			} else {
				if (appHome.isDirectory() == false) {
					initOK = appHome.delete();
					if (initOK)
						initOK = appHome.mkdir();
				}
			}
			mAppHomeDir = initOK ? appHome.getAbsolutePath() : EMPTY_DIR;
			if (initOK) {
				File cacheDir = new File(appHome, APP_WEB_CACHE_DIR);
				initOK = cacheDir.exists();
				if (!initOK) {
					initOK = cacheDir.mkdir();
				} else {
					if (cacheDir.isDirectory() == false) {
						initOK = cacheDir.delete();
						if (initOK) {
							initOK = cacheDir.mkdir();
						}
					}
				}
				// Set only after the home folder succeeded. Otherwise mCacheDir stays unset.
				mCacheDir = initOK ? cacheDir.getAbsolutePath() : EMPTY_DIR;
			}
		}
		// When storage is not mounted, initOK stays false and neither path field is set.
		return initOK;
	}

	public boolean isExternalStoragePrepared() {
		boolean available = false;
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			available = true;
		}
		return available;
	}

}
