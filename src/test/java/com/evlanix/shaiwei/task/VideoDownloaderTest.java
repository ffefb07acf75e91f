/*
 * Checks VideoDownloader's cache and error path. A video's cache file is the MD5 of its URL plus
 * .mp4, under ShaiweiPathUtil's video cache path. A cached file is returned without a request, and
 * a failed download reaches the subscriber's error callback as an IOException. The tests poll for
 * results, idling Robolectric's main looper between sleeps so that tasks posted to it run.
 */
package com.evlanix.shaiwei.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlanix.shaiwei.utils.EncryptUtil;
import com.evlanix.shaiwei.utils.ShaiweiPathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {

    @Test
    public void theCacheIsNamedByTheMd5OfTheUrl() throws Exception {
        // Nothing is cached yet, so the lookup gives null; 900150983cd24fb0d6963f7d28e17f72 is the
        // MD5 of "abc".
        assertNull(VideoDownloader.getVideoCacheFile("abc"));
        File file = new File(ShaiweiPathUtil.getVideoCachePath(), "900150983cd24fb0d6963f7d28e17f72.mp4");
        Files.write(file.toPath(), new byte[] {1});
        assertEquals(file.getPath(), VideoDownloader.getVideoCacheFile("abc"));
    }

    @Test
    public void aCachedVideoIsNotDownloadedAgain() throws Exception {
        String url = "http://127.0.0.1:9/cate/browser/get_video?video_id=1"; // nothing listens there
        File file = new File(ShaiweiPathUtil.getVideoCachePath(), EncryptUtil.toMd5(url) + ".mp4");
        Files.write(file.toPath(), new byte[] {1});
        // Nothing listens on port 9, so a path can only come from the cache; any network attempt
        // would fail instead.
        assertEquals(file.getPath(), download(url));
    }

    @Test
    public void aFailedDownloadReportsItsCause() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        VideoDownloader.startDownloadAsync("http://127.0.0.1:9/cate/browser/get_video?video_id=2") // nothing listens
                .subscribe(path -> { }, errors::add);
        // 500 rounds of 10 ms give the download about five seconds; if no error has arrived by
        // then, errors.get(0) throws and the test fails.
        for (int i = 0; i < 500 && errors.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(errors.get(0) instanceof IOException);
    }

    /**
     * Subscribes with only a success callback and returns the first path delivered, or null if
     * none arrives within about five seconds.
     */
    private static String download(String url) throws InterruptedException {
        List<String> result = new ArrayList<>();
        VideoDownloader.startDownloadAsync(url).subscribe(result::add);
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.isEmpty() ? null : result.get(0);
    }
}
