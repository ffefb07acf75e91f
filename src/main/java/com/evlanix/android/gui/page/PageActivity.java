/*
 * Keeps a stack of pages inside one activity and shows the top page's root fragment in the
 * container view. The stack is static, so it outlives any single activity instance, and onCreate
 * puts the top page back after the activity is recreated. The static entry points cast the
 * application's current activity to PageActivity and call the matching instance method to push,
 * pop, unwind or rebuild the stack. Stack changes go through addPageToStack and
 * removePageFromStack so pages get their added and removed callbacks; the fragment is then swapped
 * and mCurrentPage updated.
 */
package com.evlanix.android.gui.page;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evlanix.android.R;
import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.task.ExitAppTask;
import com.evlanix.android.gui.task.RestartAppTask;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;

import java.util.ArrayList;

public abstract  class PageActivity extends Activity{
	private static final String APP_ERR_MSG                         = "App seems abnormal";
	private static final String APP_ERR_OPERATION_RESTART_AUTO_MSG  = ", trying to restart!";
	private static final String APP_ERR_OPERATION_RESTART_MANUAL_MSG= ", please kill it and restart manually!";

	/**
	 * Static and shared across instances and recreations. Index 0 is the bottom page and the last
	 * element is the one on screen.
	 */
	protected static ArrayList<ActivityPage>mPageStacks             = new ArrayList<ActivityPage>();
	protected ActivityPage                  mCurrentPage            = null;
	private InputMethodManager              mInputMethodManager;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_frament_container);
		
		// Runs only when the activity is restored. Any fragment the system put back into the
		// container is removed before the top page's fragment is placed again; a fresh start with
		// no saved state leaves the container untouched.
		if(null != savedInstanceState){
			if(mPageStacks.size()>0){
				Fragment existFragment  = getFragmentManager().findFragmentById(R.id.container);
				if(existFragment!=null){
					getFragmentManager().beginTransaction().remove(existFragment).commitAllowingStateLoss();
					// Forces the removal to finish before the replace below is queued on the same
					// container.
					getFragmentManager().executePendingTransactions();
				}
				
				getFragmentManager().beginTransaction().replace(R.id.container, mPageStacks.get(mPageStacks.size()-1).getRootFragment()).commit();
				mCurrentPage = mPageStacks.get(mPageStacks.size()-1);
			}
		}
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
		try {
			// Every page in the stack, not only the visible one, is told the configuration.
			// Failures are only printed, so the orientation request itself is never undone.
			notifyOnConfigurationChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("PageActivity", "App reset orientation ["+requestedOrientation+"]!");
	}
	
	// Passes the current configuration to the root fragment of every page in the stack.
	protected void notifyOnConfigurationChanged(){
		final Configuration newConfig = getResources().getConfiguration();
		for(int i=0;i<mPageStacks.size();i++){
			Fragment fragment = mPageStacks.get(i).getRootFragment();
			if(null!=fragment){
				fragment.onConfigurationChanged(newConfig);
			}
		}			
	}
	
    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_COMPLETE, the highest level, finishes the activity; lower background levels
        // only trigger a GC.
        if (level >= TRIM_MEMORY_COMPLETE){
        	Log.i("PageActivity", "App exit due to less of memory!");
        	finish(); 
        }else if(level >=TRIM_MEMORY_BACKGROUND){
        	Log.i("PageActivity", "App free memory due to less of memory!");
        	System.gc();   	
        }
        super.onTrimMemory(level);
    }
    
	/**
	 * When addOrReplace is false the top page is replaced (pop then push); when true the page is
	 * pushed on top. Example: with stack [A,B], _setPage(C,false) gives [A,C] and _setPage(C,true)
	 * gives [A,B,C].
	 */
	private void _setPage(ActivityPage page, boolean addOrReplace){
		if(!addOrReplace){
			if(mPageStacks.size()>0){
				removePageFromStack(mPageStacks.size()-1);
			}
			
			this.addPageToStack(page);
			getFragmentManager().beginTransaction().replace(R.id.container, page.getRootFragment()).commit();			
		}else{
			this.addPageToStack(page);
			getFragmentManager().beginTransaction().replace(R.id.container, page.getRootFragment()).commit();
		}
		
		hideCurrentSoftInputMethod();
		mCurrentPage = page;
	}
	
	private void _goPreviousPage(){
		// The current page can consume back by returning true from onGoPreviousPage, which leaves
		// the stack unchanged.
		if(mCurrentPage!=null && mCurrentPage.onGoPreviousPage()){
			return;
		}else if(mPageStacks.size()<2){
			finish();
			return;
		}else{
			removePageFromStack(mPageStacks.size()-1);
			ActivityPage pageNext = mPageStacks.get(mPageStacks.size()-1);
			getFragmentManager().beginTransaction().replace(R.id.container, pageNext.getRootFragment()).commit();
			mCurrentPage = pageNext;
			
			hideCurrentSoftInputMethod();
		}
	}
	
	public void hideCurrentSoftInputMethod(){
		// The manager is fetched lazily on first use. The keyboard is hidden only when the focused
		// view is an EditText.
		if(mInputMethodManager==null){mInputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);}
		View v = getCurrentFocus();
		if(v != null && v instanceof  EditText){
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Finds the lowest page whose class matches exactly, then removes it and every page above it,
	 * showing the page beneath. Example: [A,B,C,D] with class B removes D, C and B, then shows A.
	 */
	private void _popupPage(Class<? extends ActivityPage>pageClz) {
		int i = 0;
		int size = mPageStacks.size();
		for(;i<size;i++) {
			ActivityPage page = mPageStacks.get(i);
			if(page.getClass() == pageClz) {
				break;
			}
		}
		
		// Does nothing if the match is the bottom page (i is 0), since the stack would become
		// empty, or if no page matches (i equals size).
		if(i < 1 || i == size) return;
		
		// Removing from the top down keeps the lower indices valid while the list shrinks.
		for(int j = size-1; j >=i;j--) {
			removePageFromStack(j);
		}
		
		ActivityPage pageNext = mPageStacks.get(mPageStacks.size()-1);
		getFragmentManager().beginTransaction().replace(R.id.container, pageNext.getRootFragment()).commit();
		mCurrentPage = pageNext;
		
		hideCurrentSoftInputMethod();
	}
	
	/**
	 * Walks down from the top, removing each page until one whose class matches exactly. Example:
	 * [A,B,C] with class A removes C and B, then shows A.
	 */
	private void _goBackToPage(Class<?> clsPage){
		ActivityPage lastPageFinded = null;
		int pos = mPageStacks.size()-1;
		while(pos>=0){
			ActivityPage page= mPageStacks.get(pos);
			if(page.getClass() == clsPage){
				lastPageFinded = page;
				break;
			}else{
				removePageFromStack(pos);
				page = null;				
			}
			pos--;
		}
		
		// With no match the stack is now empty, so a new instance is built through the no-argument
		// constructor and pushed. Instantiation failures become a RuntimeException, which the
		// static wrapper reports before restarting.
		if(lastPageFinded==null){
			try {
				ActivityPage page = (ActivityPage)clsPage.newInstance();
				_setPage(page, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}else{
			getFragmentManager().beginTransaction().replace(R.id.container, lastPageFinded.getRootFragment()).commit();
			mCurrentPage = lastPageFinded;
			
			hideCurrentSoftInputMethod();			
		}
	}
	
	protected int getCountOfPageStack(){
		return PageActivity.mPageStacks.size();
	}
	
	protected void addPageToStack(ActivityPage page){
		mPageStacks.add(page);
		if(null!=page){
			page.onAddedToStack();
		}
	}
	
	
	protected void removePageFromStack(ActivityPage page){
		// The onRemoveFromStack callback runs for any non-null page, even one that was not in the
		// list.
		mPageStacks.remove(page);
		if(null!=page){
			page.onRemoveFromStack();
		}		
	}
	
	protected void removePageFromStack(int pos){
		// Positions outside the list are ignored without error.
		if(pos>=0 && pos<mPageStacks.size()){
			removePageFromStack(mPageStacks.get(pos));
		}
	}
	
	protected boolean isLastPage(){
		return mPageStacks.size()<2;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if( KeyEvent.KEYCODE_BACK == keyCode){
			// Back on the last page runs ExitAppTask instead of finishing directly. The key counts
			// as handled on both branches.
			if(isLastPage()){
				new ExitAppTask(this).doTask();
			}else{
				// Navigate back on a later pass of the UI thread instead of inside the key handler.
				ThreadUtility.postOnUiThreadNonReuse(new Runnable() {
					@Override
					public void run() {
						PageActivity.goPreviousPage();
					}
				});
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}	

	public ActivityPage _getCurrentPage(){
		return mCurrentPage;
	}
	
    public static ActivityPage getCurrentPage(){
    	ActivityPage retPage = null;
    	try {
    		// Returns null when the current activity is null or not a PageActivity, because the
    		// exception is swallowed.
    		retPage = ((PageActivity)(Application.getCurrentActivity()))._getCurrentPage();
		} catch (Exception e) {;}
    	return retPage;
    }
		
    public static void setPage(ActivityPage page, boolean addOrReplace){
    	try {
    		((PageActivity)(Application.getCurrentActivity()))._setPage(page, addOrReplace);
    		
		} catch (Exception e) {
			// Any failure while changing pages is reported first, then an app restart is
			// attempted.
			reportError( e);
			restart();
		}

    }
    
    public static void goPreviousPage(){
		try {
			((PageActivity)(Application.getCurrentActivity()))._goPreviousPage();			
		} catch (Exception e) {
			reportError( e);
			restart();
		}

    }
    
    public static void goBackToPage(Class<?>clsPage){
    	try {
    		((PageActivity)(Application.getCurrentActivity()))._goBackToPage(clsPage);
    		
		} catch (Exception e) {
			reportError( e);
			restart();
		}
    }

    public static void popupPage(Class<? extends ActivityPage>clsPage){
    	try {
    		((PageActivity)(Application.getCurrentActivity()))._popupPage(clsPage);
    		
		} catch (Exception e) {
			reportError( e);
			restart();
		}
    }
    
    private static void reportError(Throwable e){
    	try {
    		// Reporting to analytics needs an application instance. Any failure inside reporting
    		// is swallowed so the restart still follows.
    		if(Application.instance()!=null){
				AnalyticsUtils.getInstance().reportError(Application.instance(), e);    			
    		}
    		e.printStackTrace();
		} catch (Exception e2) {;}
    }
    
    private static void restart(){
		// When doTask returns true, a long toast also asks the user to kill and restart the app
		// manually; a failing toast is ignored.
		boolean isTaskDoing = RestartAppTask.doTask(APP_ERR_MSG+APP_ERR_OPERATION_RESTART_AUTO_MSG,2500);
		if(isTaskDoing){
			try {
				T.showLong(APP_ERR_MSG+APP_ERR_OPERATION_RESTART_MANUAL_MSG);
			} catch (Exception e2) {;}
		}
    }
}
