/*
 * Wraps a TaskListener and passes it only finished messages that carry a result. A finished
 * message with a null result, and every error message, go to ShaiweiWebTaskListener.sDefault
 * instead, and other message types return null.
 */
package com.evlanix.shaiwei.task;

import com.evlanix.android.gui.task.TaskListener;

public class DefaultTaskListener implements TaskListener  {

	private TaskListener mListener;
	public DefaultTaskListener(TaskListener listener){
		mListener = listener;
	}
	
	@Override
	public Object onProcessTaskMessage(TaskMessage message) {
		Object ret = null;
		if (message.getMessageType() == TaskMessage.TYPE_FINISHED) {
			if(message.getMessage() == null){ // this can pass into ShaiweiWebTaskListener.onProcessTaskMessage
				ret = errorHandle(message);
			}else if (mListener != null){
				ret = mListener.onProcessTaskMessage(message);
			}
		}
		else if(message.getMessageType() == TaskMessage.TYPE_ERROR){
			ret = errorHandle(message);
		}
		return ret;
	}
	
	private Object errorHandle(TaskMessage message){
		return ShaiweiWebTaskListener.sDefault.onProcessTaskMessage(message);
	}

}
