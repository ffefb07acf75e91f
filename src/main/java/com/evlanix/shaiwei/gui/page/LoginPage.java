/*
 * Login screen: it checks a phone-number account and a password of at least six characters, then
 * calls AccountService.login. On success the entered number is written through setSelfPhoneNumber
 * and SwLauncherPage opens; on failure the server's message is shown. The account field is
 * pre-filled from getSelfPhoneNumber, the reset button opens ResetPasswdPage and the action bar's
 * right button opens RegisterPage.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.AccountService;
import com.evlanix.shaiwei.model.UserInfo;
import com.evlanix.shaiwei.task.Utility;
import com.evlanix.shaiwei.utils.Util;

public class LoginPage extends ActionBarPage {
	EditText mAccountNameEditor = null;
	Button mResetPasswordButton = null;
	EditText mPasswordEditor = null;
	Button mSignButton = null;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		View rootView = inflater.inflate(R.layout.fragment_login, container,
				false);
		mAccountNameEditor = (EditText) rootView
				.findViewById(R.id.account_name_editor);
		mPasswordEditor = (EditText) rootView.findViewById(R.id.password_editor);
		mResetPasswordButton = (Button) rootView
				.findViewById(R.id.reset_password_button);
		mSignButton = (Button) rootView.findViewById(R.id.sign_in_button);
		mAccountNameEditor.setText(new ContactInfoManager(getActivity()).getSelfPhoneNumber());
		// One listener serves both buttons and dispatches on view id.
		ViewClickListener listener = new ViewClickListener();
		mResetPasswordButton.setOnClickListener(listener);
		mSignButton.setOnClickListener(listener);
		return rootView;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetupActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.str_login);
		// The right button's label is set before the superclass call sets up the action bar.
		mRightButtonText = getResources().getString(R.string.register);
		super.onSetupActionBar(actionBar);
	}

	@Override
	protected void onActionBarRightButtonClicked(View v) {
		PageActivity.setPage(new RegisterPage(), false);
	}

	class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reset_password_button:
				PageActivity.setPage(new ResetPasswdPage(),true);	
				break;
			case R.id.sign_in_button:
				onLogin();
				break;
			default:
				break;
			}
		}
	}

	public void onLogin() {
		// Reset errors.
		mAccountNameEditor.setError(null);
		mPasswordEditor.setError(null);

		// Checks stop at the first failure, so at most one field shows an error; a five-character
		// password is rejected, six passes.
		if (!Utility.validPhoneNumberString(mAccountNameEditor.getText()
				.toString())) {
			mAccountNameEditor.setError(getString(R.string.input_error));
			return;
		} else if (mPasswordEditor.getText().length() < 6) {
			mPasswordEditor.setError(getString(R.string.password_too_short));
			return;
		}

		// Held in finals so the success callback can store the exact number that was sent.
		final String name = mAccountNameEditor.getText().toString();
		final String psd = mPasswordEditor.getText().toString();

		// The progress window is hidden in onCompleted, not in onSuccess or onFailed.
		ProgressWindowHelper.showProgressWindow(false);
		AccountService.login(name, psd).subscribe(
				new CommonHttpObserver<CommonHttpResult<UserInfo>>() {
					@Override
					protected void onSuccess(
							HttpResult<CommonHttpResult<UserInfo>> result) {
						super.onSuccess(result);
						new ContactInfoManager(LoginPage.this.getActivity())
								.setSelfPhoneNumber(name);
						PageActivity.setPage(new SwLauncherPage(), false);
					}

					@Override
					protected void onFailed(
							HttpResult<CommonHttpResult<UserInfo>> result) {
						super.onFailed(result);
						// The server's message passes through Util.nullToDefault before the toast.
						T.showShort(Util.nullToDefault(result.response
								.getMessage()));
					}

					@Override
					public void onCompleted() {
						super.onCompleted();
						ProgressWindowHelper.hideProgressWindow();
					}
				});
	}
}
