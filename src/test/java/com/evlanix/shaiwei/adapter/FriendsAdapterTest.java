/*
 * Checks how the friends adapter groups friends: two fixed leading groups for adding friends and
 * for friend requests, then one group per initial letter in pinyin order, each row showing the
 * friend's cate count. Friends, cates and requests go into shared global state before an adapter
 * is made. The helper then waits until the adapter has built its groups, and only after that does
 * any assertion read them.
 */
package com.evlanix.shaiwei.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evlanix.model.grouplist.TextGroupModel;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.view.FriendRequestView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsAdapterTest {

    /**
     * The phone number ends with the id, so id 2 gives "13800000002".
     */
    private static Friend friend(int id, String name) {
        Friend friend = new Friend();
        friend.setConcerned_id(id);
        friend.setComment_name(name);
        friend.setPhone_number("1380000000" + id);
        return friend;
    }

    /**
     * Adds count cates owned by userId, which the adapter tallies per friend.
     */
    private static void catesOf(List<Cate> cates, int userId, int count) {
        for (int i = 0; i < count; i++) {
            Cate cate = new Cate();
            cate.setUser_id(userId);
            cates.add(cate);
        }
    }

    /** the adapter once its groups are made */
    private static FriendsAdapter adapter() throws InterruptedException {
        // Groups appear only after work that reaches the main thread. This polls up to 500 times,
        // idling the main looper and sleeping 10 ms each round, and returns once any group exists
        // or after about five seconds.
        FriendsAdapter adapter = new FriendsAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        for (int i = 0; i < 500 && adapter.getGroupCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return adapter;
    }

    /**
     * Builds a fresh child view with no view to reuse and no parent, then reads the text of one of
     * its TextViews.
     */
    private static String child(FriendsAdapter adapter, int group, int child, int id) {
        return ((TextView) adapter.getChildView(group, child, false, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void friendsFollowTheAddAndRequestRowsByPinyinWithTheCountOfTheirCates() throws Exception {
        GlobalDataManager.setFriends(Arrays.asList(friend(2, "张三"), friend(3, "李四"), friend(0, "赵六")));
        List<Cate> cates = new ArrayList<>();
        catesOf(cates, 2, 100);
        catesOf(cates, 3, 1);
        catesOf(cates, 0, 1);
        GlobalDataManager.setCateList(cates);

        FriendsAdapter adapter = adapter();

        // The two fixed groups plus L for 李四 and Z for 张三 and 赵六 make four, and the fixed ones
        // have no children.
        assertEquals(4, adapter.getGroupCount());
        assertEquals(0, adapter.getChildrenCount(0) + adapter.getChildrenCount(1));
        assertEquals("L", ((TextGroupModel) adapter.getGroup(2)).getText());
        // A single cate shows as the digit followed by two spaces.
        assertEquals("1  ", child(adapter, 2, 0, R.id.cate_count_text_view));
        assertEquals("Z", ((TextGroupModel) adapter.getGroup(3)).getText());
        assertEquals("张三", child(adapter, 3, 0, R.id.name_text_view));
        // The 100 cates of 张三 show as 99+.
        assertEquals("99+", child(adapter, 3, 0, R.id.cate_count_text_view));
        // not registered: no user id, no cates
        assertEquals("0  ", child(adapter, 3, 1, R.id.cate_count_text_view));
    }

    @Test
    public void theRequestRowShowsWhileRequestsWait() throws Exception {
        FriendsAdapter adapter = adapter();
        // With no friend requests, the request group's view is collapsed to a height of zero.
        assertEquals(0, adapter.getGroupView(1, true, null, null).getLayoutParams().height);

        GlobalDataManager.setFriendRequests(Collections.singletonList("13800138000"));
        // A new adapter is made after the request is stored, and its request group then becomes a
        // FriendRequestView showing the waiting phone.
        adapter = adapter();
        View requests = adapter.getGroupView(1, true, null, null);
        assertTrue(requests instanceof FriendRequestView);
        assertEquals("13800138000", ((TextView) requests.findViewById(R.id.phone_text_view)).getText().toString());
    }
}
