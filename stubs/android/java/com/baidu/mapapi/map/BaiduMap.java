// Stand-in for the Baidu map SDK's BaiduMap, written from its callers (LocationChooserPage,
// ShowOnMapPage).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView. It holds what the app puts on it (overlays, the info window, the centre
 * and zoom, the device's location) and tells the app's listeners of taps: a tap on the MapView
 * comes here, and a test can tap with performMarkerClick, performMapClick and performMapPoiClick.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private LatLng mTarget;
	private float mZoom = 12;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapClickListener mOnMapClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	/**
	 * Removes every overlay, and the info window with them.
	 */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
		changed();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		mOverlays.add(overlay);
		changed();
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mTarget = update.mTarget;
		mZoom = update.mZoom;
		changed();
	}

	/**
	 * The centre of the map, or null before the first setMapStatus.
	 */
	public LatLng getTarget() {
		return mTarget;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		changed();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/**
	 * The stand-in always draws the device's location as a plain dot.
	 */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		changed();
	}

	public MyLocationData getMyLocationData() {
		return mMyLocationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		changed();
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		changed();
	}

	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/**
	 * A tap on a marker of this map; returns what the listener returns.
	 */
	public boolean performMarkerClick(Marker marker) {
		if (mOnMarkerClickListener == null || !mOverlays.contains(marker))
			return false;
		return mOnMarkerClickListener.onMarkerClick(marker);
	}

	/**
	 * A tap on the map away from any marker.
	 */
	public void performMapClick(LatLng point) {
		if (mOnMapClickListener != null)
			mOnMapClickListener.onMapClick(point);
	}

	public boolean performMapPoiClick(MapPoi poi) {
		return mOnMapClickListener != null && mOnMapClickListener.onMapPoiClick(poi);
	}

	void changed() {
		mView.onMapChanged();
	}
}
