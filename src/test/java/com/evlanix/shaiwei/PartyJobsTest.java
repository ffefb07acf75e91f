package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evlanix.shaiwei.gui.page.DateDetailsPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class PartyJobsTest extends AppTestCase {

    /** Two users who follow each other, the second one with a cate of its own. */
    private User friendOf(User me, String name) {
        User friend = new User(newPhone(), "secret1");
        me.call("user/friends/concern", "phones", friend.phone, "names", name);
        friend.call("user/friends/concern", "phones", me.phone, "names", "me");
        return friend;
    }

    private static int cate(User user, String name) {
        return user.call("cate/editor/add", "name", name, "address", "a street", "city_id", "510100",
                "category", "1", "remark", "good", "latitude", "30.66", "longitude", "104.06")
                .getJSONObject("result").getIntValue("id");
    }

    private static String later(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(System.currentTimeMillis() + days * 86400000L);
    }

    /** The sponsor asks the others to a party at the cate; returns its id. */
    private static int party(User sponsor, int cate, User... others) {
        List<String> params = new ArrayList<>(List.of("opt_cate_ids[0]", "" + cate, "opt_times[0]", later(2)));
        for (int i = 0; i < others.length; i++) {
            params.add("attender_ids[" + i + "]");
            params.add("" + others[i].id);
        }
        return sponsor.call("party/editor/update", params.toArray(new String[0]))
                .getJSONObject("result").getIntValue("party_id");
    }

    /** Shows the fourth tab of the main page, as a tap on its title would; returns its list. */
    private RecyclerView partyTab() {
        View main = page().getView();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.ps_tabs)).getChildAt(0)).getChildAt(3).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pstab_pager);
        return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
    }

    /** A finger on the view at (x, y), moved by dy, then lifted after a pause. */
    private static void touch(View view, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && dy != 0; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return row instanceof TextView ? ((TextView) row).getText().toString()
                : text(row, R.id.dateSubmitter) + " " + text(row, R.id.dateInfos);
    }

    @Test
    public void partyListShowsWaitingPartiesFirstPagesAndOpensDetail() {
        User me = new User(newPhone(), "secret1");
        User friend = friendOf(me, "Bob");
        int bobs = cate(friend, "Hotpot");
        int noodles = cate(me, "Noodles");
        friend.call("party/editor/join", "party_id", "" + party(me, noodles, friend), "prefer_cate_id", "" + noodles,
                "prefer_time_index", "0");
        for (int i = 0; i < 21; i++) {
            party(friend, bobs, me);
        }
        launchLoggedIn(me);
        RecyclerView list = partyTab();
        idleUntil("the parties", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("等待回复", row(list, 0));
        assertEquals("Bob 1人参加", row(list, 1));

        touch(list, 100, 400, -100000);
        idleUntil("the next page", () -> list.getAdapter().getItemCount() == 24);
        list.scrollToPosition(23);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已处理", row(list, 22));
        assertEquals("我 2人参加", row(list, 23));

        View last = list.getLayoutManager().findViewByPosition(23);
        touch(list, last.getLeft() + 10, last.getTop() + 10, 0);
        assertTrue(page() instanceof DateDetailsPage);
    }
}
