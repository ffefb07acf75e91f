/*
 * Runs the main screen's bottom bar, whose buttons change with the selected ViewPager page and
 * open the add-cate, add-date and map pages. Between onStart and onStop it listens to the pager
 * and to EventBus. onResume, onPageSelected and party-list refresh events all lead into updateUI,
 * which sets each button's visibility for the current page. showDateSlogan is set from the
 * refreshed party count and matters only on page 3.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.page.AddCatePage;
import com.evlanix.shaiwei.gui.page.AddDatePage;
import com.evlanix.shaiwei.gui.page.ShowOnMapPage;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.EventBusIntent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainBottomToolBarFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Supplied only through newInstance; onStart attaches this fragment to it as a page listener.
     */
    private ViewPager pager ;
    private View viewAddCate ;
    private View viewAddDate ;
    private View viewShowOnMap ;

    /**
     * True when the last party-list refresh reported zero parties; stays false until such an event
     * arrives.
     */
    private boolean showDateSlogan  ;
    private View viewAddDateSlogan   ;
    private View viewEdit ;

    /**
     * pager and editView are kept in fields only; without a pager the bar follows no page.
     * viewEdit lies outside this fragment's layout.
     */
    public static final MainBottomToolBarFragment newInstance( ViewPager pager, View editView ) {

        MainBottomToolBarFragment f = new MainBottomToolBarFragment();
        f.pager = pager ;
        f.viewEdit = editView ;
        return f ;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View rootView = inflater.inflate( R.layout.fragment_main_bottom_tool_bar,container,false ) ;
        viewAddCate = rootView.findViewById( R.id.add_cate_button );
        viewAddDate = rootView.findViewById( R.id.add_date_button );
        viewShowOnMap = rootView.findViewById( R.id.show_map_button );
        viewAddDateSlogan  = rootView.findViewById( R.id.addDateSloganTextView );

        viewAddCate.setOnClickListener( this );
        viewAddDate.setOnClickListener( this );
        viewShowOnMap.setOnClickListener( this ) ;

        return rootView ;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so events reach the fragment only while it
        // is started.
        EventBus.getDefault().register( this );
        // a fragment that the system recreates has no pager
        if ( pager != null ) {
            pager.addOnPageChangeListener( this ) ;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister( this );
        if ( pager != null ) {
            pager.removeOnPageChangeListener( this ) ;
        }
    }

    @Override
    public void onResume() {
        super.onResume() ;
        if ( pager != null ) {
            // Brings the buttons back in line on return, because page changes made while stopped
            // were not heard.
            updateUI( pager.getCurrentItem() );
        }
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) { }

    @Override
    public void onPageSelected( int position ) {
        updateUI( position );
    }

    @Override
    public void onPageScrollStateChanged( int state ) { }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEventMainThread( Intent intent ) {
        // Intents with any other action are ignored. If the count extra is missing it defaults to
        // 0, which shows the slogan.
        if ( intent.getAction().contentEquals( EventBusIntent.ACTION_PARTY_LIST_REFRESHED ) ) {
            int count = intent.getIntExtra( EventBusIntent.KEY_PARTY_LIST_COUNT, 0 ) ;
            showDateSlogan = ( count == 0 ) ;

            updateUI( pager.getCurrentItem() );
        }
    }

    /**
     * Positions 0 to 3 each get a fixed set of visible buttons, and any other position leaves
     * visibility as it was. An exception thrown midway is printed and swallowed, so the views keep
     * whatever had been set before it.
     */
    private void updateUI( int position ) {
        try {   // Bottom border area UI management
            if ( position == 0 ) {

                viewShowOnMap.setVisibility( View.GONE );
                viewAddDate.setVisibility( View.GONE );
                viewAddDateSlogan.setVisibility( View.GONE );
                viewAddCate.setVisibility( View.VISIBLE );
                viewEdit.setVisibility( View.VISIBLE );
            } else if ( position == 1 || position == 2 ) {    // 拍

                viewAddDate.setVisibility( View.GONE );
                viewAddDateSlogan.setVisibility( View.GONE );
                viewEdit.setVisibility( View.VISIBLE );
                viewShowOnMap.setVisibility( View.VISIBLE );
                viewAddCate.setVisibility( View.VISIBLE      );
            } else if ( position == 3 ) {    // 分布约会
                 viewAddCate.setVisibility( View.GONE );
                 viewShowOnMap.setVisibility( View.GONE );
                 viewEdit.setVisibility( View.GONE );
                 viewAddDate.setVisibility( View.VISIBLE );

                // On the party page the slogan next to the add-date button appears only when the
                // last refresh came back empty.
                if ( showDateSlogan ) {
                    viewAddDateSlogan.setVisibility( View.VISIBLE );
                } else {
                    viewAddDateSlogan.setVisibility( View.GONE ) ;
                }
            }
        } catch ( Exception ex ){
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ){
            case R.id.add_date_button:  // 发布约会
                PageActivity.setPage( new AddDatePage(), true ) ;
                break;
            case R.id.add_cate_button:  // 发布拍
                PageActivity.setPage( new AddCatePage(), true ) ;
                break;
            case R.id.show_map_button:
                ShowOnMapPage showOnMapPage = new ShowOnMapPage() ;
                // On page 2 the map markers come from the collected list and on page 1 from the
                // latest list. On any other page no marker adapter is set before the map page
                // opens.
                if ( pager.getCurrentItem() == 2 ) { // 我的拍
                     showOnMapPage.setAdapter( new ShowOnMapPage.ShowOnMapMarkerAdapter(){

                         @Override
                         public List<Cate> getMarkerList() {
                             return GlobalDataManager.getCollectedCateList() ;
                         }
                     });
                } else if ( pager.getCurrentItem() == 1 ) { // 最新的拍

                    showOnMapPage.setAdapter( new ShowOnMapPage.ShowOnMapMarkerAdapter(){
                        @Override
                        public List<Cate> getMarkerList() {
                            return GlobalDataManager.getLatestCateList() ;
                        }
                    });
                }
                PageActivity.setPage( showOnMapPage, true ) ;
                break;
            default:
                break;
        }
    }
}
