/*
 * Forwards a message, given as text or as a string resource id, and its button labels or query
 * flag to BlockMessageDialog. The parent must be an Activity.
 */
package com.evlanix.shaiwei.gui.dialog;

import android.app.Activity;

import com.evlanix.android.gui.BlockMessageDialog;

public class MessageDialog extends BlockMessageDialog 
{
	public MessageDialog(final Activity parent, final String message, final String... buttonTexts) {super(parent, message, buttonTexts);}
	public MessageDialog(final Activity parent, final String message, boolean query) {super(parent, message,query);}
	public MessageDialog(final Activity parent, final int strId, final int... buttonTextIds){ super(parent, strId, buttonTextIds);
	}
}
