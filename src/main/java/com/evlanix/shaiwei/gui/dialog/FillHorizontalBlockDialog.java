/*
 * Message dialog with no title bar and no decor padding, whose window spans the screen width less
 * a 30 dip margin. onCreate requests the no-title feature before the base class builds its
 * content, because Android rejects that request once content is set. After the base onCreate it
 * overwrites the window layout parameters. The constructors only forward their arguments to
 * BlockMessageDialog.
 */
package com.evlanix.shaiwei.gui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evlanix.android.gui.BlockMessageDialog;
import com.evlanix.android.gui.Utility;

public class FillHorizontalBlockDialog extends BlockMessageDialog
{
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		
		final Window win = mDialog.getWindow();	
		win.getDecorView().setPadding(0, 0, 0, 0);

		final Context context = mDialog.getContext();
        final WindowManager.LayoutParams lp = win.getAttributes();
                
        // Example: on a 1080 pixel wide screen where dip2Px(30) yields 90, the window is 990
        // pixels wide. Height follows the content.
        lp.width = ((context.getResources().getDisplayMetrics().widthPixels)-Utility.dip2Px(30,context));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        
        // The attributes object was edited in place, and the window only applies the change when
        // it is set back.
        win.setAttributes(lp);
	}

	/**
	 * Passes a null message and a query flag of true to the base.
	 */
	public FillHorizontalBlockDialog(){super(null, true);}
	public FillHorizontalBlockDialog(final String message, final String... buttonTexts) {super(message, buttonTexts);}
	public FillHorizontalBlockDialog(final String message, boolean query) {super(message,query);}
	public FillHorizontalBlockDialog(final Context parent, final String message, final String... buttonTexts) {super(parent, message, buttonTexts);}
	public FillHorizontalBlockDialog(final Context parent, final String message, boolean query) {super(parent, message, query);}
	public FillHorizontalBlockDialog(final Context parent, final int message, boolean query) {super(parent, message, query);}
	public FillHorizontalBlockDialog(final Context parent, final int strId, final int[] buttonTextIds) {super(parent, strId, buttonTextIds);}

}
