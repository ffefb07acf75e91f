/*
 * At process start this sets up the Baidu map SDK, puts the OkHttp-based client behind HttpHelper,
 * and builds a Baidu LocationClient stored in the app context under "LocationClient". It then
 * starts location once and creates the web resource cache. An uncaught exception is printed and
 * reported to Umeng, Umeng is told the process is being killed, and the base handler gets the
 * final say. ShaiweiAppCtx supplies the framework's host, paths, login page and cookie key by
 * string name.
 */
package com.evlanix.shaiwei;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.evlanix.android.app.Application;
import com.evlanix.android.app.EvlanixWebApplicationContext;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.http.HttpHelper;
import com.evlanix.shaiwei.cache.WebResourceCache;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.http.ShaiweiAsyncOkHttpUtil;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.umeng.analytics.MobclickAgent;

public class ShaiweiApplication extends Application {

	/**
	 * Built during field initialization, before onCreate runs, so its constructor's entries exist
	 * before setResource adds the location client.
	 */
	ShaiweiAppCtx mApp = new ShaiweiAppCtx() ;	
	
	@Override
	public void onCreate() {
		super.onCreate() ;
		SDKInitializer.initialize(this.getApplicationContext());
		HttpHelper.init(new ShaiweiAsyncOkHttpUtil());
		
		LocationClient locationClient  = new LocationClient(this.getApplicationContext());
		// The stored reference is the same object configured below, so the options set later still
		// apply to what the context holds.
		mApp.setResource("LocationClient", locationClient);
		LocationClientOption option = new LocationClientOption() ;
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 60 * 1000 = 60000 ms, which asks for one location fix a minute.
        option.setScanSpan(60 * 1000) ;
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        Utility.startLocationServiceOnce();
        
        WebResourceCache.newInstance();
	}
	
	@Override
	public boolean handleException(Thread thread, Throwable throwable) {
		throwable.printStackTrace() ;
		
		MobclickAgent.reportError(this, throwable);
		// Umeng's onKillProcess lets it save its session data before the process ends.
		MobclickAgent.onKillProcess(this);
		return super.handleException(thread, throwable);
	}
	
	class ShaiweiAppCtx extends EvlanixWebApplicationContext
	{
		public ShaiweiAppCtx(){
			mResourceMap.put("com.evlanix.net.hostaddr", UrlGenerator.HOST_NAME);
			// These paths have no host; the host comes from com.evlanix.net.hostaddr.
			mResourceMap.put("com.evlanix.net.bugreporturl", "/contactus/suggestion/submit") ;
			mResourceMap.put("com.evlanix.net.versionurl", "/client/info/version") ;
			// The login page is stored as a Class object rather than a path.
			mResourceMap.put("com.evlanix.net.loginpage", LoginPage.class);
			mResourceMap.put("com.evlanix.net.cookie.keyheader" , "PHPSESSID");
			mResourceMap.put("com.evlanix.net.upgradeurl", "/download/android/shaiwei.apk") ;
		}
		
		/**
		 * Lets the outer Application add entries, such as the location client, after construction.
		 */
		protected void setResource(String resName, Object resource){
			mResourceMap.put(resName, resource) ;
		}
	}
}
