/*
 * Callbacks for HttpClient.get that receive the status, the headers and the raw body bytes, plus
 * the error on failure.
 */
package com.evlanix.net;

import org.apache.http.Header;

public  interface HttpResponseHandler {

	public void onSuccess(int statusCode, Header[] headers, byte[] rawJsonResponse);
	
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

}
