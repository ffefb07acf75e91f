package com.evlanix.android.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.evlanix.model.grouplist.GroupModel;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts, read from the contacts provider, and the user's own phone number, kept
 * in the app's preferences.
 */
public class ContactInfoManager {
	private static final String PREFS = "contact_info";
	private static final String KEY_SELF_PHONE_NUMBER = "self_phone_number";

	private final Context mContext;
	/** number to name, made on the first name looked up */
	private Map<String, String> mNames;

	public ContactInfoManager(Context context) {
		mContext = context;
	}

	/**
	 * One entry per phone number of a contact, numbers as the server keeps them (digits only,
	 * without +86). Empty when the contacts cannot be read, e.g. without the permission.
	 */
	public List<ContactInfo> getContactList() {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		Cursor cursor;
		try {
			cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
					new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
		} catch (SecurityException e) {
			return list;
		}
		if (cursor == null)
			return list;
		try {
			while (cursor.moveToNext())
				list.add(new ContactInfo(cursor.getString(0), normalize(cursor.getString(1))));
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The name of the first contact with this number, else defaultName. The contacts are read
	 * once per manager, for all the numbers looked up.
	 */
	public String getDisplayNameByPhoneNumber(String phoneNumber, String defaultName) {
		if (mNames == null) {
			mNames = new HashMap<String, String>();
			for (ContactInfo info : getContactList())
				if (!mNames.containsKey(info.getPhoneNumber()))
					mNames.put(info.getPhoneNumber(), info.getName());
		}
		String number = normalize(phoneNumber);
		return mNames.containsKey(number) ? mNames.get(number) : defaultName;
	}

	/** "" until one is set */
	public String getSelfPhoneNumber() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SELF_PHONE_NUMBER, "");
	}

	public void setSelfPhoneNumber(String phoneNumber) {
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_SELF_PHONE_NUMBER, phoneNumber).apply();
	}

	/** "+86 138-0013-8000" gives "13800138000" */
	private static String normalize(String number) {
		String digits = number == null ? "" : number.replaceAll("\\D", "");
		return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
	}

	public static class ContactInfo implements PinyinGroupFactory.PinyinGroupItemModel {
		private final String mName;
		private final String mPhoneNumber;
		private TextGroupModel mGroup;

		public ContactInfo(String name, String phoneNumber) {
			mName = name;
			mPhoneNumber = phoneNumber;
		}

		public String getName() {
			return mName;
		}

		public String getPhoneNumber() {
			return mPhoneNumber;
		}

		@Override
		public String getText() {
			return mName;
		}

		@Override
		public TextGroupModel getTextGroup() {
			return mGroup;
		}

		@Override
		public GroupModel getGroup() {
			return mGroup;
		}

		@Override
		public void setGroup(GroupModel group) {
			mGroup = (TextGroupModel) group;
		}
	}
}
