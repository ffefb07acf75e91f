/*
 * Wraps a ShaiweiVideoView in a frame with a foreground drawable and a centred, white-tinted,
 * indeterminate spinner. Playback calls are passed straight to the inner video view. The spinner
 * is shown when the inner view reports that a download has started, and hidden when it completes
 * or fails.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evlanix.shaiwei.R;

public class ShaiweiRoundVideoView extends FrameLayout {

    private ShaiweiVideoView videoView;
    private ProgressBar waitView;


    public ShaiweiRoundVideoView(Context context) {
        this(context,null);
    }

    public ShaiweiRoundVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShaiweiRoundVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setForeground(context.getResources().getDrawable(R.drawable.video_bg_new));
        videoView = new ShaiweiVideoView(context);
        videoView.setCallback(new VideoViewCallback());
        // The video view fills the width, and its own onMeasure sets the height from that width.
        addView(videoView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        waitView = new ProgressBar(context);
        waitView.setIndeterminate(true);
        // SRC_IN recolours the spinner's drawable white while keeping its shape.
        waitView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        addView(waitView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until a download starts.
        waitView.setVisibility(GONE);
    }


    public void playLocalVideo(String localVideoPath) {
        videoView.playLocalVideo(localVideoPath);
    }

    public void playOnlineVideo(Uri uri) {
        // Hidden first; the inner playOnlineVideo then fires onStartDownload, which shows the
        // spinner again.
        waitView.setVisibility(GONE);
        videoView.playOnlineVideo(uri);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void start() {
        videoView.start();
        // Focus is requested after starting, as in the inner playLocalVideo.
        videoView.requestFocus();
    }

    public void pause() {
        videoView.pause();
    }

    public void suspend() {
        videoView.suspend();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        videoView.setOnCompletionListener(completionListener);
    }

    public void setVideoPath(String videoPath) {
        videoView.setVideoPath(videoPath);
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setHeader() {
        videoView.setHeader();
    }

    public void enableLoopPlay(boolean enable) {
        videoView.enableLoopPlay(enable);
    }

    /**
     * Registered on the inner view in the constructor; each callback only toggles the spinner's
     * visibility.
     */
    class VideoViewCallback implements ShaiweiVideoView.Callback {

        @Override
        public void onStartDownload() {
            waitView.setVisibility(VISIBLE);
        }

        @Override
        public void onDownloadComplete() {
            waitView.setVisibility(GONE);
        }

        @Override
        public void onDownloadError() {
            waitView.setVisibility(GONE);
        }
    }
}
