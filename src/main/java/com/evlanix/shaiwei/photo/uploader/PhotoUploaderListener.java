/*
 * Receives the outcome of an upload run: the success count, a failure whose return value decides
 * whether to retry, or a cancellation.
 */
package com.evlanix.shaiwei.photo.uploader;

public interface PhotoUploaderListener {

	public abstract void onUploadFinished(int succeedCnt);

	public abstract boolean onUploadFailed();

	public abstract void onUploadCanceled();

}
