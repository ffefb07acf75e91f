/*
 * Runs photo uploads through one shared instance. with() returns an Options builder, and
 * Options.start() calls engineStart(), which runs an Uploader as a TaskManager task and reacts
 * when it finishes. A finished run is reported to the listener as cancelled or as a count of
 * uploaded URIs, or it goes to doRetry, which may reload the failed URIs and start again.
 * mIsWorking is the shared busy flag: with() hands out a fresh, configurable Options only while it
 * is false. Window updates are posted through a Handler created on the thread that built the
 * instance, which with() requires to be the main thread.
 */
package com.evlanix.shaiwei.photo.uploader;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.shaiwei.R;

import java.util.List;
import java.util.logging.Logger;

public class PhotoUploader {

    public static final int MDPI = 160;
    public static final String TAG = PhotoUploader.class.getCanonicalName();
    /**
     * Created on first use by with(); the operator and the window runnables reach the instance
     * through this field.
     */
    private static PhotoUploader sTheOne;
    private Options mOptions;
    private UploaderMsgWindow mMsgWindow;
    private FutureOperator mOperator;

    static boolean isDebug = true;

    Context mContext;
    View mAttachedView;
    Handler mHandler;

    private Uploader mUploader;
    /**
     * Set by engineStart and cleared when the task reports that it has finished.
     */
    private boolean mIsWorking = false;

    public static void Log(String msg) {
        if (isDebug) {
            Logger.getLogger(TAG).info(msg);
        }
    }

    private PhotoUploader(Context context, View attachedView) {
        mContext = context;
        mAttachedView = attachedView;
        mHandler = new Handler();
        loadComponents();
    }

    private void loadComponents() {
        mOptions = new Options(this);
        // The operator delegates to sTheOne, not to this object, so its calls go to the shared
        // instance.
        mOperator = new FutureOperator() {

            @Override
            public void cancel() {
                sTheOne.cancel();
            }

            @Override
            public boolean isUploading() {
                return sTheOne.isUploading();
            }
        };
        // Giving the Options this operator is what lets its start() pass the null check.
        mOptions.mOperator = mOperator;
        mMsgWindow = new UploaderMsgWindow(mContext);
        mMsgWindow.setOperator(mOperator);
    }

    /**
     * Must be called on the main thread. While an upload runs, this returns an Options with no
     * uploader or operator, whose start() logs and returns null and leaves the running upload
     * alone.
     */
    public static Options with(@NonNull Context context, View attachedView) {
        if (!checkIfOnMainThread()) {
            throw new RuntimeException("you must call this from main thread!");
        }
        if (sTheOne == null) {
            sTheOne = new PhotoUploader(context, attachedView);
        }
        Options options = null;
        if (!sTheOne.mIsWorking) {
            // Each idle call takes the caller's context and view and rebuilds the Options,
            // operator and message window, dropping earlier settings.
            sTheOne.mContext = context;
            sTheOne.mAttachedView = attachedView;
            sTheOne.loadComponents();
            options = sTheOne.mOptions;
        } else {
            options = new Options(null);
        }

        return options;
    }

    /**
     * Each run, including each retry, builds a new Uploader from the current mOptions, and the
     * failed count in the window is reset to 0 first.
     */
    public void engineStart() {
        mIsWorking = true;
        Log("engineStart");
        mUploader = new Uploader(mOptions);
        setFailedCnt(0);
        TaskManager.sTheOne.startUiSafeTask(mUploader, "execute", null, new TaskListener() {

            @Override
            public Object onProcessTaskMessage(TaskListener.TaskMessage message) {

                // message type 2: the task has finished
                if (message.getMessageType() == TaskListener.TaskMessage.TYPE_FINISHED) {
                    mIsWorking = false;
                    // The finished message carries a CanceledObject, a FailedObject or the list of
                    // uploaded URIs; a null list produces no callback.
                    if (message.getMessage() instanceof Uploader.CanceledObject) {
                        notifyCanceled();
                    } else if (message.getMessage() instanceof Uploader.FailedObject) {
                        doRetry();
                    } else {
                        List<Uri> uris = (List<Uri>) message.getMessage();
                        if (null != uris) {
                            notifyFinished(uris.size());
                        }
                    }
                }

                return null;
            }

        }, false);
    }

