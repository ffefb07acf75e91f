package com.evlanix.shaiwei.photo.uploader;

import java.util.Map;

/**
 * Where an upload goes: the url and the form params that Uploader sends with each file.
 */
public class Requests {
	public String url;
	public Map<String, Object> params;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
