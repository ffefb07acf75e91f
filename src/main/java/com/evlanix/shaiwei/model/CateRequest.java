/*
 * Fetches the full cate list from the search endpoint with no parameters and returns its result
 * array without caching it. Throws on a null response, session expiry or any nonzero code; a
 * missing result field yields null.
 */
package com.evlanix.shaiwei.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;
import com.evlanix.shaiwei.http.Constant;

import java.net.ConnectException;

import org.json.JSONArray;
import org.json.JSONObject;

public class CateRequest {
	
	static final String FUN_getCateList = "getCateList";
	
	static final String URL_getCateList = "/cate/browser/search";
	
	public static JSONArray getCateList() throws Exception{
		
		JSONObject ob = HttpClient.instance().getJSONObject(URL_getCateList,
				null, null);
		if (ob == null) {
			throw new ConnectException(URL_getCateList);
		}

		int code = ob.getInt("code");
		if (code == Constant.HTTP_CODE_NOT_LOGIN) {
			throw new SessionExpiredException();
		} else if (code != 0) {
			throw new ConnectException(URL_getCateList);
		}

		return ob.optJSONArray("result");
		
	}

}
