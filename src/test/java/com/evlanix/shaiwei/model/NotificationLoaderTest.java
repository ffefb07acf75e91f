/*
 * Checks two paths of the notification loader: opening the page a pushed notification points to,
 * and taking queued push messages into its event list. The routing test creates a cate and a party
 * with an invitee through a logged-in user, then jumps on each type and waits for the expected
 * page. With no user set, a jump lands on the login page. The queue test drains NotifyReceiver's
 * pending messages through MainActivity and watches a listener as events are cleared.
 */
package com.evlanix.shaiwei.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evlanix.shaiwei.AppTestCase;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.MainActivity;
import com.evlanix.shaiwei.NotifyReceiver;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.gui.page.DateDetailsPage;
import com.evlanix.shaiwei.gui.page.FriendsPage;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.gui.page.MainPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationLoaderTest extends AppTestCase {

    /**
     * value2 is always 0 here, and the type and first value fill the JSON event.
     */
    private static String event(int type, int value1) {
        return "{\"event_type\":" + type + ",\"value1\":" + value1 + ",\"value2\":0}";
    }

    /**
     * Each jump uses the running activity and marks the notification as pushed.
     */
    private void jump(int type, int value1) {
        NotificationLoader.sTheOne.processAutoJump(controller.get(),
                new Notification(type, value1, 0, Notification.EventFrom.PUSHED));
    }

    @Test
    public void eachTypeOpensItsPageAndNoOneLoggedInOpensTheLogin() {
        User me = new User(newPhone(), "secret1");
        // The new cate's id is read from the add call's result, and the party offers that cate at
        // one time to a second new user.
        int cate = me.call("cate/editor/add", "name", "路由小馆", "address", "路由小馆", "latitude", "30",
                "longitude", "120").getJSONObject("result").getIntValue("id");
        int party = me.call("party/editor/update", "opt_cate_ids[0]", "" + cate, "opt_times[0]",
                "2030-01-01 12:00:00", "attender_ids[0]", "" + new User(newPhone(), "secret1").id).getJSONObject("result").getIntValue("id");
        launchLoggedIn(me);
        jump(Notification.T_NEW_REPLY, cate);
        // Waiting on the address text makes sure the page shows this cate, not merely that some
        // cate page opened.
        idleUntil("the cate", () -> page() instanceof CateDetailPage
                && text(page().getView(), R.id.cate_address_text_view).equals("路由小馆"));
        jump(Notification.T_FRIEND_CONFIRMED, 0);
        idleUntil("the friends", () -> page() instanceof FriendsPage);
        jump(Notification.T_PARTY_NEW_COMMENT, party);
        idleUntil("the party", () -> page() instanceof DateDetailsPage);
        jump(Notification.T_PARTY_DELETE, party);
        idleUntil("the party tab", () -> page() instanceof MainPage
                && ((ViewPager) page().getView().findViewById(R.id.pstab_pager)).getCurrentItem() == 3);
        // With no user info, the next jump opens the login page instead of the cate.
        GlobalDataManager.setUserInfo(null);
        jump(Notification.T_NEW_CATE, cate);
        idleUntil("the login", () -> page() instanceof LoginPage);
    }

    @Test
    public void queuedMessagesAreParsedAsTheirDataAndTheUnreadableDropped() {
        NotificationLoader loader = NotificationLoader.sTheOne;
        List<Boolean> told = new ArrayList<>();
        NotificationLoader.OnHasEventListener listener = told::add;
        loader.addListener(listener);
        try {
            // The queue gets three JSON events and one plain string that is not JSON.
            NotifyReceiver.sPendingMessages.addAll(Arrays.asList(event(5, 7), "新美食", event(5, 8), event(10, 9)));
            MainActivity.retrievePushedData(new Intent(), RuntimeEnvironment.getApplication());
            assertTrue(NotifyReceiver.sPendingMessages.isEmpty());
            // The plain string is dropped, and each of the three events notifies the listener once
            // with true.
            assertEquals(Arrays.asList(true, true, true), told);
            assertEquals(8, loader.getEventSummariesList().get(1).getValue1());

            told.clear();
            loader.clearEventByType(Notification.T_NEW_FRIEND_REQUEST);
            // Clearing a type that no event has tells the listener nothing.
            assertTrue(told.isEmpty());
            loader.clearByTypes(Collections.singleton(Notification.T_NEW_CATE));
            assertEquals(Collections.singleton(Notification.T_PARTY_CREATE), loader.getEventTypes());
            // Clearing a type that is present removes it, keeps the other type, and notifies the
            // listener once.
            assertEquals(Arrays.asList(true), told);
        } finally {
            // sTheOne is shared, so the listener is removed even when an assertion fails.
            loader.removeListener(listener);
        }
    }
}
