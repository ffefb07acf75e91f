/*
 * Lets the user change the account password through a form with the old password, a new password
 * and a retyped copy. The confirm button runs the checks in onConfirmModify. Only when all three
 * checks pass does it call AccountService.changePsd with the old and new values. A progress window
 * covers the request, and a success dialog is followed by a return to the previous page.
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

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.AccountService;

public class ModifyPasswordPage extends ActionBarPage {
    
    private EditText mOldPasswd;
    private EditText mNewPasswd;
    private EditText mConfirmNewPasswd;
    private View mRootView;
    
    @Override
    public View onCreatePageView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_modify_password, null);
        mOldPasswd = (EditText) mRootView.findViewById(R.id.oldPasswd);
        mNewPasswd = (EditText) mRootView.findViewById(R.id.newPasswd);
        mConfirmNewPasswd = (EditText) mRootView.findViewById(R.id.confirmNewPasswd);
        
        Button button = (Button) mRootView.findViewById(R.id.confrimBtn);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onConfirmModify();
            }
        });
        return mRootView;
    }

    /**
     * Checks run in the order old, new, confirm and stop at the first failure, so only the first
     * bad field gets an error and focus. Each field's earlier error is cleared only when its check
     * is reached, so an error left on a later field stays until the earlier ones pass. Example: a
     * five-character old password sets the too-short error there and returns without touching the
     * other two fields.
     */
    protected void onConfirmModify() {
        mOldPasswd.setError(null);
        
        final String oldPwd = mOldPasswd.getText().toString();
        if (oldPwd.length() < 6) {
            mOldPasswd.setError(getString(R.string.password_too_short));
            mOldPasswd.requestFocus();
            return;
        } 
        
        mNewPasswd.setError(null);
        
        final String newPwd = mNewPasswd.getText().toString();
        if(newPwd.length() < 6) {
            mNewPasswd.setError(getString(R.string.password_too_short));
            mNewPasswd.requestFocus();
            return;
        }
        
        mConfirmNewPasswd.setError(null);
        
        // compareTo is zero only for identical strings, so any difference, even in letter case,
        // fails this check.
        int compare = mConfirmNewPasswd.getText().toString().compareTo(mNewPasswd.getText().toString());
        if (compare != 0) {
            mConfirmNewPasswd.setError(getString(R.string.retype_password_error));
            mConfirmNewPasswd.requestFocus();
            return;
        }
        
        // The window is hidden in onCompleted, which receives isOk, so it goes away whether the
        // request worked or not.
        ProgressWindowHelper.showProgressWindow(false);
        AccountService.changePsd(oldPwd, newPwd).subscribe(new CommonHttpObserver<CommonHttpResult>() {
            @Override
            protected void onSuccess(HttpResult<CommonHttpResult> result) {
                super.onSuccess(result);
                BlockIconDialog msg = new BlockIconDialog(R.drawable.ok, R.string.reset_password_ok);
                msg.doModal();
                // The page is left only after the success dialog's doModal call returns.
                PageActivity.goPreviousPage();
            }
            
            @Override
            public void onCompleted(boolean isOk) {
                super.onCompleted(isOk);
                ProgressWindowHelper.hideProgressWindow();
            };
        });
    }
    
    @SuppressLint("InflateParams")
    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.modify_password);
        super.onSetupActionBar(actionBar);
    }
}
