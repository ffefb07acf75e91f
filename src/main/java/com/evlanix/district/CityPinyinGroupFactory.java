package com.evlanix.district;

import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of DistrictManager grouped by pinyin, built once on first use.
 */
public class CityPinyinGroupFactory extends PinyinGroupFactory<CityItem> {
	private static final CityPinyinGroupFactory sTheOne = new CityPinyinGroupFactory();
	private List<CityItem> mCityItems;
	private List<TextGroupModel> mGroups;

	public static CityPinyinGroupFactory instance() {
		return sTheOne;
	}

	/** every city, in the order of its group */
	public synchronized List<CityItem> getCityItems() {
		if (mCityItems == null) {
			List<CityItem> items = new ArrayList<>(DistrictManager.sTheOne.getCities());
			mGroups = group(items);
			mCityItems = items;
		}
		return mCityItems;
	}

	public synchronized List<TextGroupModel> getGroups() {
		getCityItems();
		return mGroups;
	}

	@Override
	protected char getInitial(CityItem item) {
		return item.getInitial();
	}
}
