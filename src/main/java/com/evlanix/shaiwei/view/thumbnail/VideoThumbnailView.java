/*
 * Adds a duration label in the top-right corner to the image thumbnail. setVideoPath picks the
 * source from the path: for paths starting with "http" it builds the thumbnail URL from the
 * video_id query parameter and takes the duration from metadata already held in
 * VideoMetaDataStorager. For other paths it loads the metadata asynchronously, then shows its
 * first frame and duration and stores it under that path.
 */
package com.evlanix.shaiwei.view.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.Utility;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.model.VideoMetaData;
import com.evlanix.shaiwei.utils.VideoUtil;

import rx.Observer;

public class VideoThumbnailView extends ImageThumbnailView {
    private TextView textView = new TextView(getContext());

    public VideoThumbnailView(Context context) {
        this(context,null);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        textView.setBackgroundResource(R.drawable.white_border_translucence_inner_bg);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

        // 10dp on the left and right only, so the label's height is set by the text alone.
        int padding= Utility.dip2Px(10,getContext());
        textView.setPadding(padding,0,padding,0);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        final int margin = Utility.dip2Px(5,getContext());
        // Keeps the label 5dp below the top edge and 10dp in from the right edge.
        layoutParams.setMargins(0,margin,margin *2,0);
        addView(textView, layoutParams);
    }

    public void setSecondsText(int seconds) {
        // Seconds followed by a double quote, for example 12 gives 12".
        textView.setText(seconds + "\"");
    }

    public void setVideoPath(final String videoPath){
        if (videoPath.startsWith("http")) {
            Uri uri = Uri.parse(videoPath);
            // parseInt throws NumberFormatException when video_id is missing or not a number, and
            // that exception leaves this method.
            int videoID = Integer.parseInt(uri.getQueryParameter("video_id"));
            if (videoID > 0) {
                setImageUrl(UrlGenerator.getVideoThumbUrl(videoID));
            }

            VideoMetaData metaData = VideoMetaDataStorager.get(videoPath);
            if (metaData != null) {
                // duration is in milliseconds and is truncated here, for example 12900 gives 12.
                setSecondsText((int) (metaData.duration / 1000));
            }
        } else {
            // onError is empty, so a failed load leaves the current picture and label as they
            // were.
            VideoUtil.getMetaDataAsync(videoPath).subscribe(new Observer<VideoMetaData>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(VideoMetaData videoMetaData) {
                    setThumbnailBitmap(videoMetaData.firstFrame);
                    // Adding 500 rounds to the nearest second, for example 12900 gives 13400 and
                    // then 13.
                    setSecondsText((int) ((videoMetaData.duration + 500) / 1000));
                    // Needs VideoMetaDataStorager.reInit to have run first, because the map is
                    // null until then.
                    VideoMetaDataStorager.put(videoPath, videoMetaData);
                }
            });
        }
    }
}
