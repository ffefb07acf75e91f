/*
 * Drives the app's handling of push messages end to end in Robolectric and checks where each one
 * leads. Each test logs a user in, feeds messages in through `PushManager.deliverNotification` or
 * a notification-click broadcast, and then asserts on the page shown, the dialogs, the tab dots,
 * the pending queue and the event types that `NotificationLoader` has recorded. `pushInFront`
 * covers a message that arrives while the activity is showing. `tap` follows a status-bar
 * notification back into the running `controller`. All state lives in the inherited `controller`
 * and `server` and in static fields of the app, so the order of steps inside a test matters.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.gui.page.FriendsPage;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.gui.page.MainPage;
import com.evlanix.shaiwei.model.NotificationLoader;
import com.evlanix.shaiwei.view.LeftMenuListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

public class PushJobsTest extends AppTestCase {

    /**
     * Builds the JSON payload of a push. `value2` is always 0, so, for example, `event(5, 7)`
     * gives `{"event_type":5,"value1":7,"value2":0}`.
     */
    static String event(int type, int value1) {
        return "{\"event_type\":" + type + ",\"value1\":" + value1 + ",\"value2\":0}";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates a cate for `user` through the editor endpoint and returns `result.id` from the
     * reply. The name is also sent as the address, with fixed coordinates 30/120. That is why
     * later checks look for the name in the address text.
     */
    private static int cateOf(User user, String name) {
        return user.call("cate/editor/add", "name", name, "address", name, "latitude", "30", "longitude", "120")
                .getJSONObject("result").getIntValue("id");
    }

    /**
     * Depth-first, pre-order search that can return `root` itself. It returns the first match in
     * child order, or null when no view of that type exists.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // For a view that is not a `ViewGroup`, the condition fails at once, so a leaf that does
        // not match ends the search with null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** pushes a notification while the app is in front, and answers the dialog it shows 200 ms later */
    private static void pushInFront(String title, String detail, int button, List<String> shown) {
        // The JSON from `event` goes in as the last argument, and that is the string the app
        // parses.
        PushManager.deliverNotification(app(), title, "", detail);
        // Idling runs the delivery's posted work first; only then is the clock moved on to when
        // the dialog is expected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // The handler records the dialog's title in `shown` and presses `button`. Callers use
        // `shown` to check that exactly one dialog per push appeared, and which one it was.
        whenDialogShows(d -> {
            View v = d.getWindow().getDecorView();
            shown.add(text(v, R.id.title));
            click(v, button);
        });
        // Lets the work posted by the button click run before the caller asserts on pages or tab
        // dots.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps the status-bar notification; Android hands its MainActivity intent to the running one */
    private ActivityController<MainActivity> tap(String title) {
        NotificationManager bar = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every active notification whose title matches has its content intent sent, not just the
        // first one.
        for (StatusBarNotification n : bar.getActiveNotifications()) {
            if (title.equals(n.getNotification().extras.getString(android.app.Notification.EXTRA_TITLE))) {
                try {
                    n.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled intent is turned into a failed assertion, so a notification that
                    // cannot be tapped fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the activity intent that was started to the existing controller as a new intent.
        // The controller is returned so the caller can chain `restart().resume()`.
        return controller.newIntent(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pushIsBoundWhenTheLauncherFindsTheSessionRestartsOnResumeAndStopsAtLogout() {
        User me = new User(newPhone(), "secret1");
        MainActivity activity = launchLoggedIn(me);
        // Waits until the server has recorded a push channel for this user. The message of the
        // assertion that follows is the channel itself, so a failure shows its value.
        idleUntil("the binding", () -> server.pushChannel(me.id) != null);
        assertTrue(server.pushChannel(me.id), server.pushChannel(me.id).endsWith("/3"));

        // Stopping push and then cycling pause and resume checks that resuming turns push back on.
        PushManager.stopWork(activity);
        controller.pause().resume();
        assertTrue(PushManager.isPushEnabled(activity));

        LeftMenuListView menu = find(activity.getWindow().getDecorView(), LeftMenuListView.class);
        // Group 1 is expanded first because the flat position of child (1,1) is only valid while
        // its group is open.
        menu.expandGroup(1);
        // The confirming dialog that the menu item raises is answered before the click, so the
        // positive button is pressed as soon as the dialog appears.
        whenDialogShows(d -> d.findViewById(com.evlanix.android.R.id.msg_dlg_positive_button).performClick());
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        idleUntil("the login page", () -> page() instanceof LoginPage);
        assertFalse(PushManager.isPushEnabled(activity));
    }

    @Test
    public void inFrontTheDialogOffersToOpenTheNewCate() {
        User me = new User(newPhone(), "secret1");
        User friend = new User(newPhone(), "secret1");
        cateOf(friend, "老店");
        me.call("user/friends/concern", "phones", friend.phone, "names", "朋友");
        launchLoggedIn(me);
        // Waits until the friend's first cate is loaded, so the second cate created below is one
        // that the app has not loaded yet.
        idleUntil("the main page's lists", () -> GlobalDataManager.getCateListByFriendId(friend.id).size() == 1);
        int cate = cateOf(friend, "推送小馆");
        List<String> shown = new ArrayList<>();
        pushInFront("朋友发布了新美食", event(5, cate), R.id.checkButton, shown);
        assertEquals(Arrays.asList("朋友发布了新美食"), shown);
        idleUntil("the cate's detail", () -> page() instanceof CateDetailPage);
        // The address is matched against the name because `cateOf` saves the name as the address.
        idleUntil("the cate's address", () -> text(page().getView(), R.id.cate_address_text_view).contains("推送小馆"));
        assertEquals("推送小馆", controller.get().getTitle().toString());
    }

    @Test
    public void inTheBackgroundItIsQueuedWithTheShortcutCountAndATapBringsTheAppForward() {
        User me = new User(newPhone(), "secret1");
        int cate = cateOf(me, "后台小馆");
        launchLoggedIn(me);
        // Pausing and stopping the activity puts the app in the background, which is the case
        // where messages are queued instead of shown as dialogs.
        controller.pause().stop();
        PushManager.deliverNotification(app(), "新好友", "", event(3, 0));
        PushManager.deliverNotification(app(), "新评论", "", event(2, cate));
        shadowOf(Looper.getMainLooper()).idle();
        // Both messages wait in the static queue; neither has been shown yet.
        assertEquals(2, NotifyReceiver.sPendingMessages.size());
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // The most recent broadcast must be the launcher request that installs a shortcut, and it
        // must carry an icon.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        // The controller is restarted and resumed after the new intent so the activity comes back
        // to the front and handles the tapped message.
        tap("新评论").restart().resume();
        // Advances the main looper by one second so delayed work posted on resume can run before
        // the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("the commented cate", () -> page() instanceof CateDetailPage);
        assertTrue(NotifyReceiver.sPendingMessages.isEmpty());
        // After the tap, the queue is drained and both queued event types, 2 and 3, are recorded
        // for the dots. The last broadcast then asks the launcher to uninstall the shortcut.
        assertEquals(new HashSet<>(Arrays.asList(2, 3)), NotificationLoader.sTheOne.getEventTypes());
        broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT",
                broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aCancelledPartyIsOnlyConfirmedInFrontAndItsTapOpensThePartyTab() {
        launchLoggedIn(new User(newPhone(), "secret1"));
        List<String> shown = new ArrayList<>();
        // In front, an event of type 12 only shows its confirming dialog. The main page stays put
        // and no event type is recorded for a dot.
        pushInFront("派对已取消", event(12, 1), R.id.checkButton, shown);
        assertEquals(Arrays.asList("派对已取消"), shown);
        assertTrue(page() instanceof MainPage);
        assertTrue(NotificationLoader.sTheOne.getEventTypes().isEmpty());
        tap("派对已取消");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the same message afterwards must switch the main page's pager to item 3.
        idleUntil("the party tab", () -> page() instanceof MainPage
                && ((ViewPager) page().getView().findViewById(R.id.pstab_pager)).getCurrentItem() == 3);
    }

    @Test
    public void aTapWithNoOneLoggedInOpensItsPageOnceLoggedIn() {
        User me = new User(newPhone(), "secret1");
        // The click broadcast is sent to the app's own package with nobody logged in. The activity
        // it starts becomes the launch intent for a fresh controller.
        app().sendBroadcast(new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK).setPackage(app().getPackageName())
                .putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "好友已确认")
                .putExtra(PushConstants.EXTRA_EXTRA, event(4, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        idleUntil("the login page", () -> page() instanceof LoginPage);
        View login = page().getView();
        type(login, R.id.account_name_editor, me.phone);
        type(login, R.id.password_editor, me.password);
        click(login, R.id.sign_in_button);
        // After logging in through the real login form, the page that the tapped event of type 4
        // leads to is the friends page.
        idleUntil("the friends page", () -> page() instanceof FriendsPage);
    }

    @Test
    public void dotsMarkNewEventsUntilTheirTabIsShown() {
        launchLoggedIn(new User(newPhone(), "secret1"));
        View main = page().getView();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) main.findViewById(R.id.ps_tabs);
        // The left-hand image in the custom action bar is the menu dot; before any push, it has no
        // drawable.
        ImageView menuDot = (ImageView) controller.get().getActionBar().getCustomView()
                .findViewById(R.id.action_bar_left_imageview);
        assertNull(menuDot.getDrawable());
        List<String> shown = new ArrayList<>();
        // Each push is dismissed with the ignore button, so its only lasting effect is the dots.
        // The three payloads light tabs 1 and 3 and the menu dot.
        pushInFront("新美食", event(5, 1), R.id.ignoreButton, shown);
        pushInFront("新派对", event(10, 1), R.id.ignoreButton, shown);
        pushInFront("新好友", event(3, 0), R.id.ignoreButton, shown);
        assertEquals(3, shown.size());
        assertTrue(tabs.isIndicatorShown(1));
        assertTrue(tabs.isIndicatorShown(3));
        assertNotNull(menuDot.getDrawable());

        // the dots are still there on the main page after another page
        find(controller.get().getWindow().getDecorView(), LeftMenuListView.class).performItemClick(null, 0, 0);
        idleUntil("the friends page", () -> page() instanceof FriendsPage);
        PageActivity.goPreviousPage();
        idleUntil("the main page", () -> page() instanceof MainPage);
        // The strip is looked up again on the page that is now current, so the checks apply to the
        // main page as it is shown after coming back.
        tabs = (PagerSlidingTabStrip) page().getView().findViewById(R.id.ps_tabs);
        assertTrue(tabs.isIndicatorShown(1));
        assertTrue(tabs.isIndicatorShown(3));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabs.isIndicatorShown(1));
        assertTrue(tabs.isIndicatorShown(3));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabs.isIndicatorShown(3));
        // Once tabs 1 and 3 have both been shown, only event type 3 is still recorded.
        assertEquals(new HashSet<>(Arrays.asList(3)), NotificationLoader.sTheOne.getEventTypes());
    }
}
