/*
 * Lets the caller of an upload check whether it is still running and ask for it to be cancelled.
 */
package com.evlanix.shaiwei.photo.uploader;

public interface FutureOperator {

    public boolean isUploading();

    public void cancel();

}
