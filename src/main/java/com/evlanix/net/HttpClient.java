package com.evlanix.net;

import com.evlanix.app.Application;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络操作客户端类的抽像类
 *
 */
public abstract class HttpClient{

	/** 支持系统的HttpClient实现 **/
	private static HttpClient sClient = null;
	
	/**
	 * Only a non-null lookup is cached, so a null result is requested again on the next call;
	 * Application.getApplication() must already be set.
	 */
	public static HttpClient instance(){
		return sClient!=null?sClient:(sClient=(HttpClient)Application.getApplication().getResource("com.evlanix.net.HttpClient"));
	}
	
	public static String createUrl(String suburl){
		HttpClientUrlCreator clientUrlCreator = (HttpClientUrlCreator)(Application.getApplication().getResource("com.evlanix.net.HttpClientUrlCreator"));
		if(clientUrlCreator != null){
			suburl = clientUrlCreator.createUrl(suburl);
		}else{
			//default
			if(suburl.indexOf("http://") != 0 && suburl.indexOf("https://")  != 0){
				final String hostaddr = (String)Application.getApplication().getResource("com.evlanix.net.hostaddr");
				suburl = "http://"+hostaddr+suburl;
			}
		}
		
		return suburl;
	}
	
	public abstract CookieStore getCookieStore();
	
	public abstract void get(
			String url, 
			Map<String, Object> paramap, 
			Header[] headers,
			HttpResponseHandler responseHandler,
			boolean synchronize
	);
	
	public abstract void get(String url, Map<String,Object> paramap, Header[] headers, JsonHttpResponseHandler responseHandler, boolean synchronize);
	
	public abstract JSONObject getJSONObject(String url, Map<String,Object> paramap, Header[] headers)throws Exception;
	
	public abstract HttpResponse getBytes(String url, Map<String,Object> paramap, Header[] headers);
	

	public abstract JSONObject postJSONObject(String url, Map<String,Object> paramap, Header[] headers)throws Exception;
	
	public abstract JSONArray getJSONArray(String url, Map<String,Object> paramap, Header[] headers)throws Exception;

}
