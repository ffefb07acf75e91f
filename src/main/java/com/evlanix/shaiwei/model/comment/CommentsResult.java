/*
 * Holds the top-level remarks and the sub-remarks of one result as two separate lists, CommentItem
 * and SubCommentItem, each set and returned as the same list object.
 */
package com.evlanix.shaiwei.model.comment;

import java.util.ArrayList;

public class CommentsResult {
    private ArrayList<CommentItem> remarks;
    private ArrayList<SubCommentItem> sub_remarks;

    public ArrayList<CommentItem> getRemarks() {
        return remarks;
    }

    public void setRemarks(ArrayList<CommentItem> remarks) {
        this.remarks = remarks;
    }

    public ArrayList<SubCommentItem> getSub_remarks() {
        return sub_remarks;
    }

    public void setSub_remarks(ArrayList<SubCommentItem> sub_remarks) {
        this.sub_remarks = sub_remarks;
    }

}
