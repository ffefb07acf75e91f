/*
 * Shows a cate's comments as a vertical stack of rounded cards. Each root comment gets a container
 * holding its own row, followed by a divider and a row for every reply. Containers are tagged
 * ROOT_COMMENT_ plus the comment ID and reply rows SUB_COMMENT_ plus their ID, and these tags are
 * how later adds and deletions find the right views. Subclasses load, delete and reply through the
 * three abstract methods and report back through performRefreshComments, addSubComment and
 * onCommentDeleted. A tap opens a reply dialog, and a long press on one's own comment asks for
 * confirmation and then deletes it.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.utils.DisplayUtils;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.dialog.FillHorizontalBlockDialog;
import com.evlanix.shaiwei.gui.dialog.ReplyComment;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.comment.CommentItem;
import com.evlanix.shaiwei.model.comment.SubCommentItem;

import java.util.ArrayList;

public abstract class CommentsFragment extends Fragment {

    /**
     * Set in onCreateView from the hosting activity and used to build every later view, so no
     * view-building method works before onCreateView has run.
     */
    private Context context;
    private LinearLayout rootView;
    /**
     * Set by the long-click handler just before deleteComment, and read by onCommentDeleted to
     * know which view to drop.
     */
    private CommentItem lastLongClickedCommentItem;

    /**
     * The two prefixes keep a root comment and a reply with the same ID from sharing a tag.
     */
    private final String TAG_ROOT_COMMENT = "ROOT_COMMENT_";
    private final String TAG_SUB_COMMENT = "SUB_COMMENT_";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        context = getActivity();
        rootView = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        rootView.setOrientation(LinearLayout.VERTICAL);
        return rootView;
    }

    protected abstract void onRefreshComments();

    public void refreshComments() {
        // Old views are cleared before the subclass loads, so a repeat refresh does not stack
        // duplicate cards.
        rootView.removeAllViews();
        onRefreshComments();
    }

    public void addComment(CommentItem commentItem) {
        addCommentItemView(commentItem);
    }

    public void addSubComment(SubCommentItem subCommentItem) {
        // The reply is placed under the container whose tag holds its parent remark ID; if that
        // root comment is not shown, the reply is dropped.
        ViewGroup parent = (ViewGroup) rootView.findViewWithTag(generateRootCommentItemTag(subCommentItem.getParent_remark_id()));
        if (parent != null) {
            addSubCommentItemView(parent, subCommentItem);
        }
    }

    public void onCommentDeleted() {
        // A reply is looked up inside its root container, while a root comment is removed along
        // with its whole container, replies included.
        if (lastLongClickedCommentItem instanceof SubCommentItem) {
            SubCommentItem subCommentItem = (SubCommentItem) lastLongClickedCommentItem;
            ViewGroup parent = (ViewGroup) rootView.findViewWithTag(generateRootCommentItemTag(subCommentItem.getParent_remark_id()));
            if (parent != null) {
                View viewWillDelete = parent.findViewWithTag(generateSubCommentItemTag(subCommentItem.getId()));
                if (viewWillDelete != null) {
                    // Each reply row is added right after its divider, so the divider sits one
                    // index before it. With children [root, divider, reply A, divider, reply B],
                    // deleting A removes index 2 and then index 1.
                    int deleteIndex = parent.indexOfChild(viewWillDelete);
                    parent.removeViewAt(deleteIndex);
                    //也尝试一下将分割线一起删除
                    parent.removeViewAt(deleteIndex - 1);
                }
            }
        } else {
            //是个根评论
            View viewWillDelete = rootView.findViewWithTag(generateRootCommentItemTag(lastLongClickedCommentItem.getId()));
            if (viewWillDelete != null) {
                rootView.removeView(viewWillDelete);
            }
        }
    }

    protected void performRefreshComments(ArrayList<CommentItem> commentItems, ArrayList<SubCommentItem> subCommentItems) {
        if (commentItems != null) {
            for (CommentItem commentItem : commentItems) {
                // Children are cleared first, so reloading the same objects does not attach
                // replies twice.
                commentItem.getChildren().clear();

                if (subCommentItems != null) {
                    for (SubCommentItem subCommentItem : subCommentItems) {
                        // Replies are matched to roots by parent remark ID, so a reply whose
                        // parent is not in commentItems is never shown. Each root scans the whole
                        // reply list.
                        if (subCommentItem.getParent_remark_id() == commentItem.getId()) {
                            commentItem.getChildren().add(subCommentItem);
                        }
                    }
                }

                addCommentItemView(commentItem);
            }
        }
    }

    /**
     * 生成一个comment容器，也即指定所有comment的一个根评论
     */
    private LinearLayout generateCommentContainerView() {
        // One card per root comment: full width, a 10dp top margin, a white rounded background,
        // and its children stacked vertically.
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin = DisplayUtils.dip2px(context, 10);
        params.setMargins(0, topMargin, 0, 0);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.white_round_rect_10_radius));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    private View generateCommentItemView(ViewGroup container) {
        // The view is inflated with the container as its parent but not attached, so the caller
        // decides where it goes.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item,
                container, false);
        return view;
    }

    private View generateDividerView() {
        View view = new View(context);
        // Makes a 0.5dp gray line inset 10dp at both ends, placed before every reply row.
        int height = DisplayUtils.dip2px(context, 0.5f);
        int margin = DisplayUtils.dip2px(context, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(margin, 0, margin, 0);
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.gray_color));
        return view;
    }


    private TextView getCommentTitleView(View commentItemView) {
        return (TextView) commentItemView.findViewById(R.id.textView_comment_title);
    }

    private TextView getCommentDescView(View commentItemView) {
        return (TextView) commentItemView.findViewById(R.id.textView_comment_desc);
    }

    private TextView getCommentAuthorView(View commentItemView) {
        return (TextView) commentItemView.findViewById(R.id.textView_comment_author);
    }

    private void fillCommentItemViewContent(View commentItemView, CommentItem commentItem) {
        TextView textViewTitle = getCommentTitleView(commentItemView);
        TextView textViewDesc = getCommentDescView(commentItemView);
        TextView textViewAuthor = getCommentAuthorView(commentItemView);
        textViewDesc.setText(commentItem.getRemark());
        textViewAuthor.setText(getCommentAuthor(commentItem));
        textViewTitle.setText(getCommentTitle(commentItem));
        // A tap on any row, root or reply, opens the reply dialog for that comment.
        commentItemView.setOnClickListener(new CommentClickListener(commentItem));
    }

    private String getCommentAuthor(CommentItem commentItem) {
        String author;
        // The viewer's own comments show the "me" string. Others show the friend's comment name,
        // or an empty string when the user is not a known friend.
        if (GlobalDataManager.isMe(commentItem.getUser_id())) {
            author = context.getString(R.string.me);
        } else {
            Friend userInfo = GlobalDataManager.getFriendByID(commentItem.getUser_id());
            author = userInfo != null ? userInfo.getComment_name() : "";
        }
        return author;
    }

    private String getCommentTitle(CommentItem commentItem) {
        String title;
        // A reply shows @ followed by the replied user's name, or just @ when that user is neither
        // the viewer nor a known friend; a root comment shows a fixed label.
        if (commentItem instanceof SubCommentItem) {
            title = "@";
            int parentUserID = ((SubCommentItem) commentItem).getReplied_user_id();
            if (GlobalDataManager.isMe(parentUserID)) {
                title += getString(R.string.me);
            } else {
                Friend userInfo = GlobalDataManager.getFriendByID(parentUserID);
                if (userInfo != null) {
                    title += userInfo.getComment_name();
                }
            }
        } else {
            title = "追加描述";
        }
        return title;
    }

    private String generateRootCommentItemTag(long commentID) {
        // For comment ID 42, this gives ROOT_COMMENT_42.
        return TAG_ROOT_COMMENT + commentID;
    }

    private String generateSubCommentItemTag(long commentID) {
        return TAG_SUB_COMMENT + commentID;
    }

    private void addCommentItemView(CommentItem commentItem) {
        LinearLayout commentItemContainer = generateCommentContainerView();
        View commentItemView = generateCommentItemView(commentItemContainer);
        fillCommentItemViewContent(commentItemView, commentItem);
        commentItemView.setOnLongClickListener(new CommentLongClickListener(commentItem));
        commentItemContainer.setTag(generateRootCommentItemTag(commentItem.getId()));
        commentItemContainer.addView(commentItemView);
        // Replies are added before the card joins rootView, each one preceded by a divider.
        for (SubCommentItem subCommentItem : commentItem.getChildren()) {
            addSubCommentItemView(commentItemContainer, subCommentItem);
        }
        rootView.addView(commentItemContainer);
    }

    private void addSubCommentItemView(ViewGroup parent, SubCommentItem subCommentItem) {
        View subCommentItemView = generateCommentItemView(parent);
        fillCommentItemViewContent(subCommentItemView, subCommentItem);
        subCommentItemView.setTag(generateSubCommentItemTag(subCommentItem.getId()));
        subCommentItemView.setOnLongClickListener(new CommentLongClickListener(
                subCommentItem
        ));
        // The divider goes in first; onCommentDeleted relies on this order when it removes the row
        // and then the view just before it.
        parent.addView(generateDividerView());
        parent.addView(subCommentItemView);
    }

    protected abstract void deleteComment(CommentItem commentItem);

    protected abstract void replyComment(int commentID, int userID,String comment);

    class CommentClickListener implements View.OnClickListener {

        private CommentItem commentItem;

        public CommentClickListener(CommentItem commentItem) {
            this.commentItem = commentItem;
        }

        @Override
        public void onClick(View v) {
            // The reply dialog is given "@", the author name and a colon.
            String author = "@" + getCommentAuthor(commentItem) + ":";
            ReplyComment dialog = new ReplyComment(getActivity(), author);
            // Only a dialog result of BUTTON_POSITIVE sends the reply.
            if (dialog.doModal() == Dialog.BUTTON_POSITIVE) {
                String comment = dialog.getComment();
                //回复owner的评论
                int commentID = commentItem.getId();
                //commentItem为subCommentItem，则回复subCommentItem的根评论
                if (commentItem instanceof SubCommentItem) {
                    commentID = ((SubCommentItem) commentItem).getParent_remark_id();
                }
                // For a tap on reply 7 under root 3 written by user 12, this calls replyComment(3,
                // 12, text).
                replyComment(commentID, commentItem.getUser_id(), comment);
            }
        }
    }

    class CommentLongClickListener implements View.OnLongClickListener {

        private CommentItem commentItem;

        public CommentLongClickListener(CommentItem commentItem) {
            this.commentItem = commentItem;
        }

        @Override
        public boolean onLongClick(View v) {
            // Only the viewer's own comments can be deleted; for anyone else's comment the long
            // press does nothing.
            if (GlobalDataManager.isMe(commentItem.getUser_id())) {
                FillHorizontalBlockDialog dialog = new FillHorizontalBlockDialog(null,
                        R.string.str_whether_delete_comment,
                        new int[]{R.string.confirm, R.string.str_neutral});
                int result = dialog.doModal();
                if (result == Dialog.BUTTON_POSITIVE) {
                    // The comment is recorded only after confirmation, just before the request, so
                    // the delete callback removes this comment's view.
                    lastLongClickedCommentItem = commentItem;
                    deleteComment(commentItem);
                }
            }
            // Returning true consumes every long press, so the row's tap listener does not also
            // fire.
            return true;
        }
    }


}
