/*
 * Two-choice dialog that reuses the full-width, no-title window setup and then replaces the
 * content with its own layout. Tapping the collect view ends with BUTTON_POSITIVE and tapping the
 * delete view ends with BUTTON_NEGATIVE.
 */
package com.evlanix.shaiwei.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evlanix.shaiwei.R;

public class WhetherCollectOrDeleteCateDialog extends FillHorizontalBlockDialog
{

    @Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		// The base onCreate requests no title and sizes the window. The content view set next
		// replaces whatever content the base built.
		super.onCreate(savedInstanceState);
		final View rootView  = LayoutInflater.from(mParent).inflate(R.layout.dialog_whether_collect_cate, null);	
        mDialog.setContentView(rootView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
    	final View collect   = rootView.findViewById(R.id.view_collect);
    	final View delete   = rootView.findViewById(R.id.view_delete);
    	View.OnClickListener listener = new View.OnClickListener()
    	{     	 
            @Override
            public void onClick(View v) 
            {
            	// One listener serves both views and picks the result by the id of the view that
            	// was clicked.
            	switch(v.getId()) 
            	{
					case R.id.view_collect:  
					{
						endModal(Dialog.BUTTON_POSITIVE);
						break;
					}
					case R.id.view_delete:
					{
						endModal(Dialog.BUTTON_NEGATIVE);
						break;
					}
				}
            	
            }
         };
    	
    	collect.setOnClickListener(listener);
    	delete.setOnClickListener(listener);
	}
    
}
