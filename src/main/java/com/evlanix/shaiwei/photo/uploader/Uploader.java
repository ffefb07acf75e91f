/*
 * Uploads a list of media Uris one at a time: each .mp4 goes as base64 video data with its first
 * frame and length, and every other file goes as a base64 JPEG shrunk toward a size limit. execute
 * copies the request parameters once and reuses those maps for every item, overwriting the data
 * keys each time. Progress, failure counts and opening and closing the window go through the
 * PhotoUploader held in Options. A cancel flag, which setCanceled may set while execute runs, is
 * checked before each item.
 */
package com.evlanix.shaiwei.photo.uploader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evlanix.android.gui.gallery.Utility;
import com.evlanix.net.HttpClient;
import com.evlanix.shaiwei.cache.WebResourceCache;
import com.evlanix.shaiwei.model.VideoMetaData;
import com.evlanix.shaiwei.utils.Base64Util;
import com.evlanix.shaiwei.view.thumbnail.VideoMetaDataStorager;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Uploader{
	
	/**
	 * Marker returned by execute when the cancel flag is seen before an item; it carries no data.
	 */
	public static class CanceledObject{
		
	}
	
	/**
	 * Marker returned by execute when at least one item failed and failures are kept rather than
	 * discarded.
	 */
	public static class FailedObject{
		
	}
	
	/**
	 * Parameter names sent to the server; the data keys are overwritten on each item, so the
	 * shared maps only ever hold the current file's data.
	 */
	final String PHOTO_DATA_KEY = "photo_data";
	final String VIDEO_DATA_KEY = "video_data";
	final String VIDEO_FRAME_DATA_KEY = "thumb_data";
	final String VIDEO_LENGTH_KEY = "length";
	final String VIDEO_ID_KEY = "video_id";

	Options mOptions;
	/**
	 * Neither list is cleared by execute, so a second call appends to what the first one
	 * collected.
	 */
	List<Uri> mSuccessful;
	List<Uri> mFailedUri;
	
	public Uploader(Options options){
		mOptions = options;
		mSuccessful = new ArrayList<Uri>();
		mFailedUri = new ArrayList<Uri>();
	}
	
	public void retry(){
		
	}
	
	public Object execute(){
		PhotoUploader.Log("Uploader.execute");
		if (mOptions.mShowProgress){
			showProgress();
		}
		
		// Clears any cancel left over from an earlier run, so only a cancel made during this call
		// stops it.
		setCanceled(false);
		Requests requests = mOptions.requests;
		
		// Copied so the photo data key put below lands in this map and not in requests.params.
		HashMap<String, Object> params = new HashMap<String, Object>();
		for(Map.Entry<String,Object> entry: requests.params.entrySet()){
			params.put(entry.getKey(), entry.getValue());
		}
		
		HashMap<String, Object> videoParams = null;
		Requests videoRequests = mOptions.videoRequests;
		if (videoRequests != null) {
			videoParams = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : videoRequests.params.entrySet()) {
				videoParams.put(entry.getKey(), entry.getValue());
			}
		}
		
		int total_index = 0;
		int size = mOptions.mCollections.size();
		
		for (Uri uri : mOptions.mCollections) {
			boolean failed = false;
			// Checked only between items, so an upload already in progress finishes before a
			// cancel takes effect; the flag is reset so the next execute starts uncanceled.
			if (isCanceled()) {
				setCanceled(false);
				closeProgress();
				return new CanceledObject();
			}
			
			try {
				PhotoUploader.Log("execute=>"+ uri.getPath());
				// The type is chosen from the Uri string's ending, ignoring case: "a.MP4" goes to
				// the video request and anything else is decoded as an image.
				if(uri.toString().toLowerCase().endsWith(".mp4")){
					String base64 = Base64Util.getFromFile(uri.toString());
					videoParams.put(VIDEO_DATA_KEY, base64);
					
					VideoMetaData data = VideoMetaDataStorager.get(uri.toString());
					videoParams.put(VIDEO_FRAME_DATA_KEY, data.firstFrameBase64String);
					// Integer division drops the remainder, so a duration of 12500 sends 12.
					videoParams.put(VIDEO_LENGTH_KEY, data.duration/1000L);
					
					upload(videoRequests.url, videoParams);
					
				}else{
				
					String base64 = safeDecodeBitmapToBase64(uri);
					params.put(PHOTO_DATA_KEY, base64);
					upload(requests.url, params);
				}
				
			} catch (OutOfMemoryError ex) {
				PhotoUploader.Log("execute OutOfMemoryError:" + ex.getMessage());
				failed = true;
			} catch (Exception e) {
				PhotoUploader.Log("Exception:" + e.getMessage());
				failed = true;
			}

			// Counted for failed items too, so progress reaches 1.0 after the last item; for
			// example, 3 of 4 gives 0.75.
			++total_index;
			if (mOptions.mShowProgress) {
				PhotoUploader.Log("setProgress");
				setProgress((float) total_index / size);
			}

			
			if (!failed) {
				mSuccessful.add(uri);
			} else if (!mOptions.mDiscardFailed) {
				PhotoUploader.Log("setFailedCnt");
				mFailedUri.add(uri);
				setFailedCnt(mFailedUri.size());
			}
			
			// delete the file
			if (!failed && mOptions.mAutoDelete && WebResourceCache.sTheOne.isExternalStoragePrepared()) {
				// Only successful uploads are deleted, and only when external storage is ready.
				File file = new File(uri.getPath());
				file.delete();
			}
		}
		
		closeProgress();
		// With mDiscardFailed set, the success list is returned even if items failed; otherwise
		// any failure makes the result a FailedObject.
		return (!mOptions.mDiscardFailed && mFailedUri.size() != 0) ? new FailedObject() : mSuccessful;
	}
	
	/**
	 * The first decode uses a sample size based on memory, and an empty path returns "". If the
	 * base64 is still longer than mMaxSize characters, the file is decoded again with a growing
	 * inSampleSize until it fits. A limit of zero or less skips the loop.
	 */
	private String safeDecodeBitmapToBase64(Uri uri) {
		String file = uri.getPath();
		if(TextUtils.isEmpty(file)) return "";
		
		int idx = 0;
		long max_size = mOptions.mMaxSize;

		Bitmap b = safeDecodeBitmap(file);
		String base64 = getBase64FromBitmap(b);

		b.recycle();

		PhotoUploader.Log("fillData: length1:" + base64.length());
		// Starts at sqrt(length/max)+1: a length of 4,000,000 against a max of 1,000,000 gives
		// 3.0, so the tries use sample sizes 3, 4, 5 and so on.
		double factor = Math.sqrt((float) base64.length() / max_size) + 1.0;
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Each pass decodes from the file, not from the previous bitmap, so JPEG losses don't pile
		// up from one pass to the next.
		while (!TextUtils.isEmpty(base64) && (max_size > 0) && base64.length() > max_size) {
			options.inSampleSize = (int) (factor + (idx++));
			b = BitmapFactory.decodeFile(file, options);
			base64 = getBase64FromBitmap(b);
			b.recycle();
		}

		PhotoUploader.Log("fillData length2:" + base64.length());
		return base64;
	}
	
    /**
     * Compares the estimated decoded bytes with 40% of free memory. Over the limit, the factor is
     * sqrt(size/limit)+1, truncated: 48,000,000 bytes against a 12,000,000 limit gives 3. Under
     * the limit, the factor stays 1 and the image decodes at full size.
     */
    private Bitmap safeDecodeBitmap(String file){
        PhotoUploader.Log("decodeForFirstTime");

        double factor = 1.0;
        long size = calculateBitmapSizeInMemory(file);
        long freeMemorySize = Utility.getmem_UNUSED(mOptions.mPhotoUploader.mContext);
        long memLimit = (long) (freeMemorySize * 0.4f);
        
        PhotoUploader.Log("memLimit:" + memLimit);
        
        if (size > memLimit) {
            PhotoUploader.Log("size too big:" + size);
            factor = Math.sqrt((float) size / memLimit) + 1.0;
        }else{// size is small
            PhotoUploader.Log("size is OK:" + size);
        }

        // new inSampleSize
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) factor;
        return BitmapFactory.decodeFile(file, options);
    }
    
    /**
     * 估算图片文件解码后占用的内存
     * @param fileName
     */
    private long calculateBitmapSizeInMemory(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int screenDensityDpi = Utility.getScreenDensityDpi(mOptions.mPhotoUploader.mContext);
        PhotoUploader.Log("width:" + width + ", height:" + height + ", ScreenDensityDpi:" + screenDensityDpi);
        // Four bytes a pixel (ARGB_8888); decodeFile does not scale by the screen density.
        return (long) width * height * 4;
    }
    
	private void setFailedCnt(int failedCnt){
		mOptions.mPhotoUploader.setFailedCnt(failedCnt);
	}
	
	private void setProgress(float progress){
		mOptions.mPhotoUploader.setProgress(progress);
	}
	
	private void showProgress(){
		mOptions.mPhotoUploader.showProgressWindow();
	}
	
	private void closeProgress(){
		mOptions.mPhotoUploader.closeProgressWindow();
	}
	
	/**
	 * A null reply or a nonzero "code" throws ConnectException, which execute catches to mark the
	 * item failed; a missing code reads as 0 through optInt and counts as success.
	 */
	private JSONObject upload(String url, Map<String, Object> params) throws Exception {
		JSONObject ret = HttpClient.instance().postJSONObject(url, params, null);
		if (ret == null) {
			throw new ConnectException(url);
		}
		
		int code = ret.optInt("code");
		if (code != 0) {
			throw new ConnectException(url);
		}
		
		return ret;
	}
	
	private String getBase64FromBitmap(Bitmap bitmap){
		return com.evlanix.shaiwei.task.Utility.getBase64FromBitmap(bitmap);
	}
	
	/**
	 * Polled by execute before each item and reset to false both at the start of a run and when a
	 * run stops on cancel.
	 */
	private volatile Boolean mIsCanceled = false;
	public void setCanceled(Boolean isCanceled){
		synchronized (mIsCanceled) {
			mIsCanceled = isCanceled;
		}		
	}
	
	public Boolean isCanceled(){
		synchronized (mIsCanceled) {
			return mIsCanceled;
		}
	}
    /**
     * Returns the live list, not a copy, so the caller sees items added later.
     */
    public  List<Uri> getFailedUri() {
        return mFailedUri;
    }
	
}
