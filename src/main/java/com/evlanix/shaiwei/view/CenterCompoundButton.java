/*
 * A CompoundButton subclass with no added behavior. Its three constructors forward straight to the
 * superclass, so it can be inflated from XML or built in code.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CenterCompoundButton extends CompoundButton {

	public CenterCompoundButton(Context context) {
		super(context);
	}

	public CenterCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterCompoundButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
