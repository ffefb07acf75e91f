package com.evlanix.shaiwei.model.comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A remark on a cate or a party. The server sends replies apart (CommentsResult.sub_remarks);
 * children holds those the client groups under this one and is never null.
 */
public class CommentItem {

    private int id;
    private int user_id;
    private String remark;
    private final List<SubCommentItem> children = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SubCommentItem> getChildren() {
        return children;
    }

}
