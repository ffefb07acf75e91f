/*
 * Finds the file path of the image in the device's external media store that has the latest date
 * taken, either blocking or as an Rx stream. The async variant runs the same query on an IO thread
 * and delivers the single result on the Android main thread, so callers can update views directly.
 */
package com.evlanix.shaiwei.utils;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evlanix.shaiwei.ShaiweiApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumUtil {
    public static String getFirstImagePath() {
        // Only the path column is read, and the date column is what the sort is done on.
        final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN};
        // Sorting newest-first means the first row is the most recent photo, so only one row is
        // ever read.
        final Cursor cursor = ShaiweiApplication.instance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        String imagePath = null;
        // With no images in the store the cursor is empty and the method returns null.
        if (cursor.moveToFirst()) {
            int dataColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imagePath = cursor.getString(dataColumn);
        }
        cursor.close();
        return imagePath;
    }

    public static Observable<String> getFirstImagePathAsync() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The path may be null when there are no images, and that null is emitted as the
                // item.
                subscriber.onNext(getFirstImagePath());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
