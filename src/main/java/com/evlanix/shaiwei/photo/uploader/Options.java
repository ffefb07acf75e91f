/*
 * Collects the settings for one upload run in a fluent builder: the URIs to send, request
 * parameters for photos and videos, flags and an optional listener. PhotoUploader creates it and
 * assigns mOperator. start() then checks the settings, tells the uploader to begin and returns
 * that operator. The fields are package-private so the uploader reads them directly.
 */
package com.evlanix.shaiwei.photo.uploader;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Options {
	Collection<Uri> mCollections;
	FutureOperator mOperator;
	PhotoUploaderListener mListener;
	boolean mDiscardFailed = false;//丢弃掉上传失败的图片
	boolean mShowProgress = false;//显示上传进度
	boolean mAutoDelete = false;//上传完毕后自动删除
	long mMaxSize = -1;//上传文件最大值
	Requests requests;//图片上传参数
	Requests videoRequests;//视屏上传参数
	PhotoUploader mPhotoUploader;
	
	 /**
	  * Rebuilds each Uri from its string form into a new list, so later changes to the caller's
	  * collection do not affect the run; a null input stays null.
	  */
	 private Collection<Uri> clone(Collection<Uri> arrayUri) {
		List<Uri> collections = arrayUri == null ? null : new ArrayList<Uri>();
		if (null != collections && null != arrayUri) {
		    String uriStr = "";
		    for (Uri uri : arrayUri) {
		    	uriStr = uri.toString();
				collections.add(Uri.parse(uriStr));
		    }
		}
		return collections;
	}
	
   /**
    * A null uploader marks the placeholder that is handed out while an upload is busy; its start()
    * returns null.
    */
   public Options(PhotoUploader uploader){
    	mPhotoUploader = uploader;
	}
	
	public Options load(Collection<Uri> collections) {

		this.mCollections = clone(collections);
		return this;
	}

	public Options discardFailed(boolean discard) {
		mDiscardFailed = discard;
		return this;
	}

	public Options autoDelete(boolean autoDelete) {
		mAutoDelete = autoDelete;
		return this;
	}

	public Options showProgress(boolean showProgress) {
		this.mShowProgress = showProgress;
		return this;
	}

	public Options setListener(PhotoUploaderListener l) {
		mListener = l;
		return this;
	}
	
	public Options setRequests(Requests requests) {
		this.requests = requests;
		return this;
	}
	public Options setVideoRequests(Requests requests) {
		this.videoRequests = requests;
		return this;
	}
	
	
	public Options setMaxSize(long maxSize) {
		mMaxSize = maxSize;
		return this;
	}

	/**
	 * A missing photo Requests throws, while every other invalid state only logs and returns null.
	 * mOperator is null unless PhotoUploader set it, which is why a placeholder Options fails at
	 * this check.
	 */
	public FutureOperator start() {
		if(requests == null){
			throw new RuntimeException("you must set valid Requests by call setRequests()!");
		}
		if (null == mPhotoUploader || null == mCollections || null == mOperator || TextUtils.isEmpty(requests.url)
				|| requests.params == null) {
			Logger.getLogger(PhotoUploader.TAG).log(Level.SEVERE, "parameter was wrong or current is busy");
			return null;
		}
		mPhotoUploader.engineStart();
		return mOperator;
	}

}
