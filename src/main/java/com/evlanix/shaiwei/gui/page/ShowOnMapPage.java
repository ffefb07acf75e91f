/*
 * Shows a list of Cate entries as markers on a Baidu map, highlights the selected one with a
 * shared info window, and refilters the list from the action-bar search text and the right
 * drawer's city and type choices. A pluggable ShowOnMapMarkerAdapter supplies the entries;
 * setAdapter hooks its change listener to updateMap. The flow runs from filterWith to
 * OnDataSetChanged to updateMap, which redraws every marker through addSite on the UI thread.
 * addSite restores the previous selection by replaying onMarkerClick for the id held in
 * mLastSelected. The drawer controller fetched in onCreatePageView must exist before
 * onSetupActionBar binds the check boxes and before any filter call.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.ClearEditText;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.map.ViewPage;
import com.evlanix.android.gui.page.DrawerPageActivity;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.district.CityItem;
import com.evlanix.district.DistrictManager;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.RightMenuListViewAdapter;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.RightSideFilterMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page registers itself as the marker click listener each time updateMapMarkers rebuilds the
 * overlays.
 */
public class ShowOnMapPage extends ViewPage implements BaiduMap.OnMarkerClickListener {

    /**
     * Holds the window most recently returned by ShowOnMapInfoWindow.createOrReturn.
     */
    protected InfoWindow mInfoWindow;

    /**
     * Holds the marker currently drawn with the marked icon. onMarkerClick compares against it by
     * identity so it can restore the previous marker's icon.
     */
    protected Marker mSelectedMarker;

    /**
     * When false, updateMap draws markers only and leaves the my-location layer untouched.
     */
    protected boolean mShowMyLocation = true;
    /**
     * Bundle key under which the zoom level is saved and restored.
     */
    public static final String MAP_ZOOM_LEVEL = "map_room_level";

    protected CheckBox mLeftCheckBox;
    protected CheckBox mRightCheckBox;
    ClearEditText searchEdit;

    /**
     * Null until setAdapter is called. updateMapMarkers and delete check for null; filter does
     * not.
     */
    protected ShowOnMapMarkerAdapter mAdapter;

    protected DrawerPageActivity.DrawerPageController mDrawerPageController;

    private RightMenuListViewAdapter rightMenuListAdapter;

    /**
     * Hiding the window and forgetting the marker means the next click on any marker is handled as
     * a new selection.
     */
    @Override
    public void onPause() {
        super.onPause();
        mBaiduMap.hideInfoWindow();
        mSelectedMarker = null;
    }

    /**
     * mResId is set before the superclass call, and mRootView is read only after it.
     */
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mResId = R.layout.fragment_show_on_map;
        super.onCreatePageView(inflater, container, savedInstanceState);

        RightSideFilterMenuListView rightSideFilterMenuListView = RightSideFilterMenuListView
                .getDefaultMenuListView(getActivity());
        rightMenuListAdapter = new RightMenuListViewAdapter(getActivity(),
                rightSideFilterMenuListView);
        // Choosing a menu item closes both drawers and then applies the new city or type choice.
        rightMenuListAdapter
                .setOnMenuItemSelectedListener(new RightMenuListViewAdapter.OnMenuItemSelectedListener() {
                    @Override
                    public void onMenuItemSelected() {
                        mDrawerPageController.closeAllDrawers();
                        filter();
                    }
                });

        // The host activity must be a DrawerPageActivity, or this cast throws.
        mDrawerPageController = ((DrawerPageActivity) getActivity())
                .getDrawerController();

        mDrawerPageController.setRightDrawerView(rightSideFilterMenuListView,
                null);
        mDrawerPageController.unLockAllDrawers();

        // The zoom is saved as a float and truncated here, so a saved 13.5 comes back as 13. A
        // missing key gives 11.
        if (savedInstanceState != null) {
            mZoomLevel = (int) savedInstanceState.getFloat(MAP_ZOOM_LEVEL,
                    11.0f);
        }

