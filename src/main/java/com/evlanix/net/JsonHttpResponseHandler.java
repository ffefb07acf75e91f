/*
 * JSON callbacks for HttpClient.get: one success overload for an object body, one for an array
 * body, and a failure callback given the raw text and the error.
 */
package com.evlanix.net;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonHttpResponseHandler {

	public void onSuccess(int statusCode, Header[] headers,
			final JSONObject jObj);

	public void onSuccess(int statusCode, Header[] headers,
			final JSONArray jArr);

	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable);

}
