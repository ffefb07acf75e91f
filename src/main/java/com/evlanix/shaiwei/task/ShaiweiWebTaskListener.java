/*
 * Handles task failures for the app. A SessionExpiredException switches the current PageActivity
 * to a new LoginPage, a DataNotExistedException calls onDataNotExisted on the current page if it
 * implements the handler interface, and any other message goes to WebTaskListener. sDefault is the
 * shared instance that DefaultTaskListener uses.
 */
package com.evlanix.shaiwei.task;

import android.app.Activity;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActivityPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.app.SessionExpiredException;
import com.evlanix.shaiwei.exception.DataNotExistedException;
import com.evlanix.shaiwei.exception.IDataNotExistedExceptionHandler;
import com.evlanix.shaiwei.gui.page.LoginPage;

public class ShaiweiWebTaskListener extends WebTaskListener {
	
	public static final ShaiweiWebTaskListener sDefault = new ShaiweiWebTaskListener();
	
	
	@Override
	@SuppressWarnings("unchecked")
	public Object onProcessTaskMessage(TaskMessage message) {
		
		Object result = null;
		if(message.getMessage() instanceof SessionExpiredException ){
			Class<? extends ActivityPage> pageClass = LoginPage.class;
			if (Application.getCurrentActivity() instanceof PageActivity){
             	PageActivity pa = ( PageActivity)Application.getCurrentActivity();
             	try{
             		// newInstance needs an accessible no-argument constructor on LoginPage; any
             		// failure is rethrown unchecked.
             		pa.setPage(pageClass.newInstance(), false);
             	}catch(Exception e){
             		throw new RuntimeException(e);
             	}
             	// Returns false only when the login page was shown; if the current activity is not
             	// a PageActivity, result stays null.
             	result = false;
             }
		}else if(message.getMessage() instanceof DataNotExistedException){
			if (Application.getCurrentActivity() instanceof PageActivity){
				
              	if(PageActivity.getCurrentPage() instanceof IDataNotExistedExceptionHandler){
              		IDataNotExistedExceptionHandler page = (IDataNotExistedExceptionHandler)PageActivity.getCurrentPage()  ;
              		page.onDataNotExisted();// call the page's method
              		
              	}
              }
			// Returns false even when no page handled the missing data.
			result = false;
		}
		else{ 
			
			 result = super.onProcessTaskMessage(message); 
		}
		
		
		return result ;
	}
}
