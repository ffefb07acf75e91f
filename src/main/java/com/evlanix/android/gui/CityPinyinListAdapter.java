/*
 * Lists every city from the shared CityPinyinGroupFactory and marks the selected row with an
 * image. It works on a copy, so adding the optional first item leaves the factory's list
 * untouched. mStatusSelectedResId stays 0 unless a subclass sets it, and 0 shows no image.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.district.CityItem;
import com.evlanix.district.CityPinyinGroupFactory;
import com.evlanix.model.grouplist.PinyinGroupFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities by pinyin group, optionally after a "no limit" item (id -1, in no group); the
 * selected row shows mStatusSelectedResId.
 */
public class CityPinyinListAdapter extends PinyinListAdapter<CityItem> {
	protected int mStatusSelectedResId;

	public CityPinyinListAdapter(Context context, boolean withNoLimitItem) {
		super(context);
		CityPinyinGroupFactory factory = CityPinyinGroupFactory.instance();
		List<CityItem> cities = new ArrayList<CityItem>(factory.getCityItems());
		if (withNoLimitItem) {
			cities.add(0, new CityItem(-1, context.getString(R.string.no_spec), PinyinGroupFactory.OTHERS));
		}
		setList(cities, factory.getGroups());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass provides the row and its group letter; only the title and the status
		// image are set here.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.pinyin_list_item_title)).setText(getItem(position).getName());
		((ImageView) view.findViewById(R.id.status_image_view)).setImageResource(getItem(position) == getSelected() ? mStatusSelectedResId : 0);
		return view;
	}
}
