package com.evlanix.android.gui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.R;
import com.evlanix.android.gui.page.ActionBarPage;

/**
 * A page showing a map: subclasses set mResId to a layout holding a MapView with id
 * baidu_map_view before calling onCreatePageView.
 */
public abstract class ViewPage extends ActionBarPage {

	protected int mResId;
	protected View mRootView;
	protected MapView mMapView;
	protected BaiduMap mBaiduMap;
	protected int mZoomLevel = 12;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(mResId, container, false);
		mMapView = (MapView) mRootView.findViewById(R.id.baidu_map_view);
		mBaiduMap = mMapView.getMap();
		return mRootView;
	}

	// the map view follows the page's life
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView.onDestroy();
	}

	/**
	 * Centres the map on the last fix, if there is one.
	 */
	public void centerByGps() {
		BDLocation location = Utility.getLocation(0);
		if (location != null) {
			setCenter(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}

	public void setCenter(LatLng point) {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, mZoomLevel));
	}
}
