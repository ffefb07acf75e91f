/*
 * Drives the friends pages of the running app against the backend. Each test creates users,
 * follows and cates through User.call, launches the main activity logged in, then taps views and
 * waits with idleUntil until the page or adapter reaches the expected state. Contacts answers
 * every contact query from a static list that set refills, so each test declares its own phone
 * book before launching. The helpers share one path: find locates views in a tree, openFriends
 * opens the friends page from the drawer, and openFriend taps a friend's row. removeFriend answers
 * the confirmation dialog and any icon dialog that follows it.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evlanix.android.gui.listview.RefreshableExpandListView;
import com.evlanix.model.grouplist.TextGroupModel;
import com.evlanix.shaiwei.adapter.FriendsAdapter;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.gui.page.FriendCateListPage;
import com.evlanix.shaiwei.gui.page.FriendsPage;
import com.evlanix.shaiwei.gui.page.InviteFriendsPage;
import com.evlanix.shaiwei.view.LeftMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

/** J32 to J36: the friends list, requests, inviting from contacts, a friend's cates, removing a friend. */
public class FriendsJobsTest extends AppTestCase {

    /** the phone's contacts, as the Phone table gives them: name and number */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * Shared by every query. set clears it first, so a test sees only the contacts it names.
         * Each entry is a two-element name and number row, kept in the order set received them.
         */
        public static final List<String[]> rows = new ArrayList<>();

        /** the phone's contacts: name, number, name, number... */
        public static void set(String... nameThenNumber) {
            rows.clear();
            // Arguments are read two at a time. An odd count makes the last name index past the
            // end and throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nameThenNumber.length; i += 2) {
                rows.add(new String[] {nameThenNumber[i], nameThenNumber[i + 1]});
            }
            // Registers this provider under the contacts authority, so the app's ContactsContract
            // queries reach query below.
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns and adds each row as is. The
            // projection must therefore have exactly two columns, name before number, or addRow
            // throws. The uri, selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as ready; its only state is the static rows.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Depth-first search in child order that checks root itself first. It returns the first view
     * that is an instance of type, or null when none is, so callers that dereference the result
     * rely on the view being there.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int cateOf(User user, String name) {
        // Creates a cate for user with a fixed address and coordinates, and returns its id from
        // the result object. Only the name varies between tests.
        return user.call("cate/editor/add", "name", name, "address", "路", "latitude", "30", "longitude", "120")
                .getJSONObject("result").getIntValue("id");
    }

    /** opens FriendsPage from the left drawer and waits for its groups */
    private RefreshableExpandListView openFriends(MainActivity activity, int groups) {
        // Searches the whole window rather than a page, because the drawer menu is outside the
        // page views.
        LeftMenuListView menu = find(activity.getWindow().getDecorView(), LeftMenuListView.class);
        // Position 0 of the drawer menu is the friends entry, as the wait for FriendsPage below
        // confirms.
        menu.performItemClick(null, 0, 0);
        idleUntil("the friends page", () -> page() instanceof FriendsPage);
        RefreshableExpandListView list = find(page().getView(), RefreshableExpandListView.class);
        // Callers pass the total group count. In these tests that is two groups present even with
        // no friends, plus one per initial letter: no friends gives 2, one friend under Z gives 3.
        idleUntil("the friends", () -> adapter(list).getGroupCount() == groups);
        return list;
    }

    private static FriendsAdapter adapter(ExpandableListView list) {
        // Assumes the list's adapter is a FriendsAdapter; any other adapter throws
        // ClassCastException.
        return (FriendsAdapter) list.getExpandableListAdapter();
    }

    private static View child(ExpandableListView list, int group, int child) {
        // Asks the adapter for the row with no view to reuse, so the result does not depend on
        // what the list has laid out.
        return adapter(list).getChildView(group, child, false, null, list);
    }

