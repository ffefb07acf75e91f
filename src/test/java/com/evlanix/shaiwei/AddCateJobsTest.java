/*
 * Drives the add-a-cate flow end to end under Robolectric, from the main page's add button through
 * the recorder, album picker and location chooser to the add page's form, then checks what the
 * server stored through each user's own HTTP client. Before each test, setUp registers a back
 * camera that offers 1280x720 previews. Helpers such as openRecorder, takePhoto, recordVideo and
 * chooseLocation must run on the page they expect, and each waits with idleUntil for the page it
 * leads to. Media come from camera, metadata and media-store shadows, the last backed by the
 * in-memory PhoneMediaStore provider.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.evlanix.android.gui.page.PageActivity;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.shaiwei.gui.page.AddCatePage;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.gui.page.LocationChooserPage;
import com.evlanix.shaiwei.gui.page.MainPage;
import com.evlanix.shaiwei.gui.page.MediaRecordPage;
import com.evlanix.shaiwei.gui.page.MediasEditPage;
import com.evlanix.shaiwei.gui.page.PicPhotoPage;
import com.evlanix.shaiwei.photo.Albums;
import com.evlanix.shaiwei.utils.ShaiweiPathUtil;
import com.evlanix.shaiwei.view.thumbnail.VideoMetaDataStorager;
import com.evlanix.video.views.CameraPreviewView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class AddCateJobsTest extends AppTestCase {

    /**
     * Runs before every test, so the test's first Camera.open(0) finds a back-facing camera at 90°
     * with 1280x720 among its preview sizes, hdr among its scenes and continuous-video among its
     * focus modes.
     */
    @Before
    public void aPhonesCameraAndStorage() {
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
        // Releasing frees camera 0 for the recorder's own open.
        camera.release();
    }

    /** From the bottom bar to the recorder that the add page opens at once. */
    private User openRecorder() {
        // A fresh phone number per call, so the user starts with no cates; later checks rely on
        // this to read index 0 of a search as this test's cate.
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
        // The count before the shot: the wait below ends only when the list has grown past it.
        int count = ((MediaRecordPage) page()).getMediasPath().size();
        // One 1280x720 preview frame at 12 bits per pixel: 1280*720*3/2 = 1382400 bytes.
        shadowOf(((CameraPreviewView) recorder.findViewById(R.id.cameraPreviewView)).getCamera()).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        // Only an ACTION_UP is sent here, while recordVideo sends DOWN, waits 3 s, then UP.
        recorder.findViewById(R.id.view_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleUntil("the photo", () -> ((MediaRecordPage) page()).getMediasPath().size() > count);
    }

    /** Holds the record button for 3 s; the recorder's shadow writes no file. */
    private String recordVideo() {
        // Also the index of the new entry, read back by the return.
        int count = ((MediaRecordPage) page()).getMediasPath().size();
        ((ViewGroup) page().getView().findViewById(R.id.textSplitView)).getChildAt(0).performClick();
        View button = page().getView().findViewById(R.id.view_record);
        // Read before ACTION_DOWN, so the recorder's start time lies between this and the time
        // read by the loop below.
        long before = System.currentTimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the recorder names the file by the time it starts: the device reads a 3 s clip there
        for (long time = before; time <= System.currentTimeMillis(); time++) {
            // Each millisecond from before to now gets its own path; e.g. if the recorder started
            // at before+2, video_<before+2>.mp4 is among the registered paths.
            String path = ShaiweiPathUtil.getRecordPath() + "/video_" + time + ".mp4";
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            // the shadow's getFrameAtTime() reads the frame at 1 µs
            ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
        // Advances the main looper's clock by 3 s while the button is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleUntil("the video", () -> ((MediaRecordPage) page()).getMediasPath().size() > count);
        // The entry added at index count, the video just recorded.
        return ((MediaRecordPage) page()).getMediasPath().get(count);
    }

    /** Marks the point on the map and goes back to the add page with its address. */
    private void chooseLocation(LatLng point) {
        // Must be called with the add page showing, since the chooser is opened from it.
        click(page().getView(), R.id.location_chooser_button);
        idleUntil("the location chooser", () -> page() instanceof LocationChooserPage);
        ((MapView) page().getView().findViewById(R.id.baidu_map_view)).getMap().performMapClick(point);
        // Runs what the tap posted to the main looper before submit is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(page().getView(), R.id.submit_button);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
    }

    @Test
    public void addsACateWithAPhoto() {
        User me = openRecorder();
        takePhoto();
        // Confirming the recorder's media leads to the add page.
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        View form = page().getView();
        type(form, R.id.cate_name_edit, "老妈蹄花");
        type(form, R.id.cate_desc_edit, "汤白肉烂");
        chooseLocation(new LatLng(30.664, 104.073));
        // The add page's view is read again after coming back from the chooser.
        form = page().getView();
        ((android.widget.RadioGroup) form.findViewById(R.id.cate_type_group)).check(R.id.snack_radio_button);
        click(form, R.id.submit_button);
        idleUntil("the main page", () -> page() instanceof MainPage);
        assertEquals(getString(R.string.str_update_success), ShadowToast.getTextOfLatestToast());
        // The user is new, so index 0 of the search is this cate.
        JSONArray mine = me.call("cate/browser/search").getJSONArray("result");
        assertEquals("老妈蹄花", mine.getJSONObject(0).getString("name"));
        assertEquals(3, mine.getJSONObject(0).getIntValue("category"));
        int id = mine.getJSONObject(0).getIntValue("id");
        // One photo taken, one photo stored.
        assertEquals(1, me.call("cate/browser/get_photos_by_cate_id", "cate_id", "" + id).getJSONArray("result").size());
    }


    @Test
    public void locationIsSearchedFromTheFormAndAPlaceTappedGoesBack() {
        openRecorder();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        // The name typed is what the chooser searches for; the wait below holds until the map is
        // centred within 1e-6 of latitude 30.663.
        type(page().getView(), R.id.cate_name_edit, "天府广场");
        click(page().getView(), R.id.location_chooser_button);
        idleUntil("the location chooser", () -> page() instanceof LocationChooserPage);
        BaiduMap map = ((MapView) page().getView().findViewById(R.id.baidu_map_view)).getMap();
        idleUntil("the map centred on the place searched", () -> map.getTarget() != null
                && Math.abs(map.getTarget().latitude - 30.663) < 1e-6);
        // A tap on a place rather than on bare map; the address asserted at the end is that
        // place's.
        map.performMapPoiClick(new MapPoi(new LatLng(30.546, 104.069)));
        shadowOf(Looper.getMainLooper()).idle();
        // the page is paused and resumed before the submit
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        click(page().getView(), R.id.submit_button);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        assertEquals("高新区天府大道中段1268号", text(page().getView(), R.id.cate_address_edit));
    }

    @Test
    public void aSubmitBetweenTheAnswersOfTwoTapsWaitsForTheLastPointsAddress() {
        openRecorder();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        click(page().getView(), R.id.location_chooser_button);
        idleUntil("the location chooser", () -> page() instanceof LocationChooserPage);
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap map = ((MapView) page().getView().findViewById(R.id.baidu_map_view)).getMap();
        // Two taps in a row; the address of the last one, 30.546, 104.069, must be the one kept.
        map.performMapClick(new LatLng(30.663, 104.072));
        map.performMapClick(new LatLng(30.546, 104.069));
        // the first point's address comes, then the submit is pressed
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Submit is pressed while the second tap's answer is still queued.
        click(page().getView(), R.id.submit_button);
        // Looper time moves on 2 s so delayed main-thread tasks run before the page check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        // The same address as the place tapped in the previous test, at the same point.
        assertEquals("高新区天府大道中段1268号", text(page().getView(), R.id.cate_address_edit));
    }

    @Test
    public void aCameraWithoutA720pPreviewStillOpensTheRecorder() {
        // Replaces the sizes set up before the test so none is 1280x720; the test passes if
        // takePhoto still ends with a new photo.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("preview-size-values", "320x240,640x480");
        camera.setParameters(params);
        camera.release();
        openRecorder();
        takePhoto();
    }

    @Test
    public void recordsAShortVideo() {
        openRecorder();
        recordVideo();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        // One video plus the add cell.
        assertEquals(2, ((GridView) page().getView().findViewById(R.id.cate_desc_photo)).getAdapter().getCount());
    }

    @Test
    public void picksPhotosOfAnAlbumWithinTheFreeSlots() throws Exception {
        // Registers PhoneMediaStore under the media store's authority so the album page's queries
        // reach it.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        // Five images in the Camera bucket and one in WeiXin: two albums.
        for (int i = 0; i < 6; i++) {
            putInMediaStore(i < 5 ? "Camera" : "WeiXin");
        }
        openRecorder();
        // The two photos taken leave room for four picks: the fifth tap below is refused with a
        // toast, and the recorder ends with 2 + 4 = 6 media.
        takePhoto();
        takePhoto();
        click(page().getView(), R.id.imageView_album_preview);
        idleUntil("the album", () -> page() instanceof PicPhotoPage);
        GridView albums = (GridView) page().getView().findViewById(R.id.albumsGridView);
        assertEquals(2, albums.getAdapter().getCount());
        // The albums' order is not assumed; the Camera album is found by name.
        int camera = ((Albums) albums.getAdapter().getItem(0)).getName().equals("Camera") ? 0 : 1;
        tap(albums, camera);
        GridView photos = (GridView) page().getView().findViewById(R.id.photosGridView);
        assertEquals(5, photos.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            tap(photos, i);
        }
        assertEquals("您最多只能选择4张图片!", ShadowToast.getTextOfLatestToast());
        click(page().getView(), R.id.picPhotoConfirm);
        idleUntil("the recorder", () -> page() instanceof MediaRecordPage);
        assertEquals(6, ((MediaRecordPage) page()).getMediasPath().size());
    }

    @Test
    public void removesAChosenMediaInReview() {
        openRecorder();
        takePhoto();
        takePhoto();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        GridView grid = (GridView) page().getView().findViewById(R.id.cate_desc_photo);
        // Position 0 is the add cell (tapping it opens the recorder, as the edit test shows); 1
        // opens the review on the first media.
        tap(grid, 1);
        idleUntil("the review", () -> page() instanceof MediasEditPage);
        // The action bar's right button removes the media shown, leaving one photo.
        page().getActivity().findViewById(R.id.action_bar_right_image_button).performClick();
        PageActivity.goPreviousPage();
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        grid = (GridView) page().getView().findViewById(R.id.cate_desc_photo);
        assertEquals(2, grid.getAdapter().getCount()); // one photo and the add cell
    }


    /** Fills the form of the add page and marks a point near 天府广场. */
    private void fillForm(String name) {
        type(page().getView(), R.id.cate_name_edit, name);
        type(page().getView(), R.id.cate_desc_edit, "好吃");
        // The same point as in addsACateWithAPhoto.
        chooseLocation(new LatLng(30.664, 104.073));
    }

    private View rightButton() {
        // Looked up in the activity, not the page, because the button sits on the action bar.
        return page().getActivity().findViewById(R.id.action_bar_right_image_button);
    }

    @Test
    public void editsMyCateRemovingItsMediaAndAddingAPhoto() throws Exception {
        // The cate, a photo and a video are made through the API, so the edit starts from server
        // data with two media.
        User me = new User(newPhone(), "secret1");
        int id = me.call("cate/editor/add", "name", "旧名", "address", "人民南路", "city_id", "1", "category", "1",
                "remark", "好", "latitude", "30.66", "longitude", "104.07").getJSONObject("result").getIntValue("id");
        // The old photo's id, checked at the end to differ from the one the edit leaves.
        int photo = me.call("cate/editor/add_photo", "cate_id", "" + id, "photo_data", "AQID", "photo_base64_encode", "1")
                .getJSONObject("result").getIntValue("id");
        me.call("cate/editor/add_video", "cate_id", "" + id, "video_data", "AQID", "video_base64_encode", "1",
                "thumb_data", "AQID", "thumb_base64_encode", "1", "length", "3");
        launchLoggedIn(me);
        // opened from the main page's list, as the user does: the page sets its action bar from that list's cate
        idleUntil("my cate in the main page's list", () -> GlobalDataManager.getCateByID(id) != null);
        // Shown directly by setPage once the main page's list has the cate.
        CateDetailPage detail = new CateDetailPage();
        detail.setCateID(id);
        PageActivity.setPage(detail, true);
        // rightButton() can be null before the action bar is set, hence the null check before
        // isShown().
        idleUntil("the photo and the edit button", () -> page().getView().findViewById(R.id.viewPager_medias).isShown()
                && rightButton() != null && rightButton().isShown());
        rightButton().performClick();
        idleUntil("the edit page", () -> page() instanceof AddCatePage);
        // The edit page is filled from the cate, starting with its old name.
        assertEquals("旧名", text(page().getView(), R.id.cate_name_edit));
        tap((GridView) page().getView().findViewById(R.id.cate_desc_photo), 1);
        idleUntil("the review", () -> page() instanceof MediasEditPage);
        // the video, then the photo before it: with none left the review closes
        rightButton().performClick();
        rightButton().performClick();
        idleUntil("the edit page", () -> page() instanceof AddCatePage);
        // Position 0, the add cell, opens the recorder.
        tap((GridView) page().getView().findViewById(R.id.cate_desc_photo), 0);
        idleUntil("the recorder", () -> page() instanceof MediaRecordPage);
        takePhoto();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the edit page", () -> page() instanceof AddCatePage);
        type(page().getView(), R.id.cate_name_edit, "新名");
        click(page().getView(), R.id.submit_button);
        idleUntil("the main page", () -> page() instanceof MainPage);
        // Submit saved the new name, dropped the old photo and the video, and uploaded the new
        // photo under a new id.
        assertEquals("新名", me.call("cate/browser/get_cate_by_id", "cate_id", "" + id).getJSONObject("result").getString("name"));
        JSONArray photos = me.call("cate/browser/get_photos_by_cate_id", "cate_id", "" + id).getJSONArray("result");
        assertEquals(1, photos.size());
        assertTrue(photos.getJSONObject(0).getIntValue("id") != photo);
        assertEquals(0, me.call("cate/browser/get_videos_by_cate_id", "cate_id", "" + id).getJSONArray("result").size());
    }

    @Test
    public void retriesTheMediaThatFailedToUpload() throws Exception {
        User me = openRecorder();
        takePhoto();
        // The path recordVideo returned; its file is written by the dialog action below.
        File video = new File(recordVideo());
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        fillForm("重试");
        // the add page reads the video's frame in the background
        idleUntil("the video's frame", () -> VideoMetaDataStorager.get(video.getPath()) != null);
        // Written on the UI thread by the dialog action, read once the main page shows.
        String[] failed = new String[1];
        // Set up before the submit, because the failure dialog is modal and holds the UI thread in
        // its own loop.
        whenDialogShows(d -> {
            failed[0] = ((TextView) d.findViewById(R.id.failedTextView)).getText().toString();
            try {
                // Gives the video's path some bytes before retry is clicked, so the retried upload
                // has a file to read.
                Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            d.findViewById(R.id.retryBtn).performClick();
        });
        click(page().getView(), R.id.submit_button);
        idleUntil("the main page", () -> page() instanceof MainPage);
        // The dialog reported one failed upload.
        assertEquals(String.format(getString(R.string.upload_photo_failed_string), 1), failed[0]);
        String id = "" + me.call("cate/browser/search").getJSONArray("result").getJSONObject(0).getIntValue("id");
        assertEquals(1, me.call("cate/browser/get_photos_by_cate_id", "cate_id", id).getJSONArray("result").size());
        // Length 3, as for the 3 s clip recordVideo registered.
        assertEquals(3, me.call("cate/browser/get_videos_by_cate_id", "cate_id", id).getJSONArray("result")
                .getJSONObject(0).getIntValue("length"));
    }

    @Test
    public void cancelsTheUploadAfterThePhotoBeingSent() throws Exception {
        User me = openRecorder();
        takePhoto();
        takePhoto();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        fillForm("取消");
        click(page().getView(), R.id.submit_button);
        // The cate exists on the server before its photos are sent; this polls the server without
        // running the main looper.
        while (me.call("cate/browser/search").getJSONArray("result").isEmpty()) {
            Thread.sleep(10);
        }
        // the stand-in answers one call at a time: holding it keeps the first photo on its way
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The thread takes the server's monitor, the same lock launch() holds, and keeps it until
        // release is counted down.
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        // Goes on only once the monitor is held, so the first photo's request stays unanswered.
        held.await();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The upload's progress popup, whose cancel button is pressed while the server is held.
        idleUntil("the progress", () -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        app.getLatestPopupWindow().getContentView().findViewById(R.id.cancelBtn).performClick();
        // Releasing lets the request already sent end.
        release.countDown();
        idleUntil("the upload cancelled", () -> "已经取消上传".equals(ShadowToast.getTextOfLatestToast()));
        int id = me.call("cate/browser/search").getJSONArray("result").getJSONObject(0).getIntValue("id");
        // Only one photo was stored, and the app stays on the add page.
        assertEquals(1, me.call("cate/browser/get_photos_by_cate_id", "cate_id", "" + id).getJSONArray("result").size());
        assertTrue(page() instanceof AddCatePage);
    }

    @Test
    public void everyFieldIsRequiredAndTheFirstMissingTakesTheFocus() {
        User me = openRecorder();
        click(page().getView(), R.id.view_confirm);
        idleUntil("the add page", () -> page() instanceof AddCatePage);
        View form = page().getView();
        // An empty form: each required field shows its error.
        click(form, R.id.submit_button);
        assertEquals(getString(R.string.cate_name_required), error(form, R.id.cate_name_edit));
        assertEquals(getString(R.string.cate_address_required), error(form, R.id.cate_address_edit));
        assertEquals(getString(R.string.cate_desc_required), error(form, R.id.cate_desc_edit));
        assertEquals(getString(R.string.cate_location_required), error(form, R.id.location_chooser_button_error_view));
        // The name field is the first one missing, so it takes the focus.
        assertTrue(form.findViewById(R.id.cate_name_edit).hasFocus());
        type(form, R.id.cate_name_edit, "名");
        type(form, R.id.cate_desc_edit, "好");
        // With name and description filled, address and location are still missing: the name's
        // error clears and the address takes the focus.
        click(form, R.id.submit_button);
        assertEquals(null, ((TextView) form.findViewById(R.id.cate_name_edit)).getError());
        assertTrue(form.findViewById(R.id.cate_address_edit).hasFocus());
        // After the looper runs, nothing has been created for this user.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(me.call("cate/browser/search").getJSONArray("result").isEmpty());
    }

    private static String error(View form, int id) {
        // String.valueOf gives "null" when the field has no error, so a cleared error never equals
        // a message.
        return String.valueOf(((TextView) form.findViewById(id)).getError());
    }

    private static void tap(GridView grid, int position) {
        // Builds the item's view from the adapter with no view to recycle and clicks it, passing
        // the position as the item id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Saves a JPEG as a phone's camera or chat app would and adds it to the media store. */
    private void putInMediaStore(String bucket) throws Exception {
        // The bucket name is the folder under DCIM.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket);
        dir.mkdirs();
        // nanoTime keeps names apart when several files go into the same bucket.
        File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id comes from the name's hashCode, so images of one bucket share an id and
        // form one album.
        values.put(MediaStore.Images.Media.BUCKET_ID, "" + bucket.hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The images table of a phone's media store: rows as inserted, newest first. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * Kept in memory for the provider's life, newest at index 0.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserted at the front; _ID is the row count after insert, so ids run 1, 2, 3 in
            // order of insertion and the newest has the highest.
            rows.add(0, values);
            values.put(MediaStore.Images.Media._ID, rows.size());
            // The returned uri ends with that id, e.g. 6 for the sixth image.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, its args and order are ignored: every row is returned, newest first, with
            // the projection's columns, null where a row lacks one; the projection must not be
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted; 0 rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is updated; 0 rows are reported.
            return 0;
        }
    }

    private static String getString(int id) {
        // Resolves one of the app's string resources, to compare with toasts and field errors.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
