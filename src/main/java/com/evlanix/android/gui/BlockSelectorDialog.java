/*
 * Inflates a layout into a popup dialog, fills the named text views from the queued SetInfo
 * entries, and makes every clickable view that has an id end the modal loop with that id. SetInfo
 * entries and the background colour must be added before doModal(), because onCreateView and
 * onCreate read them while the dialog is being built.
 */
package com.evlanix.android.gui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A modal dialog inflated from a layout: each SetInfo puts its text into the view of that id
 * name, and a click on any clickable view returns that view's id.
 */
public class BlockSelectorDialog extends BlockPopupDialog {
	public static class SetInfo {
		final String mViewIdName;
		final String mText;
		final Class<? extends TextView> mType;

		public SetInfo(String viewIdName, String text, Class<? extends TextView> type) {
			mViewIdName = viewIdName;
			mText = text;
			mType = type;
		}
	}

	private final int mLayoutId;
	private final List<SetInfo> mSetInfos = new ArrayList<SetInfo>();
	/**
	 * Null keeps the theme's window background.
	 */
	private Integer mBackgroundColor;

	public BlockSelectorDialog(int layoutId) {
		super(null, 0);
		mLayoutId = layoutId;
	}

	public void addSetInfors(SetInfo info) {
		mSetInfos.add(info);
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View root = LayoutInflater.from(mParent).inflate(mLayoutId, null);
		for (SetInfo info : mSetInfos) {
			// The id is resolved by name in the app's package at run time, and mType.cast checks
			// the found view's class.
			int id = mParent.getResources().getIdentifier(info.mViewIdName, "id", mParent.getPackageName());
			info.mType.cast(root.findViewById(id)).setText(info.mText);
		}
		endOnClicks(root);
		return root;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mBackgroundColor != null) {
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
		}
	}

	private void endOnClicks(View view) {
		// Views without an id are skipped, since they would return View.NO_ID (-1).
		if (view.isClickable() && view.getId() != View.NO_ID) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					endModal(v.getId());
				}
			});
		}
		// Walks the whole tree depth-first, so nested clickable views are wired as well.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				endOnClicks(group.getChildAt(i));
			}
		}
	}
}
