package com.evlanix.android.gui.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each message to its listeners in the order they were added; returns the last non-null
 * answer.
 */
public class TaskListenerChain implements TaskListener {
	private final List<TaskListener> mListeners = new ArrayList<TaskListener>();

	public void addListener(TaskListener listener) {
		mListeners.add(listener);
	}

	@Override
	public Object onProcessTaskMessage(TaskMessage message) {
		Object ret = null;
		for (TaskListener listener : mListeners) {
			Object r = listener.onProcessTaskMessage(message);
			if (r != null) {
				ret = r;
			}
		}
		return ret;
	}
}
