/*
 * After inflation it walks the whole subtree depth-first, giving every RadioButton found one
 * shared listener and taking a checked one as mCheckedId. A user check reaches check(), which
 * finds buttons by id to uncheck the old one and check the new one. mChanging keeps those
 * setChecked calls from re-entering check. Buttons need distinct ids, and only buttons present at
 * inflation are bound.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose radio buttons may sit at any depth inside it.
 */
public class RadioGroupImproved extends LinearLayout {
	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroupImproved group, int checkedId);
	}

	/**
	 * NO_ID while no button is checked.
	 */
	private int mCheckedId = View.NO_ID;
	/**
	 * True only during check's own setChecked calls.
	 */
	private boolean mChanging;
	private OnCheckedChangeListener mListener;
	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked && !mChanging) {
				check(button.getId());
			}
		}
	};

	public RadioGroupImproved(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Waiting for onFinishInflate means the whole inflated subtree exists before the walk
		// starts.
		bindRadios(this);
	}

	private void bindRadios(View view) {
		if (view instanceof RadioButton) {
			((RadioButton) view).setOnCheckedChangeListener(mChildListener);
			if (((RadioButton) view).isChecked()) {
				// If several buttons are checked in the layout, the last one in depth-first order
				// becomes mCheckedId.
				mCheckedId = view.getId();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindRadios(group.getChildAt(i));
			}
		}
	}

	/**
	 * Checks the radio with that id, unchecks the one checked before and tells the listener.
	 */
	public void check(int id) {
		// Checking the current id does nothing and does not notify the listener.
		if (id == mCheckedId) {
			return;
		}
		mChanging = true;
		if (mCheckedId != View.NO_ID) {
			((CompoundButton) findViewById(mCheckedId)).setChecked(false);
		}
		((CompoundButton) findViewById(id)).setChecked(true);
		mChanging = false;
		// mCheckedId changes only after both setChecked calls, so lookups above still use the old
		// id.
		mCheckedId = id;
		if (mListener != null) {
			mListener.onCheckedChanged(this, id);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}
}
