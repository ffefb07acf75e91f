/*
 * Two fixed thumbnail count limits, 3 and 6, shared by other code.
 */
package com.evlanix.shaiwei.view.thumbnail;

public class ThumbnailConfig {
    public static final int EACH_MEDIA_THUMBNAIL_COUNT = 3;
    public static final int MAX_MEDIA_THUMBNAIL_COUNT = 6;
}
