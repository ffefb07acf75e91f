/*
 * Captures short videos and photos from the camera, merges in photos picked from an album page,
 * and collects all of their file paths up to a count limit. onResume opens the camera and builds a
 * recorder, and onPause stops any recording and releases both. Touches on the record view either
 * start and stop a recording or take a photo, depending on the selected mode. A finished video is
 * kept only if its metadata shows it is long enough. A photo is cropped from the last preview
 * frame, rotated and saved on a background thread. mediasPath is the one list behind the thumbnail
 * strip, the count limit and getMediasPath.
 */
package com.evlanix.shaiwei.gui.page;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.BitmapUtil;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.VideoMetaData;
import com.evlanix.shaiwei.utils.AlbumUtil;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.FileUtil;
import com.evlanix.shaiwei.utils.ImageViewUtil;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.utils.ShaiweiPathUtil;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.utils.VideoUtil;
import com.evlanix.shaiwei.view.RecyclerThumbnailView;
import com.evlanix.shaiwei.view.TextSplitView;
import com.evlanix.shaiwei.view.VideoRecordProgressBar;
import com.evlanix.shaiwei.view.thumbnail.OnThumbnailRemoveListener;
import com.evlanix.video.camera.CameraHelper;
import com.evlanix.video.recorder.ShaiweiVideoRecorder;
import com.evlanix.video.views.CameraPreviewView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaRecordPage extends ActionBarPage implements View.OnTouchListener, View.OnClickListener
{
    public static final String TAG = "MediaRecordPage";

    /**
     * Output size 640x360, a 16:9 ratio of about 1.7778; initCamera matches preview sizes against
     * this ratio and also gives it to the recorder as the video size.
     */
    private int OUTPUT_WIDTH = 640;
    private int OUTPUT_HEIGHT = 360;

    private int MEDIA_TYPE_SHORT_VIDEO = 0;
    private int MEDIA_TYPE_PHOTO = 1;
    /**
     * Left at the int default 0, which equals MEDIA_TYPE_SHORT_VIDEO, so the page opens in video
     * mode.
     */
    private int currentMediaType;

    private CameraPreviewView cameraPreviewView;
    private Camera camera;
    private ImageView imageViewAlbumPreview;
    private TextSplitView textSplitView;
    private VideoRecordProgressBar videoRecordProgressBar;
    private RecyclerThumbnailView recyclerThumbnailView;
    private ShaiweiVideoRecorder videoRecorder;

    private ArrayList<String> mediasPath;
    /**
     * Both durations are in seconds; they become milliseconds at setMaxRecordTime (5000) and in
     * the duration check in dealWithVideo (2000).
     */
    private int SHORT_VIDEO_MAX_DURATION = 5;
    private int SHORT_VIDEO_MIN_DURATION = 2;

    /**
     * Compared against mediasPath.size(), so recorded videos, photos and album picks all count
     * toward the same limit; setMaxMediaCount can change it.
     */
    private int MAX_MEDIA_COUNT = 6;

    private int resultCode;
    /**
     * Time of the last "cannot take more" toast, so that toast shows at most once every 3000 ms.
     */
    private long lastToastShowTime = 0;

    /**
     * Holds the album picker from selectPhotoFromAlbum until refreshMediaThumbnails reads its
     * selection and clears it.
     */
    private PicPhotoPage picPhotoPage;

    /**
     * mediasPath is created only here, so a page built with the plain constructor has a null list.
     */
    public static MediaRecordPage newInstance()
    {
        MediaRecordPage mediaRecordPage = new MediaRecordPage();
        mediaRecordPage.mediasPath = new ArrayList<String>();
        mediaRecordPage.resultCode = Activity.RESULT_OK;
        return mediaRecordPage;
    }

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_media_record, container, false);

        cameraPreviewView = (CameraPreviewView) view.findViewById(R.id.cameraPreviewView);
        recyclerThumbnailView = (RecyclerThumbnailView) view
                .findViewById(R.id.recyclerThumbnailView);
        textSplitView = (TextSplitView) view.findViewById(R.id.textSplitView);
        videoRecordProgressBar = (VideoRecordProgressBar) view
                .findViewById(R.id.progressBar_video);
        imageViewAlbumPreview = (ImageView) view.findViewById(R.id.imageView_album_preview);

        view.findViewById(R.id.view_record).setOnTouchListener(this);

        textSplitView.setAdapter(new TextSplitViewAdapter());
        textSplitView.setItemSelectedChangeListener(new MediaTypeSelectedChangeListener());
        // Tab positions line up with the media type values (0 video, 1 photo), so the tab
        // selection is restored when the view is rebuilt.
        textSplitView.setCurrentItem(currentMediaType);

        videoRecordProgressBar.setMaxSeconds(SHORT_VIDEO_MAX_DURATION);

        imageViewAlbumPreview.setOnClickListener(this);
        view.findViewById(R.id.view_confirm).setOnClickListener(this);

        // Shows the first album image as the album button's picture; errors are ignored and the
        // button keeps its default look.
        AlbumUtil.getFirstImagePathAsync().subscribe(new Observer<String>()
        {

            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable e)
            {
            }

            @Override
            public void onNext(String path)
            {
                ImageViewUtil.loadImageFile(imageViewAlbumPreview, path);
            }
        });

        // Runs on every view creation, which is how photos chosen on the album page reach the list
        // after returning from it.
        refreshMediaThumbnails();
        recyclerThumbnailView.getController().setOnThumbnailRemoveListener(
                new ThumbnailRemoveListener());

        return view;
    }

    @Override
    public void onSetupActionBar(ActionBar actionBar)
    {
        mRightButtonText = getString(R.string.str_skip);
        getActivity().setTitle("");
        super.onSetupActionBar(actionBar);
    }

    @Override
    protected void onActionBarRightButtonClicked(View v)
    {
        // Skip drops every collected path and reports RESULT_CANCELED.
        mediasPath.clear();
        resultCode = Activity.RESULT_CANCELED;
        PageActivity.goPreviousPage();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        if (videoRecorder != null)
        {
            // Stops any recording in progress and detaches the completion listener before
            // releaseCamera frees the camera and recorder.
            videoRecorder.requestStopRecord(true);
            videoRecorder.setOnRecordCompleteListener(null);
        }
        releaseCamera();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Paired with releaseCamera in onPause, so a new camera and recorder are built on every
        // resume.
        initCamera();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Returning false at the limit leaves the gesture unconsumed, so neither DOWN nor UP does
        // anything.
        if (!canAddAnymore())
        {
            return false;
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // In video mode a recording lasts while the finger is down; in photo mode the shot
                // is taken on release.
                if (currentMediaType == MEDIA_TYPE_SHORT_VIDEO)
                {
                    startRecord();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentMediaType == MEDIA_TYPE_SHORT_VIDEO)
                {
                    requestStopRecord();
                }
                else
                {
                    takePhoto();
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imageView_album_preview:
                selectPhotoFromAlbum();
                break;
            case R.id.view_confirm:
                // Unlike skip, confirm keeps mediasPath for the caller, though the result code is
                // also RESULT_CANCELED.
                resultCode = Activity.RESULT_CANCELED;
                PageActivity.goPreviousPage();
                break;
        }
    }

    public void setMaxMediaCount(int maxMediaCount)
    {
        MAX_MEDIA_COUNT = maxMediaCount;
    }

    /**
     * Returns the live list that the page keeps changing, not a copy.
     */
    public ArrayList<String> getMediasPath()
    {
        return mediasPath;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    /**
     * Appends the album selection as file paths, clears picPhotoPage so the same picks are not
     * added twice, then reloads the strip from the whole list. The album picker was already
     * limited to the free slots, so no count check is made here.
     */
    private void refreshMediaThumbnails()
    {
        if (picPhotoPage != null)
        {
            if (picPhotoPage.getSelectedPhotos() != null)
            {
                for (Uri uri : picPhotoPage.getSelectedPhotos().toUriList())
                {
                    String path = uri.getPath();
                    mediasPath.add(path);
                }
            }
            picPhotoPage = null;
        }
        recyclerThumbnailView.getController().putNewMedias(mediasPath, true);
    }

    /**
     * Keeps mediasPath aligned index for index with the thumbnails; an index past the end of the
     * list is ignored.
     */
    class ThumbnailRemoveListener implements OnThumbnailRemoveListener
    {

        @Override
        public void removed(int thumbnailIndex)
        {
            if (mediasPath.size() > thumbnailIndex)
            {
                mediasPath.remove(thumbnailIndex);
            }
        }
    }

    private void initCamera()
    {
        int defaultCameraID = CameraHelper.getDefaultCameraID();
        camera = CameraHelper.getCameraInstance(defaultCameraID);
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();

            // 36 dp in pixels; the recorder is given it as a vertical offset, and
            // saveYuvToFileAsync reads it back to place its photo crop.
            @SuppressWarnings("deprecation")
            final int yOffset = ScreenUtil.dip2Px(36.0f);

            List<Camera.Size> collectPreSizes = params.getSupportedPreviewSizes();
            final Camera.Size previewSize;

            // prefer the largest size with height >= 720 whose aspect ratio matches the output
            Camera.Size selectedSize = null;
            int firstSelected = -1;
            // Walks the list from last to first. firstSelected ends up as the last index whose
            // height is at least 720. For example, with ..., 1920x1080, 1440x1080 at the end,
            // 1440x1080 (ratio 1.333) is skipped and 1920x1080 (ratio 1.7778) matches.
            for (int i = Util.getCollectSize(collectPreSizes) - 1; i >= 0; i--)
            {
                Camera.Size size = collectPreSizes.get(i);
                if (size.height >= 720)
                {
                    if (firstSelected < 0)
                    {
                        firstSelected = i;
                    }

                    float diff = Math.abs(
                            (float) size.width / size.height - (float) OUTPUT_WIDTH / OUTPUT_HEIGHT);
                    if (diff <= 0.001)
                    {
                        selectedSize = size;
                        break;
                    }
                }
            }

            // When sizes of 720 or more exist but none has the 16:9 ratio, firstSelected is used.
            if (selectedSize == null)
            {
                // without a size of 720 or more, the last one, the largest in this order
                selectedSize = collectPreSizes.get(firstSelected < 0 ? Util.getCollectSize(collectPreSizes) - 1 : firstSelected);
            }

            previewSize = selectedSize;

            params.setPreviewSize(previewSize.width, previewSize.height);
            List<int[]> supportedPfs = params.getSupportedPreviewFpsRange();
            // Takes the last entry of the supported fps ranges.
            int[] pf = supportedPfs.get(supportedPfs.size() - 1);
            params.setPreviewFpsRange(pf[0], pf[1]);

            // Stabilization, HDR scene mode and continuous video focus are each turned on only if
            // the camera lists them as supported.
            if (params.isVideoStabilizationSupported())
            {
                params.setVideoStabilization(true);
            }
            if (params.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_HDR))
            {
                params.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
            }
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            camera.setParameters(params);

            cameraPreviewView.setCamera(camera, defaultCameraID);

            // The recorder is configured with a 5000 ms limit, 30 fps, 1,000,000 bit/s and the 36
            // dp offset before initRecorder.
            videoRecorder = new ShaiweiVideoRecorder(ContextUtil.getAppContext());
            videoRecorder.setCameraPreviewView(cameraPreviewView);
            videoRecorder.setVideoOutputSize(OUTPUT_WIDTH, OUTPUT_HEIGHT);
            videoRecorder.setMaxRecordTime(SHORT_VIDEO_MAX_DURATION * 1000);
            videoRecorder.setFrameRate(30);
            videoRecorder.setVideoBitRate(1000000);
            videoRecorder.setYOffset(yOffset);
            videoRecorder.setOnRecordCompleteListener(new VideoRecordAutoCompleteListener());
            videoRecorder.initRecorder();
        }
        else
        {
            // With no camera only a log line is written, and videoRecorder stays null.
            doOnNoneCamera();
        }
    }

    private void releaseCamera()
    {
        if (camera != null)
        {
            // The preview callback is cleared before the preview stops and the camera is released;
            // both fields are then nulled so the next initCamera starts fresh.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        
        if (videoRecorder != null)
        {
            videoRecorder.release();
        }
        videoRecorder = null;
    }

    private void startRecord()
    {
        // Recording needs mounted external storage, since the output path comes from
        // ShaiweiPathUtil.getRecordPath().
        if (!FileUtil.isSDCardMounted())
        {
            doOnCannotRecord();
            return;
        }

        String videoPath = generateNewVideoPath();
        Log.i(TAG, "the video path is: " + videoPath);
        if (!videoRecorder.startRecord(videoPath))
        {
            doOnCannotRecord();
            return;
        }

        // The progress bar starts only after the recorder has accepted the new path.
        videoRecordProgressBar.start();
    }

    private void requestStopRecord()
    {
        // Does nothing if no recording is running. The progress window shown here is hidden again
        // by VideoRecordAutoCompleteListener.
        if (videoRecorder.isRecording())
        {
            videoRecordProgressBar.stop();
            videoRecorder.requestStopRecord(false);

            ProgressWindowHelper.showProgressWindow(false);
        }
    }

    /**
     * Called by the recorder when a recording finishes; it hides the progress window and passes
     * the recorder's output path on.
     */
    class VideoRecordAutoCompleteListener implements ShaiweiVideoRecorder.OnRecordCompleteListener
    {

        @Override
        public void onRecordComplete()
        {
            ProgressWindowHelper.hideProgressWindow();

            String videoPath = videoRecorder.getVideoPath();
            dealWithVideo(videoPath);
        }
    }

    class MediaTypeSelectedChangeListener implements TextSplitView.OnItemSelectedChangeListener
    {

        @Override
        public void change(int currentPosition)
        {
            // Position 0 selects video; any other position selects photo and hides the recording
            // progress bar.
            if (currentPosition == 0)
            {
                currentMediaType = MEDIA_TYPE_SHORT_VIDEO;
                videoRecorder.setTypeRecordVideo();
            }
            else
            {
                currentMediaType = MEDIA_TYPE_PHOTO;
                videoRecordProgressBar.setVisibility(View.GONE);
                videoRecorder.setTypeTakePhoto();
            }
        }
    }

    /**
     * Empty or already listed paths are ignored. The metadata is read asynchronously, and the
     * progress window is hidden on completion or error.
     */
    private void dealWithVideo(final String videoPath)
    {
        if (TextUtils.isEmpty(videoPath))
        {
            return;
        }
        if (mediasPath.contains(videoPath))
        {
            return;
        }

        Log.i(TAG, "video record completed,path:" + videoPath);

        ProgressWindowHelper.showProgressWindow(false);
        VideoUtil.getMetaDataAsync(videoPath).subscribe(new Observer<VideoMetaData>()
        {

            @Override
            public void onCompleted()
            {
                ProgressWindowHelper.hideProgressWindow();
            }

            @Override
            public void onError(Throwable e)
            {
                ProgressWindowHelper.hideProgressWindow();
            }

            @Override
            public void onNext(VideoMetaData meta)
            {
                // Duration is compared in milliseconds, so a 1500 ms clip is rejected with a toast
                // and its path is not added.
                if (meta.duration < SHORT_VIDEO_MIN_DURATION * 1000)
                {
                    T.showShort(R.string.str_video_too_short);
                }
                else
                {
                    // Checked again because the list may have changed while the metadata was being
                    // read.
                    if (!mediasPath.contains(videoPath))
                    {
                        mediasPath.add(videoPath);
                        recyclerThumbnailView.getController().putNewMedia(videoPath);
                    }
                }
            }
        });

    }

    private void takePhoto()
    {
        ProgressWindowHelper.showProgressWindow(false);
        // The photo is the recorder's last preview frame, not a separate camera capture, so it has
        // the preview's resolution.
        final byte[] data = videoRecorder.getLastPreviewData();

        saveYuvToFileAsync(data).subscribe(new Observer<String>()
        {

            @Override
            public void onCompleted()
            {
                ProgressWindowHelper.hideProgressWindow();
            }

            @Override
            public void onError(Throwable e)
            {
                T.showShort(R.string.str_save_failed);
                ProgressWindowHelper.hideProgressWindow();
            }

            @Override
            public void onNext(String photoPath)
            {
                mediasPath.add(photoPath);
                recyclerThumbnailView.getController().putNewMedia(photoPath);
            }
        });
    }

    /**
     * Encoding and saving run on a new thread, and the result is delivered on the main thread. It
     * emits the saved file path, or an error when saving fails or throws.
     */
    private Observable<String> saveYuvToFileAsync(final byte[] data)
    {
        return Observable.create(new Observable.OnSubscribe<String>()
        {

            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                try
                {
                    int YUVWidth = camera.getParameters().getPreviewSize().width;
                    int YUVHeight = camera.getParameters().getPreviewSize().height;

                    YuvImage img = new YuvImage(data, ImageFormat.NV21, YUVWidth, YUVHeight, null);
                    ByteArrayOutputStream jpegOutput = new ByteArrayOutputStream();

                    // crop the visible part of the preview, shifted by the recorder's y offset
                    int x = (int) (videoRecorder.getYOffset()
                            / ((float) ScreenUtil.getScreenHeight() / YUVWidth));
                    // The crop keeps a 9:16-wide band of the landscape frame, full preview height,
                    // starting at x, the pixel offset scaled from screen height to preview width.
                    // For a 1920x1080 preview, a 1920 px screen height and a 108 px offset, x =
                    // 108 and the rect is 108..715 by 0..1080 (1080 * 0.5625 = 607). The 90 degree
                    // rotation below then turns it upright.
                    img.compressToJpeg(new Rect(x, 0, (int) (YUVHeight * 0.5625f) + x,
                            YUVHeight), 100, jpegOutput);

                    byte[] jpegBytes = jpegOutput.toByteArray();
                    jpegOutput.close();
                    Bitmap bitmapOri = BitmapUtil.getBitmapFromBytes(jpegBytes);
                    Bitmap bitmapRotate = BitmapUtil.rotate(bitmapOri, 90);
                    bitmapOri.recycle();

                    String dir = ShaiweiPathUtil.getPhotoPath();
                    String name = "IMG_" + System.currentTimeMillis() + ".jpg";
                    boolean saveBitmap = BitmapUtil
                            .saveBitmap(BitmapUtil.getBytesFromBitmapJpeg(bitmapRotate), dir, name);
                    bitmapRotate.recycle();

                    if (saveBitmap)
                    {
                        // The emitted path is the photo directory joined with the name
                        // IMG_<millis>.jpg.
                        subscriber.onNext(dir + File.separator + name);
                        subscriber.onCompleted();
                    }
                    else
                    {
                        subscriber.onError(null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

    }

    private void selectPhotoFromAlbum()
    {
        // The picker is limited to the free slots: with a limit of 6 and 2 items, it allows 4
        // picks.
        if (!canAddAnymore()) return;

        picPhotoPage = new PicPhotoPage();
        picPhotoPage.setPicCount(MAX_MEDIA_COUNT - getCurrentMediaCount());
        // The picks are read by refreshMediaThumbnails when this page's view is created again.
        getPageActivity().setPage(picPhotoPage, true);
    }

    class TextSplitViewAdapter extends TextSplitView.Adapter
    {
        /**
         * The items are added in the order video, then photo, matching the media type values; 3 is
         * only the initial capacity.
         */
        private ArrayList<String> items = new ArrayList<String>(3);

        public TextSplitViewAdapter()
        {
            items.add(getString(R.string.str_short_video));
            items.add(getString(R.string.str_photo));
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public String getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public int getSelectedColor()
        {
            return 0xFFFFFFFF;
        }

        @Override
        public int getUnSelectColor()
        {
            // Half-transparent white for the unselected tab, against opaque white for the selected
            // one.
            return 0x7FFFFFFF;
        }

        @Override
        public int getTextSize()
        {
            return 16;
        }
    }

    /**
     * Besides answering whether another item fits, this shows the limit toast, throttled by
     * lastToastShowTime.
     */
    private boolean canAddAnymore()
    {
        if (getCurrentMediaCount() >= MAX_MEDIA_COUNT)
        {
            long now = System.currentTimeMillis();
            if (now - lastToastShowTime >= 3000)
            {
                lastToastShowTime = now;
                T.showShort(R.string.str_cannot_take_more);
            }
            return false;
        }
        return true;
    }

    private int getCurrentMediaCount()
    {
        return mediasPath.size();
    }

    private void doOnNoneCamera()
    {
        Log.i(TAG, "cannot open camera");
    }

    private void doOnCannotRecord()
    {
        Log.i(TAG, "cannot record video");
    }

    private void doOnCannotTakePhoto()
    {
        Log.i(TAG, "cannot take photo");
    }

    private String generateNewVideoPath()
    {
        // Each recording gets a new file in the record directory, named with the current time in
        // milliseconds.
        return ShaiweiPathUtil.getRecordPath() + File.separator + "video_" + System.currentTimeMillis()
                + ".mp4";
    }

}
