package com.evlanix.android.gui.task;

import com.evlanix.android.R;
import com.evlanix.android.utils.T;

/**
 * What every web task does when it fails: a task that threw, or returned no answer, tells the
 * user the request did not get through. Subclasses handle their own errors first.
 */
public class WebTaskListener implements TaskListener {

	@Override
	public Object onProcessTaskMessage(TaskMessage message) {
		if (message.getMessageType() == TaskMessage.TYPE_ERROR
				|| (message.getMessageType() == TaskMessage.TYPE_FINISHED && message.getMessage() == null)) {
			T.showShort(R.string.query_reconnect);
			return false;
		}
		return null;
	}
}
