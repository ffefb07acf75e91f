// Stand-in for the Baidu map SDK's MapView, written from its callers (LocationChooserPage,
// ShowOnMapPage and the framework's map ViewPage).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Shows a BaiduMap without tiles: a plain ground with the markers' icons, the device's location
 * as a dot and the info window's view, placed around the map's centre at its zoom. A tap on a
 * marker or on the ground goes to the map's listeners.
 */
public class MapView extends FrameLayout {

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Drawable> mIcons = new SparseArray<Drawable>();
	private final float mDensity;
	private View mInfoView;
	private float mDownX;
	private float mDownY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
		setBackgroundColor(0xFFE6EBD8);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * The stand-in has no zoom controls to show.
	 */
	public void showZoomControls(boolean show) {
	}

	// The stand-in draws on the UI thread only, so there is nothing to pause or resume.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}

	void onMapChanged() {
		InfoWindow infoWindow = mMap.getInfoWindow();
		View view = infoWindow == null ? null : infoWindow.mView;
		if (view != mInfoView) {
			if (mInfoView != null)
				removeView(mInfoView);
			if (view != null) {
				if (view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);
				addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			mInfoView = view;
		}
		requestLayout();
		invalidate();
	}

	// pixels per degree: the whole world (360 degrees) is 256 dp wide at zoom 0, twice that at each
	// further level
	private double scale() {
		return 256 * mDensity * Math.pow(2, mMap.getZoom()) / 360;
	}

	private float x(LatLng point) {
		return (float) (getWidth() / 2f + (point.longitude - mMap.getTarget().longitude) * scale());
	}

	private float y(LatLng point) {
		return (float) (getHeight() / 2f - (point.latitude - mMap.getTarget().latitude) * scale());
	}

	private Drawable icon(Marker marker) {
		if (marker.getIcon() == null)
			return null;
		int id = marker.getIcon().getResourceId();
		Drawable icon = mIcons.get(id);
		if (icon == null) {
			icon = ContextCompat.getDrawable(getContext(), id);
			mIcons.put(id, icon);
		}
		return icon;
	}

	private Rect bounds(Marker marker, Drawable icon) {
		int side = (int) (24 * mDensity);
		int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : side;
		int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : side;
		int left = (int) (x(marker.getPosition()) - marker.mAnchorX * w);
		int top = (int) (y(marker.getPosition()) - marker.mAnchorY * h);
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow infoWindow = mMap.getInfoWindow();
		if (mInfoView != null && infoWindow != null && mMap.getTarget() != null) {
			int x = (int) x(infoWindow.mPosition);
			int y = (int) y(infoWindow.mPosition) + infoWindow.mYOffset;
			int w = mInfoView.getMeasuredWidth();
			mInfoView.layout(x - w / 2, y - mInfoView.getMeasuredHeight(), x - w / 2 + w, y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMap.getTarget() == null)
			return;
		for (Overlay overlay : mMap.getOverlays()) {
			Marker marker = (Marker) overlay;
			Drawable icon = icon(marker);
			Rect bounds = bounds(marker, icon);
			if (icon != null) {
				icon.setBounds(bounds);
				icon.draw(canvas);
			} else {
				mPaint.setColor(0xFFD32F2F);
				canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 3f, mPaint);
			}
		}
		MyLocationData data = mMap.getMyLocationData();
		if (mMap.isMyLocationEnabled() && data != null) {
			LatLng point = new LatLng(data.latitude, data.longitude);
			mPaint.setColor(0xFF1E88E5);
			canvas.drawCircle(x(point), y(point), 6 * mDensity, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
						< ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			tap(event.getX(), event.getY());
		}
		return true;
	}

	private void tap(float x, float y) {
		if (mMap.getTarget() == null)
			return;
		// the marker drawn last lies on top
		List<Overlay> overlays = mMap.getOverlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Marker marker = (Marker) overlays.get(i);
			if (bounds(marker, icon(marker)).contains((int) x, (int) y)) {
				mMap.performMarkerClick(marker);
				return;
			}
		}
		LatLng target = mMap.getTarget();
		mMap.performMapClick(new LatLng(target.latitude - (y - getHeight() / 2f) / scale(),
				target.longitude + (x - getWidth() / 2f) / scale()));
	}
}
