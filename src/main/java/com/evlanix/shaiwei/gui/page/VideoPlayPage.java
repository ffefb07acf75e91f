/*
 * Shows a full-page video player for either a local file or a remote address. The source must be
 * set before the page view is created, because onCreatePageView reads both fields once to start
 * playback and onSetupActionBar reads the file path to choose the title.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.utils.FileUtils;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.view.ShaiweiVideoView;

public class VideoPlayPage extends ActionBarPage
{

    private String videoFilePath;
    private String videoUrl;
    private ShaiweiVideoView videoView;

    @Override
    @SuppressLint("InflateParams")
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        View view = inflater.inflate(R.layout.fragment_video_play, container, false);
        videoView = (ShaiweiVideoView) view.findViewById(R.id.videoView);

        // If both fields were set through the two setters, both play calls run, local file first.
        if(!TextUtils.isEmpty(videoFilePath))
            videoView.playLocalVideo(videoFilePath);
        if(!TextUtils.isEmpty(videoUrl))
            videoView.playOnlineVideo(Uri.parse(videoUrl));

        return view;
    }


    @Override
    public void onSetupActionBar(ActionBar actionBar) {

        // A local video is titled with its file name; a URL gets the fixed playing title.
        if(!TextUtils.isEmpty(videoFilePath))
            getActivity().setTitle(FileUtils.getFileName(videoFilePath));
        else
            getActivity().setTitle(R.string.str_playing);

        super.onSetupActionBar(actionBar);
    }

    public void setVideoPath(String videoPath){
        if(!TextUtils.isEmpty(videoPath)){
            // Prefix test only: a path starting with http or https is treated as a URL, and
            // anything else, such as /sdcard/a.mp4, as a file path; null or empty input changes
            // nothing.
            if(videoPath.startsWith("http"))
                setVideoUrl(videoPath);
            else
                setVideoFilePath(videoPath);
        }
    }

    public void setVideoFilePath(String filePath) {
        videoFilePath = filePath;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
