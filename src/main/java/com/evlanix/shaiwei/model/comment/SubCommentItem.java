/*
 * Extends CommentItem with two ids that tie a reply to its parent remark and to a user; both are
 * plain ints and stay 0 until set.
 */
package com.evlanix.shaiwei.model.comment;

public class SubCommentItem extends CommentItem {

    private int parent_remark_id;// 本回复所属的父评论id
    private int replied_user_id;// 本回复的回复人的id

    public int getParent_remark_id() {
        return parent_remark_id;
    }

    public void setParent_remark_id(int parent_remark_id) {
        this.parent_remark_id = parent_remark_id;
    }

    public int getReplied_user_id() {
        return replied_user_id;
    }

    public void setReplied_user_id(int replied_user_id) {
        this.replied_user_id = replied_user_id;
    }

}
