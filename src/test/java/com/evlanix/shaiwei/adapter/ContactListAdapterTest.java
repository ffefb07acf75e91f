/*
 * Checks which contact phone numbers the contact list adapter preselects after a reset: those of
 * contacts who are not yet friends, and never the logged-in user's own number. The helper stores
 * three contacts, a user whose login name is Bob's number, and the given friends in shared global
 * state, then builds an adapter on a fresh activity and reads its selection.
 */
package com.evlanix.shaiwei.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evlanix.shaiwei.FriendsJobsTest;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.UserInfo;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListAdapterTest {

    /** the numbers preselected among the contacts 张三, 李四 and Bob, the user being Bob */
    private static String preselected(Friend... friends) {
        FriendsJobsTest.Contacts.set("张三", "13800138000", "李四", "13800138001", "Bob", "13900000000");
        UserInfo me = new UserInfo();
        me.setId(1);
        me.setLogin_name("13900000000");
        GlobalDataManager.setUserInfo(me);
        GlobalDataManager.setFriends(Arrays.asList(friends));

        ContactListAdapter adapter = new ContactListAdapter(Robolectric.buildActivity(Activity.class).setup().get(), false);
        adapter.reset(false);
        // Passing the keys through a TreeSet sorts them, so the string does not depend on the
        // map's order.
        return new TreeSet<>(adapter.getSelectedPhones().keySet()).toString();
    }

    @Test
    public void contactsNotYetFriendsAreSelectedButNeverTheUserHimself() {
        Friend zhang = new Friend();
        zhang.setConcerned_id(2);
        zhang.setPhone_number("13800138000");

        // With 张三 already a friend only 李四 is left, and Bob's number is left out as the user's
        // own.
        assertEquals("[13800138001]", preselected(zhang));
        assertEquals("[13800138000, 13800138001]", preselected());
    }
}
