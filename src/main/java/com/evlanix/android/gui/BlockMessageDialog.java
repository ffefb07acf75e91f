/*
 * Shows a message in the dialog_message layout with up to three buttons, each of which ends the
 * modal loop with its Dialog result. Constructors store either plain strings or string resource
 * ids. onCreate turns ids into text through the parent context and falls back to QUERY when
 * neither array has entries. It hides each button that has no text.
 */
package com.evlanix.android.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.R;

/**
 * A modal message with up to three buttons, given in the order positive, neutral, negative (a
 * null or 0 entry hides that button); a click returns Dialog.BUTTON_POSITIVE, _NEUTRAL or
 * _NEGATIVE. No buttons, or a boolean constructor, gives OK and Cancel: their callers handle both
 * answers, whatever the flag.
 */
public class BlockMessageDialog extends BlockDialog {
	/**
	 * These arrays are parallel: index 0 is the positive button, 1 the neutral one, and 2 the
	 * negative one.
	 */
	private static final int[] BUTTON_IDS = {R.id.msg_dlg_positive_button, R.id.msg_dlg_neutral_button, R.id.msg_dlg_negative_button};
	private static final int[] RESULTS = {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_NEGATIVE};
	/**
	 * The 0 in the middle leaves the neutral button hidden, so the default query shows only the
	 * positive and negative buttons.
	 */
	private static final int[] QUERY = {R.string.str_positive, 0, R.string.str_negative};

	private CharSequence mMessage;
	private int mMessageId;
	private CharSequence[] mButtonTexts;
	private int[] mButtonTextIds;

	public BlockMessageDialog(String message, boolean query) {
		this(null, message, query);
	}

	public BlockMessageDialog(String message, String... buttonTexts) {
		this(null, message, buttonTexts);
	}

	public BlockMessageDialog(Context parent, String message, String... buttonTexts) {
		super(parent);
		mMessage = message;
		mButtonTexts = buttonTexts;
	}

	public BlockMessageDialog(Context parent, String message, boolean query) {
		super(parent);
		mMessage = message;
		mButtonTextIds = QUERY;
	}

	public BlockMessageDialog(Context parent, int message, boolean query) {
		this(parent, message, QUERY);
	}

	public BlockMessageDialog(Context parent, int message, int... buttonTextIds) {
		super(parent);
		mMessageId = message;
		mButtonTextIds = buttonTextIds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDialog.setContentView(R.layout.dialog_message);
		((TextView) mDialog.findViewById(R.id.msg_dlg_text_view)).setText(mMessageId != 0 ? mParent.getText(mMessageId) : mMessage);

		CharSequence[] texts = mButtonTexts;
		if (texts == null || texts.length == 0) {
			int[] ids = mButtonTextIds == null || mButtonTextIds.length == 0 ? QUERY : mButtonTextIds;
			texts = new CharSequence[ids.length];
			for (int i = 0; i < ids.length; i++) {
				// An id of 0 becomes null text, which hides that button below; for example, {ok,
				// 0, cancel} hides the neutral button.
				texts[i] = ids[i] == 0 ? null : mParent.getText(ids[i]);
			}
		}
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			Button button = (Button) mDialog.findViewById(BUTTON_IDS[i]);
			// If there are fewer than three texts, the remaining buttons are hidden; entries past
			// the third are never read.
			if (i >= texts.length || texts[i] == null) {
				button.setVisibility(View.GONE);
				continue;
			}
			button.setText(texts[i]);
			// Copied into a final local so that each listener reports its own button's result.
			final int result = RESULTS[i];
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					endModal(result);
				}
			});
		}
	}
}
