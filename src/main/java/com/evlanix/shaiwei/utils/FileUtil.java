package com.evlanix.shaiwei.utils;

import com.evlanix.shaiwei.task.Utility;

import java.io.File;

public class FileUtil {
    /**
     * "/a/b/name.mp4" gives "name"; a name without a dot is returned whole.
     */
    public static String getFileNameNoSuffix(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isSDCardMounted() {
        return Utility.isExternalFolderPrepared();
    }
}
