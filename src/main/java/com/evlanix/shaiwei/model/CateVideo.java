package com.evlanix.shaiwei.model;

import android.net.Uri;

import com.evlanix.shaiwei.http.UrlGenerator;

/**
 * A video of a cate as cate/browser/get_videos_by_cate_id lists it; length is in seconds.
 */
public class CateVideo extends CateMedia {
	private int length;
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public Uri toUri() {
		return Uri.parse(UrlGenerator.getVideoUrl(getId()));
	}
}
