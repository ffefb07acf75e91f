package com.evlanix.shaiwei.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage, beside WebResourceCache's: shaiwei/record for recorded
 * videos, shaiwei/photo for taken photos, shaiwei/video_cache for downloaded videos. Each getter
 * makes its folder when it is missing.
 */
public class ShaiweiPathUtil {
    private static final String APP_HOME_DIR = "shaiwei";

    public static String getRecordPath() {
        return getFolder("record").getAbsolutePath();
    }

    public static String getPhotoPath() {
        return getFolder("photo").getAbsolutePath();
    }

    public static String getVideoCachePath() {
        return getFolder("video_cache").getAbsolutePath();
    }

    /** deletes the recorded videos, once they are uploaded or dropped */
    public static void deleteRecordFiles() {
        deleteFiles(getFolder("record"));
    }

    /** deletes the taken photos, once they are uploaded or dropped */
    public static void deletePhotoFiles() {
        deleteFiles(getFolder("photo"));
    }

    private static File getFolder(String name) {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), APP_HOME_DIR), name);
        folder.mkdirs();
        return folder;
    }

    private static void deleteFiles(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
