/*
 * Runs UpdateVersionTask against a local HTTP server. A URL the server does not serve must make
 * the task's dialog show its error text and start no activity. The served APK must be downloaded
 * and handed to an ACTION_VIEW intent with APK_MIME_TYPE, whose file holds exactly the served
 * bytes.
 */
package com.evlanix.android.gui.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evlanix.android.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTaskTest {
    /**
     * 20000 bytes, all zero except the last, which is set to 7 before any download, so the byte
     * comparison also catches a truncated file.
     */
    private static final byte[] APK = new byte[20000];

    @Test
    public void handsTheDownloadedApkToTheInstallerOrShowsWhyNot() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into host.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/download/client.apk", exchange -> {
            // Sending the length up front gives the client a fixed-length body.
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        APK[APK.length - 1] = 7;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // The path lies outside the only registered context, so the server answers with an
            // error status.
            new UpdateVersionTask(activity, host + "/download/missing.apk", true);
            View error = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.errorMsgTextView);
            // Polls for up to about 5 s until the task's failure reaches the dialog on the main
            // looper.
            for (int i = 0; i < 500 && error.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, error.getVisibility());
            // The failed download must not start an installer.
            assertNull(shadowOf(activity).getNextStartedActivity());

            new UpdateVersionTask(activity, host + "/download/client.apk", true);
            Intent install = null;
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(UpdateVersionTask.APK_MIME_TYPE, install.getType());
            // The intent's data path points to a local file, which is read back and compared byte
            // for byte.
            assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
