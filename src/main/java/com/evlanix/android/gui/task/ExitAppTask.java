package com.evlanix.android.gui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evlanix.android.R;
import com.evlanix.android.app.Application;

/**
 * Back on the last page: asks whether to leave the app, and leaves it on yes.
 */
public class ExitAppTask {
	private final Activity mActivity;

	public ExitAppTask(Activity activity) {
		mActivity = activity;
	}

	public void doTask() {
		new AlertDialog.Builder(mActivity)
				.setMessage(R.string.app_exit_tips)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Application.exitForcely();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
