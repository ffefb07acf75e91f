/*
 * setAdapter builds one padded TextView per adapter item, tagging each with its index, and onClick
 * reads that tag back. Selection is shown only by text colour. mCurrentItem survives adapter
 * changes, and setCurrentItem called before setAdapter colours nothing and only stores the index,
 * which setAdapter then applies.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.shaiwei.task.Utility;

/**
 * A row of texts of which one is selected, e.g. "short video | photo". Tapping another text selects
 * it and tells the listener; setCurrentItem selects without telling it.
 */
public class TextSplitView extends LinearLayout implements View.OnClickListener {

	public static abstract class Adapter {

		public abstract int getItemCount();

		public abstract String getItem(int position);

		public abstract int getSelectedColor();

		public abstract int getUnSelectColor();

		/** in sp */
		public abstract int getTextSize();
	}

	public interface OnItemSelectedChangeListener {

		void change(int currentPosition);
	}

	private Adapter mAdapter;
	private OnItemSelectedChangeListener mListener;
	/**
	 * -1 means nothing has been selected yet; setAdapter then picks item 0.
	 */
	private int mCurrentItem = -1;

	public TextSplitView(Context context) {
		this(context, null);
	}

	public TextSplitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		// 10dp converted to pixels, applied on every side of each text.
		int padding = Utility.dip2Px(10, getContext());
		for (int i = 0; i < adapter.getItemCount(); i++) {
			TextView item = new TextView(getContext());
			item.setText(adapter.getItem(i));
			item.setTextSize(adapter.getTextSize());
			item.setPadding(padding, padding, padding, padding);
			// The index tag is how onClick learns which text was tapped.
			item.setTag(i);
			item.setOnClickListener(this);
			addView(item);
		}
		// Keeps the earlier selection when the adapter is replaced; a stored index past the new
		// item count colours no text as selected.
		setCurrentItem(mCurrentItem < 0 ? 0 : mCurrentItem);
	}

	public void setItemSelectedChangeListener(OnItemSelectedChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int position) {
		mCurrentItem = position;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(
					i == position ? mAdapter.getSelectedColor() : mAdapter.getUnSelectColor());
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// Tapping the text that is already selected does nothing, so the listener hears only real
		// changes.
		if (position != mCurrentItem) {
			setCurrentItem(position);
			if (mListener != null) {
				mListener.change(position);
			}
		}
	}
}
