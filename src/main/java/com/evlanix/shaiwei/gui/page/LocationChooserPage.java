/*
 * Shows a point on a Baidu map or lets the user pick one, and hands the pick to a listener. One
 * setOriginLocation overload centres the map on given coordinates. The other resolves a city,
 * address and keyword through a chain of geocode and in-city POI searches, whose callbacks fall
 * back to the device's fix, then a search on the city name, then a fixed coordinate at zoom 4. In
 * editable mode a map tap sets mResultPoint, draws a marker and starts a reverse geocode, and
 * submit waits for that lookup before passing address and point on and going back. In read-only
 * mode submit starts navigation instead.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.map.ViewPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.utils.Util;

public class LocationChooserPage extends ViewPage implements OnGetPoiSearchResultListener,
		OnGetGeoCoderResultListener {
	
	public static final String TAG = "LocationChooserPage";

	public static final String MAP_ZOOM_LEVEL = "map_room_level";
	
	protected GeoCoder mGeoCoder = null;
	protected PoiSearch mPoiSearch = null;
	protected LatLng mOriginLocation = null;
	protected String mCity = null;
	protected String mAddress = null;
	protected String mKeyword = null;
	protected String mRetrievedAddress = null;

	/**
	 * Polling counter shared with onSubmit: 0 means no address lookup is running, doReverseGeoCode
	 * sets it to 1, and waitToRetrieveAddress counts it up once per second until it passes 5.
	 */
	protected int mIsRetrievingAddress = 0;
	/**
	 * Reverse geocodes asked and not yet answered; only the answer to the last one is taken.
	 */
	protected int mPendingReverseGeoCodes = 0;
	/**
	 * Set once doLastTry has searched on the city name; nothing here clears it, so that search
	 * runs at most once per page.
	 */
	protected boolean mLastTry = false;
	/**
	 * Whether updateMap draws a marker on mOriginLocation.
	 */
	protected boolean mSetMarker = false;
	protected boolean mReadOnly = false;

	/**
	 * The point the user chose, passed to onSubmit; null until a tap, or until an origin that also
	 * sets it.
	 */
	LatLng mResultPoint = null;
	Button mSubmitButton;
	BitmapDescriptor mBitmapMarker = null;
	boolean mShowMyLocation = false;

	public interface OnLocationChooseListener {

		void onLocationChoose(String address, LatLng point);

	}

	/**
	 * Both search clients report to this page, so every result arrives at one of the
	 * onGet...Result callbacks below.
	 */
	public LocationChooserPage() {
		mPoiSearch = PoiSearch.newInstance();
		mGeoCoder = GeoCoder.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mGeoCoder.setOnGetGeoCodeResultListener(this);
	}

	OnLocationChooseListener mOnLocationChooseListener;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mResId = R.layout.fragment_location_chooser;
		super.onCreatePageView(inflater, container, bundle);
		if (bundle != null) {
			// Restores the zoom saved by onSaveInstanceState, or 12 when none was saved; the int
			// cast drops the fraction, so 15.5 comes back as 15.
			mZoomLevel = (int) bundle.getFloat(MAP_ZOOM_LEVEL,12);
		}
		mSubmitButton = (Button) mRootView.findViewById(R.id.submit_button);

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit(mResultPoint);
			}
		});

		return mRootView;
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		if (!isReadOnly()) {
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng arg0) {
					mResultPoint = arg0;
					// Cleared so that a failed lookup leaves null rather than the previous point's
					// address.
					mRetrievedAddress = null;
					doReverseGeoCode(mResultPoint);
					updateMapMarker(mResultPoint);
				}

				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					// A tap on a map POI is handled as a tap at its position; returning true
					// consumes it.
					onMapClick(arg0.getPosition());
					return true;
				}
			});

			// Looks up the chosen point's address, or the origin's, so that submitting without
			// tapping still has one. This does nothing while both are null.
			doReverseGeoCode(mResultPoint != null ? mResultPoint : mOriginLocation);
			mSubmitButton.setText(R.string.str_confirm);
		} else {
			mSubmitButton.setText(R.string.start_navigation);
		}

		if (mOriginLocation != null)
			mMapView.setVisibility(View.VISIBLE);

		updateMap();

	}

	protected void doReverseGeoCode(LatLng location) {
		if (location != null) {
			startTime = System.currentTimeMillis();
			// Marks a lookup as running and counts it, so onSubmit waits and only the newest
			// answer is kept; a call while onSubmit is polling puts the counter back to 1, which
			// restarts the wait.
			mIsRetrievingAddress = 1;
			mPendingReverseGeoCodes++;
			mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(location));
		}
	}

	protected void doPoiSearch() {
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity)
				.keyword(mKeyword).pageNum(0));
	}

	public void setOriginLocation(String city, String address, String keyword) {
		this.mCity = city;
		// Nulls become empty strings so the length checks below need no null tests.
		mAddress = address == null ? "" : address;
		mKeyword = keyword == null ? "" : keyword;

		// Resolution order: keyword but no address gives a POI search for the keyword; no address
		// gives the device fix if it lies in the city, else a default landmark; otherwise the
		// address itself is searched.
		String searchAddress = mAddress;
		if (searchAddress.length() < 1 && mKeyword.length() > 0) {
			doPoiSearch();
		} else {
			if (searchAddress.length() < 1) {
				BDLocation lc = Utility.getLocation(0);
				// The device fix is used only when its city name contains mCity; it then becomes
				// both origin and chosen point at zoom 18, and no search is made.
				if (lc != null && lc.getCity() != null
						&& lc.getCity().indexOf(this.mCity) >= 0) {
					mOriginLocation = new LatLng(lc.getLatitude(),
							lc.getLongitude());

					this.mResultPoint = mOriginLocation;
					mZoomLevel = 18;
					updateMap();
					return;
				}

				// The default goes through the rule below: 天安门 has three characters and no marker,
				// so it is a POI search, while 高新区 contains 区 and is geocoded.
				if (city.indexOf("北京") >= 0)
					searchAddress = "天安门";
				else
					searchAddress = "高新区";
			}
			// short addresses without a district/street/road marker are searched as a POI keyword
			if (searchAddress.length() < 8
					&& searchAddress.indexOf('区') < 0
					&& searchAddress.indexOf('街') < 0
					&& searchAddress.indexOf('道') < 0
					&& searchAddress.indexOf("机场") < 0
					&& searchAddress.indexOf('路') < 0
					&& searchAddress.indexOf("广场") < 0
					&& searchAddress.indexOf("桥") < 0) {
				// For example 星巴克 (three characters, no marker) is searched as a POI, while 中山路
				// contains 路 and goes to the geocoder.
				mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity)
						.keyword(searchAddress).pageNum(0));
			} else
				mGeoCoder.geocode(new GeoCodeOption().city(mCity).address(
						searchAddress));
		}
	}

	/**
	 * Centres on known coordinates; with setMarker the point is also preselected as the answer and
	 * marked.
	 */
	public void setOriginLocation(LatLng locationPoint, boolean setMarker) {
		mOriginLocation = locationPoint;
		mSetMarker = setMarker;
		if (mSetMarker)
			mResultPoint = locationPoint;
		updateMap();
	}

	public void showMyLocationMarker(boolean show) {
		// Only sets the flag read by the next updateMap; nothing is drawn here.
		mSetMarker = show;
	}

	protected void updateMap() {
		// Skipped until both an origin and a map view exist; the runnable reads mOriginLocation
		// and mZoomLevel when it runs, not when it is posted.
		if (mOriginLocation != null && mMapView != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 定义地图状态

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
							mOriginLocation, mZoomLevel);
					mBaiduMap.setMapStatus(u);

					if (mSetMarker)
						updateMapMarker(mOriginLocation);

					if (mShowMyLocation)
						updateMyLocation();

					mMapView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	protected void updateMyLocation(){
		// Shows the device fix as the my-location dot with a fixed accuracy of 10; nothing happens
		// when no fix is available.
		BDLocation bl = Utility.getLocation(0);
		if (bl != null) {
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.NORMAL, true, null));
			MyLocationData data = new MyLocationData.Builder()
					.accuracy(10).latitude(bl.getLatitude())
					.longitude(bl.getLongitude()).build();
			mBaiduMap.setMyLocationData(data);
		}
	}
	
	protected void updateMapMarker(LatLng location) {
		// Clearing first leaves at most one marker from this method on the map; a null location
		// just removes it.
		mBaiduMap.clear();

		if (location != null) {
			// The marker bitmap is loaded once and reused.
			if (mBitmapMarker == null)
				mBitmapMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker);

			// Anchor 0.5, 0.9 puts the point at the icon's horizontal centre, near its bottom.
			OverlayOptions option = new MarkerOptions().position(location)
					.icon(mBitmapMarker).anchor(0.5f, 0.9f).perspective(false);

			mBaiduMap.addOverlay(option);
		}
		mMapView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Re-posts itself every second while a lookup runs. Trace: calls move the counter 1→2, 2→3,
	 * 3→4, 4→5, 5→6, then the sixth call sees 6 > 5 and submits, so the wait is about five seconds
	 * at most, or ends at the first tick after onGetReverseGeoCodeResult sets it to 0.
	 */
	protected void waitToRetrieveAddress() {

		if (mIsRetrievingAddress == 0 || mIsRetrievingAddress > 5) {
			mIsRetrievingAddress = 0;
			onSubmit(mResultPoint);
		} else {
			mIsRetrievingAddress++;

			(new Handler()).postDelayed(new Runnable() {
				@Override
				public void run() {
					waitToRetrieveAddress();
				}
			}, 1000);
		}

	}

	/**
	 * While a lookup runs a press only starts polling; waitToRetrieveAddress calls back here with
	 * the counter at 0 once the address arrives or the wait runs out.
	 */
	public void onSubmit(LatLng point) {

		if (mIsRetrievingAddress > 0) {
			// only the first press starts the polling; it counts up from 1
			if (mIsRetrievingAddress == 1)
				waitToRetrieveAddress();
			return;
		}
		Log.i(TAG, "address=" + Util.nullToDefault(mRetrievedAddress));
		// The address may be null when the lookup failed or none ran; no callback is made without
		// a point.
		if (mOnLocationChooseListener != null && point != null)
			mOnLocationChooseListener.onLocationChoose(mRetrievedAddress,
					point);

		if (isReadOnly()) {
			// a page placed by a search has no chosen point: the place found is the destination
			Utility.startNavi(getActivity(), point != null ? point : mOriginLocation, 1);
		} else if (getPageActivity() != null) {
			PageActivity.goPreviousPage();
		}
	}

	@SuppressLint("InflateParams")	
	@Override
	public void onSetupActionBar(ActionBar actionBar) {

		if (!isReadOnly()) {
			getActivity().setTitle(R.string.map_mark_location);
		} else {
			getActivity().setTitle(R.string.map_view_location);
		}
		super.onSetupActionBar(actionBar);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreatePageView under the same key.
		outState.putFloat(MAP_ZOOM_LEVEL, mZoomLevel);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Failure falls back to the keyword POI search when there is a keyword, else to doLastTry.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			if (mKeyword != null && mKeyword.length() > 0) {
				doPoiSearch();
			} else
				doLastTry();
		} else {
			mOriginLocation = result.getLocation();
			// A geocoded origin is shown without a marker; zoom 18 applies only when the caller
			// gave an address, so a default landmark keeps the current zoom.
			mSetMarker = false;
			if (mAddress != null && mAddress.length() > 0)
				mZoomLevel = 18;
			updateMap();
		}
	}

	long startTime = 0;

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// an earlier point's answer while a later point is being looked up
		if (--mPendingReverseGeoCodes > 0)
			return;
		// Error or not, the counter goes to 0 so a waiting submit proceeds; only success writes
		// mRetrievedAddress, which otherwise keeps its current value.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			mIsRetrievingAddress = 0;
		} else {
			mRetrievedAddress = result.getAddress();
			mIsRetrievingAddress = 0;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// 获取Place详情页检索结果
	}

	@Override
	public void onGetPoiResult(PoiResult result) {

		// This also handles the search doLastTry makes on the city name, so its failure comes back
		// into doLastTry with mLastTry set.
		if (result == null || result.getAllPoi() == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			doLastTry();
		} else {
			// 遍历所有poi，找到所在城市匹配的poi
			for (PoiInfo info : result.getAllPoi()) {
				// Takes the first POI whose city contains mCity; zoom 15 applies only when an
				// address was given.
				if (info.location != null && info.city != null
						&& info.city.indexOf(this.mCity) >= 0) {
					mOriginLocation = info.location;
					if (mAddress != null && mAddress.length() > 0)
						mZoomLevel = 15;
					updateMap();
					return;
				}
			}
			doLastTry();
		}
	}

	/**
	 * Last steps of the chain: the device fix if it lies in mCity (zoom 18, preselected, with a
	 * reverse geocode for its address), else one search on the city name, else a fixed coordinate
	 * at zoom 4.
	 */
	protected void doLastTry() {
		BDLocation lc = Utility.getLocation(0);
		if (lc != null && lc.getCity() != null
				&& lc.getCity().indexOf(this.mCity) >= 0) {

			mOriginLocation = new LatLng(lc.getLatitude(), lc.getLongitude());
			mZoomLevel = 18;
			this.mResultPoint = mOriginLocation;
			doReverseGeoCode(mOriginLocation);
			updateMap();
		} else if (!mLastTry) {
			mLastTry = true;
			mPoiSearch.searchInCity(new PoiCitySearchOption().city(mCity)
					.keyword(mCity).pageNum(0));
		} else {
			mOriginLocation = new LatLng(36.067198, 103.836580);
			mZoomLevel = 4;
			updateMap();
		}
	}

	public boolean isReadOnly() {
		return mReadOnly;
	}

	public void setReadOnly(boolean readOnly) {
		mReadOnly = readOnly;
	}

	public void setShowMyLocation(boolean showMyLocation) {
		this.mShowMyLocation = showMyLocation;
	}

	public void setOnLocationChooseListener(
			OnLocationChooseListener onLocationChooseListener) {
		this.mOnLocationChooseListener = onLocationChooseListener;
	}
}
