package com.evlanix.shaiwei.model;

import android.net.Uri;

import com.evlanix.shaiwei.http.UrlGenerator;

/**
 * A photo of a cate as cate/browser/get_photos_by_cate_id lists it; id is the photo's id.
 */
public class CateMedia {
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/** the URL the media is fetched from */
	public Uri toUri() {
		return Uri.parse(UrlGenerator.getPhotoUrl(id));
	}
}
