/*
 * Lists the latest cates in a RecyclerView that sits inside a ViewPager page, and plays the video
 * of the row that the scroll position points at. It listens to the parent ViewPager between
 * onStart and onStop. onPageSelected sets shouldAutoPlay and starts or stops playback as this page
 * gains or loses the selection. When scrolling stops, the vertical offset is saved and mapped to a
 * row index through SINGLE_ITEM_HEIGHT and OFFSET. refresh reloads the data and resumes playback
 * when auto-play is on. Subclasses swap the data source and page index through getData and
 * getIndexInParent.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.CateListAdapter;
import com.evlanix.shaiwei.base.BaseListAdapter;
import com.evlanix.shaiwei.base.RestorableListFragment;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.utils.ViewUtil;

import java.util.List;

public class LatestCateListFragment extends RestorableListFragment implements ViewPager.OnPageChangeListener {

    /**
     * Height of one list row in pixels: a 9:16 card across the screen width minus 20dp of side
     * padding, plus the 10dp divider between rows.
     */
    private int        SINGLE_ITEM_HEIGHT;
    private int        OFFSET;
    private int        totalYScrolled;
    private CateListAdapter adapter;
    private ViewPager viewPagerParent ;

    protected boolean shouldAutoPlay ;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        SINGLE_ITEM_HEIGHT = (int) ( ( ScreenUtil.getScreenWidth() - ScreenUtil.dip2Px( 20 ) ) * 0.5625f );
        SINGLE_ITEM_HEIGHT += ScreenUtil.dip2Px( 10 );
        OFFSET = SINGLE_ITEM_HEIGHT / 4 ;

        totalYScrolled = 0;

        return super.onCreateView( inflater, container, savedInstanceState );
    }

    @Override
    public void onStart() {
        super.onStart() ;

        // The enclosing ViewPager is looked up each time the fragment starts, because onStop
        // detaches the listener again.
        viewPagerParent = ViewUtil.findParent( this.getView(), ViewPager.class ) ;
        viewPagerParent.addOnPageChangeListener( this );

        // Auto-play is enabled only if this page is selected when it starts; onPageSelected keeps
        // it in step afterwards.
        if ( getIndexInParent() == viewPagerParent.getCurrentItem() ) {
            shouldAutoPlay = true ;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        viewPagerParent.removeOnPageChangeListener( this ) ;
    }

    @Override
    protected void configRecyclerView( RecyclerView recyclerView ) {
        super.configRecyclerView( recyclerView );

        // Change animations are turned off so that notified item changes redraw in place without a
        // cross-fade.
        int padding = ScreenUtil.dip2Px( 10 ) ;
        recyclerView.setPadding( padding, padding / 2, padding, 0 );
        ( (SimpleItemAnimator) recyclerView.getItemAnimator() ).setSupportsChangeAnimations( false );
    }

    @Override
    public BaseListAdapter createAdapter() {
        // Created once and kept, so playVideo, stopPlay and getItem act on the same adapter the
        // list is showing.
        if ( null == adapter ) {
            adapter = new CateListAdapter();
        }
        return adapter;
    }

    @Override
    protected Drawable getDivider() {
        return getResources().getDrawable( R.drawable.transparent_10dp );
    }

    @Override
    public void refresh() {
        super.refresh() ;
        getAdapter().refreshWith( getData() );

        if ( shouldAutoPlay ) {
            playSpecifiedVideo() ;
        }
    }

    @Override
    public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
        super.onScrollStateChanged( recyclerView, newState );

        if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
            // The offset is sampled only when scrolling comes to rest, so the played row changes
            // once per gesture rather than on every frame.
            totalYScrolled = recyclerView.computeVerticalScrollOffset();
            playSpecifiedVideo() ;
        }
        Log.i("onListScrolled", String.format("state changed,newState=%d,totalYScrolled=%d",newState,totalYScrolled));
    }


    @Override
    public void onItemClick( View clickView, int position ) {

        CateDetailPage page = new CateDetailPage() ;
        page.setCateID( adapter.getItem( position ).getId() );
        PageActivity.setPage( page, true ) ;
    }

    @Override
    public void onPageSelected( int position ) {
        shouldAutoPlay = position == getIndexInParent() ;
        if ( position == getIndexInParent() ) {
            playSpecifiedVideo() ;
        } else {
            stopAllVideo() ;
        }
    }

    protected List getData() {
        return GlobalDataManager.getLatestCateList();
    }

    /**
     * Position of this list in the parent ViewPager, compared with the selected page to decide
     * auto-play.
     */
    protected int getIndexInParent() {
        return 1 ;
    }

    private void playSpecifiedVideo() {
        adapter.playVideo( getCurrentListItemPosition() );
    }

    private void stopAllVideo() {
        adapter.stopPlay();
    }

    /**
     * Maps the saved scroll offset to a row. Offsets up to OFFSET give row 0, and each further
     * SINGLE_ITEM_HEIGHT moves one row on, so a row becomes current once a quarter of the row
     * above it has scrolled off. With a 603px row and a 150px OFFSET, an offset of 1000 gives
     * (1000-150)/603+1 = 2, and an offset of 200 gives 1.
     */
    private int getCurrentListItemPosition() {
        int position = 0;
        if ( totalYScrolled > OFFSET ) {
            position = ( totalYScrolled - OFFSET ) / SINGLE_ITEM_HEIGHT + 1;
        }
        return position;
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) { }

    @Override
    public void onPageScrollStateChanged( int state ) {

    }
}