    /** the friend's row, tapped */
    private FriendCateListPage openFriend(RefreshableExpandListView list, int group) {
        // The item click needs a flat position. getPackedPositionForChild packs group and child,
        // and getFlatListPosition turns that into an index that also counts group headers.
        list.performItemClick(child(list, group, 0),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        idleUntil("the friend's cates", () -> page() instanceof FriendCateListPage);
        return (FriendCateListPage) page();
    }

    @Test
    public void friendsAreGroupedByPinyinWithTheirCateCountsAndAPullReloadsThem() {
        User me = new User(newPhone(), "secret1");
        User zhang = new User(newPhone(), "secret1");
        User li = new User(newPhone(), "secret1");
        // Two cates for 张三, so his row must later show a count of 2.
        cateOf(zhang, "面馆");
        cateOf(zhang, "茶馆");
        me.call("user/friends/concern", "phones", zhang.phone, "names", "张三");
        MainActivity activity = launchLoggedIn(me);
        // the friends page counts the cates of the main page's lists
        idleUntil("张三's cates on the main page", () -> GlobalDataManager.getCateListByFriendId(zhang.id).size() == 2);
        // Three groups: the two fixed ones plus Z for 张三.
        RefreshableExpandListView list = openFriends(activity, 3);

        assertEquals("Z", ((TextGroupModel) adapter(list).getGroup(2)).getText());
        assertEquals("张三", text(child(list, 2, 0), R.id.name_text_view));
        // The count text carries two trailing spaces, exactly as the view sets it.
        assertEquals("2  ", text(child(list, 2, 0), R.id.cate_count_text_view));

        // 李四 is followed on the server only after the list has loaded, so he appears only if the
        // pull gesture makes the page fetch again.
        me.call("user/friends/concern", "phones", li.phone, "names", "李四");
        long now = SystemClock.uptimeMillis();
        // A 390-pixel downward drag from near the top, with all events at one timestamp, is what
        // triggers the reload. The events must come in down, move, up order.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
        idleUntil("the reloaded friends", () -> adapter(list).getGroupCount() == 4);
        // L sorts before Z, so 李四's group takes index 2 and Z moves to 3.
        assertEquals("L", ((TextGroupModel) adapter(list).getGroup(2)).getText());
        assertEquals("李四", text(child(list, 2, 0), R.id.name_text_view));
    }

    @Test
    public void aRequestIsAcceptedUnderTheContactsNameOrIgnored() {
        User me = new User(newPhone(), "secret1");
        User wang = new User(newPhone(), "secret1");
        User zhao = new User(newPhone(), "secret1");
        // Both users follow me, which the app shows as requests. Only wang is in my contacts.
        wang.call("user/friends/concern", "phones", me.phone, "names", "me");
        zhao.call("user/friends/concern", "phones", me.phone, "names", "me");
        Contacts.set("王五", wang.phone);
        // Two groups, since there are no friends yet.
        RefreshableExpandListView list = openFriends(launchLoggedIn(me), 2);
        idleUntil("the requests", () -> list.findViewById(R.id.agree_button) != null);
        // Three parents up from an agree button is the container. Its children from index 2 onward
        // are the request rows.
        ViewGroup requests = (ViewGroup) list.findViewById(R.id.agree_button).getParent().getParent().getParent();

        View wangRow = requests.getChildAt(2);
        assertEquals("王五", text(wangRow, R.id.name_text_view));
        // zhao is not in the contacts, so his row shows the unknown_phone_number string instead of
        // a name.
        assertEquals(getString(R.string.unknown_phone_number), text(requests.getChildAt(3), R.id.name_text_view));
        // Agreeing makes wang a friend under his contact name, which adds the W group.
        click(wangRow, R.id.agree_button);
        idleUntil("the friend", () -> adapter(list).getGroupCount() == 3);
        assertEquals("王五", text(child(list, 2, 0), R.id.name_text_view));

        // Once wang's request is gone, zhao's row has moved up to index 2.
        click(requests.getChildAt(2), R.id.ignore_button);
        idleUntil("the ignored request", () -> GlobalDataManager.getFriendRequests().isEmpty());
        // The server's request list is checked too, so ignoring must remove the request remotely,
        // not only from GlobalDataManager.
        assertEquals("[]", me.call("user/friends/list").getJSONObject("result").getString("requests"));
    }

    @Test
    public void contactsNotYetFriendsAreFollowedAndThoseNotRegisteredGetTheSms() {
        User me = new User(newPhone(), "secret1");
        User zhang = new User(newPhone(), "secret1");
        User wang = new User(newPhone(), "secret1");
        // A bare phone number with no account behind it.
        String zhao = newPhone();
        me.call("user/friends/concern", "phones", zhang.phone, "names", "张三");
        // The contacts mix an existing friend, a registered non-friend, an unregistered number and
        // the user's own phone.
        Contacts.set("张三", zhang.phone, "王五", wang.phone, "赵六", zhao, "我", me.phone);
        RefreshableExpandListView list = openFriends(launchLoggedIn(me), 3);
        click(list, R.id.add_friend_button);
        idleUntil("the invite page", () -> page() instanceof InviteFriendsPage);

        // Submitting without touching the rows must follow both wang and zhao, as the server's
        // friend list then shows.
        click(page().getView(), R.id.submit_button);
        idleUntil("the friends page", () -> page() instanceof FriendsPage);
        String friends = me.call("user/friends/list").getJSONObject("result").getString("friends");
        assertTrue(friends, friends.contains(wang.phone) && friends.contains(zhao));
        // Only the last sent SMS is read. Its destination must be zhao, the one number without an
        // account.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(zhao, sms.getDestinationAddress());
        // The invitation text must contain a link to the backend host named by the shaiwei.backend
        // system property.
        assertTrue(sms.getText(), sms.getText().contains("http://" + System.getProperty("shaiwei.backend") + "/"));
    }

    @Test
    public void aFriendsCatesShowByRatingAndATapOpensThatCate() {
        User me = new User(newPhone(), "secret1");
        User zhang = new User(newPhone(), "secret1");
        int noodles = cateOf(zhang, "面馆");
        int tea = cateOf(zhang, "茶馆");
        // Only the tea house gets a remark with rate 1, so it must sort before the noodle shop
        // even though it was added later.
        zhang.call("cate/editor/remark", "cate_id", String.valueOf(tea), "rate", "1", "desc", "好");
        me.call("user/friends/concern", "phones", zhang.phone, "names", "张三");
        MainActivity activity = launchLoggedIn(me);
        // a friend's page lists the cates of the main page's lists
        idleUntil("张三's cates on the main page", () -> GlobalDataManager.getCateListByFriendId(zhang.id).size() == 2);
        // Group 2 is Z, holding 张三, the only friend.
        FriendCateListPage page = openFriend(openFriends(activity, 3), 2);
        ListView cates = find(page.getView(), ListView.class);
        idleUntil("the cates", () -> cates.getAdapter() != null);

        // Header views come before the cates in list positions, so every index is offset by their
        // count.
        int first = cates.getHeaderViewsCount();
        // getItemIdAtPosition gives the adapter's item id, which must equal the cate id from the
        // server.
        assertEquals(tea, cates.getItemIdAtPosition(first));
        assertEquals(noodles, cates.getItemIdAtPosition(first + 1));
        assertEquals("面馆", text(cates.getAdapter().getView(first + 1, null, cates), R.id.cate_name_text_view));
        // The click passes the noodle row's position and id. The detail page it opens is titled
        // with the cate's name.
        cates.performItemClick(null, first + 1, cates.getItemIdAtPosition(first + 1));
        idleUntil("the cate's page", () -> page() instanceof CateDetailPage);
        assertEquals("面馆", controller.get().getTitle().toString());
    }

    /** taps the trash button and confirms; returns what the app answered with a dialog, if anything */
    private String removeFriend() {
        // A one-element array lets the dialog lambdas hand the answer back. It stays null if no
        // icon dialog comes.
        String[] answer = new String[1];
        // Handlers are registered before the tap. The outer one answers the confirmation, and
        // inside it a second handler waits for the icon dialog the app may show after the positive
        // button.
        whenDialogShows(confirm -> {
            whenDialogShows(icon -> {
                // The icon dialog's title is the answer; its decor view is then tapped as a user
                // would.
                answer[0] = text(icon.getWindow().getDecorView(), R.id.title_text_view);
                icon.getWindow().getDecorView().performClick();
            });
            confirm.findViewById(R.id.msg_dlg_positive_button).performClick();
        });
        // The trash button is the right image button of the friend page's custom action bar.
        click(controller.get().getActionBar().getCustomView(), R.id.action_bar_right_image_button);
        // Stops on either outcome: an icon dialog's text, or the return to FriendsPage after a
        // removal.
        idleUntil("the answer", () -> answer[0] != null || page() instanceof FriendsPage);
        return answer[0];
    }

    @Test
    public void aFriendIsRemovedAfterConfirmingUnlessInAParty() {
        User me = new User(newPhone(), "secret1");
        User zhang = new User(newPhone(), "secret1");
        User li = new User(newPhone(), "secret1");
        // Both friends are followed in one call, with phones and names joined by semicolons in the
        // same order.
        me.call("user/friends/concern", "phones", zhang.phone + ";" + li.phone, "names", "张三;李四");
        // A party with li as attender makes li the friend who cannot be removed.
        me.call("party/editor/update", "opt_cate_ids[0]", String.valueOf(cateOf(me, "面馆")),
                "opt_times[0]", "2026-12-24 19:00:00", "attender_ids[0]", String.valueOf(li.id));
        MainActivity activity = launchLoggedIn(me);

        // Four groups: the fixed two plus L and Z. Group 3 is Z, so 张三 is opened first.
        openFriend(openFriends(activity, 4), 3);
        // No dialog answer means the removal went through and the app went back to FriendsPage.
        assertEquals(null, removeFriend());
        String friends = me.call("user/friends/list").getJSONObject("result").getString("friends");
        assertTrue(friends, !friends.contains(zhang.phone) && friends.contains(li.phone));

        RefreshableExpandListView list = find(page().getView(), RefreshableExpandListView.class);
        // With 张三 gone only L is left, which gives three groups.
        idleUntil("the friends left", () -> adapter(list).getGroupCount() == 3);
        openFriend(list, 2);
        // Removing li, who attends a party, is refused with delete_friend_in_date, and the
        // friend's page stays open.
        assertEquals(getString(R.string.delete_friend_in_date), removeFriend());
        assertTrue(page() instanceof FriendCateListPage);
    }
}
