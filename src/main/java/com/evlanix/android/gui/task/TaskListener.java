package com.evlanix.android.gui.task;

/**
 * Hears what a task run by TaskManager did; called on the UI thread.
 */
public interface TaskListener {

	Object onProcessTaskMessage(TaskMessage message);

	class TaskMessage {
		/** the task has returned: the message is its result */
		public static final int TYPE_FINISHED = 2;
		/** the task has thrown: the message is the Throwable */
		public static final int TYPE_ERROR = 3;

		private final int mType;
		private final Object mMessage;

		public TaskMessage(int type, Object message) {
			mType = type;
			mMessage = message;
		}

		public int getMessageType() {
			return mType;
		}

		public Object getMessage() {
			return mMessage;
		}
	}
}
