package com.evlanix.video.camera;

import android.hardware.Camera;
import android.util.Log;

public class CameraHelper {

	/**
	 * The first back-facing camera, else the first camera; -1 when there is none.
	 */
	public static int getDefaultCameraID() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return count > 0 ? 0 : -1;
	}

	/**
	 * Opens camera id; null when there is none or it is in use.
	 */
	public static Camera getCameraInstance(int id) {
		if (id < 0) {
			return null;
		}
		try {
			return Camera.open(id);
		} catch (RuntimeException e) {
			Log.w("CameraHelper", "Cannot open camera " + id, e);
			return null;
		}
	}
}
