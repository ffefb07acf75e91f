/*
 * Lets a user set a new password using a phone-verified SMS code. It reuses the registration
 * layout and relabels the submit button as confirm. The code comes from
 * AccountService.getCheckCodeForPassword, and the new password is sent with the code through
 * AccountService.resetPassword. Validation matches the sign-up flow: a valid phone, and a code and
 * password of at least six characters each. Both network calls show a progress window that is
 * hidden in the observer's onCompleted. View state is saved and restored under "view_states". On
 * success a confirmation dialog appears and the page switches to SwLauncherPage.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evlanix.android.gui.AuthCodeTimer;
import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.AccountService;
import com.evlanix.shaiwei.task.Utility;

public class ResetPasswdPage extends ActionBarPage implements View.OnFocusChangeListener {
	
	/**
	 * Root of the inflated layout. It is null until onCreatePageView runs, and the save and
	 * restore methods check for that.
	 */
	private View mRootView;

	/**
	 * These view fields are assigned in onCreatePageView. The validators and handlers below read
	 * them, so they need that method to have run first.
	 */
	EditText mAccountNameEditor = null;
    Button mRetrieveCodeButton = null;
    CheckBox mShowPasswordButton = null;
    EditText mPasswordEditor = null;
    Button mSignButton = null;
    EditText mAuthCodeEditor = null;

	
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is the same layout as the sign-up page, so all view ids match. Only the submit
		// button's text is changed below.
		this.mRootView = inflater.inflate(R.layout.fragment_register, container, false);
		
		
        mAccountNameEditor = (EditText)this.mRootView.findViewById(R.id.account_name_editor);
        // Fills in the stored own number. onRetrieveSmsCode writes the entered number back.
        mAccountNameEditor.setText( new ContactInfoManager(getActivity()).getSelfPhoneNumber() );
        
        mRetrieveCodeButton = (Button)this.mRootView.findViewById(R.id.get_auth_code_botton);
        mRetrieveCodeButton.setOnClickListener( new View.OnClickListener(){	    		
    		@Override
    		public void onClick(View v) {
    			onRetrieveSmsCode();
    		}
    	});
        
        // The code button gets an AuthCodeTimer with false here. One with true is created only
        // after a code request succeeds.
        new AuthCodeTimer(mRetrieveCodeButton, getActivity(), false);
        
        mPasswordEditor = (EditText)this.mRootView.findViewById(R.id.password_editor);
           
        mShowPasswordButton = (CheckBox)this.mRootView.findViewById(R.id.show_password_checkbox);
        mShowPasswordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			// Checked shows the password as plain text and unchecked masks it. Focus goes back
    			// to the password field.
    			mPasswordEditor.setTransformationMethod( isChecked? 
    					HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance() );
    			mPasswordEditor.requestFocus();
    		}
    	});
        
        mSignButton = (Button)this.mRootView.findViewById(R.id.sign_in_button);
        // The shared layout's sign button is relabelled, because here it confirms a reset.
        mSignButton.setText(R.string.str_confirm);
        mSignButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onResetPassword();
			}
		});
        
        mAuthCodeEditor = (EditText)this.mRootView.findViewById(R.id.auth_code_editor);
        
        return this.mRootView;
	}

	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        // This can be called when the view was never created, and then nothing is stored.
        if( mRootView != null ) {
        	SparseArray<Parcelable> container = new SparseArray<Parcelable>();
            mRootView.saveHierarchyState(container);
            // The key must match the one read in onViewStateRestored.
            outState.putSparseParcelableArray("view_states", container);
        }
    }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored( savedInstanceState );
		if( savedInstanceState != null ) {
            SparseArray<Parcelable> states = savedInstanceState.getSparseParcelableArray("view_states");
            if( states != null && mRootView != null ) {
            	mRootView.restoreHierarchyState(states);
                CheckBox cbShowPassword = (CheckBox )mRootView.findViewById(R.id.show_password_checkbox);
                // Restoring may bring the box back checked. Forcing it to false fires the listener
                // on that change, which masks the password again.
                cbShowPassword.setChecked(false);
            }
        }
	}



	protected void onRetrieveSmsCode() {
		final String phone = mAccountNameEditor.getText().toString();
		if (! Utility.validPhoneNumberString(phone)) {
			mAccountNameEditor.setError( getActivity().getString(R.string.invalid_mobile));
			mAccountNameEditor.requestFocus();
		} else {
			mAccountNameEditor.setError(null);
		    final ContactInfoManager contactInfoManager = new ContactInfoManager(getActivity());
		    // The number is saved before the request, even if the request later fails.
		    contactInfoManager.setSelfPhoneNumber(phone);
		    
		    // Unlike the sign-up page, the code request here shows a progress window. onCompleted
		    // hides it on every outcome.
		    ProgressWindowHelper.showProgressWindow(false);
		    AccountService.getCheckCodeForPassword(phone)
			.subscribe(new CommonHttpObserver<CommonHttpResult>() {		
				@Override
				protected void onSuccess( HttpResult<CommonHttpResult> result ) {
					super.onSuccess(result);
					// start counting
					new AuthCodeTimer(mRetrieveCodeButton, getActivity(), true);
					
					
				}
				
				@Override
				public void onCompleted(boolean success) {
					super.onCompleted(success);
					ProgressWindowHelper.hideProgressWindow();
				}	
			});
		}
	}
	
	
	protected void onResetPassword() {		
		
		final String phone = mAccountNameEditor.getText().toString();
		if (! Utility.validPhoneNumberString(phone)) {
			mAccountNameEditor.setError( getActivity().getString(R.string.invalid_mobile));
			mAccountNameEditor.requestFocus();
		} else {
			mAccountNameEditor.setError(null);
		
			String smsCode = mAuthCodeEditor.getText().toString();
			// A five-character code such as "12345" gets the error, while "123456" passes on to
			// the password check.
			if( smsCode.length() < 6 ) {
				mAuthCodeEditor.setError(getActivity().getString(R.string.require_least_six_char));
				} else {
				mAuthCodeEditor.setError(null);
				final String password = mPasswordEditor.getText().toString();
				// For example, "abc12" is rejected as too short and no request is sent.
				if (password.length() < 6) {
					mPasswordEditor.setError(getActivity().getString(R.string.password_too_short));
				} else {
					mPasswordEditor.setError(null);
					ProgressWindowHelper.showProgressWindow(false);
					// Only the new password and the code are sent. The server matches the code to
					// the phone given in the earlier code request.
					AccountService.resetPassword(password, smsCode).subscribe(new CommonHttpObserver<CommonHttpResult>() {
						@Override
						protected void onSuccess(
								HttpResult<CommonHttpResult> result) {
							super.onSuccess(result);
							// The confirmation dialog is shown first, and then the page switches
							// to the launcher.
							BlockIconDialog dlg = new BlockIconDialog(R.drawable.ok, R.string.reset_password_ok);
							dlg.doModal();
							PageActivity.setPage(new SwLauncherPage(), false);
						}
						@Override
						public void onCompleted(boolean success) {
							super.onCompleted(success);
							// Runs on success and on failure, so the progress window opened at the
							// submit step always closes.
							ProgressWindowHelper.hideProgressWindow();
						}	
					});
				}
			}
		}
		
	}
	

	@Override
	@SuppressLint("InflateParams")
	public void onSetupActionBar(ActionBar actionBar) {
		// No right-button label is set here, unlike the sign-up page.
		getActivity().setTitle(R.string.reset_password);
		super.onSetupActionBar(actionBar);
	}

	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only a focused EditText is cleared. Losing focus, or focus on any other view, leaves the
		// text untouched.
		if( hasFocus &&  (v instanceof EditText) ) {
			((EditText) v).setText("");
		}			
	}
}
