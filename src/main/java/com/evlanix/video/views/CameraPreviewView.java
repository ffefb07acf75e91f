package com.evlanix.video.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the preview of a camera, turned to the screen's orientation.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
	private boolean mSurfaceReady;

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Previews camera, which was opened as cameraId; the preview starts once the surface exists.
	 */
	public void setCamera(Camera camera, int cameraId) {
		mCamera = camera;
		Camera.getCameraInfo(cameraId, mCameraInfo);
		int hint = getOrientationHint();
		// the front camera's preview is mirrored
		camera.setDisplayOrientation(mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - hint) % 360 : hint);
		if (mSurfaceReady) {
			startPreview();
		}
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * Degrees a picture of the camera is turned clockwise to stand upright on the screen.
	 */
	public int getOrientationHint() {
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (mCameraInfo.orientation + degrees) % 360;
		}
		return (mCameraInfo.orientation - degrees + 360) % 360;
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.w("CameraPreviewView", "Cannot start the preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}
}
