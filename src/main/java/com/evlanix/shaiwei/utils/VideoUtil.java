/*
 * Reads a video's representative frame, that frame as Base64 JPEG text, and its duration in
 * milliseconds. The async variant runs this on a new thread and delivers the result or the error
 * on the main thread.
 */
package com.evlanix.shaiwei.utils;

import android.media.MediaMetadataRetriever;

import com.evlanix.shaiwei.model.VideoMetaData;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoUtil {
    public static VideoMetaData getMetaData(String videoUrl){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Throws if the source cannot be opened; the finally block below still releases the
            // retriever.
            retriever.setDataSource(videoUrl);
            VideoMetaData vmd = new VideoMetaData();
            //----------FETCH THUMBNAIL------------
            vmd.firstFrame = retriever.getFrameAtTime();
            vmd.firstFrameBase64String = Base64Util.getFromBitmap(vmd.firstFrame);
            //----------FETCH DURATION------------
            String duration = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseLong throw, so no metadata object is returned.
            vmd.duration = Long.parseLong( duration );
            return vmd;
        } finally {
            try {
                // Release runs on success and on failure, so the native retriever is freed in both
                // cases.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Observable<VideoMetaData> getMetaDataAsync(final String videoPath){
        return Observable.create(new Observable.OnSubscribe<VideoMetaData>() {
            @Override
            public void call(Subscriber<? super VideoMetaData> subscriber) {
                try {
                    // Any exception from reading is printed and sent to onError, so subscribers
                    // must handle errors.
                    subscriber.onNext(getMetaData(videoPath));
                    subscriber.onCompleted();
                }catch(Exception ex){
                    ex.printStackTrace();
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
