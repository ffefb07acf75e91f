/*
 * One top-level comment row, inflated from a layout, that holds its raw JSON, its text, its author
 * name and a nested list of replies. setSubComments takes the flat array of all replies and keeps
 * only those whose parent_remark_id equals this comment's id. It inflates one row for each reply,
 * showing "@" and the replied user, the text and the author, and tags the row with its JSON. Names
 * come from friend lookups: the current user gets the localized "me" string and unknown ids get a
 * blank. Replies by the current user get a long-click delete listener that calls onCommentDeleted
 * by name. Deleted ids are kept, so later rebuilds skip those replies.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.listeners.CommentLongClickListener;
import com.evlanix.shaiwei.model.Friend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类说明：吐槽评论列表Item显示
 * 要显示：
 * 1. 评论人姓名
 * 2. 评论信息(多条)，它可回复别的评论人(孙子条)
 * 
 */
public class CommentItemView extends LinearLayout {

	JSONObject mCommentInfo = null; // 一条评论信息的所有内容都放这里面，在具体参数里绑定
	
	// 第二层的子评论(所有子评论都放在同一个数组里，按 parent_remark_id 归属到第一层评论)
	JSONArray subComments;
	ViewGroup subCommentsView;
	private ArrayList<Long> deletedSubCommentsID = new ArrayList<Long>();
	
	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public CommentItemView(Context context) {
		super(context);
	}

	
	/**
	 * 创建comment_item(第一层评论)
	 */
	public static CommentItemView create(Context context){
	    // The cast holds only while the layout's root element is this class.
	    return (CommentItemView) View.inflate(context, R.layout.cate_comment_item, null);
	}
	
	
	public JSONObject getCommentInfo() {
		return this.mCommentInfo;
	}


	/**
	 * Must be called before setSubComments, which reads the "id" field from this object.
	 */
	public void setCommentInfo(JSONObject data) {
	    this.mCommentInfo = data;
	}
	
	
	/** 设置吐槽内容 */
	public void setComment(String comment){
		TextView v = (TextView)findViewById(R.id.comment_text_view);
		v.setText(comment);
	}
	
	
	/** 设置评论人名字 */
	public void setAuthorName(String authorName){
		TextView v = (TextView)findViewById(R.id.comment_author_text_view);
		v.setText(authorName);
	}
	
	public String getAuthorName() {
		TextView v = (TextView)findViewById(R.id.comment_author_text_view);
		return v.getText().toString();
	}


	/** 设置子回复列表(不包括第一层) */
	public void setSubComments(JSONArray json,OnClickListener listener){
		
		this.subComments = json;
		// 子评论View直接添加到此容器中，Tag 中保存子评论数据
		subCommentsView = (ViewGroup)this.findViewById(R.id.sub_comments_list);
		// Clears the container first, so calling this again rebuilds the list instead of adding to
		// it.
		subCommentsView.removeAllViews();
		
		// A missing "id" gives 0, which would match replies that have no parent_remark_id, since
		// optInt also gives 0 for those.
		long remarkId = mCommentInfo.optLong("id");
		String me = getContext().getString(R.string.me);
		
		for (int i = 0; i < json.length(); i++) {
			
			JSONObject subComment = json.optJSONObject(i);
			final long subCommentID = subComment.optLong("id");
			// 判断子评论是否属于当前这条评论
			if (subComment.optInt("parent_remark_id") == remarkId) {
				
				// Keeps a reply deleted here hidden even when a later array still contains it.
				if (deletedSubCommentsID.contains(subCommentID)) {
					continue;
				}
				
				View v = View.inflate(getContext(),R.layout.cate_sub_comment_item, null);
				TextView repliedUserView = (TextView)v.findViewById(R.id.replied_user_text_view);
				
				final long repliedUserId = subComment.optLong("replied_user_id");
				Friend replied = GlobalDataManager.getFriendByID((int) repliedUserId);
				// Checks in order: "me" for the current user, then the friend's remark name,
				// otherwise an empty name, which shows a bare "@".
				repliedUserView.setText("@" + (GlobalDataManager.isMe((int) repliedUserId) ? me : replied != null ? replied.getComment_name() : ""));
				
				TextView textView = (TextView)v.findViewById(R.id.comment_text_view);
				textView.setText(subComment.optString("remark"));
				
				TextView authorView = (TextView)v.findViewById(R.id.comment_author_text_view);
				final long userId = subComment.optLong("user_id");
				Friend author = GlobalDataManager.getFriendByID((int) userId);
				authorView.setText(GlobalDataManager.isMe((int) userId) ? me : author != null ? author.getComment_name() : "");
				
				// The tag lets the click listener and onCommentDeleted find this reply's JSON and
				// id.
				v.setTag(subComment);
				v.setOnClickListener(listener);

				// 自己发的子评论可长按删除
				if(GlobalDataManager.isMe((int)userId)) {
					// The listener gets this view and the method name "onCommentDeleted", so the
					// delete callback is found by its name.
					v.setOnLongClickListener(CommentLongClickListener.get(subCommentID, true,
							this, "onCommentDeleted"));
				}

				
				subCommentsView.addView(v);
			}
		}
		
	}


	/**
	 * Named by string in the long-click listener built in setSubComments, so renaming it breaks
	 * deletion. setSubComments must have run first so subCommentsView is set; only the first
	 * matching row is removed.
	 */
	public void onCommentDeleted(long commentID) {

		for (int i = 0; i < subCommentsView.getChildCount(); i++) {
			View child = subCommentsView.getChildAt(i);
			if (child.getTag() != null && child.getTag() instanceof JSONObject
					&& ((JSONObject)child.getTag()).optLong("id") == commentID) {
				subCommentsView.removeView(child);
				deletedSubCommentsID.add(commentID);
				break;
			}
		}
	}
	
}
