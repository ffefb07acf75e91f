/*
 * Exercises the party screens end to end. Parties, cates and friendships are set up on the backend
 * through User.call, and the app is launched logged in. Each test then drives the party tab, the
 * add page, the detail page or its comments with taps and touches, and reads back both the views
 * and the server's answers. After most taps the main looper is idled so the app's posted work runs
 * before assertions. iconDialogText is the one shared field: answerIconDialog writes it from a
 * dialog callback, and a test reads it after a wait.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evlanix.model.grouplist.PinyinGroupFactory.PinyinGroupItemModel;
import com.evlanix.shaiwei.adapter.MainPagePagerAdapter;
import com.evlanix.shaiwei.gui.page.AddDatePage;
import com.evlanix.shaiwei.gui.page.DateDetailsPage;
import com.evlanix.shaiwei.gui.page.DateTimeSelectPage;
import com.evlanix.shaiwei.gui.page.MainPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PartyJobsTest extends AppTestCase {

    /** A new user whom me and who me follow. */
    private User friendOf(User me, String name) {
        // Each side follows the other, which makes them friends. The friend stores me under the
        // name "me".
        User friend = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", name);
        friend.call("user/friends/concern", "phones", me.phone, "names", "me");
        return friend;
    }

    private static int cate(User user, String name) {
        // The default city id. Tests that need cates elsewhere pass their own.
        return cate(user, name, "510100");
    }

    private static int cate(User user, String name, String city) {
        // Address, category, remark and coordinates are fixed; only name and city vary. Returns
        // the new cate's id.
        return user.call("cate/editor/add", "name", name, "address", "a street", "city_id", city,
                "category", "1", "remark", "good", "latitude", "30.66", "longitude", "104.06")
                .getJSONObject("result").getIntValue("id");
    }

    private static String later(int days) {
        // The multiplication is done in long so larger day counts cannot overflow int; 2 days adds
        // 172800000 ms. The result is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(System.currentTimeMillis() + days * 86400000L);
    }

    /** The sponsor asks the others to a party at the cates, in two and in three days; returns its id. */
    private static int party(User sponsor, int[] cates, User... others) {
        // Two option times, two and three days ahead. Cate and attender parameters are indexed
        // from 0 in array order.
        List<String> params = new ArrayList<>(List.of("opt_times[0]", later(2), "opt_times[1]", later(3)));
        for (int i = 0; i < cates.length; i++) {
            params.addAll(List.of("opt_cate_ids[" + i + "]", "" + cates[i]));
        }
        for (int i = 0; i < others.length; i++) {
            params.addAll(List.of("attender_ids[" + i + "]", "" + others[i].id));
        }
        // Returns party_id from the result.
        return sponsor.call("party/editor/update", params.toArray(new String[0]))
                .getJSONObject("result").getIntValue("party_id");
    }

    /** Shows the fourth tab of the main page, as a tap on its title would; returns its list. */
    private RecyclerView partyTab() {
        // The tab strip's first child holds the tab titles, and its child 3 is the fourth tab.
        // Clicking it switches the pager, whose item 3 supplies the list.
        View main = page().getView();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.ps_tabs)).getChildAt(0)).getChildAt(3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pstab_pager);
        return (RecyclerView) ((MainPagePagerAdapter) pager.getAdapter()).getItem(3).getView();
    }

    /** A finger on the view at (x, y), moved by dy, then lifted after a pause. */
    private static void touch(View view, float x, float y, float dy) {
        // All events share one down time. Moves come 100 ms apart over ten steps, each adding a
        // tenth of dy: dy -100 gives y-10, y-20 and so on up to y-100. The up event comes at 2000
        // ms. With dy 0 the loop is skipped, leaving only down and up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && dy != 0; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling lets the app finish what the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(RecyclerView list, int position) {
        // findViewByPosition returns only laid-out rows, which is why callers scroll before
        // reading far positions.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Section headers are bare TextViews and are read as their text. Party rows are read as
        // submitter and info joined by a space.
        return row instanceof TextView ? ((TextView) row).getText().toString()
                : text(row, R.id.dateSubmitter) + " " + text(row, R.id.dateInfos);
    }

    @Test
    public void partyListShowsWaitingPartiesFirstPagesAndOpensDetail() {
        User me = new User(newPhone(), "secret1");
        User friend = friendOf(me, "Bob");
        int bobs = cate(friend, "Hotpot");
        int noodles = cate(me, "Noodles");
        // Bob joins my party, so it carries an answer.
        friend.call("party/editor/join", "party_id", "" + party(me, new int[] {noodles}, friend), "prefer_cate_id", "" + noodles,
                "prefer_time_index", "0");
        // 21 parties from Bob, one more than the first load shows: 21 items means the header plus
        // 20 parties.
        for (int i = 0; i < 21; i++) {
            party(friend, new int[] {bobs}, me);
        }
        launchLoggedIn(me);
        RecyclerView list = partyTab();
        idleUntil("the parties", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("等待回复", row(list, 0));
        // Bob's rows name him as submitter.
        assertEquals("Bob 1人参加", row(list, 1));
        // With parties listed, the slogan for an empty tab is hidden.
        assertFalse(page().getView().findViewById(R.id.addDateSloganTextView).isShown());

        // A drag of -100000 reaches the end of the list, which loads the next page.
        touch(list, 100, 400, -100000);
        // 24 items: the first 21 plus the last waiting party, the handled header and my party.
        idleUntil("the next page", () -> list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(23);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已处理", row(list, 22));
        // My party names 我 as submitter. Its count is one higher than on Bob's rows because Bob
        // has joined it.
        assertEquals("我 2人参加", row(list, 23));

        View last = list.getLayoutManager().findViewByPosition(23);
        // A touch with no movement inside the row acts as a tap and opens the party's detail.
        touch(list, last.getLeft() + 10, last.getTop() + 10, 0);
        assertTrue(page() instanceof DateDetailsPage);
    }

    /** The view showing text under root, else null. */
    private static View find(View root, String text) {
        // Matches only a TextView whose whole text equals text and that is shown, so hidden copies
        // are skipped. Children are searched depth-first in order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tapRow(ListView list, String text) {
        // Idles first so the list holds its items before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are PinyinGroupItemModel rows matched by substring, and the first match is
            // tapped.
            if (((PinyinGroupItemModel) list.getAdapter().getItem(i)).getText().contains(text)) {
                // setSelection brings the row on screen. After idling, its child view sits at i
                // minus the first visible position.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row contains the text.
        throw new AssertionError(text + " not in the list");
    }

    /**
     * Written by the answerIconDialog handler. It keeps an earlier dialog's text if no new dialog
     * shows.
     */
    private String iconDialogText;

    /** The next icon dialog is read and tapped away. */
    private void answerIconDialog() {
        // The handler must be registered before the action that shows the dialog. It records the
        // title, then taps the decor view as a user would.
        whenDialogShows(d -> {
            iconDialogText = text(d.getWindow().getDecorView(), R.id.title_text_view);
            d.getWindow().getDecorView().performClick();
        });
    }

    /** Taps a button of the page shown and lets the app act on it. */
    private void tap(int id) {
        click(page().getView(), id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToast(int id) {
        // Only the latest toast is compared, so earlier toasts are not checked.
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the day that many days from today in the calendar, choosing the spans of the dialog it opens. */
    private Calendar tapDay(int days, Consumer<Dialog> spans) {
        // The target day is counted in a Locale.CHINA calendar. Its month, compared with this
        // month's and without the year, decides which calendar view is searched: calendarView for
        // this month, calendarView2 otherwise.
        Calendar day = Calendar.getInstance(Locale.CHINA);
        day.add(Calendar.DAY_OF_MONTH, days);
        View month = page().getView().findViewById(day.get(Calendar.MONTH)
                == Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) ? R.id.calendarView : R.id.calendarView2);
        // The dialog handler is set before the day is tapped. It lets spans make its choices, then
        // submits.
        whenDialogShows(d -> {
            spans.accept(d);
            d.findViewById(R.id.submit_button).performClick();
        });
        ((View) find(month, "" + day.get(Calendar.DAY_OF_MONTH)).getParent()).performClick();
        // Returns the day so the test can format the expected times.
        return day;
    }

    @Test
    public void createsAPartyFromCatesTimesAndFriends() {
        User me = new User(newPhone(), "secret1");
        User friend = friendOf(me, "Bob");
        cate(me, "Noodles");
        List<Integer> ducks = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Six cates in another city, one more than the five the page keeps.
            ducks.add(cate(me, "Duck" + i, "110100"));
        }
        launchLoggedIn(me);
        partyTab();
        // No party yet, so the tab shows its slogan.
        idleUntil("the slogan of no party", () -> page().getView().findViewById(R.id.addDateSloganTextView).isShown());
        tap(R.id.add_date_button);
        assertTrue(page() instanceof AddDatePage);
        tap(R.id.submit_button);
        // Submitting with nothing chosen fails first on the empty cates.
        assertToast(R.string.add_date_failed_cate_empty);

        tap(R.id.openCateList);
        // The cate list opens on the default city, so Noodles shows and the ducks do not.
        assertTrue(find(page().getView(), "Noodles") != null && find(page().getView(), "Duck1") == null);
        tap(R.id.citySelectButton);
        // Picking the 北京 row switches the cates to that city, and the button then shows 北京市.
        tapRow((ListView) page().getView().findViewById(R.id.fragment_pinyin_list_country_lvcountry), "北京");
        assertEquals("北京市", text(page().getView(), R.id.citySelectButton));
        ListView cates = (ListView) page().getView().findViewById(R.id.myCateList);
        // Each checkbox is reached by scrolling its row into view first. The sixth check brings
        // the add_cate_max toast, and only five cates stay.
        for (int i = 0; i < 6; i++) {
            cates.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            cates.getChildAt(i - cates.getFirstVisiblePosition()).findViewById(R.id.checkBox).performClick();
        }
        assertToast(R.string.add_cate_max);
        tap(R.id.confirmButton);
        assertEquals(5, ((ListView) page().getView().findViewById(R.id.cateListView)).getCount());
        tap(R.id.submit_button);
        assertToast(R.string.add_date_failed_time_empty);

        tap(R.id.openDateList);
        // The past day is passed straight to onCalendarClick instead of being tapped, and the page
        // refuses it with a toast.
        Calendar yesterday = Calendar.getInstance(Locale.CHINA);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DateTimeSelectPage) page()).onCalendarClick(null, yesterday, null);
        assertToast(R.string.add_date_time_was_past);
        Calendar tomorrow = tapDay(1, d -> {
            // Spans are the dialog's views with ids 0 to 3; the hour and minute wheels are set by
            // item index.
            d.findViewById(0).performClick();
            ((AbstractWheel) d.findViewById(R.id.hour)).setCurrentItem(3, false);
            ((AbstractWheel) d.findViewById(R.id.minute)).setCurrentItem(2, false);
            // Ends its choices with span 3.
            d.findViewById(3).performClick();
            // a span chosen and dropped again: the selector goes back to a chosen one, not the next
            d.findViewById(1).performClick();
            d.findViewById(1).performClick();
        });
        // Choosing all four spans of a second day runs into the limit. The add_datetime_max toast
        // shows, and the two times kept both fall on tomorrow.
        tapDay(2, d -> {
            for (int span = 0; span < 4; span++) {
                d.findViewById(span).performClick();
            }
        });
        assertToast(R.string.add_datetime_max);
        tap(R.id.submit_button);
        // Expected times are formatted with tomorrow's date followed by a space.
        String day = new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(tomorrow.getTime());
        assertEquals(2, ((ListView) page().getView().findViewById(R.id.dateListView)).getCount());
        tap(R.id.submit_button);
        assertToast(R.string.add_date_failed_member_empty);

        // Bob's checkbox is two levels above the parent of his name. After confirming, his name
        // must appear in the page's member list.
        tap(R.id.openMemberList);
        ((View) find(page().getView(), "Bob").getParent().getParent()).findViewById(R.id.contact_list_checkbox).performClick();
        tap(R.id.confirmButton);
        assertTrue(find(page().getView().findViewById(R.id.memberListView), "Bob") != null);

        // Set before the submit, so it reads the success dialog.
        answerIconDialog();
        click(page().getView(), R.id.submit_button);
        idleUntil("back on the main page", () -> page() instanceof MainPage);
        assertEquals(text(R.string.add_date_success), iconDialogText);
        // Read back from Bob's side: his first party, then its detail.
        JSONObject party = friend.call("party/browser/get_parties").getJSONArray("result").getJSONObject(0);
        JSONObject detail = friend.call("party/browser/get_party_detail", "party_id", party.getString("party_id"))
                .getJSONObject("result");
        assertEquals(me.id, party.getIntValue("sponsor_id"));
        // Expected cate ids are the ducks newest first, without the oldest one, Duck1.
        Collections.reverse(ducks);
        assertEquals(ducks.subList(0, 5), detail.getJSONArray("opt_cate_ids").toJavaList(Integer.class));
        // Both times fall on tomorrow, from the spans chosen in the first dialog.
        assertEquals(List.of(day + "09:30:00", day + "22:00:00"), detail.getJSONArray("opt_times").toJavaList(String.class));
    }

    /** Opens the detail of my only party from the party list. */
    private View openDetail() {
        RecyclerView list = partyTab();
        // Two items: the section header and my only party.
        idleUntil("the party", () -> list.getAdapter().getItemCount() == 2);
        View row = list.getLayoutManager().findViewByPosition(1);
        // Taps row 1, the party below the header.
        touch(list, row.getLeft() + 10, row.getTop() + 10, 0);
        // Waits until the cate list has rows, not just for the page, since the detail fills in
        // after it opens.
        idleUntil("the detail", () -> page() instanceof DateDetailsPage
                && ((ViewGroup) page().getView().findViewById(R.id.cateListView)).getChildCount() > 0);
        return page().getView();
    }

    /** Each row of a list of the detail page: its title and the badge or count it shows. */
    private static List<String> rows(View detail, int list) {
        List<String> rows = new ArrayList<>();
        ViewGroup group = (ViewGroup) detail.findViewById(list);
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            // Option rows have a chooseCountTv and show its count. Member rows show whichever
            // badge is visible, checked in the order joined, refused, waiting, or an empty string.
            String shown = row.findViewById(R.id.chooseCountTv) != null ? text(row, R.id.chooseCountTv)
                    : row.findViewById(R.id.joinedTv).isShown() ? "joined" : row.findViewById(R.id.refusedTv).isShown()
                    ? "refused" : row.findViewById(R.id.waitTv).isShown() ? "waiting" : "";
            // The title comes from cateTitle where present, else from title, followed by a space
            // and then the count or badge.
            rows.add(text(row, row.findViewById(R.id.cateTitle) != null ? R.id.cateTitle : R.id.title) + " " + shown);
        }
        return rows;
    }

    private static JSONObject answerOf(User user, User of, int party) {
        // Finds of's entry among the attenders of the party as user sees it. Returns null when of
        // is not an attender.
        JSONArray attenders = user.call("party/browser/get_party_detail", "party_id", "" + party)
                .getJSONObject("result").getJSONArray("attenders");
        for (int i = 0; i < attenders.size(); i++) {
            if (attenders.getJSONObject(i).getIntValue("user_id") == of.id) {
                return attenders.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void partyDetailShowsTheAnswersAndHowManyChoseEachOption() {
        User me = new User(newPhone(), "secret1");
        User bob = friendOf(me, "Bob");
        User cat = friendOf(me, "Cat");
        int duck = cate(bob, "Duck");
        // The third attender is a new user who is no friend of mine, so his row shows the
        // date_list_item_unknow_sumbitter text.
        int party = party(bob, new int[] {cate(bob, "Hotpot"), duck}, me, cat, new User(newPhone(), "secret1"));
        // Cat joins choosing Duck and time index 1, which gives Duck and the second time one vote
        // each.
        cat.call("party/editor/join", "party_id", "" + party, "prefer_cate_id", "" + duck, "prefer_time_index", "1");
        launchLoggedIn(me);
        View detail = openDetail();
        // Members in order: the sponsor Bob joined, me waiting, Cat joined, the stranger waiting.
        assertEquals(List.of("Bob joined", "我 waiting", "Cat joined", text(R.string.date_list_item_unknow_sumbitter)
                + " waiting"), rows(detail, R.id.dateMemberGridView));
        assertEquals(List.of("Hotpot 0", "Duck 1"), rows(detail, R.id.cateListView));
        List<String> times = rows(detail, R.id.dateListView);
        // Time rows begin with a formatted date, so only their trailing counts are checked.
        assertTrue(times.get(0).endsWith(" 0") && times.get(1).endsWith(" 1"));
    }

    @Test
    public void joinsWithTheCateAndTimeChosen() {
        User me = new User(newPhone(), "secret1");
        User bob = friendOf(me, "Bob");
        int duck = cate(bob, "Duck");
        int party = party(bob, new int[] {cate(bob, "Hotpot"), duck}, me);
        launchLoggedIn(me);
        // The second cate and the second time are checked before joining.
        View detail = openDetail();
        ((ViewGroup) detail.findViewById(R.id.cateListView)).getChildAt(1).findViewById(R.id.checkBox).performClick();
        ((ViewGroup) detail.findViewById(R.id.dateListView)).getChildAt(1).findViewById(R.id.checkBox).performClick();
        tap(R.id.view_join);
        idleUntil("the answer shown", () -> rows(page().getView(), R.id.cateListView).equals(List.of("Hotpot 0", "Duck 1")));
        assertFalse(page().getView().findViewById(R.id.view_join).isShown());
        JSONObject answer = answerOf(bob, me, party);
        // The server records status 2, Duck's id and time index 1.
        assertEquals(List.of(2, duck, 1), List.of(answer.getIntValue("status"), answer.getIntValue("prefer_cate"),
                answer.getIntValue("prefer_time_index")));
    }

    @Test
    public void refusesAParty() {
        User me = new User(newPhone(), "secret1");
        User bob = friendOf(me, "Bob");
        int party = party(bob, new int[] {cate(bob, "Hotpot")}, me);
        launchLoggedIn(me);
        openDetail();
        // For an invited user, view_finish refuses. The member grid then shows me as refused and
        // the server status becomes 1.
        tap(R.id.view_finish);
        idleUntil("the refusal shown", () -> rows(page().getView(), R.id.dateMemberGridView).contains("我 refused"));
        assertEquals(1, answerOf(bob, me, party).getIntValue("status"));
    }

    @Test
    public void theSponsorWithdrawsAParty() {
        User me = new User(newPhone(), "secret1");
        User bob = friendOf(me, "Bob");
        party(me, new int[] {cate(me, "Noodles")}, bob);
        launchLoggedIn(me);
        openDetail();
        // The confirmation is answered yes before tapping view_finish, which for the sponsor
        // withdraws the party.
        whenDialogShows(d -> d.findViewById(R.id.msg_dlg_positive_button).performClick());
        tap(R.id.view_finish);
        idleUntil("back on the main page", () -> page() instanceof MainPage);
        assertToast(R.string.my_date_delete_success);
        // Bob no longer gets any party from the server.
        assertEquals(0, bob.call("party/browser/get_parties").getJSONArray("result").size());
    }

    @Test
    public void theSponsorModifiesAParty() {
        User me = new User(newPhone(), "secret1");
        User bob = friendOf(me, "Bob");
        User carol = friendOf(me, "Carol");
        int noodles = cate(me, "Noodles");
        int party = party(me, new int[] {noodles, cate(me, "Rice")}, bob, carol);
        bob.call("party/editor/join", "party_id", "" + party, "prefer_cate_id", "" + noodles, "prefer_time_index", "0");
        launchLoggedIn(me);
        openDetail();
        // view_edit opens the editor titled my_date_modify_title.
        tap(R.id.view_edit);
        assertEquals(text(R.string.my_date_modify_title), controller.get().getTitle().toString());
        ListView cates = (ListView) page().getView().findViewById(R.id.cateListView);
        // Scrolls Rice into view. Tapping its row drops it from the options, leaving only Noodles.
        cates.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) find(cates, "Rice").getParent()).performClick();
        // Tapping Carol's checkbox takes her out of the attenders, as her missing answer on the
        // server shows afterwards.
        tap(R.id.openMemberList);
        ((View) find(page().getView(), "Carol").getParent().getParent()).findViewById(R.id.contact_list_checkbox).performClick();
        tap(R.id.confirmButton);
        answerIconDialog();
        tap(R.id.submit_button);
        idleUntil("the modified party", () -> page() instanceof DateDetailsPage
                && rows(page().getView(), R.id.cateListView).equals(List.of("Noodles 0")));
        assertEquals(text(R.string.my_date_modify_success), iconDialogText);
        JSONObject detail = bob.call("party/browser/get_party_detail", "party_id", "" + party).getJSONObject("result");
        // Only Noodles is left as an option.
        assertEquals("[" + noodles + "]", detail.getString("opt_cate_ids"));
        // The party's status after the change reads 0.
        assertEquals(0, detail.getIntValue("status"));
        assertNull(answerOf(bob, carol, party));
    }

    @Test
    public void commentsOnAPartyRepliesAndDeletesMine() {
        User me = new User(newPhone(), "secret1");
        User bob = friendOf(me, "Bob");
        int party = party(bob, new int[] {cate(bob, "Hotpot")}, me);
        // Bob's remark exists before launch, so the detail shows it.
        bob.call("party/editor/remark", "party_id", "" + party, "desc", "Bring wine");
        launchLoggedIn(me);
        openDetail();
        idleUntil("Bob's comment", () -> find(page().getView(), "Bring wine") != null);

        // Each dialog handler is set before the tap that opens its dialog. This one fills
        // comment_edit_text and confirms.
        whenDialogShows(d -> {
            ((TextView) d.findViewById(R.id.comment_edit_text)).setText("See you");
            d.findViewById(R.id.confirm_button).performClick();
        });
        tap(R.id.view_comment);
        idleUntil("my comment", () -> find(page().getView(), "See you") != null);

        // A tap on Bob's comment row opens the reply dialog, which is filled and confirmed.
        whenDialogShows(d -> {
            ((TextView) d.findViewById(R.id.reply_edit_text)).setText("Thanks");
            d.findViewById(R.id.confirm_button).performClick();
        });
        ((View) find(page().getView(), "Bring wine").getParent()).performClick();
        idleUntil("my reply", () -> find(page().getView(), "Thanks") != null);

        // A long press on my own comment asks to delete it, and the positive button confirms.
        whenDialogShows(d -> d.findViewById(R.id.msg_dlg_positive_button).performClick());
        ((View) find(page().getView(), "See you").getParent()).performLongClick();
        idleUntil("my comment gone", () -> find(page().getView(), "See you") == null);
        JSONObject remarks = bob.call("party/browser/getremarksbypartyid", "party_id", "" + party).getJSONObject("result");
        // One top-level remark is left, Bob's. My reply is a sub-remark whose replied_user_id is
        // Bob.
        assertEquals(1, remarks.getJSONArray("remarks").size());
        JSONObject reply = remarks.getJSONArray("sub_remarks").getJSONObject(0);
        assertEquals(List.of("Thanks", bob.id), List.of(reply.getString("remark"), reply.getIntValue("replied_user_id")));
    }

    private String text(int id) {
        // Resolves strings through the running activity held by controller.
        return controller.get().getString(id);
    }
}
