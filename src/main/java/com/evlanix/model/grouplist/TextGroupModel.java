package com.evlanix.model.grouplist;

/**
 * A section headed by a text; two sections of the same order sort, and differ, by their text.
 */
public class TextGroupModel extends GroupModel {
	protected final String mText;

	public TextGroupModel(String text, int order) {
		super(order);
		mText = text;
	}

	public String getText() {
		return mText;
	}

	@Override
	public int compareTo(GroupModel another) {
		int result = super.compareTo(another);
		if (result == 0 && another instanceof TextGroupModel)
			result = mText.compareTo(((TextGroupModel) another).mText);
		return result;
	}
}
