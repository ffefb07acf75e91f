/*
 * Public fields, set directly with no accessors, hold a duration and two forms of a first frame.
 */
package com.evlanix.shaiwei.model;

import android.graphics.Bitmap;

public class VideoMetaData {

	public long duration;

	// base64 编码的视频缩略图数据
	public String firstFrameBase64String;

	public Bitmap firstFrame;
}
