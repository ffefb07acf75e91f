package com.evlanix.shaiwei.photo.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evlanix.shaiwei.AppTestCase;
import com.evlanix.shaiwei.MainActivity;
import com.evlanix.shaiwei.http.UrlGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Photos are downscaled until their base64 fits the uploader's maximum size. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploaderTest extends AppTestCase {

    @Test
    public void downscalesAPhotoUntilItsBase64FitsTheMaximum() throws Exception {
        User me = new User(newPhone(), "secret1");
        int cate = me.call("cate/editor/add", "name", "大图", "latitude", "30.6", "longitude", "104.0")
                .getJSONObject("result").getIntValue("id");
        // noise does not compress: about 1.4 MB of JPEG, far over the bound
        Bitmap noise = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 900; y++) {
            for (int x = 0; x < 1200; x++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "noise.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("cate_id", cate);
        params.put("photo_ext", "jpg");
        params.put("photo_base64_encode", 1);
        Requests requests = new Requests();
        requests.setParams(params);
        requests.setUrl(UrlGenerator.addCatePhoto());
        int[] sent = {-1};
        MainActivity activity = launch();
        // a phone with 1 GB free decodes the photo at full size first
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PhotoUploader.with(activity, activity.getWindow().getDecorView()).load(Collections.singletonList(Uri.fromFile(file)))
                .setMaxSize(100 * 1024).setRequests(requests).setListener(new PhotoUploaderListener() {
                    @Override
                    public void onUploadFinished(int result) {
                        sent[0] = result;
                    }

                    @Override
                    public void OnUploadCanceled() {
                    }

                    @Override
                    public boolean OnUploadFailed() {
                        return false;
                    }
                }).start();
        idleUntil("the upload", () -> sent[0] >= 0);
        assertEquals(1, sent[0]);

        int photo = me.call("cate/browser/get_photos_by_cate_id", "cate_id", "" + cate).getJSONArray("result")
                .getJSONObject(0).getIntValue("id");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(UrlGenerator.getPhotoUrl(photo)).build()).execute()) {
            byte[] jpeg = response.body().bytes();
            assertTrue("base64 of " + jpeg.length + " bytes", (jpeg.length + 2) / 3 * 4 <= 100 * 1024);
            Bitmap received = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertTrue(received.getWidth() < 1200 && received.getWidth() * 3 == received.getHeight() * 4);
        }
    }
}
