package com.evlanix.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of views that acts as one button.
 */
public class ButtonViewGroup extends LinearLayout {
	public ButtonViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
