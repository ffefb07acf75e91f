/*
 * Shows an icon and a message, taken from a string resource or a plain string, in a title-less
 * modal dialog built from dialog_icon. A tap on the window ends it with BUTTON_POSITIVE; a touch
 * outside cancels it and gives BlockDialog's default result.
 */
package com.evlanix.android.gui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;

/**
 * A modal icon with a message over the current activity; a tap on it returns
 * Dialog.BUTTON_POSITIVE.
 */
public class BlockIconDialog extends BlockDialog {
	private final int mIcon;
	private final int mMessageId;
	private final String mMessage;

	public BlockIconDialog(int icon, int message) {
		super(null);
		mIcon = icon;
		mMessageId = message;
		mMessage = null;
	}

	public BlockIconDialog(int icon, String message) {
		super(null);
		mIcon = icon;
		mMessageId = 0;
		mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_icon);
		mDialog.setCanceledOnTouchOutside(true);
		((ImageView) mDialog.findViewById(R.id.image_view)).setImageResource(mIcon);
		TextView text = (TextView) mDialog.findViewById(R.id.title_text_view);
		// A resource id of 0 means the string constructor was used, so mMessage is shown.
		if (mMessageId != 0) {
			text.setText(mMessageId);
		} else {
			text.setText(mMessage);
		}
		// The listener sits on the decor view, so a tap within the dialog's window, not just on
		// the icon, ends it.
		mDialog.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endModal(Dialog.BUTTON_POSITIVE);
			}
		});
	}
}
