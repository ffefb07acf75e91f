// Stand-in for the Baidu map SDK's OverlayOptions, written from its callers.
package com.baidu.mapapi.map;

/**
 * What an overlay is to be; BaiduMap.addOverlay builds the overlay from it.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay(BaiduMap map);
}
