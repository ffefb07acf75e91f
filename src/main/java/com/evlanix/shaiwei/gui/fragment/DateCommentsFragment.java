/*
 * Shows the remarks on one party and lets the user delete or reply to them. onRefreshComments,
 * deleteComment and replyComment each show a progress window, send a PartyService request, and
 * pass the result to the CommentsFragment hooks performRefreshComments, onCommentDeleted or
 * addSubComment. Each observer hides the window in onCompleted, which receives the success flag,
 * so the window closes whether the request succeeded or not. onViewCreated reads partyID back from
 * the arguments before the first refreshComments call, so a recreated fragment still asks for the
 * right party.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.os.Bundle;
import android.view.View;

import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.PartyService;
import com.evlanix.shaiwei.model.comment.CommentItem;
import com.evlanix.shaiwei.model.comment.CommentsResult;
import com.evlanix.shaiwei.model.comment.SubCommentItem;

/**
 * 约会评论页
 */
public class DateCommentsFragment extends CommentsFragment {
    public static final String TAG = "DateCommentsFragment";
    private int partyID;

    /**
     * partyID selects which party's remarks are loaded; the arguments keep it for a fragment that
     * the system recreates.
     */
    public static DateCommentsFragment newInstance( int partyID ) {

        DateCommentsFragment fragment = new DateCommentsFragment() ;
        fragment.partyID = partyID ;
        fragment.setArguments( new Bundle() ) ;
        fragment.getArguments().putInt( "partyID", partyID ) ;
        return fragment ;
    }


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState ) ;
        partyID = getArguments().getInt( "partyID" ) ;

        refreshComments();
    }

    @Override
    protected void onRefreshComments() {
        ProgressWindowHelper.showProgressWindow( false ) ;
        PartyService.getPartyRemarks( partyID ).subscribe( new CommonHttpObserver<CommonHttpResult<CommentsResult>>() {
            @Override
            protected void onSuccess( HttpResult<CommonHttpResult<CommentsResult>> result ) {
                super.onSuccess( result ) ;

                CommentsResult commentsResult = result.response.getResult() ;
                // A response without a result leaves the shown list as it is instead of clearing
                // it.
                if ( commentsResult != null ){
                    performRefreshComments( commentsResult.getRemarks(), commentsResult.getSub_remarks() );
                }
            }

            @Override
            public void onCompleted( boolean success ) {
                super.onCompleted( success ) ;

                ProgressWindowHelper.hideProgressWindow() ;
            }
        } );



    }

    @Override
    protected void deleteComment( CommentItem commentItem ) {
        ProgressWindowHelper.showProgressWindow( false ) ;
        // The second argument tells the service whether the item is a reply (a SubCommentItem) or
        // a top-level remark, since both kinds are deleted through this one call.
        PartyService.deleteComment( commentItem.getId() , commentItem instanceof SubCommentItem).subscribe( new CommonHttpObserver<CommonHttpResult>() {
            @Override
            protected void onSuccess( HttpResult<CommonHttpResult> result ) {
                super.onSuccess( result ) ;

                onCommentDeleted() ;
            }

            @Override
            public void onCompleted( boolean success ) {
                super.onCompleted( success ) ;

                ProgressWindowHelper.hideProgressWindow() ;
            }
        } );

    }

    @Override
    protected void replyComment( int commentID, int replyUserID, String replyContent ) {
        ProgressWindowHelper.showProgressWindow( false ) ;

        PartyService.replyComment( commentID, replyUserID, replyContent ).subscribe( new CommonHttpObserver<CommonHttpResult<SubCommentItem>>() {
            @Override
            protected void onSuccess( HttpResult<CommonHttpResult<SubCommentItem>> result ) {
                super.onSuccess( result ) ;

                // The server returns the newly created reply, which is added to the shown list
                // without reloading all remarks.
                DateCommentsFragment.this.addSubComment( result.response.getResult() );
            }

            @Override
            public void onCompleted( boolean success ) {
                super.onCompleted( success ) ;

                ProgressWindowHelper.hideProgressWindow() ;
            }
        } );
    }
}
