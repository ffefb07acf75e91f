package com.evlanix.district;

import com.evlanix.model.grouplist.GroupModel;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;

/**
 * A city of the district table: its id is the city_id the server stores.
 */
public class CityItem implements PinyinGroupFactory.PinyinGroupItemModel {
	private final int mId;
	private final String mName;
	private final char mInitial;
	private TextGroupModel mGroup;

	public CityItem(int id, String name, char initial) {
		mId = id;
		mName = name;
		mInitial = initial;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/** the pinyin initial of the name as the table gives it (重庆 is C, not Z) */
	char getInitial() {
		return mInitial;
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
