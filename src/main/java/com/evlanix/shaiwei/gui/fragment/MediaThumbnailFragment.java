/*
 * Shows media thumbnails in a horizontal row, with fixed-width spacers before, between and after
 * them, sized so that three items and four spacers fill the screen width. putNewImage adds an
 * image thumbnail at once, while putNewVideo adds its thumbnail once the video metadata has
 * loaded. Each addition appends an item and a trailing divider, plus a leading divider when the
 * row is empty, so thumbnails sit at odd child indices. When a thumbnail is removed, the hierarchy
 * listener reports its item index to the remove listener and drops the divider that followed it.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlanix.android.gui.Utility;
import com.evlanix.shaiwei.ShaiweiApplication;
import com.evlanix.shaiwei.model.VideoMetaData;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.utils.VideoUtil;
import com.evlanix.shaiwei.view.thumbnail.ImageThumbnailView;
import com.evlanix.shaiwei.view.thumbnail.MediaThumbnailView;
import com.evlanix.shaiwei.view.thumbnail.OnThumbnailRemoveListener;
import com.evlanix.shaiwei.view.thumbnail.VideoThumbnailView;

import rx.Observer;

public class MediaThumbnailFragment extends Fragment {
    public static final String          TAG                      = "MediaThumbnailFragment" ;
    /**
     * Compared with the child count, which includes dividers. Counts of 0, 3 and 5 accept a new
     * item; 7 (three thumbnails with their four dividers) refuses one.
     */
    private static final int MAX_COUNT = 7 ;        // 3*3-2
    private LinearLayout linearLayoutRoot ;
    private int DIVIDER_WIDTH ;
    private int ITEM_WIDTH ;
    private int ITEM_HEIGHT ;
    private OnThumbnailRemoveListener thumbnailRemoveListener ;

    public static MediaThumbnailFragment newInstance() {
        return new MediaThumbnailFragment() ;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {

        initArgs() ;

        linearLayoutRoot = new LinearLayout( getActivity() ) ;
        linearLayoutRoot.setOrientation( LinearLayout.HORIZONTAL ) ;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) ;
        linearLayoutRoot.setLayoutParams( params ) ;

        final int margin = Utility.dip2Px( 15, getActivity() ) ;
        linearLayoutRoot.setPadding( 0, margin, 0, margin );

        linearLayoutRoot.setOnHierarchyChangeListener( new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded( View parent, View child ) { }

            @Override
            public void onChildViewRemoved( View parent, View child ) {
                if ( child instanceof MediaThumbnailView ) {
                    // The thumbnail's tag must hold its own index among the row's children.
                    int childIndex = ( int ) child.getTag() ;
                    if ( thumbnailRemoveListener != null ) {
                        thumbnailRemoveListener.removed( getThumbnailIndexByChildIndex( childIndex ) );
                    }
                    // By now the thumbnail is already gone, so two children means only the leading
                    // and trailing dividers are left.
                    if ( linearLayoutRoot.getChildCount() == 2 )   { // only child and divider left
                        linearLayoutRoot.removeAllViews() ;
                    } else {
                        // The divider that followed the removed thumbnail has shifted into its
                        // index, so this drops it and keeps the divider-item-divider pattern. That
                        // removal calls this listener again, but a divider is not a thumbnail, so
                        // it is ignored.
                        linearLayoutRoot.removeViewAt( childIndex );
                    }
                }
            }
            private int getThumbnailIndexByChildIndex( int childIndex ) {
                // Child indices 1, 3 and 5 map to items 0, 1 and 2; an index of 0 or below gives
                // -1.
                return  childIndex <= 0 ?   -1 : ( childIndex - 1 ) / 2 ;
            }
        });
        return linearLayoutRoot ;
    }

    /**
     * Returns true as soon as loading starts; the thumbnail appears only when loading finishes.
     */
    public boolean putNewVideo( String videoPath ) {
        if ( !canAddAnyMore() ) return false ;

        final VideoThumbnailView itemView = new VideoThumbnailView( ShaiweiApplication.instance() ) ;

        // The thumbnail is added in onCompleted, after the metadata arrives. On error it is added
        // without a picture, so the thumbnails stay in step with the media the caller keeps.
        // Duration is divided by 1000 to show seconds.
        VideoUtil.getMetaDataAsync( videoPath ).subscribe( new Observer< VideoMetaData >() {
            @Override
            public void onCompleted() {
                addView( itemView ) ;
            }

            @Override
            public void onError( Throwable e ) {
                addView( itemView ) ;
            }

            @Override
            public void onNext( VideoMetaData videoMetaData ) {
                itemView.setThumbnailBitmap( videoMetaData.firstFrame );
                itemView.setSecondsText(( int ) ( videoMetaData.duration / 1000 ) );
            }
        });
     return true ;
    }

    public boolean putNewImage( String imagePath ) {
        if ( !canAddAnyMore() ) return false ;

        ImageThumbnailView itemView = new ImageThumbnailView( ShaiweiApplication.instance() ) ;
        itemView.setImagePath( imagePath ) ;
        addView( itemView ) ;
        return true ;
    }

    /**
     * Counts thumbnails only, skipping dividers, and returns 0 before the view exists.
     */
    public int getItemCount() {
        int itemCount = 0 ;
        if ( linearLayoutRoot != null ) {
            for( int i = 0 ; i < linearLayoutRoot.getChildCount() ; i ++ ) {
                View child = linearLayoutRoot.getChildAt( i ) ;
                if ( child instanceof MediaThumbnailView ) {
                   itemCount ++ ;
                }
            }
        }
        return itemCount ;
    }

    public void setOnThumbnailRemoveListener( OnThumbnailRemoveListener listener ) {
        thumbnailRemoveListener = listener ;
    }

    private boolean canAddAnyMore() {
        // Before onCreateView there is no row to measure, so adding is allowed.
        return ( linearLayoutRoot == null || linearLayoutRoot.getChildCount() < MAX_COUNT ) ;
    }

    private void initArgs() {
        DIVIDER_WIDTH = ScreenUtil.dip2Px( 15 ) ;
        // Three items and four dividers share the screen width. For example, a 1080px screen with
        // 45px dividers gives items (1080-180)/3 = 300px wide and 300*0.5625 = 168px tall.
        ITEM_WIDTH = ( ScreenUtil.getScreenWidth() - DIVIDER_WIDTH * 4 ) / 3 ;
        ITEM_HEIGHT = ( int ) ( ITEM_WIDTH * 0.5625f ) ;
    }

    private void addView( MediaThumbnailView itemView ) {

        // Before onCreateView has run there is no root, so the thumbnail is dropped and only
        // logged.
        if ( linearLayoutRoot == null ) {
            Log.e( TAG, "add view failed because of the root view is null" );
        } else {
            LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams( ITEM_WIDTH, ITEM_HEIGHT ) ;
            itemView.setLayoutParams( paramsItem );

            if ( linearLayoutRoot.getChildCount() == 0 ) {
                View dividerHeader = generateDividerView() ;
                linearLayoutRoot.addView( dividerHeader ) ;
            }
            linearLayoutRoot.addView( itemView ) ;
            View divider = generateDividerView() ;
            linearLayoutRoot.addView( divider ) ;
        }
    }

    private View generateDividerView() {
        View divider = new View( getActivity() ) ;
        LinearLayout.LayoutParams paramsDivider = new LinearLayout.LayoutParams( DIVIDER_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT ) ;
        divider.setLayoutParams( paramsDivider );
        return divider;
    }
}
