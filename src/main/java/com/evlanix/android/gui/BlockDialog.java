package com.evlanix.android.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.evlanix.android.app.Application;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A modal dialog: doModal() shows it and returns, on the UI thread, the code given to
 * endModal(int). Meanwhile it runs the UI thread's message queue itself, so the app stays live.
 * A dialog closed any other way (back key, touch outside) returns Dialog.BUTTON_NEUTRAL.
 */
public abstract class BlockDialog {
	private static Method sQueueNext;

	protected Dialog mDialog;
	/** The dialog's context; null means the current activity at doModal(). */
	protected Context mParent;
	protected int mTheme;
	private int mResult;
	private boolean mEnded;

	protected BlockDialog(Context parent) {
		mParent = parent;
	}

	/**
	 * Builds the content; mDialog exists and its window has no content yet.
	 */
	protected abstract void onCreate(Bundle savedInstanceState);

	public int doModal() {
		if (mParent == null) {
			mParent = Application.getCurrentActivity();
		}
		mResult = Dialog.BUTTON_NEUTRAL;
		mEnded = false;
		mDialog = new Dialog(mParent, mTheme) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				BlockDialog.this.onCreate(savedInstanceState);
			}
		};
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == mDialog) {
					mEnded = true;
				}
			}
		});
		mDialog.show();

		// The same work as Looper.loop(), until the dialog ends.
		MessageQueue queue = Looper.myQueue();
		try {
			if (sQueueNext == null) {
				sQueueNext = MessageQueue.class.getDeclaredMethod("next");
				sQueueNext.setAccessible(true);
			}
			while (!mEnded) {
				Message msg = (Message) sQueueNext.invoke(queue);
				if (msg == null) {
					break; // the looper is quitting
				}
				msg.getTarget().dispatchMessage(msg);
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return mResult;
	}

	public void endModal(int result) {
		mResult = result;
		mEnded = true;
		mDialog.dismiss();
	}
}
