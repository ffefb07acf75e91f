/*
 * Opens the party details page against a fake HTTP layer and checks what it shows and sends, first
 * for an invitee and then for the sponsor. Every GET is recorded and answered by its URL with the
 * party detail, an empty comment list or a bare success, and posts throw. Opening sets the current
 * user's id, builds a host activity, shows the page for party 5 and lets a fixed time pass on the
 * main looper before the view is read.
 */
package com.evlanix.shaiwei.gui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.http.HttpHelper;
import com.evlanix.http.utils.IAsyncHttp;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.UserInfo;
import com.evlanix.shaiwei.view.DateDetailNomalItemView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
@Config(application = DateDetailsPageTest.App.class)
public class DateDetailsPageTest {

    public static class App extends com.evlanix.android.app.Application {
    }

    /**
     * An empty concrete activity that Robolectric can build as the host for pages.
     */
    public static class Host extends PageActivity {
    }

    // user 8 joined on cate 12 at time 1, user 10 on cate 12 at time 0; user 9 refused
    private static final String DETAIL = "{\"code\":0,\"result\":{\"party_id\":5,\"sponsor_id\":1,\"status\":0,"
            + "\"opt_cates\":[{\"id\":11,\"name\":\"A\"},{\"id\":12,\"name\":\"B\"}],"
            + "\"opt_times\":[\"2030-01-02 12:00:00\",\"2030-01-03 18:30:00\"],"
            + "\"attenders\":[{\"user_id\":7,\"status\":0},{\"user_id\":8,\"status\":2,\"prefer_cate\":12,\"prefer_time_index\":1},"
            + "{\"user_id\":9,\"status\":1,\"prefer_cate\":12,\"prefer_time_index\":1},"
            + "{\"user_id\":10,\"status\":2,\"prefer_cate\":12,\"prefer_time_index\":0}]}}";

    /**
     * Holds each GET URL in the order it was requested; every addition is made under the list's
     * own lock.
     */
    private final List<String> requests = new ArrayList<>();
    private View root;

    @Before
    public void serve() {
        // HttpHelper is initialized before each test, so every request the page makes reaches this
        // stub.
        HttpHelper.init(new IAsyncHttp() {
            @Override
            public Observable<Response> getAsync(String url) {
                synchronized (requests) {
                    requests.add(url);
                }
                // Requests are told apart by a piece of their URL, and any GET that matches
                // neither piece gets a bare code 0 reply.
                String body = url.contains("get_party_detail") ? DETAIL
                        : url.contains("getremarksbypartyid") ? "{\"code\":0,\"result\":{\"remarks\":[],\"sub_remarks\":[]}}"
                        : "{\"code\":0}";
                return Observable.just(new Response.Builder()
                        .request(new Request.Builder().url(url).build())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), body)).build());
            }

            @Override
            public Observable<Response> postAsync(String url, String bodyString) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Observable<Response> postAsync(String url, Object bodyObject) {
                throw new UnsupportedOperationException();
            }
        });
    }

    private void open(int me) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setId(me);
        GlobalDataManager.setUserInfo(user);
        Robolectric.buildActivity(Host.class).setup().get();
        DateDetailsPage page = new DateDetailsPage();
        page.setDateID(5);
        PageActivity.setPage(page, false);
        settle();
        root = page.getView();
    }

    /**
     * Runs a fixed 100 rounds of a 10 ms sleep followed by a main-looper idle, about a second in
     * all, so that replies from other threads can arrive. It does not stop early.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Rows are read as direct children of the list view, each expected to be a
     * DateDetailNomalItemView.
     */
    private DateDetailNomalItemView row(int list, int i) {
        return (DateDetailNomalItemView) ((ViewGroup) root.findViewById(list)).getChildAt(i);
    }

    private String count(int list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.chooseCountTv)).getText().toString();
    }

    @Test
    public void anInviteeJoinsWithOneCateAndTheFirstTimeWhenNoneIsChecked() throws Exception {
        open(7);
        // Cate 12 counts the two joined attenders, 8 and 10, but not the refused 9, while cate 11
        // counts nobody. Each time counts one of the two.
        assertEquals("0", count(R.id.cateListView, 0));
        assertEquals("2", count(R.id.cateListView, 1));
        assertEquals("1", count(R.id.dateListView, 0));
        assertEquals("1", count(R.id.dateListView, 1));

        row(R.id.cateListView, 0).getCheckBox().performClick();
        row(R.id.cateListView, 1).getCheckBox().performClick();
        // Checking the second cate clears the first, so only one cate is chosen at a time.
        assertFalse(row(R.id.cateListView, 0).isChecked());

        root.findViewById(R.id.view_join).performClick();
        settle();
        String join = null;
        // If more than one join request was sent, the last one is kept.
        for (String url : requests) {
            if (url.contains("party/editor/join")) {
                join = url;
            }
        }
        assertEquals("12", Uri.parse(join).getQueryParameter("prefer_cate_id"));
        // No time was checked, so the index of the first time is sent.
        assertEquals("0", Uri.parse(join).getQueryParameter("prefer_time_index"));
    }

    @Test
    public void theSponsorModifiesOrWithdrawsAndChoosesNothing() throws Exception {
        // Party 5's sponsor is user 1, the id opened here.
        open(1);
        assertEquals(View.GONE, root.findViewById(R.id.view_join).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_edit).getVisibility());
        assertEquals("撤销", ((Button) root.findViewById(R.id.view_finish)).getText().toString());
        assertEquals(View.GONE, row(R.id.cateListView, 0).getCheckBox().getVisibility());
    }
}