    protected void doRetry() {
        // Both retry branches restart with only the failed URIs, which mOptions.load copies into a
        // new list.
        List<Uri> failedList = mUploader.getFailedUri();
        // With progress shown, the user decides in a dialog; otherwise the listener's
        // onUploadFailed answer decides, and no listener means no retry.
        if (mOptions.mShowProgress) {
            String format = mContext.getString(R.string.upload_photo_failed_string);
            // Example: three failed URIs put 3 into the format string.
            String errorString = String.format(format, failedList.size());
            BlockSelectorDialog dialog = new BlockSelectorDialog(R.layout.dialog_uploading_photo_failed_retry);
            dialog.addSetInfors(new BlockSelectorDialog.SetInfo("failedTextView", errorString, TextView.class));
            dialog.setGravity(Gravity.CENTER);
            dialog.setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setWindowAnimations(android.R.anim.fade_in);
            dialog.setBackgroundColor(Color.WHITE);
            if (dialog.doModal() == R.id.retryBtn) {
                mOptions.load(failedList);
                engineStart();
            } else {
                // Declining the retry reports 0 as the succeeded count.
                notifyFinished(0);
            }
        } else {
            if (notifyFailed()) {
                mOptions.load(failedList);
                engineStart();
            } else {
                notifyFinished(0);
            }
        }
    }

    /**
     * Only marks the current Uploader as cancelled; before the first run there is no Uploader, and
     * the call does nothing.
     */
    private void cancel() {
        if (null != mUploader)
            mUploader.setCanceled(true);
    }

    private boolean isUploading() {
        return mIsWorking;
    }

    /**
     * Posted to the Handler so worker threads can call it; the window starts again from progress
     * 0.
     */
    public void showProgressWindow() {
        postOnMainThread(new Runnable() {

            @Override
            public void run() {
                sTheOne.mMsgWindow.setProgress(0F);
                sTheOne.mMsgWindow.show(mAttachedView);
            }
        });

    }

    public void closeProgressWindow() {
        postOnMainThread(new Runnable() {

            @Override
            public void run() {
                sTheOne.mMsgWindow.dismiss();
            }
        });

    }

    public void setProgress(final float progress) {
        postOnMainThread(new Runnable() {

            @Override
            public void run() {
                sTheOne.mMsgWindow.setProgress(progress);
            }
        });

    }

    public void setFailedCnt(final int failedCnt) {
        postOnMainThread(new Runnable() {

            @Override
            public void run() {
                sTheOne.mMsgWindow.setFailedCnt(failedCnt);
            }
        });

    }

    /**
     * Listener callbacks fire only on the main thread. Called from another thread, they are
     * skipped, and notifyFailed then returns false, which means no retry.
     */
    private boolean notifyFailed() {
        if (null != mOptions.mListener && checkIfOnMainThread()) {
            return mOptions.mListener.onUploadFailed();
        }
        return false;
    }

    private void notifyFinished(int succeed) {
        if (null != mOptions.mListener && checkIfOnMainThread()) {
            mOptions.mListener.onUploadFinished(succeed);
        }

    }

    private void notifyCanceled() {
        if (null != mOptions.mListener && checkIfOnMainThread()) {
            mOptions.mListener.onUploadCanceled();
        }

    }

    /**
     * Handler.post always queues the runnable, even when the caller is already on that thread, so
     * it runs later rather than at once.
     */
    public void postOnMainThread(Runnable r) {
        mHandler.post(r);
    }

    /**
     * True when the calling thread's Looper is the main one; a thread without a Looper gets null
     * and therefore false.
     */
    private static boolean checkIfOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
