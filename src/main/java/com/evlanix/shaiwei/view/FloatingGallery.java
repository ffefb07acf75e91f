/*
 * Shows a full-screen popup gallery of photo URIs over a semi-dark background. The URIs and start
 * position may be set before or after the content view is built; onCreateView applies whatever was
 * stored. A single tap on a photo closes the popup after a short delay, and a second tap within
 * the double-click interval cancels that close. A Handler and one shared runnable carry the
 * delayed close.
 */
package com.evlanix.shaiwei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.evlanix.android.gui.FloatPopupWindow;
import com.evlanix.android.gui.gallery.GalleryViewPager;
import com.evlanix.android.gui.gallery.GalleryViewPagerAdapterBinder;
import com.evlanix.shaiwei.R;

import java.util.List;

public class FloatingGallery extends FloatPopupWindow{
	private GalleryViewPager mViewPager;
	private GalleryViewPagerAdapterBinder mAdapterBinder;
	private List<Uri> mPhotoUris ;
	private int mStartPos=0;
	static final long DOUBLE_CLICK_INTERVAL=250;
	private long mLastClickTime=0;
	
	private Handler mCloseHandler;	
	/**
	 * When the delayed post fires, the popup is closed only if it is still showing.
	 */
	Runnable mAutoCloseRunnable=new  Runnable() {
		@Override
		public void run() {
			if(isShowing())
				closeImmediately();
		}
	};
	
	public FloatingGallery(Context context){
		super(context);
		
		setAutoHideEnable(false);
		setAnimationStyleResID(0);		
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.semi_dark)));
		mCloseHandler=new Handler();
	}
	
	@Override
	@SuppressLint("InflateParams") 
	protected View onCreateView(){
		LayoutInflater inflater=LayoutInflater.from(mContext);
		View contentView= inflater.inflate(R.layout.page_medias_edit, null);
		mViewPager=(GalleryViewPager) contentView.findViewById(R.id.viewPager);
		
		mAdapterBinder = new GalleryViewPagerAdapterBinder(mContext, mViewPager);
		// This uses the URIs and start position that setPhotoUris may have stored before this view
		// existed.
		mAdapterBinder.setPhotoUris(mPhotoUris, mStartPos);	
		
		mViewPager.setOnItemClickListener(new GalleryViewPager.OnItemClickListener(){
			@Override
			public void onItemClicked(View contextView, int pos) {
				 // For example, with the last tap at 1000 ms, a tap at 1200 ms (a gap of 200,
				 // which is not more than 250) cancels the pending close. A tap at 1400 ms instead
				 // posts a new close that runs 375 ms later.
				 long now=System.currentTimeMillis();
				 // a single click closes after a delay; a second click within the interval cancels it
				 if((now-mLastClickTime)>DOUBLE_CLICK_INTERVAL){
					 mCloseHandler.postDelayed(mAutoCloseRunnable,375L);
				 }else{
					 mCloseHandler.removeCallbacks(mAutoCloseRunnable);
				 }
				 mLastClickTime=now;
			}
		});
		return contentView;
	}
	
	@Override 
	public void closeImmediately(){
		//黑科技，防止事件过于多次响应而导致退栈问题
		mLastClickTime=0;
		// Dropping any pending close here stops a queued runnable from acting after the popup has
		// already been closed by other means.
		mCloseHandler.removeCallbacks(mAutoCloseRunnable);
		super.closeImmediately();
	}
	
	public void setPhotoUris(List<Uri> uris,int startPos){
		mPhotoUris=uris;
		mStartPos=startPos;

		// Before the content view is built, only the stored values change. Once the popup and
		// binder exist, the gallery is refreshed at once.
		if(mPopupWindow!=null&&mAdapterBinder!=null)
			mAdapterBinder.setPhotoUris(mPhotoUris, mStartPos);
	}

}
