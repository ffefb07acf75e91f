/*
 * Shows the progress bar layout in a title-less dialog whose window background is transparent, so
 * only the layout itself is visible.
 */
package com.evlanix.android.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.evlanix.android.R;

/**
 * A dialog holding only a spinning progress bar.
 */
public class ProgressWindow extends Dialog {
	public ProgressWindow(Context context) {
		super(context);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_bar);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
