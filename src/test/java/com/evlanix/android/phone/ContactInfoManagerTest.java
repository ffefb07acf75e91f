package com.evlanix.android.phone;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evlanix.android.phone.ContactInfoManager.ContactInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoManagerTest {

    /** the phone's contacts: rows of the Phone table with the columns asked for */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"张三", "+86 138-0013-8000"});
            cursor.addRow(new Object[] {"Bob", "139 0000 0000"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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

    @Test
    public void contactsAreReadWithTheirNumbersAsTheServerKeepsThem() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        ContactInfoManager manager = new ContactInfoManager(context);

        List<ContactInfo> contacts = manager.getContactList();

        assertEquals(2, contacts.size());
        assertEquals("张三", contacts.get(0).getName());
        assertEquals("13800138000", contacts.get(0).getPhoneNumber());
        assertEquals("13900000000", contacts.get(1).getPhoneNumber());
        assertEquals("张三", manager.getDisplayNameByPhoneNumber("138 0013 8000", "?"));
        assertEquals("?", manager.getDisplayNameByPhoneNumber("13700000000", "?"));
    }
}
