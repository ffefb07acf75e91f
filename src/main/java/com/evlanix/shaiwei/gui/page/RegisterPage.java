/*
 * Runs the phone sign-up screen. It inflates the registration layout, fills the phone field with
 * the number stored in ContactInfoManager, and wires three actions: requesting an SMS code,
 * showing or hiding the password, and submitting. Both network actions first check the phone with
 * Utility.validPhoneNumberString. Submitting also requires a code and a password of at least six
 * characters each before AccountService.register is called. View state is saved and restored by
 * hand under the "view_states" key. Success moves to SwLauncherPage, and the action bar's right
 * button leads to LoginPage.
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
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.AccountService;
import com.evlanix.shaiwei.model.UserInfo;
import com.evlanix.shaiwei.task.Utility;
import com.evlanix.shaiwei.utils.Util;

public class RegisterPage extends ActionBarPage {
	
	/**
	 * Root of the inflated layout, kept so save and restore can walk the whole hierarchy. It is
	 * null until onCreatePageView runs, which is why both state methods check it.
	 */
	private View mRootView;

	/**
	 * These view fields are looked up in onCreatePageView and stay null until then, so the click
	 * handlers and validators depend on that method having run.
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
		// Passing false leaves attaching to the caller, which receives the view as this method's
		// return value.
		this.mRootView = inflater.inflate(R.layout.fragment_register, container, false);
		
		
        mAccountNameEditor =  (EditText)this.mRootView.findViewById(R.id.account_name_editor);
        // Fills in the stored own number. onRetrieveSmsCode and a successful registration write
        // the number back, so the field shows the last number used.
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
    			// Checked shows the password as plain text and unchecked masks it. Focus returns
    			// to the password field so typing can continue.
    			mPasswordEditor.setTransformationMethod( isChecked? 
    					HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance() );
    			mPasswordEditor.requestFocus();
    		}
    	});
        
        mSignButton = (Button)this.mRootView.findViewById(R.id.sign_in_button);
        mSignButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRegister();
			}
		});
	    
	    mAuthCodeEditor = (EditText)this.mRootView.findViewById(R.id.auth_code_editor);
        
        return this.mRootView;
	}

	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        // This can run when no view was ever created, and then nothing is saved.
        if( mRootView != null ) {
            SparseArray<Parcelable> container = new SparseArray<Parcelable>();
            mRootView.saveHierarchyState(container);
            // The key must match the one read in onViewStateRestored.
            outState.putSparseParcelableArray("view_states", container);
        }
    }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if( savedInstanceState != null ) {
            SparseArray<Parcelable> states = savedInstanceState.getSparseParcelableArray("view_states");
            // Either value can be missing, for example when no hierarchy was saved, and then
            // nothing is restored.
            if( states != null && mRootView != null ) {
            	mRootView.restoreHierarchyState(states);
                CheckBox cbShowPassword = (CheckBox )mRootView.findViewById(R.id.show_password_checkbox);
                // Restoring can bring the box back checked. Setting it to false fires the listener
                // on that change, which masks the password again, so the box and the field agree.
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
		    // The number is stored before the request is sent, so it is kept even if the request
		    // fails.
		    contactInfoManager.setSelfPhoneNumber(phone);
			AccountService.getCheckCodeForRegister(phone)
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
					// Any completion without success shows the account-taken dialog, whatever the
					// cause of failure.
					if( !success ) {
						BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.error_account_taken);
						dlg.doModal();
					}
				}	
			});
		}
	}
	
	
	protected void onRegister() {		
		
		final String phone = mAccountNameEditor.getText().toString();
		if (! Utility.validPhoneNumberString(phone)) {
			mAccountNameEditor.setError( getActivity().getString(R.string.invalid_mobile));
			mAccountNameEditor.requestFocus();
		} else {
			mAccountNameEditor.setError(null);
		
			String smsCode = mAuthCodeEditor.getText().toString();
			// For example, a five-character code such as "12345" is rejected here, while "123456"
			// passes.
			if( smsCode.length() < 6 ) {
				mAuthCodeEditor.setError(getActivity().getString(R.string.require_least_six_char));
				} else {
				mAuthCodeEditor.setError(null);
				final String password = mPasswordEditor.getText().toString();
				// A five-character password such as "abc12" gets the too-short error and no
				// request is sent.
				if (password.length() < 6) {
					mPasswordEditor.setError(getActivity().getString(R.string.password_too_short));
				} else {
					mPasswordEditor.setError(null);
					// The progress window is shown before the request and hidden in onCompleted,
					// so it closes on both success and failure.
					ProgressWindowHelper.showProgressWindow(false);
					// Only the password and code are sent. The phone was used for the code request
					// and is not part of this call.
					AccountService.register(password, smsCode).subscribe(new CommonHttpObserver<CommonHttpResult<UserInfo>>() {
	
						@Override
						protected void onSuccess(
								HttpResult<CommonHttpResult<UserInfo>> result) {	
							super.onSuccess(result);
							// The phone is stored again only once registration succeeds, and then
							// the page switches to the launcher.
							new ContactInfoManager(getActivity()).setSelfPhoneNumber(phone);
							getPageActivity().setPage(new SwLauncherPage(), false);
						}

						@Override
						protected void onFailed(
								HttpResult<CommonHttpResult<UserInfo>> result) {
							super.onFailed(result);
							// The server's message goes through Util.nullToDefault before it is
							// shown, so a null message never reaches the toast call.
							com.evlanix.android.utils.T.showShort( Util.nullToDefault( result.response.getMessage()));
							
						}

						@Override
						public void onCompleted() {
							super.onCompleted();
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
		getActivity().setTitle(R.string.register);
		// The inherited right-button label is set before the base setup runs.
		// onActionBarRightButtonClicked handles presses of that button.
		mRightButtonText = this.getResources().getString(R.string.str_login);
		super.onSetupActionBar(actionBar);
	}

	
	@Override
	protected void onActionBarRightButtonClicked( View v ) {
		//get back to login page
		getPageActivity().setPage(new LoginPage(), false);
	}
}
