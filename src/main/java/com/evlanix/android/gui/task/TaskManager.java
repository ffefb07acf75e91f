package com.evlanix.android.gui.task;

import com.evlanix.android.gui.task.TaskListener.TaskMessage;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.app.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a method off the UI thread and tells its listener on the UI thread how it ended.
 */
public class TaskManager {
	public static final TaskManager sTheOne = new TaskManager();

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	/**
	 * Calls target.methodName(args) on a worker thread; the listener then gets TYPE_FINISHED
	 * with the result or TYPE_ERROR with what it threw. With showProgress the global progress
	 * window covers the screen meanwhile.
	 */
	public void startUiSafeTask(final Object target, final String methodName, final Object[] args,
			final TaskListener listener, final boolean showProgress) {
		if (showProgress) {
			ProgressWindowHelper.showProgressWindow(false);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				TaskMessage message;
				try {
					message = new TaskMessage(TaskMessage.TYPE_FINISHED, Utility.callObjectMethod(target, methodName, args));
				} catch (Throwable e) {
					e.printStackTrace();
					message = new TaskMessage(TaskMessage.TYPE_ERROR, e);
				}
				final TaskMessage result = message;
				ThreadUtility.postOnUiThreadNonReuse(new Runnable() {
					@Override
					public void run() {
						if (showProgress) {
							ProgressWindowHelper.hideProgressWindow();
						}
						if (listener != null) {
							listener.onProcessTaskMessage(result);
						}
					}
				});
			}
		});
	}
}