        ImageButton addCateButton = (ImageButton) mRootView
                .findViewById(R.id.add_cate_button);
        addCateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCate();
            }
        });

        ImageButton backBtn = (ImageButton) mRootView.findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPageActivity().goPreviousPage();
            }
        });

        return mRootView;
    }

    /**
     * Empty hook run by the add button; subclasses supply the behaviour.
     */
    protected void addCate() {
    }

    /**
     * Id of the Cate whose marker was last opened, or -1 for none. addSite reads it to mark that
     * marker again after a redraw.
     */
    protected int mLastSelected = -1;

    @Override
    public void onResumePage() {
        
        super.onResumePage();
        mMapView.showZoomControls(false);
        mMapView.setVisibility(View.VISIBLE);

        // drop the last selected cate if it is gone or no longer favorited
        if (mLastSelected > 0) {
            Cate cate = GlobalDataManager.getCateByID(mLastSelected);
            if (cate == null) {
                delete();
            } else if (cate.getFavorited() <= 1) {
                delete();
            }
        }

        // Centering happens first. updateMap then posts the marker redraw to the UI thread, so
        // markers appear after the centering call returns.
        centerByGps();
        updateMap();        
    }
    
    /**
     * Removes the stale entry from the adapter's current list and clears the selection, so the
     * next redraw marks nothing.
     */
    private void delete() {
        if (mAdapter != null) {
            mAdapter.delete(mLastSelected);
        }
        mLastSelected = -1;
    }

    /**
     * Posting through runOnUiThread lets filterWith listeners call this from any thread. Nothing
     * happens while mMapView is null.
     */
    protected void updateMap() {
        if (mMapView != null) {
            // 将种Cate结合到地图上
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMapMarkers();
                    if (mShowMyLocation) {
                        updateMyLocation();
                    }
                }
            });
        }
    }

    /**
     * Every call clears all overlays and rebuilds them from the adapter's current list. The click
     * listeners are set again each time.
     */
    protected void updateMapMarkers() {
        // 删除所有的覆盖物
        mBaiduMap.clear();
        // 设置标记点的击事件监听器
        mBaiduMap.setOnMarkerClickListener(this);
        // 注册监听函数，用于控制点击地图，InfoWindow消失
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                mBaiduMap.hideInfoWindow();
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                mBaiduMap.hideInfoWindow();
            }
        });

        // 生成標記點
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addSite(mAdapter.get(i));
            }
        }
    }

    /**
     * Uses the location from Utility.getLocation(0). If none is available, the location layer is
     * left as it was. The accuracy radius is fixed at 100 rather than taken from the fix.
     */
    protected void updateMyLocation() {
        BDLocation bl = Utility.getLocation(0);
        if (bl != null) {
            // 开启定位图层
            mBaiduMap.setMyLocationEnabled(true);
            // UI 配置
            mBaiduMap
                    .setMyLocationConfigeration(new MyLocationConfiguration(
                            MyLocationConfiguration.LocationMode.NORMAL, true,
                            null));
            // ADD overlay
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(100)
                    .latitude(bl.getLatitude())
                    .longitude(bl.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }
    }

    /**
     * Created lazily on the first addSite call and shared by every unmarked marker drawn after
     * that.
     */
    private BitmapDescriptor mDefaultUnmarkBitmap;

    /**
     * The Cate id is stored as a long in the marker's extra bundle, and onMarkerClick reads it
     * back to find the entry. If this id equals mLastSelected, a click is replayed so the marker
     * gets the marked icon and the info window again. Any exception from that replay is swallowed,
     * so the remaining markers are still drawn. Returns the marker position.
     */
    public LatLng addSite(Cate siteInfo) {
        LatLng point = new LatLng(siteInfo.getLatitude(),
                siteInfo.getLongitude());

        Bundle extraInfo = new Bundle();
        extraInfo.putLong("id", siteInfo.getId());
        boolean marked = siteInfo.getId() == mLastSelected;

        if (mDefaultUnmarkBitmap == null) {
            mDefaultUnmarkBitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_show_on_map_unmark);
        }

        OverlayOptions overlayOptions = new MarkerOptions().position(point)
                .icon(mDefaultUnmarkBitmap).extraInfo(extraInfo);
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
        if (marked) {
            try {
                onMarkerClick(marker);
            } catch (Exception e) {
                // ignore
            }
        }
        return point;
    }

    /**
     * Markers without extra info are ignored. Example: clicking A with nothing selected marks A;
     * clicking B then sets A back to unmarked and marks B. The window is always hidden first, and
     * it is reopened and centred only if the id (default 0) resolves to a Cate. Only in that case
     * does mLastSelected change.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getExtraInfo() != null) {
            if (mSelectedMarker != marker) {
                // 点击后改变覆盖物的样式
                if (mSelectedMarker != null) {
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_show_on_map_unmark);
                    mSelectedMarker.setIcon(bitmap);
                }
                mSelectedMarker = marker;

                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_show_on_map_marked);
                marker.setIcon(bitmap);
            }

            // 更新InfoWindow
            mBaiduMap.hideInfoWindow();
            long id = marker.getExtraInfo().getLong("id", 0);
            Cate cate = GlobalDataManager.getCateByID((int) id);
            if (cate != null) {
                mLastSelected = (int) id;
                mInfoWindow = ShowOnMapInfoWindow.createOrReturn(getActivity(),
                        cate);
                mBaiduMap.showInfoWindow(mInfoWindow);
                LatLng p = new LatLng(cate.getLatitude(), cate.getLongitude());
                setCenter(p);
            }
        }
        return false;
    }

    /**
     * Every instance wraps one static view, sRootView, inflated once. sTheOne is the window
     * created most recently, and getLatLng reports its position.
     */
    public static class ShowOnMapInfoWindow extends InfoWindow {

        public Context mContext;
        public View mRootView;
        public LatLng mLatLng;

        /**
         * Vertical offset in dp, turned into pixels by dip2Px when each window is built; negative
         * shifts the window.
         */
        public static int sYoff = -45;

        public ShowOnMapInfoWindow(View root, LatLng latLng, int yOff) {
            super(root, latLng, yOff);
            mRootView = root;
            mLatLng = latLng;
        }

        public View getRootView() {
            return mRootView;
        }

        static View sRootView;
        static ShowOnMapInfoWindow sTheOne;

        public static LatLng getLatLng() {
            return sTheOne == null ? null : sTheOne.mLatLng;
        }

        /**
         * Stored as the tag of sRootView, so the three findViewById lookups run only when the view
         * is first inflated.
         */
        public static class ViewHolder {
            TextView name;
            TextView city;
            TextView type;
        }

        /**
         * Only the view is reused, inflated with the first caller's context; every call builds a
         * new window around it and fills it with the given Cate.
         */
        public static ShowOnMapInfoWindow createOrReturn(Context context,
                Cate cate) {
            if (sRootView == null) {
                ViewHolder vh = new ViewHolder();
                sRootView = LayoutInflater.from(context).inflate(
                        R.layout.view_show_on_map_info_win, null);
                vh.name = (TextView) sRootView
                        .findViewById(R.id.cate_name_text_view);
                vh.city = ((TextView) (sRootView
                        .findViewById(R.id.cate_city_text_view)));
                vh.type = (TextView) sRootView
                        .findViewById(R.id.cate_type_text_view);

                sRootView.setTag(vh);
            }

            LatLng latLng = new LatLng(cate.getLatitude(), cate.getLongitude());
            sTheOne = new ShowOnMapInfoWindow(sRootView, latLng,
                    com.evlanix.shaiwei.task.Utility.dip2Px(sYoff, context));
            sTheOne.mContext = context;
            sTheOne.load(cate);

            return sTheOne;
        }

        /**
         * Fills the shared view from the Cate. Any category other than dessert, snack or night
         * snack falls to the dinner label and background.
         */
        private void load(final Cate cate) {

            ViewHolder vh = (ViewHolder) (getRootView().getTag());
            vh.name.setText(cate.getName());

            String cityName = null;
            int typeBgResId;
            int typeTextId;

            switch (cate.getCategory()) {
                case CateManager.CT_DESSERT:
                    typeTextId = R.string.dessert;
                    typeBgResId = R.drawable.main_dessert_round_flag;
                    break;
                case CateManager.CT_SNACK:
                    typeTextId = R.string.snack;
                    typeBgResId = R.drawable.main_snack_round_flag;
                    break;
                case CateManager.CT_NIGHT_SNACK:
                    typeTextId = R.string.night_snack;
                    typeBgResId = R.drawable.main_night_snack_round_flag;
                    break;
                default:
                    typeTextId = R.string.dinner;
                    typeBgResId = R.drawable.main_dinner_round_flag;
                    break;
            }

            vh.type.setBackgroundResource(typeBgResId);
            vh.type.setText(typeTextId);

            int cityID = cate.getCity_id();
            // City text comes from DistrictManager's short name for the Cate's city id.
            cityName = DistrictManager.sTheOne.getShortCityNameById(cityID);
            vh.city.setText(cityName);

            // The click listener is replaced on every load, so tapping opens the detail page of
            // the Cate shown last. mContext must be a PageActivity for the cast to succeed.
            getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CateDetailPage page = new CateDetailPage();
                    page.setCateID(cate.getId());
                    ((PageActivity) (mContext)).setPage(page, true);
                }
            });
        }
    }

    /**
     * Builds a custom action bar holding two drawer toggle check boxes and the search field, and
     * hides the home area.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onSetupActionBar(ActionBar actionBar) {
        final ActionBar.LayoutParams customView = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.action_bar_main, null);
        mLeftCheckBox = (CheckBox) view
                .findViewById(R.id.action_bar_left_button);
        mRightCheckBox = (CheckBox) view
                .findViewById(R.id.action_bar_right_button);

        // here bind button click
        mDrawerPageController.bindDrawerWithCompoundButton(DrawerPageActivity.DrawGravity.LEFT,
                mLeftCheckBox);
        mDrawerPageController.bindDrawerWithCompoundButton(DrawerPageActivity.DrawGravity.RIGHT,
                mRightCheckBox);

        searchEdit = (ClearEditText) view.findViewById(R.id.search_edit);

        // The field is seeded from the stored filter's keyword, or left empty if there is none.
        // The text watcher is added after this, so seeding does not trigger a filter.
        searchEdit.setText(CateManager.theOne.getFilter()
                .optString("keyword", ""));

        // Returning false lets the touch still reach the field for focus and cursor placement
        // after the drawers close.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDrawerPageController.closeAllDrawers();
                return false;
            }
        });

        // add listener
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters at once, using the current drawer choices as well.
                filter();
            }
        });

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, customView);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.show();
    }

    // 保存
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putFloat(MAP_ZOOM_LEVEL, mZoomLevel);
    }

    /**
     * Uses city id 0 when no city is selected. For example, keyword "", no city and type 0 make
     * filterWith restore the full list.
     */
    private void filter() {
        // first get city
        CityItem city = rightMenuListAdapter.getSelectedCity();
        int cityID = 0;
        if (city != null) {
            cityID = city.getId();
        }

        mAdapter.filterWith(searchEdit.getText().toString(), cityID,
                rightMenuListAdapter.getSelectedCateType());
    }

    public void setShowMyLocation(boolean show) {
        mShowMyLocation = show;
    }

    /**
     * Replaces the adapter, and every later filterWith on it redraws the map.
     */
    public void setAdapter(ShowOnMapMarkerAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setListener(new ShowOnMapMarkerAdapter.OnDataSetChangedListener() {
            @Override
            public void OnDataSetChanged() {
                updateMap();
            }
        });
    }

    /**
     * The constructor calls getMarkerList before a subclass's own field initializers have run, so
     * implementations must not rely on those fields there.
     */
    public abstract static class ShowOnMapMarkerAdapter {

        public interface OnDataSetChangedListener {
            public void OnDataSetChanged();
        }

        OnDataSetChangedListener mListener;

        public abstract List<Cate> getMarkerList();

        /**
         * The list currently drawn: either what getMarkerList returns or a filtered copy of it.
         */
        List<Cate> mList;

        public ShowOnMapMarkerAdapter() {
            mList = getMarkerList();
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Removes only the first entry with a matching id. Returning right after the removal stops
         * the for-each before it moves on over the changed list.
         */
        public void delete(long id) {
            if (mList != null) {
                for (Cate cate : mList) {
                    if (cate.getId() == id) {
                        mList.remove(cate);
                        return;
                    }
                }
            }
        }

        /**
         * Out-of-range positions give null; with a count of 3, positions -1 and 3 both return
         * null.
         */
        public Cate get(int pos) {
            return (pos < 0 || pos > (getCount() - 1)) ? null : mList.get(pos);
        }

        public LatLng getLatLng(int pos) {
            if (pos < 0 || pos > (getCount() - 1)) {
                return null;
            }

            Cate cate = get(pos);
            return new LatLng(cate.getLatitude(), cate.getLongitude());
        }

        /**
         * With no keyword and non-positive city and category, the full list is restored. Otherwise
         * each entry is tested by Cate.filter with the ids passed as strings, so city 0 becomes
         * "0". A listener must be set first, because it is called unconditionally.
         */
        public void filterWith(String keyword, int cityID, int category) {
            if (Util.isNullOrEmpty(keyword) && cityID <= 0 && category <= 0) {
                mList = getMarkerList();
            } else {
                mList = new ArrayList<Cate>();
                for (Cate cate : getMarkerList()) {
                    if (cate.filter(keyword, Integer.toString(cityID),
                            Integer.toString(category))) {
                        mList.add(cate);
                    }
                }
            }
            mListener.OnDataSetChanged();
        }

        /**
         * setAdapter installs the listener that redraws the map.
         */
        public void setListener(OnDataSetChangedListener listener) {
            mListener = listener;
        }

    }
}
