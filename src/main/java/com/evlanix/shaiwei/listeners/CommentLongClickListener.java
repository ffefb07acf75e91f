/*
 * Handles a long press on a comment by asking the user to confirm deletion, then starting a
 * background task that deletes the comment by its ID. The task's listener chain holds the shared
 * web listener and then a listener that, on a finished result with code 0, calls the named
 * callback method on the callback target with the comment ID. Subclasses can redirect the request
 * by overriding the two protected getters that supply the handler object and the method name.
 */
package com.evlanix.shaiwei.listeners;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.app.Utility;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.dialog.FillHorizontalBlockDialog;
import com.evlanix.shaiwei.model.CateDataManager;
import com.evlanix.shaiwei.task.ShaiweiWebTaskListener;

import org.json.JSONObject;

public class CommentLongClickListener implements View.OnLongClickListener {
	private long commentID;
	private boolean isSubComment;
	private Object callbackTarget;
	private String callbackMethod;
	
	public static final String LOGTAG = "Comment";


	/**
	 * Factory that forwards all four arguments unchanged to the protected constructor.
	 */
	public static CommentLongClickListener get(long commentID, boolean isSubComment, final Object callbackTarget, final String callbackMethod) {
		return new CommentLongClickListener(commentID, isSubComment, callbackTarget, callbackMethod);
	}
	
	protected CommentLongClickListener(long commentID, boolean isSubComment, Object callbackTarget, String callbackMethod) {
		this.commentID = commentID;
		this.isSubComment = isSubComment;
		this.callbackTarget = callbackTarget;
		this.callbackMethod = callbackMethod;
	}

	@Override
	public boolean onLongClick(View v) {
		Log.i(LOGTAG, "delete comment:commentID=" + commentID + "isSubComment=" + isSubComment);
        FillHorizontalBlockDialog dialog = new FillHorizontalBlockDialog(
                null,
                R.string.str_whether_delete_comment,
                new int[]{R.string.confirm, R.string.str_neutral});
        // Only BUTTON_POSITIVE deletes; any other result leaves the comment alone.
        if (dialog.doModal() == DialogInterface.BUTTON_POSITIVE) {
            deleteComment();
        }
		// Returning true tells Android the long click was handled, whether or not the user
		// confirmed.
		return true;
	}
	
	protected void deleteComment() {
		final TaskListenerChain listener = new TaskListenerChain();
        listener.addListener(ShaiweiWebTaskListener.sDefault);
        listener.addListener(new TaskListener() {

			@Override
			public Object onProcessTaskMessage(TaskMessage message) {
				if (message.getMessageType() == TaskMessage.TYPE_FINISHED
						&& message.getMessage() instanceof JSONObject) {
					// optInt gives -1 when code is missing or not numeric, so only an explicit 0
					// triggers the callback.
					int code = ((JSONObject)message.getMessage()).optInt("code", -1);
					if (code == 0) {
						try {
							// Any exception from the callback is printed and swallowed, so it
							// never escapes the task listener.
							Utility.callObjectMethod(callbackTarget, callbackMethod, commentID);
						} catch (Throwable e) {
                            e.printStackTrace();
						}
					}
				}
				return null;
			}
        	
        });
		// The task gets the comment ID boxed as a Long and the sub-comment flag, together with the
		// handler object and method name from the overridable getters.
		TaskManager.sTheOne.startUiSafeTask(getHttpManagerObject(),
				 getHttpManagerMethod(),
	                 new Object[] { Long.valueOf(commentID), isSubComment }, listener, true);
	}
	
	protected Object getHttpManagerObject() {
		return CateDataManager.theOne;
	}
	
	protected String getHttpManagerMethod() {
		return "deleteComment";
	}

}
