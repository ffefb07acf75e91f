/*
 * Turns a video URL into a local .mp4 path, reusing a file cached under the MD5 of the URL or
 * downloading it there. Downloads run one at a time: each subscription polls a shared flag until
 * no other download runs, claims the flag, checks the cache again, and frees the flag when its
 * download completes or fails. Work starts on a new thread, the request runs on the io scheduler,
 * and results arrive on the Android main thread.
 */
package com.evlanix.shaiwei.task;

import com.evlanix.android.utils.FileUtils;
import com.evlanix.shaiwei.http.ShaiweiOkHttpUtil;
import com.evlanix.shaiwei.utils.EncryptUtil;
import com.evlanix.shaiwei.utils.ShaiweiPathUtil;

import java.io.File;

import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频下载器。
 */
public class VideoDownloader {

    /**
     * Set under lockObject when a download starts and cleared by whichever path ends it. If any
     * exit path left it set, every later download would wait forever. Volatile, so the waiting
     * thread sees it cleared.
     */
    private static volatile boolean downloading = false;
    /**
     * Guards the check-and-set of downloading. A waiting thread sleeps while holding this lock, so
     * later callers queue on the monitor rather than in the loop.
     */
    private static Object lockObject = new Object();

    /**
     * 将视频下载异步化。
     *
     * @param url 视频url。
     * @return 如果视频在本地存在，则返回本地路径；如果不存在，需要下载时，则返回下载后的本地路径。
     */
    public static Observable<String> startDownloadAsync(final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                //如果缓存存在，则直接返回。
                String cacheVideoFilePath = getVideoCacheFile(url);
                // A cache hit skips the queue, so a cached video is returned even while another
                // download is running.
                if (cacheVideoFilePath != null) {
                    subscriber.onNext(cacheVideoFilePath);
                    subscriber.onCompleted();
                    return;
                }
                //多个视频同时需要下载时，逐个下载。
                synchronized (lockObject) {
                    // Polls every 100 ms; an interrupt is printed and the wait continues.
                    while (downloading) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    downloading = true;
                }
                //再次尝试获取本地缓存，避免因多个请求触发，导致重复下载。
                cacheVideoFilePath = getVideoCacheFile(url);
                // If two subscriptions ask for one URL, the second waits, then finds the file the
                // first wrote and returns it without a request.
                if (cacheVideoFilePath != null) {
                    subscriber.onNext(cacheVideoFilePath);
                    subscriber.onCompleted();
                    downloading = false;
                    return;
                }

                // Results are relayed from the inner observable, and the flag is cleared on
                // completion or error, not when call returns, so the next waiter starts only after
                // this file is written.
                downloadVideoAsync(url).subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                        downloading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                        downloading = false;
                    }

                    @Override
                    public void onNext(String s) {
                        subscriber.onNext(s);
                    }
                });
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 如果缓存存在，则返回缓存的Android路径。
     * 缓存路径是由url的md5值生成的。
     */
    public static String getVideoCacheFile(String url) {
        // Must build the same path that downloadVideoAsync writes, with the MD5 name and the .mp4
        // suffix, or cached files are never found.
        String fileName = EncryptUtil.toMd5(url);
        String filePath = ShaiweiPathUtil.getVideoCachePath() + File.separator + fileName + ".mp4";
        if (!FileUtils.isFileExist(filePath)) {
            return null;
        } else {
            return filePath;
        }
    }

    /*
    * 下载视频实现。
    * */
    private static Observable<String> downloadVideoAsync(final String url) {
        // A failed request reports onError with a null Throwable and an exception with itself.
        // Otherwise the body is written to the cache path and that path is emitted.
        return Observable.create( new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                //下载视频
                Response response = null;
                try {
                    response = ShaiweiOkHttpUtil.getInstance().get(url);
                    if (response == null || !response.isSuccessful()) {
                        // An unsuccessful response is closed before reporting, since its body is
                        // never read.
                        if (response != null) response.close();
                        //TODO 定义下载异常
                        subscriber.onError(null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }
                //保存视频
                String fileName = EncryptUtil.toMd5(url);
                String filePath = ShaiweiPathUtil.getVideoCachePath() + File.separator + fileName + ".mp4";
                FileUtils.writeFile(filePath, response.body().byteStream());
                //返回任务结果。
                subscriber.onNext(filePath);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
