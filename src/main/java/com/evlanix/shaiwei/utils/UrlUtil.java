/*
 * Holds the relative request paths for video, photo and video-thumbnail resources.
 */
package com.evlanix.shaiwei.utils;

public class UrlUtil {
    public static String PATH_VIDEO = "/cate/browser/get_video";
    public static String PATH_PHOTO = "/cate/browser/get_photo";
    public static String PATH_VIDEO_THUMB = "/cate/browser/get_thumb";
}
