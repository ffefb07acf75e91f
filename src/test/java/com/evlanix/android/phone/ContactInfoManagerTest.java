/*
 * Checks that ContactInfoManager reads the device contacts in order and reduces each phone number
 * to bare digits without the +86 prefix. It also checks that looking a name up by number
 * normalizes the number asked for and falls back to the given default when nothing matches.
 */
package com.evlanix.android.phone;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evlanix.android.phone.ContactInfoManager.ContactInfo;
import com.evlanix.shaiwei.FriendsJobsTest.Contacts;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoManagerTest {

    @Test
    public void contactsAreReadWithTheirNumbersAsTheServerKeepsThem() {
        // Seeds two contacts as name/number pairs; the numbers carry a country prefix, dashes and
        // spaces.
        Contacts.set("张三", "+86 138-0013-8000", "Bob", "139 0000 0000");
        Context context = RuntimeEnvironment.getApplication();
        ContactInfoManager manager = new ContactInfoManager(context);

        List<ContactInfo> contacts = manager.getContactList();

        assertEquals(2, contacts.size());
        assertEquals("张三", contacts.get(0).getName());
        // "+86 138-0013-8000" loses "+86", the dashes and the spaces, leaving "13800138000".
        assertEquals("13800138000", contacts.get(0).getPhoneNumber());
        assertEquals("13900000000", contacts.get(1).getPhoneNumber());
        // The query number has spaces too, so it must be normalized the same way to match the
        // stored "13800138000".
        assertEquals("张三", manager.getDisplayNameByPhoneNumber("138 0013 8000", "?"));
        assertEquals("?", manager.getDisplayNameByPhoneNumber("13700000000", "?"));
    }
}
