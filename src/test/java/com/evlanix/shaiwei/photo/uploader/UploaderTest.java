/*
 * Runs Uploader end to end against a local HTTP server. A noisy 800 by 800 JPEG is written to the
 * cache and the uploader is built through PhotoUploader with a 100 KB limit. The server collects
 * every photo_data form field it receives. The test expects exactly one upload whose Base64 text
 * fits the limit and whose decoded JPEG is narrower than the source, so the photo must have been
 * decoded at a reduced size.
 */
package com.evlanix.shaiwei.photo.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Real decoding: Robolectric's default fake bitmaps ignore the sample size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploaderTest {

    @Test
    public void aPhotoIsDecodedSmallerUntilItsTextFitsTheMaxSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // noise, which JPEG can't make small: about 2 MB at full size
        int side = 800;
        int[] pixels = new int[side * side];
        // A fixed seed gives the same pixels on every run; OR-ing in 0xff000000 makes each pixel
        // opaque, leaving 24 random colour bits.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap photo = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // memory enough for the first decode at full size
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 shifted left 32 bits is 4 GB, far above the roughly 2.5 MB an 800 by 800 ARGB_8888
        // bitmap needs (800 × 800 × 4 bytes), so free memory does not limit the decode.
        memory.availMem = 1L << 32;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        List<String> sent = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes next() return the whole body at once; the body is split into
            // name=value pairs, and only photo_data values are kept, URL-decoded.
            for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
                if (pair.startsWith("photo_data=")) {
                    sent.add(URLDecoder.decode(pair.substring(11), "UTF-8"));
                }
            }
            // Every request is answered with status 200 and the JSON {"code":0}, and the exchange
            // is closed so the client's read ends.
            byte[] body = "{\"code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Requests requests = new Requests();
            requests.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/cate/photo/upload");
            requests.setParams(new HashMap<String, Object>());
            Options options = PhotoUploader.with(app, null).load(Collections.singletonList(Uri.fromFile(file)))
                    .setMaxSize(100 * 1024).setRequests(requests);

            Object result = new Uploader(options).execute();

            assertTrue(result instanceof List);
            assertEquals(1, sent.size());
            // The limit is checked against the Base64 text as sent, at most 102400 characters, not
            // against the JPEG bytes, which come to about three quarters of that.
            assertTrue(sent.get(0).length() <= 100 * 1024);
            byte[] jpeg = Base64.decode(sent.get(0), Base64.DEFAULT);
            int width = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
            assertTrue(width > 0 && width < side);
        } finally {
            // stop(0) shuts the server down at once, and the finally block does so even when an
            // assertion has failed.
            server.stop(0);
        }
    }
}
