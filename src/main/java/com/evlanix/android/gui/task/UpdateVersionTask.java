/*
 * Shows a dialog that the user cannot dismiss, then a background thread streams the apk into the
 * app's external Downloads folder and posts each new whole percent to the UI thread. The Cancel
 * button and the download thread share only mCancelled. The UI-thread callback that runs after the
 * download checks that flag again, so a cancelled run neither reports an error nor installs. A
 * failure shows its message inside the same dialog, which stays up until Cancel is pressed.
 */
package com.evlanix.android.gui.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.app.Application;
import com.evlanix.android.utils.FileUtils;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's apk from url with a progress dialog, then hands it to the package
 * installer. With force the app cannot go on without it: cancelling, or a failed download,
 * leaves the app.
 */
public class UpdateVersionTask {
	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private final Context mContext;
	private final boolean mForce;
	private final AlertDialog mDialog;
	private final ProgressBar mProgressBar;
	private final TextView mProgressText;
	private final TextView mErrorText;
	/**
	 * Set on the UI thread by cancel() and read by the download thread between buffers, hence
	 * volatile.
	 */
	private volatile boolean mCancelled = false;
	/**
	 * Touched only on the UI thread; once a failure is shown, Cancel no longer toasts a
	 * cancellation.
	 */
	private boolean mFailed = false;

	/**
	 * @param context an Activity; null for the current one
	 */
	public UpdateVersionTask(Context context, final String url, boolean force) {
		mContext = context != null ? context : Application.getCurrentActivity();
		mForce = force;
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_apk, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mProgressText = (TextView) view.findViewById(R.id.progressText);
		mErrorText = (TextView) view.findViewById(R.id.errorMsgTextView);
		mDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.updater_title)
				.setView(view)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel_updater, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
					}
				})
				.show();

		// Null when shared storage is not available; the dialog then only shows the error and no
		// download starts.
		final File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			fail(R.string.update_failed_sdcard_not_ready);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file is named after the last path segment of url, so the same url overwrites
				// the same file.
				download(url, new File(dir, FileUtils.getFileName(url)));
			}
		}).start();
	}

	private void download(String url, final File file) {
		int error = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// -1 when the server sends no length; progress then stays at 0 for the whole
				// download.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n, done = 0, shown = -1;
					// Cancel stops the loop before the next read, which then ends like a normal
					// finish; the file is deleted further down.
					while (!mCancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// 100L keeps the product in long, because an int would overflow past about
						// 21 MB done. With total 200000 and done 16384, 1638400 / 200000 gives 8.
						final int percent = total > 0 ? (int) (100L * done / total) : 0;
						// Posts only when the whole percent changes, so at most 101 updates reach
						// the UI however many buffers arrive.
						if (percent != shown) {
							shown = percent;
							ThreadUtility.postOnUiThreadNonReuse(new Runnable() {
								@Override
								public void run() {
									showProgress(percent);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// This also covers a file that cannot be opened for writing, since FileOutputStream
			// throws a subclass of IOException.
			error = R.string.update_failed_bad_network;
		} catch (Exception e) {
			e.printStackTrace();
			error = R.string.update_failed_unknow_error;
		}
		if (mCancelled || error != 0) {
			file.delete();
		}
		final int failure = error;
		ThreadUtility.postOnUiThreadNonReuse(new Runnable() {
			@Override
			public void run() {
				// Cancel may have come after the loop ended; checking here keeps a cancelled
				// update from installing or showing an error.
				if (mCancelled) {
					return;
				}
				if (failure != 0) {
					fail(failure);
				} else {
					mDialog.dismiss();
					install(file);
				}
			}
		});
	}

	private void showProgress(int percent) {
		mProgressBar.setProgress(percent);
		mProgressText.setText(mContext.getString(R.string.updater_progress_format, percent));
	}

	private void fail(int message) {
		mFailed = true;
		mErrorText.setText(message);
		mErrorText.setVisibility(View.VISIBLE);
	}

	private void cancel() {
		if (!mFailed) {
			mCancelled = true;
			T.showShort(R.string.updater_was_cancelled);
		}
		// Runs even after a failure, so with a forced update Cancel is the way out of a failed
		// download.
		if (mForce) {
			Application.exitForcely();
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// the apk goes out as a file:// uri (the app has no FileProvider), which the default
		// policy of apps targeting API 24+ refuses
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		mContext.startActivity(intent);
	}
}
