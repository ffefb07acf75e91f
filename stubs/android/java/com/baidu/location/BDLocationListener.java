// Stand-in for the Baidu location SDK's BDLocationListener, for the framework's map Utility.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
