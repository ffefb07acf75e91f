/*
 * Lets subclasses supply the dialog's view. Gravity, width and animations are stored in fields set
 * beforehand and applied in onCreate after setContentView. The defaults are centred, wrap-content
 * width and animations 0.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A modal dialog whose content comes from onCreateView(); its window's gravity, width and
 * animations are set before doModal().
 */
public abstract class BlockPopupDialog extends BlockDialog {
	private int mGravity = Gravity.CENTER;
	private int mLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mWindowAnimations;

	protected BlockPopupDialog(Context parent, int theme) {
		super(parent);
		mTheme = theme;
	}

	protected abstract View onCreateView(Bundle savedInstanceState);

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setLayoutWidth(int width) {
		mLayoutWidth = width;
	}

	public void setWindowAnimations(int animations) {
		mWindowAnimations = animations;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, which is why this call comes
		// first.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(onCreateView(savedInstanceState));
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		window.setGravity(mGravity);
		// The height always wraps its content; only the width can be configured.
		window.setLayout(mLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(mWindowAnimations);
	}
}
