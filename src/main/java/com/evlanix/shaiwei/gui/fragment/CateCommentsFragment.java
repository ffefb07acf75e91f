/*
 * Supplies the network side of CommentsFragment for one cate. It loads the cate's remarks through
 * CateService, deletes or replies to comments there, and hands the results back to the base
 * class's view methods. The cate ID comes from newInstance and is read again from the arguments
 * once the view exists, which then triggers the first load. Delete and reply show a progress
 * window for the length of the request.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.os.Bundle;
import android.view.View;

import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.CateService;
import com.evlanix.shaiwei.model.comment.CommentItem;
import com.evlanix.shaiwei.model.comment.CommentsResult;
import com.evlanix.shaiwei.model.comment.SubCommentItem;

public class CateCommentsFragment extends CommentsFragment {


    public static final String TAG = "CateCommentsFragment";
    private int cateID;

    /**
     * cateID is kept in the arguments too, so a fragment recreated by the system loads the same
     * cate's comments.
     */
    public static CateCommentsFragment newInstance(int cateID) {
        CateCommentsFragment fragment = new CateCommentsFragment();
        fragment.cateID = cateID;
        fragment.setArguments(new Bundle());
        fragment.getArguments().putInt("cateID", cateID);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ID is read from the arguments rather than the field, which covers a fragment rebuilt
        // without newInstance. The load starts only now, because refreshComments clears the view
        // tree first.
        cateID = getArguments().getInt("cateID");
        refreshComments();
    }

    @Override
    protected void onRefreshComments() {
        // refreshComments has already emptied the view, so a null result leaves the list empty.
        CateService.getCateRemarks(cateID).subscribe(new CommonHttpObserver<CommonHttpResult<CommentsResult>>() {

            @Override
            protected void onSuccess(HttpResult<CommonHttpResult<CommentsResult>> result) {
                try {
                    super.onSuccess(result);
                    CommentsResult commentsResult = result.response.getResult();
                    if (commentsResult != null) {
                        // Root remarks and sub remarks arrive as two flat lists, and
                        // performRefreshComments pairs them by parent ID.
                        performRefreshComments(commentsResult.getRemarks(), commentsResult.getSub_remarks());
                    }
                } catch (Exception e) {
                    // Any exception while reading the result or building views is printed, and the
                    // list keeps whatever cards were added before it.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void deleteComment(CommentItem commentItem) {
        ProgressWindowHelper.showProgressWindow(false);
        // The second argument tells the service whether the target is a sub comment or a root
        // remark.
        CateService.deleteComment(commentItem.getId(), commentItem instanceof SubCommentItem)
                .subscribe(new CommonHttpObserver<CommonHttpResult>() {
                    @Override
                    protected void onSuccess(HttpResult<CommonHttpResult> result) {
                        super.onSuccess(result);
                        // onCommentDeleted removes the view of lastLongClickedCommentItem, which
                        // the long-click handler set before calling deleteComment.
                        onCommentDeleted();
                    }

                    @Override
                    public void onCompleted(boolean success) {
                        super.onCompleted(success);
                        // The window is hidden whatever value success has.
                        ProgressWindowHelper.hideProgressWindow();
                    }
                });

    }

    @Override
    protected void replyComment(int commentID, int userID, String comment) {
        ProgressWindowHelper.showProgressWindow(false);
        CateService.replyComment(commentID, userID, comment)
                .subscribe(new CommonHttpObserver<CommonHttpResult<SubCommentItem>>() {

                    @Override
                    protected void onSuccess(HttpResult<CommonHttpResult<SubCommentItem>> result) {
                        super.onSuccess(result);
                        // The returned sub comment is added under its root comment's container,
                        // but only if that container is on screen.
                        addSubComment(result.response.getResult());
                    }

                    @Override
                    public void onCompleted(boolean success) {
                        super.onCompleted(success);
                        ProgressWindowHelper.hideProgressWindow();
                    }
                });
    }
}
