/*
 * Modal reply dialog with one text field whose hint is the author name given to the constructor.
 * onCreate inflates the layout and wires the confirm button. A click stores the text and ends with
 * BUTTON_POSITIVE only when the text is not empty, so getComment is read after a positive result.
 */
package com.evlanix.shaiwei.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.shaiwei.R;

public class ReplyComment extends BlockDialog 
{
	View mRootView  = null;
	String mComment = null;
	String mAuthorName = null;

	public String getComment() 
	{
		return mComment;
	}
	
	/**
	 * The author name is only read in onCreate, so it must be supplied here, before the dialog is
	 * shown.
	 */
	public ReplyComment(final Activity parent,final String authorName) 
	{
		super(parent);
		mAuthorName = authorName;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mRootView  = LayoutInflater.from(mParent).inflate(R.layout.dialog_reply_comment, null);
        mDialog.setContentView(mRootView);
    	mDialog.setCanceledOnTouchOutside(true);
    	mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	
    	final EditText commentEdit = (EditText) mRootView.findViewById(R.id.reply_edit_text);
    	commentEdit.setHint(mAuthorName);
    	final Button button = (Button) mRootView.findViewById(R.id.confirm_button);
        
        button.setOnClickListener(new View.OnClickListener() 
        {      	 
            @Override
            public void onClick(View arg0) 
            {
            	// This finds the same view as the commentEdit captured above.
            	EditText commentEdit = (EditText) mRootView.findViewById(R.id.reply_edit_text);
            	mComment = commentEdit.getText().toString();
            	// An empty reply puts an error on the field and does not call endModal. The empty
            	// string stays stored in mComment.
            	if(mComment.length() < 1) 
            	{
            		commentEdit.setError(mParent.getString(R.string.error_field_required));
            	}
            	else endModal(Dialog.BUTTON_POSITIVE);
            }
         });
	}
	
}
