/*
 * Holds video metadata keyed by video path in a static map shared across the process. The map is
 * null until reInit runs and becomes null again after clear, so put and get need reInit first.
 */
package com.evlanix.shaiwei.view.thumbnail;

import com.evlanix.shaiwei.model.VideoMetaData;

import java.util.HashMap;

public class VideoMetaDataStorager {
    private static HashMap<String, VideoMetaData> hashMapThumbnail;
    /**
     * Replaces any existing map, so all earlier entries are dropped.
     */
    public static void reInit() {
        hashMapThumbnail=new HashMap<>();
    }
    public static void clear() {
        if(hashMapThumbnail!=null) {
            hashMapThumbnail.clear();
            hashMapThumbnail=null;
        }
    }

    public static void put(String videoPath, VideoMetaData metaData){
        hashMapThumbnail.put(videoPath,metaData);
    }

    public static VideoMetaData get(String videoPath) {
        return hashMapThumbnail.get(videoPath);
    }
}
