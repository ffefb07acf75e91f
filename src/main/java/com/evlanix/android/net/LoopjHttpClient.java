/*
 * Adapts android-async-http to the HttpClient contract. The two get variants wrap loopj callbacks
 * around the caller's handlers. The JSON and byte methods run a blocking request through a Reply
 * handler and read its fields afterwards. client() keeps one synchronous and one asynchronous
 * loopj client and attaches a cookie store before every request, and params() turns the caller's
 * map into request parameters.
 */
package com.evlanix.android.net;

import android.content.Context;

import com.evlanix.net.HttpClient;
import com.evlanix.net.HttpResponseHandler;
import com.evlanix.net.JsonHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The legacy HttpClient on android-async-http. Its cookies live in the loopj preferences
 * ("CookiePrefsFile"), read anew for each request, so cookies written there by others count at
 * once. Relative urls are completed by HttpClient.createUrl. The JSON methods block: call them
 * off the UI thread.
 */
public class LoopjHttpClient extends HttpClient {
	private final Context mContext;
	/**
	 * Made by client(true) for every blocking call; a SyncHttpClient runs the request and its
	 * callbacks on the calling thread.
	 */
	private AsyncHttpClient mSyncClient;
	/**
	 * Made by client(false) for the get variants called without synchronize.
	 */
	private AsyncHttpClient mAsyncClient;

	/**
	 * @param context used only when a request is made, so the Application may be passed
	 *            before it is attached
	 */
	public LoopjHttpClient(Context context) {
		mContext = context;
	}

	@Override
	public CookieStore getCookieStore() {
		return new PersistentCookieStore(mContext);
	}

	@Override
	public void get(String url, Map<String, Object> paramap, Header[] headers,
			final HttpResponseHandler responseHandler, boolean synchronize) {
		// Passes the outcome straight through; with synchronize the callbacks have already run
		// when this method returns.
		client(synchronize).get(null, createUrl(url), headers, params(paramap), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				responseHandler.onSuccess(statusCode, headers, body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				responseHandler.onFailure(statusCode, headers, body, error);
			}
		});
	}

	@Override
	public void get(String url, Map<String, Object> paramap, Header[] headers,
			final JsonHttpResponseHandler responseHandler, boolean synchronize) {
		client(synchronize).get(null, createUrl(url), headers, params(paramap),
				new com.loopj.android.http.JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				responseHandler.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				responseHandler.onSuccess(statusCode, headers, response);
			}

			// A body that parses as neither an object nor an array lands here and is reported as a
			// failure with a JSONException instead of a success.
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				responseHandler.onFailure(statusCode, headers, response, new JSONException("not a JSON object or array"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				// A JSON error body is turned back into text, so the caller's handler always gets
				// a failure body as a string.
				responseHandler.onFailure(statusCode, headers, response == null ? null : response.toString(), error);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response) {
				responseHandler.onFailure(statusCode, headers, response == null ? null : response.toString(), error);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				responseHandler.onFailure(statusCode, headers, response, error);
			}
		});
	}

	@Override
	public JSONObject getJSONObject(String url, Map<String, Object> paramap, Header[] headers) throws Exception {
		// A missing body reads as "", which the JSONObject constructor rejects with a
		// JSONException.
		return new JSONObject(send(url, paramap, headers, false).text());
	}

	@Override
	public JSONObject postJSONObject(String url, Map<String, Object> paramap, Header[] headers) throws Exception {
		return new JSONObject(send(url, paramap, headers, true).text());
	}

	@Override
	public JSONArray getJSONArray(String url, Map<String, Object> paramap, Header[] headers) throws Exception {
		return new JSONArray(send(url, paramap, headers, false).text());
	}

	/**
	 * The reply as it came, or null when none came.
	 */
	@Override
	public HttpResponse getBytes(String url, Map<String, Object> paramap, Header[] headers) {
		Reply reply = exchange(url, paramap, headers, false);
		// Status 0 means no status code was recorded, so there is no status line to build a
		// response from.
		if (reply.status == 0) {
			return null;
		}
		// Failure replies are returned as well: a 404 gives a response with status 404 and its
		// body, with no exception.
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, reply.status, null);
		response.setHeaders(reply.headers);
		if (reply.body != null) {
			response.setEntity(new ByteArrayEntity(reply.body));
		}
		return response;
	}

	private Reply send(String url, Map<String, Object> paramap, Header[] headers, boolean post) throws Exception {
		Reply reply = exchange(url, paramap, headers, post);
		// Rethrows the recorded failure unchanged; a Throwable that is not an Exception, such as
		// an Error, is wrapped in a RuntimeException because this method declares only Exception.
		if (reply.error instanceof Exception) {
			throw (Exception) reply.error;
		} else if (reply.error != null) {
			throw new RuntimeException(reply.error);
		}
		return reply;
	}

	/** a synchronous request, on this thread */
	private Reply exchange(String url, Map<String, Object> paramap, Header[] headers, boolean post) {
		// Reply is filled by the callbacks, which the sync client runs before get or post returns,
		// so it is complete when it is returned.
		Reply reply = new Reply();
		if (post) {
			client(true).post(null, createUrl(url), headers, params(paramap), null, reply);
		} else {
			client(true).get(null, createUrl(url), headers, params(paramap), reply);
		}
		return reply;
	}

	/** one client of each kind, made on first use; the cookie store is read anew for each request */
	private synchronized AsyncHttpClient client(boolean synchronize) {
		// Each kind is created once and then reused; synchronized so that two threads cannot each
		// create one.
		if (synchronize && mSyncClient == null) {
			mSyncClient = new SyncHttpClient();
		} else if (!synchronize && mAsyncClient == null) {
			mAsyncClient = new AsyncHttpClient();
		}
		AsyncHttpClient client = synchronize ? mSyncClient : mAsyncClient;
		client.setCookieStore(getCookieStore());
		return client;
	}

	private static RequestParams params(Map<String, Object> paramap) {
		if (paramap == null) {
			return null;
		}
		RequestParams params = new RequestParams();
		for (Map.Entry<String, Object> entry : paramap.entrySet()) {
			// Null values are left out and the others are sent as text: {page=2, q=null} sends
			// only page=2.
			if (entry.getValue() != null) {
				params.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return params;
	}

	/** what a synchronous request got */
	private static class Reply extends AsyncHttpResponseHandler {
		/**
		 * Stays 0 unless a callback sets it.
		 */
		int status;
		Header[] headers;
		byte[] body;
		Throwable error;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			this.status = statusCode;
			this.headers = headers;
			this.body = body;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			this.status = statusCode;
			this.headers = headers;
			this.body = body;
			this.error = error;
		}

		/**
		 * Decoded as UTF-8 whatever charset the response declares; with no body the result is "".
		 */
		String text() throws Exception {
			return body == null ? "" : new String(body, "UTF-8");
		}
	}
}
