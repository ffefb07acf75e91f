/*
 * Drives ShaiweiVideoRecorder on a Robolectric camera. One back-facing camera is registered,
 * opened through CameraHelper and given to a CameraPreviewView, which the recorder then uses. In
 * photo mode startRecord must refuse. In video mode it must start, and requestStopRecord must end
 * the recording at once but call the completion listener only when the main looper runs.
 */
package com.evlanix.video.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.evlanix.video.camera.CameraHelper;
import com.evlanix.video.views.CameraPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ShaiweiVideoRecorderTest {

    @Test
    public void recordsOnlyVideosAndTellsOfAStopAfterTheRequest() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing so CameraHelper has a camera to choose and open.
        ShadowCamera.addCameraInfo(0, info);
        Application app = RuntimeEnvironment.getApplication();
        int id = CameraHelper.getDefaultCameraID();
        CameraPreviewView preview = new CameraPreviewView(app, null);
        preview.setCamera(CameraHelper.getCameraInstance(id), id);
        // A one-element array lets the lambda count calls, since Java does not let a lambda change
        // a captured local int.
        int[] completions = new int[1];
        ShaiweiVideoRecorder recorder = new ShaiweiVideoRecorder(app);
        recorder.setCameraPreviewView(preview);
        recorder.setOnRecordCompleteListener(() -> completions[0]++);
        recorder.initRecorder();

        recorder.setTypeTakePhoto();
        assertFalse(recorder.startRecord(app.getCacheDir() + "/a.mp4"));

        recorder.setTypeRecordVideo();
        assertTrue(recorder.startRecord(app.getCacheDir() + "/b.mp4"));
        recorder.requestStopRecord(false);
        assertFalse(recorder.isRecording());
        assertEquals(0, completions[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completions[0]);
        assertEquals(app.getCacheDir() + "/b.mp4", recorder.getVideoPath());

        assertTrue(recorder.startRecord(app.getCacheDir() + "/c.mp4"));
        // Stopping with true is expected to skip the completion callback, so the count stays at 1
        // after the looper runs.
        recorder.requestStopRecord(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completions[0]);
    }
}
