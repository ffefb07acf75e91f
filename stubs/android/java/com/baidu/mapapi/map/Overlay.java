// Stand-in for the Baidu map SDK's Overlay, written from its callers.
package com.baidu.mapapi.map;

/**
 * Something drawn on the map; BaiduMap.addOverlay builds one from its OverlayOptions.
 */
public abstract class Overlay {

	Overlay() {
	}
}
