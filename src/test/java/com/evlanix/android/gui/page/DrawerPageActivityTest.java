/*
 * Checks that setting a new page on a DrawerPageActivity locks both drawers closed and stops the
 * previous page's drawer listener from firing. While the first page is shown, the right drawer is
 * unlocked and bound to a CheckBox and a listener. Opening it checks the box and logs one event.
 * After a second page is pushed, opening it again adds nothing to the log.
 */
package com.evlanix.android.gui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;

import com.evlanix.android.gui.page.DrawerPageActivity.DrawGravity;
import com.evlanix.android.gui.page.DrawerPageActivity.DrawerPageController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Uses PageStackTest's Application, so both page tests run under the same app type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PageStackTest.App.class)
public class DrawerPageActivityTest {

    public static class Host extends DrawerPageActivity {
    }

    public static class Page extends ActivityPage {
    }

    @Test
    public void aPageChangeLocksTheDrawersAndDropsThePagesListener() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PageActivity.setPage(new Page(), false);
        // Lets the page transaction finish before the host's drawer controller is used.
        shadowOf(Looper.getMainLooper()).idle();

        DrawerPageController controller = host.getDrawerController();
        DrawerLayout drawerLayout = (DrawerLayout) controller.getDrawerLayout();
        List<String> events = new ArrayList<>();
        CheckBox button = new CheckBox(host);
        controller.setRightDrawerView(new View(host), null);
        controller.unLockDrawer(DrawGravity.RIGHT);
        controller.bindDrawerWithCompoundButton(DrawGravity.RIGHT, button);
        controller.setOnDrawerOpenStatusChangedListener((gravity, opened) -> events.add(gravity + " " + opened));

        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(GravityCompat.END));
        // false opens without animation, so the lock state and callbacks change at once.
        drawerLayout.openDrawer(GravityCompat.END, false);
        assertTrue(button.isChecked());
        assertEquals("[RIGHT true]", events.toString());

        PageActivity.setPage(new Page(), true);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.END));
        // START is locked too, although only the right drawer was ever set up.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.START));
        drawerLayout.openDrawer(GravityCompat.END, false);
        // The log still has its single entry, so the first page's listener was no longer called.
        assertEquals("[RIGHT true]", events.toString());
    }
}
