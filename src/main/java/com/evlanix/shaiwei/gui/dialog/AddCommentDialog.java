/*
 * Shows a modal dialog with a comment field and good or bad rating radio buttons, built on
 * BlockDialog. onCreate inflates the layout, applies the stored rating to the buttons and wires
 * the confirm button. A confirm click copies the text and rating into fields and ends the dialog
 * with BUTTON_POSITIVE, so getComment and getRate are read after it closes. Subclasses decide
 * through isEmptyCommentEnabled whether empty text may end the dialog.
 */
package com.evlanix.shaiwei.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.shaiwei.R;

public class AddCommentDialog extends BlockDialog 
{

	protected  View mRootView  = null;
	protected  RadioButton mGoodRateButton  = null;
	protected  RadioButton mBadRateButton  = null;
	protected  View mViewRate;

	protected String mComment = null;
	protected int mRate = 0;
	
	public AddCommentDialog(final Activity parent) 
	{
		super(parent);
		 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mRootView  = LayoutInflater.from(mParent).inflate(R.layout.dialog_add_cate_comment, null);
		mViewRate = mRootView.findViewById(R.id.view_rate);
		mDialog.setContentView(mRootView);
    	mDialog.setCanceledOnTouchOutside(true);
    	mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	final Button button = (Button) mRootView.findViewById(R.id.confirm_button);
    	mGoodRateButton = (RadioButton) mRootView.findViewById(R.id.comment_type_good_button);
    	mBadRateButton = (RadioButton) mRootView.findViewById(R.id.comment_type_bad_button);
    	
    	// The buttons did not exist when setRate ran before onCreate, so the stored rating is
    	// applied to them here.
    	this.setRate(mRate);
        
        button.setOnClickListener(new View.OnClickListener() 
        {      	 
            @Override
            public void onClick(View arg0) 
            {
            	EditText commentEdit = (EditText) mRootView.findViewById(R.id.comment_edit_text);
            	mComment = commentEdit.getText().toString();
            	
            	// The stored rating is 1 when the good button is checked and -1 otherwise, so it
            	// is never 0 after a confirm.
            	mRate =  mGoodRateButton.isChecked() ? 1 : -1;
            	
            	// When the text is empty and empty comments are not allowed, endModal is not
            	// called and nothing is reported to the user.
            	if(!TextUtils.isEmpty(mComment))endModal(Dialog.BUTTON_POSITIVE);
            	else if(isEmptyCommentEnabled())endModal(Dialog.BUTTON_POSITIVE);
            }
         });
	}
	
	public String getComment() 
	{
		return mComment;
	}

	public int getRate() 
	{
		return mRate;
	}

	/**
	 * Before onCreate the buttons are null, so only the field changes. Any rate of 0 or above
	 * checks the good button, so the default rate of 0 shows good.
	 */
	public void setRate(int rate) 
	{
		this.mRate = rate;
		if(mGoodRateButton != null)
		{
			if(rate >=0)mGoodRateButton.setChecked(true);
	    	else mBadRateButton.setChecked(true);
		}
		
	}

	protected boolean isEmptyCommentEnabled()
	{
		return true;
	}
	
}
