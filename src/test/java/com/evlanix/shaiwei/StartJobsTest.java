/*
 * Covers what happens when the app starts. The tests check that a saved session is kept across a
 * new launch with the user's friends loaded and that the top page survives recreation. They also
 * check that an offered update is downloaded for the installer when accepted and, when declined,
 * leads to login or closes the app depending on whether it is required. The last test checks that
 * analytics, location and the cache folder start up with the app.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.UpdateVersionTask;
import com.evlanix.district.CityPinyinGroupFactory;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.gui.page.MainPage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1 launch, J2 update, J49 analytics, J50 location, J51 cache folders. */
public class StartJobsTest extends AppTestCase {

    /**
     * Resets the server's version numbers after each test, so a later test never starts with an
     * update dialog.
     */
    @After
    public void noUpdateOffered() {
        server.setVersions(0, 0);
    }

    @Test
    public void launchShowsLoginThenKeepsTheSessionWithTheFriendsLoaded() {
        User friend = new User(newPhone(), "secret1");
        User me = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", "老王");

        launchLoggedIn(me);
        // Fully destroying the first activity before launching again means only stored session
        // data can skip the login page.
        controller.pause().stop().destroy();
        launch();
        idleUntil("the main page of the kept session", () -> page() instanceof MainPage);

        assertEquals(me.id, GlobalDataManager.getUserInfo().getId());
        assertEquals(friend.phone, GlobalDataManager.getFriends().get(0).getPhone_number());
        // The city list must also be filled in, so the district data is loaded during startup as
        // well.
        assertTrue(CityPinyinGroupFactory.instance().getCityItems().size() > 0);
    }

    @Test
    public void aRecreatedActivityKeepsTheTopPageCurrent() {
        launchLoggedIn(new User(newPhone(), "secret1"));
        // After recreation and a drained looper, `PageActivity`'s current page must still be the
        // main page.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PageActivity.getCurrentPage() instanceof MainPage);
    }

    @Test
    public void confirmingAnOfferedUpdateDownloadsItForTheInstaller() throws Exception {
        File apk = File.createTempFile("client", ".apk");
        // A 4-byte file is served as the update, so the length of the downloaded file proves that
        // the whole file arrived.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        server.setApkFile(apk.toPath());
        // Versions (2, 0) offer an update that can be declined. The declining tests below use (2,
        // 0) to reach login and (2, 2) to make the app finish.
        server.setVersions(2, 0);

        MainActivity activity = launch();
        whenDialogShows(d -> d.findViewById(R.id.msg_dlg_positive_button).performClick());
        // A one-element array lets the lambda passed to `idleUntil` keep the intent it finds,
        // since a local variable captured by a lambda cannot be reassigned.
        Intent[] install = new Intent[1];
        idleUntil("the installer", () -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(UpdateVersionTask.APK_MIME_TYPE, install[0].getType());
        // The installer is opened with `ACTION_VIEW` on the downloaded file, using the APK MIME
        // type.
        assertEquals(4, new File(install[0].getData().getPath()).length());
    }

    @Test
    public void decliningAnOptionalUpdateGoesOnToLogin() {
        server.setVersions(2, 0);
        launch();
        // Wrapping the click in `assertTrue` fails the test if the negative button has no click
        // listener.
        whenDialogShows(d -> assertTrue(d.findViewById(R.id.msg_dlg_negative_button).performClick()));
        idleUntil("the login page", () -> page() instanceof LoginPage);
    }

    @Test
    public void decliningARequiredUpdateLeavesTheApp() {
        server.setVersions(2, 2);
        MainActivity activity = launch();
        whenDialogShows(d -> assertTrue(d.findViewById(R.id.msg_dlg_negative_button).performClick()));
        idleUntil("the app to leave", activity::isFinishing);
    }

    @Test
    public void analyticsLocationAndCachesStartWithTheApp() {
        // The recorded analytics events are cleared first, so index 0 below is the first event of
        // this launch.
        MobclickAgent.EVENTS.clear();
        MainActivity activity = launch();
        idleUntil("a location fix", () -> Utility.getLocation(0) != null);

        BDLocation fix = Utility.getLocation(0);
        // The fix is expected to report `成都市` as its city.
        assertEquals("成都市", fix.getCity());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shaiwei").isDirectory());
        assertTrue(MobclickAgent.EVENTS.toString(), MobclickAgent.EVENTS.get(0).startsWith("onResume"));

        ((ShaiweiApplication) RuntimeEnvironment.getApplication())
                .handleException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(MobclickAgent.EVENTS.toString(), MobclickAgent.EVENTS.toString().contains("boom"));
        assertNotNull(activity);
        // the launcher's answers end here, not in the next test's app
        idleUntil("the login page", () -> page() instanceof LoginPage);
    }
}
