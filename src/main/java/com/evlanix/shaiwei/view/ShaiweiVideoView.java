/*
 * A VideoView that plays either a local file or a remote video, with its height always 0.5625
 * times its width. A remote URL is first downloaded through VideoDownloader. The resulting file is
 * played only if its name matches the MD5 of the latest requested URL, so a download that finishes
 * late for an older request is dropped. Players are muted, playback errors are marked as handled,
 * looping is applied when a video is prepared, and an optional Callback reports download start,
 * completion and failure.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.evlanix.android.utils.FileUtils;
import com.evlanix.android.utils.T;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.task.VideoDownloader;
import com.evlanix.shaiwei.utils.CookieUtil;
import com.evlanix.shaiwei.utils.EncryptUtil;
import com.evlanix.shaiwei.utils.FileUtil;
import com.evlanix.shaiwei.utils.ShaiweiPathUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import rx.Observer;

public class ShaiweiVideoView extends VideoView {

    public interface Callback {
        void onStartDownload();
        void onDownloadComplete ();
        void onDownloadError();
    }

    /**
     * URL of the most recent online request; each finished download is compared against it.
     */
    private String currentUrl;
    private boolean enableLoopPlay;
    /**
     * 9/16, so the view keeps a 16:9 shape at any width.
     */
    private final float RATIO = 0.5625f;
    private boolean clickToRePlay;
    private Callback callback;


    public ShaiweiVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeepScreenOn(true);
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener for it.
                return true;
            }
        });
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Read only when the player is prepared, so enableLoopPlay must be set before a
                // video is prepared to take effect; every player is muted.
                mp.setLooping(enableLoopPlay);
                mp.setVolume(0, 0);
            }
        });
    }

    public ShaiweiVideoView(Context context) {
        this(context,null);
    }

    public ShaiweiVideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 gives 1080 * 0.5625 = 607.5, which is cast to 607; the height spec is
        // ignored.
        int height = (int) (width * RATIO);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Restarts only when replay-on-touch is enabled and the video is stopped; the event
            // still goes on to VideoView afterwards.
            if (clickToRePlay && !isPlaying()) {
                start();
            }
        }
        return super.onTouchEvent(ev);
    }

    public void playVideo(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            // Any string starting with "http", including "https", is treated as remote and
            // everything else as a file path; null or empty input does nothing.
            if (videoUrl.startsWith("http")) playOnlineVideo(Uri.parse(videoUrl));
            else playLocalVideo(videoUrl);
        }
    }

    public void playLocalVideo(String localVideoPath) {
        if (!TextUtils.isEmpty(localVideoPath)) {
            setVideoPath(localVideoPath);
            start();
            requestFocus();
        }
    }

    public void playOnlineVideo(Uri videoUri) {
        // Stored before the download starts so that onNext can reject results from earlier
        // requests.
        currentUrl = videoUri.toString();
        if (callback != null) callback.onStartDownload();
        VideoDownloader.startDownloadAsync(videoUri.toString()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed download shows a short toast and lets the callback hide its progress
                // through onDownloadError.
                T.showShort(R.string.str_video_play_failed);
                if (callback != null) callback.onDownloadError();
            }

            @Override
            public void onNext(String s) {
                // 只播放与当前地址对应的下载结果
                if (FileUtil.getFileNameNoSuffix(s).contentEquals(EncryptUtil.toMd5(currentUrl))) {
                    if (callback != null) callback.onDownloadComplete();
                    playLocalVideo(s);
                }
            }
        });
    }

    private String getVideoCacheFile(String videoUrl) {
        String md5 = EncryptUtil.toMd5(videoUrl);
        // The cache file name is the URL's MD5 plus ".mp4"; null is returned when that file does
        // not exist yet.
        String videoPath = ShaiweiPathUtil.getVideoCachePath() + File.separator + md5 + ".mp4";
        if (!FileUtils.isFileExist(videoPath)) return null;
        return videoPath;
    }

    public void setHeader() {
        HashMap<String,String> headers = new HashMap<>();
        headers.put("cookie", CookieUtil.getCookie());
        try {
            // Writes VideoView's private mHeaders field by reflection, using the cookie from
            // CookieUtil; if the field cannot be found or set, the exception is printed and the
            // header is not applied.
            Field field = VideoView.class.getDeclaredField("mHeaders");
            field.setAccessible(true);
            field.set(this, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableLoopPlay(boolean enable) {
        enableLoopPlay = enable;
    }

    public String getCurrentPlayUrl() {
        return currentUrl;
    }

    public ShaiweiVideoView clickToRePlay(boolean clickToRePlay) {
        // Returns this so the setting can be chained after construction.
        this.clickToRePlay = clickToRePlay;
        return this;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
