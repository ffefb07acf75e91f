/*
 * Modal dialog that collects one suggestion text. onCreate inflates the layout, and the confirm
 * button stores the text and ends with BUTTON_POSITIVE only when it is not empty. clearSuggestion
 * empties both the field and the stored value, so a reused dialog opens blank.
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

public class SuggestionDialog extends BlockDialog 
{
	View mRootView  = null;
	String mSuggestion = null;
	
	int mRate = 0;

	public String getSuggestion() 
	{
		return mSuggestion;
	}
	
	public SuggestionDialog(final Activity parent) 
	{
		super(parent);
		
	}

	/**
	 * Returns early before onCreate has built the view. In that case mSuggestion is left as it is.
	 */
	public void clearSuggestion()
	{
		if(mRootView == null) return;
		
		final EditText commentEdit = (EditText) mRootView.findViewById(R.id.suggestion_edit_text);
    	commentEdit.setText("");

    	mSuggestion = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mRootView  = LayoutInflater.from(mParent).inflate(R.layout.dialog_suggestion, null);	
        mDialog.setContentView(mRootView);
    	mDialog.setCanceledOnTouchOutside(true);
    	mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	final Button button = (Button) mRootView.findViewById(R.id.confirm_button);
       
        button.setOnClickListener(new View.OnClickListener() 
        {      	 
            @Override
            public void onClick(View arg0) 
            {
            	EditText commentEdit = (EditText) mRootView.findViewById(R.id.suggestion_edit_text);
            	mSuggestion = commentEdit.getText().toString();
            	// Empty input marks the field with an error and does not call endModal.
            	if(mSuggestion.length() < 1) 
            	{
            		commentEdit.setError(mParent.getString(R.string.error_field_required));
            	}
            	else endModal(Dialog.BUTTON_POSITIVE);
            }
         });
	}

	
	
}
