package com.evlanix.model.grouplist;

import android.text.TextUtils;

import com.evlanix.shaiwei.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups items by the pinyin initial of their text: A to Z, then '#' for any text that does not
 * start with a letter or a Chinese character.
 */
public class PinyinGroupFactory<T extends PinyinGroupFactory.PinyinGroupItemModel> {
	public static final char OTHERS = '#';

	public interface PinyinGroupItemModel {
		GroupModel getGroup();

		String getText();

		TextGroupModel getTextGroup();

		void setGroup(GroupModel group);
	}

	/** a letter's section: order 1 to 26 for A to Z, 27 for '#' */
	public class PinyinGroupModel extends TextGroupModel {
		public PinyinGroupModel(String text, int order) {
			super(text, order);
		}
	}

	/**
	 * Gives each item the one group object of its initial, sorts the items by group (keeping
	 * their order within a group) and returns the groups in order.
	 */
	public List<TextGroupModel> group(List<T> items) {
		Map<Character, TextGroupModel> groups = new HashMap<>();
		for (T item : items) {
			char initial = getInitial(item);
			TextGroupModel group = groups.get(initial);
			if (group == null) {
				group = new PinyinGroupModel(String.valueOf(initial), initial == OTHERS ? 27 : initial - 'A' + 1);
				groups.put(initial, group);
			}
			item.setGroup(group);
		}
		Collections.sort(items, (a, b) -> a.getGroup().compareTo(b.getGroup()));
		List<TextGroupModel> result = new ArrayList<>(groups.values());
		Collections.sort(result);
		return result;
	}

	/** 'A' to 'Z', or OTHERS */
	protected char getInitial(T item) {
		String text = item.getText();
		char initial = Character.toUpperCase(PinyinUtil.getFirstChar(TextUtils.isEmpty(text) ? null : text, OTHERS));
		return initial >= 'A' && initial <= 'Z' ? initial : OTHERS;
	}
}
