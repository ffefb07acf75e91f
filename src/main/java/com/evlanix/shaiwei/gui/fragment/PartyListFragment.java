/*
 * Shows the party list, loaded from PartyService in pages of PAGE_SIZE. refresh fetches the first
 * page from offset 0 and replaces the adapter's items. loadMore appends the next page, starting at
 * the adapter's getRealPartyCount. Both call refreshCompleted in onCompleted, and a refresh also
 * posts the new party count through EventBusUtil.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.PartyListAdapter;
import com.evlanix.shaiwei.base.BaseListAdapter;
import com.evlanix.shaiwei.base.RestorableListFragment;
import com.evlanix.shaiwei.gui.page.DateDetailsPage;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.PartyService;
import com.evlanix.shaiwei.model.Party;
import com.evlanix.shaiwei.utils.EventBusUtil;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.utils.Util;

import java.util.List;

/**
 * 约会页
 */
public class PartyListFragment extends RestorableListFragment {

    private PartyListAdapter adapter ;
    private final int PAGE_SIZE = 20 ;

    @Override
    protected void configRecyclerView( RecyclerView recyclerView ) {
        super.configRecyclerView( recyclerView );

        int padding = ScreenUtil.dip2Px( 10 ) ;
        recyclerView.setPadding( padding, padding / 2, padding, 0 );
    }

    @Override
    public BaseListAdapter createAdapter() {

        // Created once, so refresh, loadMore and onItemClick act on the same adapter the list
        // shows.
        if ( adapter == null ) {
            adapter = new PartyListAdapter() ;
        }
        return adapter ;
    }

    @Override
    protected Drawable getDivider() {
        return getResources().getDrawable( R.drawable.transparent_10dp );
    }

    @Override
    public void refresh() {
        super.refresh() ;

        PartyService.getPartyList( 0, PAGE_SIZE ).subscribe( new CommonHttpObserver< CommonHttpResult< List< Party > > >() {
            @Override
            protected void onSuccess( HttpResult< CommonHttpResult< List< Party > > > result ) {
                super.onSuccess( result ) ;

                List< Party> parties = result.response.getResult() ;
                adapter.refreshWith( parties );

                // The size of the refreshed first page is posted so that other views can react to
                // an empty list.
                EventBusUtil.postPartyListRefreshed( Util.getCollectSize( parties ));
            }

            @Override
            public void onCompleted( boolean success ) {
                super.onCompleted( success ) ;

                PartyListFragment.this.refreshCompleted() ;
            }
        });
    }

    @Override
    public void loadMore() {
        super.loadMore() ;
        // The offset is the count of real parties already held, so the next request begins right
        // after them.
        PartyService.getPartyList( adapter.getRealPartyCount(), PAGE_SIZE ).subscribe( new CommonHttpObserver< CommonHttpResult< List< Party > > >() {
            @Override
            protected void onSuccess( HttpResult< CommonHttpResult< List< Party > > > result ) {
                super.onSuccess( result ) ;

                List< Party > parties = result.response.getResult() ;
                adapter.addItems( parties ) ;
            }

            @Override
            public void onCompleted( boolean success ) {
                super.onCompleted( success ) ;
                PartyListFragment.this.refreshCompleted() ;
            }
        }) ;
    }

    @Override
    public boolean loadMoreRequired() {
        // Returning true opts this list into loadMore paging.
        return true ;
    }

    @Override
    public void onItemClick( View clickView, int position ) {
        int partyID = adapter.getItem( position ).getParty_id() ;
        // Items whose party id is zero or below do nothing when tapped.
        if ( partyID > 0 ) {
            DateDetailsPage page = new DateDetailsPage() ;
            page.setDateID( partyID );
            PageActivity.setPage( page, true ) ;
        }
    }
}
