package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.shaiwei.gui.page.AddCatePage;
import com.evlanix.shaiwei.gui.page.LocationChooserPage;
import com.evlanix.shaiwei.gui.page.MainPage;
import com.evlanix.shaiwei.gui.page.MediaRecordPage;
import com.evlanix.video.views.CameraPreviewView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class AddCateJobsTest extends AppTestCase {

    @Before
    public void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // the shadow keeps a camera's parameters from its first opening: a phone's 720p camera
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("preview-size-values", "1280x720,640x480");
        params.set("scene-mode-values", "auto,hdr");
        params.set("focus-mode-values", "auto,continuous-video");
        camera.setParameters(params);
        camera.release();
    }

    /** From the bottom bar to the recorder that the add page opens at once. */
    private User openRecorder() {
        User me = new User(newPhone(), "secret1");
        MainActivity activity = launchLoggedIn(me);
        activity.findViewById(R.id.add_cate_button).performClick();
        idleUntil("the recorder", () -> page() instanceof MediaRecordPage);
        return me;
    }

    /** Takes a photo from the camera's preview frame in the recorder. */
    private void takePhoto() {
        View recorder = page().getView();
        ((ViewGroup) recorder.findViewById(R.id.textSplitView)).getChildAt(1).performClick();
        int count = ((MediaRecordPage) page()).getMediasPath().size();
        shadowOf(((CameraPreviewView) recorder.findViewById(R.id.cameraPreviewView)).getCamera()).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        recorder.findViewById(R.id.view_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleUntil("the photo", () -> ((MediaRecordPage) page()).getMediasPath().size() > count);
    }

    /** Marks the point on the map and goes back to the add page with its address. */
    private void chooseLocation(LatLng point) {
        click(page().getView(), R.id.location_chooser_button);
        idleUntil("the location chooser", () -> page() instanceof LocationChooserPage);
        ((MapView) page().getView().findViewById(R.id.baidu_map_view)).getMap().performMapClick(point);
        shadowOf(Looper.getMainLooper()).idle();
        click(page().getView(), R.id.submit_button);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
    }

    @Test
    public void addsACateWithAPhoto() {
        User me = openRecorder();
        takePhoto();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        View form = page().getView();
        type(form, R.id.cate_name_edit, "老妈蹄花");
        type(form, R.id.cate_desc_edit, "汤白肉烂");
        chooseLocation(new LatLng(30.664, 104.073));
        form = page().getView();
        ((android.widget.RadioGroup) form.findViewById(R.id.cate_type_group)).check(R.id.snack_radio_button);
        click(form, R.id.submit_button);
        idleUntil("the main page", () -> page() instanceof MainPage);
        assertEquals(getString(R.string.str_update_success), ShadowToast.getTextOfLatestToast());
        JSONArray mine = me.call("cate/browser/search").getJSONArray("result");
        assertEquals("老妈蹄花", mine.getJSONObject(0).getString("name"));
        assertEquals(3, mine.getJSONObject(0).getIntValue("category"));
        int id = mine.getJSONObject(0).getIntValue("id");
        assertEquals(1, me.call("cate/browser/get_photos_by_cate_id", "cate_id", "" + id).getJSONArray("result").size());
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
