package com.evlanix.video.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.evlanix.video.views.CameraPreviewView;

import java.io.File;
import java.io.IOException;

/**
 * Records short videos from the camera of a CameraPreviewView and keeps its last preview frame
 * for taking photos.
 */
public class ShaiweiVideoRecorder {

	public interface OnRecordCompleteListener {
		/** A recording ended by request or at the maximum time; see getVideoPath(). */
		void onRecordComplete();
	}

	private final Handler mHandler;
	private CameraPreviewView mPreviewView;
	private OnRecordCompleteListener mListener;
	private int mWidth = 640;
	private int mHeight = 480;
	private int mMaxRecordTime;
	private int mFrameRate = 30;
	private int mVideoBitRate = 1000000;
	private int mYOffset;
	private boolean mTakePhoto;

	private MediaRecorder mRecorder;
	private boolean mRecording;
	private String mRecordingPath;
	private String mVideoPath;
	private volatile byte[] mLastPreviewData;

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			mLastPreviewData = data;
		}
	};

	public ShaiweiVideoRecorder(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setCameraPreviewView(CameraPreviewView previewView) {
		mPreviewView = previewView;
	}

	public void setVideoOutputSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** In milliseconds; 0 records until stopped. */
	public void setMaxRecordTime(int maxRecordTime) {
		mMaxRecordTime = maxRecordTime;
	}

	public void setFrameRate(int frameRate) {
		mFrameRate = frameRate;
	}

	public void setVideoBitRate(int videoBitRate) {
		mVideoBitRate = videoBitRate;
	}

	/** Pixels the visible part of the preview starts below its top. */
	public void setYOffset(int yOffset) {
		mYOffset = yOffset;
	}

	public int getYOffset() {
		return mYOffset;
	}

	public void setOnRecordCompleteListener(OnRecordCompleteListener listener) {
		mListener = listener;
	}

	public void setTypeRecordVideo() {
		mTakePhoto = false;
	}

	/** While taking photos, startRecord refuses. */
	public void setTypeTakePhoto() {
		mTakePhoto = true;
	}

	/**
	 * Starts keeping the preview frames of the preview view's camera.
	 */
	public void initRecorder() {
		mPreviewView.getCamera().setPreviewCallback(mPreviewCallback);
	}

	/** The last preview frame (NV21), or null before the first one. */
	public byte[] getLastPreviewData() {
		return mLastPreviewData;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/** The video of the last completed recording; null when it could not be saved. */
	public String getVideoPath() {
		return mVideoPath;
	}

	/**
	 * Starts recording into path; false when recording is not possible.
	 */
	public boolean startRecord(String path) {
		if (mTakePhoto || mRecording) {
			return false;
		}
		Camera camera = mPreviewView.getCamera();
		mRecorder = new MediaRecorder();
		try {
			camera.unlock();
			mRecorder.setCamera(camera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoSize(mWidth, mHeight);
			mRecorder.setVideoFrameRate(mFrameRate);
			mRecorder.setVideoEncodingBitRate(mVideoBitRate);
			mRecorder.setOrientationHint(mPreviewView.getOrientationHint());
			if (mMaxRecordTime > 0) {
				mRecorder.setMaxDuration(mMaxRecordTime);
			}
			mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								requestStopRecord(false);
							}
						});
					}
				}
			});
			mRecorder.setOutputFile(path);
			mRecorder.setPreviewDisplay(mPreviewView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.w("ShaiweiVideoRecorder", "Cannot record", e);
			releaseRecorder();
			return false;
		}
		mRecordingPath = path;
		mRecording = true;
		return true;
	}

	/**
	 * Stops recording. With cancel the video is deleted and nobody is told; otherwise the listener
	 * is told afterwards on the main thread.
	 */
	public void requestStopRecord(boolean cancel) {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		boolean saved = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any frame was written
			saved = false;
		}
		releaseRecorder();
		if (cancel || !saved) {
			new File(mRecordingPath).delete();
		}
		if (cancel) {
			return;
		}
		mVideoPath = saved ? mRecordingPath : null;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRecordComplete();
				}
			}
		});
	}

	private void releaseRecorder() {
		mRecorder.reset();
		mRecorder.release();
		mRecorder = null;
		Camera camera = mPreviewView.getCamera();
		try {
			camera.lock();
			camera.setPreviewCallback(mPreviewCallback);
		} catch (RuntimeException e) {
			Log.w("ShaiweiVideoRecorder", "Cannot take the camera back", e);
		}
	}

	/**
	 * Drops a recording in progress and the kept frame.
	 */
	public void release() {
		requestStopRecord(true);
		mListener = null;
		mLastPreviewData = null;
	}
}
