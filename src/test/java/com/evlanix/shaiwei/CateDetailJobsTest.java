/*
 * Robolectric tests of the cate detail page: its fields and media carousel, collecting and
 * cancelling through dialogs, the collectors page, comments and replies, the map with its
 * navigation intent, and video caching and playback. Each test seeds the backend through User.call
 * and the helpers, launches the activity logged in, and opens the main page's first row with
 * openFirstRow. It then clicks views or answers dialogs registered with whenDialogShows before the
 * click that opens them. It checks both the shown views and the server's state, such as collector
 * counts and remarks.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.alibaba.fastjson.JSONObject;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.gui.page.CateCollectorsPage;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.gui.page.LocationChooserPage;
import com.evlanix.shaiwei.gui.page.MainPage;
import com.evlanix.shaiwei.gui.page.VideoPlayPage;
import com.evlanix.shaiwei.http.UrlGenerator;
import com.evlanix.shaiwei.task.VideoDownloader;
import com.evlanix.shaiwei.view.MediaViewPager;
import com.evlanix.shaiwei.view.ShaiweiRoundVideoView;
import com.evlanix.shaiwei.view.ShaiweiVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CateDetailJobsTest extends AppTestCase {
    /**
     * The cached video file is compared byte for byte with these bytes.
     */
    private static final byte[] VIDEO = "a video of noodles".getBytes();

    /**
     * The fixed values feed later assertions: category "2" shows as the dessert type, and the
     * remark "spicy" becomes the detail description.
     */
    private static int addCate(User user, String name) {
        return user.call("cate/editor/add", "name", name, "address", "1 Road", "city_id", "510100", "category", "2",
                "remark", "spicy", "latitude", "30.6", "longitude", "104.0").getJSONObject("result").getIntValue("id");
    }

    /** uploads with the parameters the app's Uploader sends */
    private static void upload(User user, int cateId, String what, byte[] data) {
        // The field names are built from what: for "photo" they are photo_data and
        // photo_base64_encode=1. A video also sends the same bytes as its thumbnail, with a length
        // of 3.
        String base64 = Base64.getEncoder().encodeToString(data);
        List<String> params = new ArrayList<>(Arrays.asList("cate_id", String.valueOf(cateId),
                what + "_data", base64, what + "_base64_encode", "1"));
        if (what.equals("video")) {
            params.addAll(Arrays.asList("thumb_data", base64, "thumb_base64_encode", "1", "length", "3"));
        }
        user.call("cate/editor/add_" + what, params.toArray(new String[0]));
    }

    /** Taps the first row of the list the main page shows. */
    private CateDetailPage openFirstRow() {
        // Takes the first shown RecyclerView, waits for a row, and taps 5 px inside the row's
        // top-left corner with a down and an up 10 ms apart.
        RecyclerView list = find(page().getView(), RecyclerView.class);
        idleUntil("a row", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil("the cate detail page", () -> page() instanceof CateDetailPage);
        View v = page().getView();
        // Waits for the address and collector texts so the cate's data has loaded before tests
        // read the page.
        idleUntil("the cate shown", () -> text(v, R.id.cate_address_text_view).length() > 0
                && text(v, R.id.collector_button).length() > 0);
        return (CateDetailPage) page();
    }

    /**
     * Searches depth first in pre-order and returns the first view of the type that is shown. A
     * hidden match is skipped, but its children are still searched. It returns null when nothing
     * matches.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Resolves strings from the app's resources, so assertions follow the app's current wording.
     */
    private static String str(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private View actionBar() {
        return controller.get().getActionBar().getCustomView();
    }

    private static JSONArray collectors(User user, int cateId) {
        return user.call("cate/browser/get_collectors_by_cate_id", "cate_id", "" + cateId).getJSONArray("result");
    }

    private static ViewGroup comments(View detail) {
        // The container's first child holds one view group per root comment; each group starts
        // with the comment and is followed by its replies.
        return (ViewGroup) ((ViewGroup) detail.findViewById(R.id.view_comments_container)).getChildAt(0);
    }

    /** my friend's cate, which I have not collected */
    private User friendWithCate(User me) {
        User friend = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", "Bob");
        addCate(friend, "Dumplings");
        return friend;
    }

    @Test
    public void viewsMyCate() {
        User me = new User(newPhone(), "secret1");
        int id = addCate(me, "Noodles");
        upload(me, id, "photo", new byte[] {1, 2, 3});
        upload(me, id, "video", VIDEO);
        me.call("cate/editor/remark", "cate_id", "" + id, "desc", "tasty", "rate", "1");
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        // The rating text "1   " includes the trailing spaces exactly as the page renders them.
        assertEquals(str(R.string.dessert), text(v, R.id.cate_type_text_view));
        assertEquals("成都", text(v, R.id.cate_city_text_view));
        assertEquals("1   ", text(v, R.id.cate_rate_text_view));
        assertEquals("spicy", text(v, R.id.cate_detail_desc));
        // On my own cate the collect button offers deletion, and the action bar's right image
        // button is visible; on a friend's cate that button is gone.
        assertEquals(str(R.string.to_delete_cate), text(v, R.id.collect_button));
        assertEquals("1人收藏了这道菜", text(v, R.id.collector_button));
        assertEquals(View.VISIBLE, actionBar().findViewById(R.id.action_bar_right_image_button).getVisibility());
        MediaViewPager carousel = (MediaViewPager) v.findViewById(R.id.viewPager_medias);
        idleUntil("the carousel", () -> carousel.getAdapter().getCount() == 2);
        assertTrue(carousel.isShown());
        // Advances the main looper's clock by 7 s so the carousel's timed auto-scroll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("auto-scrolled to the video", 1, carousel.getCurrentItem());
        idleUntil("the comment", () -> comments(v).getChildCount() == 1);
        assertEquals("tasty", text(comments(v), R.id.textView_comment_desc));
    }

    @Test
    public void leavingACateNotCollectedAsksToCollectIt() {
        User me = new User(newPhone(), "secret1");
        User friend = friendWithCate(me);
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        assertEquals(str(R.string.to_collect), text(v, R.id.collect_button));
        assertEquals(View.GONE, actionBar().findViewById(R.id.action_bar_right_image_button).getVisibility());
        // First the dialog is cancelled, which keeps the detail page; then the collect choice is
        // taken, which collects the cate and goes back.
        whenDialogShows(android.app.Dialog::cancel);
        click(actionBar(), R.id.action_bar_left_image_button);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof CateDetailPage);
        whenDialogShows(d -> d.findViewById(R.id.view_collect).performClick());
        click(actionBar(), R.id.action_bar_left_image_button);
        idleUntil("back on the main page", () -> page() instanceof MainPage);
        assertEquals(2, collectors(friend, cateOf(friend)).size());
    }

    private static int cateOf(User user) {
        // Takes the first search result as seen by user; the helpers only use it when that user
        // has a single cate.
        return user.call("cate/browser/search").getJSONArray("result").getJSONObject(0).getIntValue("id");
    }

    @Test
    public void showsWhoCollectedIt() {
        User me = new User(newPhone(), "secret1");
        User friend = friendWithCate(me);
        // Collecting through the API beforehand makes the page show two collectors.
        me.call("cate/editor/addfavorite", "cate_id", "" + cateOf(friend));
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        assertEquals("2人收藏了这道菜", text(v, R.id.collector_button));
        click(v, R.id.collector_button);
        idleUntil("the collectors page", () -> page() instanceof CateCollectorsPage);
        ViewGroup rows = (ViewGroup) page().getView().findViewById(R.id.collectors_view);
        assertEquals("Bob", text(rows.getChildAt(0), R.id.collector_name_text_view));
        assertEquals(str(R.string.me), text(rows.getChildAt(1), R.id.collector_name_text_view));
        // The collect time is shown as 于yyyy-MM-dd收藏, checked by pattern because the date depends
        // on when the test runs.
        assertTrue(text(rows.getChildAt(1), R.id.collected_time_text_view).matches("于\\d{4}-\\d\\d-\\d\\d收藏"));
    }

    @Test
    public void collectsAndCancelsMyCollection() {
        User me = new User(newPhone(), "secret1");
        User friend = friendWithCate(me);
        int id = cateOf(friend);
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        click(v, R.id.collect_button);
        idleUntil("collected", () -> text(v, R.id.collect_button).equals(str(R.string.to_cancel_collect)));
        assertEquals(2, collectors(friend, id).size());
        // Cancelling a collection asks for confirmation, then returns to the main page and drops
        // the count back to 1.
        whenDialogShows(d -> d.findViewById(R.id.msg_dlg_positive_button).performClick());
        click(v, R.id.collect_button);
        idleUntil("back on the main page", () -> page() instanceof MainPage);
        assertEquals(1, collectors(friend, id).size());
    }

    @Test
    public void aCateOfAPartyIsNotDeleted() {
        User me = new User(newPhone(), "secret1");
        User friend = new User(newPhone(), "secret1");
        int id = addCate(me, "Noodles");
        // The indexed keys put my cate and my friend into a party as its only option and attender.
        me.call("party/editor/update", "opt_cate_ids[0]", "" + id, "attender_ids[0]", "" + friend.id,
                "opt_times[0]", "2030-01-01 12:00:00");
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        StringBuilder refusal = new StringBuilder();
        // The refusal dialog opens only after the confirmation is accepted, so its handler is
        // registered inside the first one before the positive click. The StringBuilder carries its
        // title out of the lambda.
        whenDialogShows(d -> {
            whenDialogShows(refused -> {
                refusal.append(text(refused.getWindow().getDecorView(), R.id.title_text_view));
                refused.getWindow().getDecorView().performClick();
            });
            d.findViewById(R.id.msg_dlg_positive_button).performClick();
        });
        click(v, R.id.collect_button);
        idleUntil("the refusal", () -> refusal.length() > 0);
        assertEquals(str(R.string.delete_cate_in_date), refusal.toString());
        assertTrue(page() instanceof CateDetailPage);
        // The refusal leaves the detail page open and my collection in place.
        assertEquals(1, collectors(me, id).size());
    }

    @Test
    public void commentsRepliesAndDeletes() {
        User me = new User(newPhone(), "secret1");
        User friend = friendWithCate(me);
        int id = cateOf(friend);
        friend.call("cate/editor/remark", "cate_id", "" + id, "desc", "good", "rate", "1");
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        idleUntil("the comment", () -> comments(v).getChildCount() == 1);
        // J18: a bad rating with text
        whenDialogShows(d -> {
            type(d.getWindow().getDecorView(), R.id.comment_edit_text, "too salty");
            d.findViewById(R.id.comment_type_bad_button).performClick();
            d.findViewById(R.id.confirm_button).performClick();
        });
        click(v, R.id.comment_button);
        idleUntil("my comment", () -> comments(v).getChildCount() == 2);
        JSONObject remarks = me.call("cate/browser/get_remarks_by_cate_id", "cate_id", "" + id).getJSONObject("result");
        // Remark 1 is mine, and the bad rating button is expected to store rate -1.
        assertEquals(-1, remarks.getJSONArray("remarks").getJSONObject(1).getIntValue("rate"));
        // J19: reply to the friend's comment, then to that reply
        ViewGroup root = (ViewGroup) comments(v).getChildAt(0);
        whenDialogShows(d -> {
            type(d.getWindow().getDecorView(), R.id.reply_edit_text, "agreed");
            d.findViewById(R.id.confirm_button).performClick();
        });
        // Clicking a comment's row opens the reply dialog; the reply adds two children, with its
        // text at index 2.
        root.getChildAt(0).performClick();
        idleUntil("my reply", () -> root.getChildCount() == 3);
        assertEquals("agreed", text(root.getChildAt(2), R.id.textView_comment_desc));
        whenDialogShows(d -> {
            type(d.getWindow().getDecorView(), R.id.reply_edit_text, "me too");
            d.findViewById(R.id.confirm_button).performClick();
        });
        root.getChildAt(2).performClick();
        idleUntil("the reply to my reply", () -> root.getChildCount() == 5);
        JSONObject reply = me.call("cate/browser/get_remarks_by_cate_id", "cate_id", "" + id).getJSONObject("result")
                .getJSONArray("sub_remarks").getJSONObject(1);
        // Even a reply to a reply keeps the root comment as its parent and records the replied
        // user, so it stays grouped under the root.
        assertEquals(remarks.getJSONArray("remarks").getJSONObject(0).getIntValue("id"), reply.getIntValue("parent_remark_id"));
        assertEquals(me.id, reply.getIntValue("replied_user_id"));
        assertEquals("@" + str(R.string.me), text(root.getChildAt(4), R.id.textView_comment_title));
        // J20: delete my reply after confirming
        whenDialogShows(d -> d.findViewById(R.id.msg_dlg_positive_button).performClick());
        // A long click on my reply asks to delete it. Confirming removes its two children and
        // leaves one sub-remark on the server.
        root.getChildAt(4).performLongClick();
        idleUntil("the reply gone", () -> root.getChildCount() == 3);
        remarks = me.call("cate/browser/get_remarks_by_cate_id", "cate_id", "" + id).getJSONObject("result");
        assertEquals(1, remarks.getJSONArray("sub_remarks").size());
    }

    @Test
    public void repliesAreGroupedUnderTheirRootComment() {
        User me = new User(newPhone(), "secret1");
        User friend = friendWithCate(me);
        int id = cateOf(friend);
        int a = friend.call("cate/editor/remark", "cate_id", "" + id, "desc", "a", "rate", "1").getJSONObject("result").getIntValue("id");
        int b = friend.call("cate/editor/remark", "cate_id", "" + id, "desc", "b", "rate", "1").getJSONObject("result").getIntValue("id");
        // Replies are created for b first and then twice for a.
        for (int parent : new int[] {b, a, a}) {
            friend.call("cate/editor/sub_remark", "parent_remark_id", "" + parent, "replied_user_id", "" + friend.id,
                    "desc", "re " + (parent == a ? "a" : "b"));
        }
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        idleUntil("the comments", () -> comments(v).getChildCount() == 2);
        ViewGroup first = (ViewGroup) comments(v).getChildAt(0), second = (ViewGroup) comments(v).getChildAt(1);
        // Comment a is expected shown first, even though b's reply was created first.
        assertEquals("a", text(first.getChildAt(0), R.id.textView_comment_desc));
        // Each root holds 1 child plus 2 per reply: a has two replies, so 1 + 2 * 2 = 5 with the
        // last reply's text at index 4, and b has 1 + 2 = 3.
        assertEquals(5, first.getChildCount());
        assertEquals("re a", text(first.getChildAt(4), R.id.textView_comment_desc));
        assertEquals(3, second.getChildCount());
        assertEquals("re b", text(second.getChildAt(2), R.id.textView_comment_desc));
    }

    @Test
    public void onlyACateOfMineOrOfAFriendMayBeCommented() {
        User me = new User(newPhone(), "secret1");
        User friend = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", "Bob");
        friendWithCate(friend);
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        click(v, R.id.comment_button);
        // Before collecting, commenting is refused with a toast; after collecting, the comment
        // dialog opens and a comment can be posted.
        assertEquals(str(R.string.str_cannot_comment), ShadowToast.getTextOfLatestToast());
        click(v, R.id.collect_button);
        idleUntil("collected", () -> text(v, R.id.collect_button).equals(str(R.string.to_cancel_collect)));
        whenDialogShows(d -> d.findViewById(R.id.confirm_button).performClick());
        click(v, R.id.comment_button);
        idleUntil("my comment", () -> comments(v).getChildCount() == 1);
    }

    @Test
    public void showsTheCateOnTheMapAndNavigates() {
        User me = new User(newPhone(), "secret1");
        addCate(me, "Noodles");
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        click(v, R.id.view_on_map_button);
        idleUntil("the map page", () -> page() instanceof LocationChooserPage);
        LocationChooserPage map = (LocationChooserPage) page();
        // Opened from a cate, the location page is read-only and shows a single overlay.
        assertTrue(map.isReadOnly());
        BaiduMap baidu = find(map.getView(), MapView.class).getMap();
        idleUntil("my location", () -> baidu.getMyLocationData() != null);
        assertEquals(30.663, baidu.getMyLocationData().latitude, 1e-6);
        assertEquals(1, baidu.getOverlays().size());
        click(map.getView(), R.id.submit_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent navi = shadowOf(controller.get()).getNextStartedActivity();
        // After submitting, the page starts an activity with a geo URI built from the cate's own
        // coordinates, 30.6 and 104.0.
        assertEquals(Uri.parse("geo:30.6,104.0?q=30.6,104.0"), navi.getData());
    }

    @Test
    public void playsAVideoOnceDownloaded() throws Exception {
        User me = new User(newPhone(), "secret1");
        int id = addCate(me, "Noodles");
        upload(me, id, "video", VIDEO);
        // The video id is fetched from the server so the test can build the same URL the app
        // downloads from.
        int video = me.call("cate/browser/get_videos_by_cate_id", "cate_id", "" + id).getJSONArray("result")
                .getJSONObject(0).getIntValue("id");
        String url = UrlGenerator.getVideoUrl(video);
        launchLoggedIn(me);
        View v = openFirstRow().getView();
        idleUntil("the video cached", () -> VideoDownloader.getVideoCacheFile(url) != null
                && new File(VideoDownloader.getVideoCacheFile(url)).length() == VIDEO.length);
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(VideoDownloader.getVideoCacheFile(url)).toPath()));
        assertNotNull(find(v, ShaiweiRoundVideoView.class));
        VideoPlayPage player = new VideoPlayPage();
        player.setVideoPath(url);
        // Opens the player page directly with the remote URL as its path.
        PageActivity.setPage(player, true);
        idleUntil("the player", () -> page() == player);
        assertEquals(str(R.string.str_playing), controller.get().getTitle().toString());
        ShaiweiVideoView playing = find(player.getView(), ShaiweiVideoView.class);
        idleUntil("the cached file played", () -> shadowOf(playing).getVideoPath() != null);
        // The player is expected to play the cached local file rather than the URL it was given.
        assertEquals(VideoDownloader.getVideoCacheFile(url), shadowOf(playing).getVideoPath());
    }
}
