/*
 * Variant of the comment dialog that hides the rating row after the base layout is built, and will
 * not end on empty text. Because the good button starts checked, getRate returns 1.
 */
package com.evlanix.shaiwei.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class DateCommentDialog extends AddCommentDialog 
{
	
	public DateCommentDialog(final Activity parent) 
	{
		super(parent);
		 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mViewRate.setVisibility(View.GONE);
	}

	@Override
	protected boolean isEmptyCommentEnabled()
	{
		return false;
	}
	
	
}
