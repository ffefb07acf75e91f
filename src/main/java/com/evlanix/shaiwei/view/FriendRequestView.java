/*
 * Lists pending friend requests and handles agreeing to or ignoring each one. An inner layout is
 * inflated and added as the first child, and one FriendRequestItemView is inserted into it per
 * phone number. The rows are tracked in a map so they can be removed by number. Agree and ignore
 * calls go to FriendService while a progress window shows. On success, the global friend data is
 * updated, the row is removed and the outer listener is told.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlanix.android.phone.ContactInfoManager;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.FriendService;
import com.evlanix.shaiwei.model.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendRequestView extends LinearLayout implements FriendRequestItemView.OnSetFriendRequestListener{
	
	static public interface OnSetFriendRequestListener{
		public void onRequestProcessed(boolean ignore, String phoneNumber);
	}
	
	LinearLayout mRootView = null;
	/**
	 * Maps each phone number to its row. A repeated number replaces the map entry, so the earlier
	 * row stays in the layout but can no longer be found by removeItem.
	 */
	HashMap<String, FriendRequestItemView> mPhoneToView = new HashMap<String, FriendRequestItemView>();
	OnSetFriendRequestListener mListener = null;
	
	public FriendRequestView(Context context){
		super(context);
	}
	
	public FriendRequestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(OnSetFriendRequestListener l){
		mListener = l;
	}
	
	/**
	 * A view built in code never passes through onFinishInflate, so init(Context) is called
	 * directly to inflate the inner layout. The listener must still be set through
	 * init(OnSetFriendRequestListener).
	 */
	public static FriendRequestView create(Context context){
		FriendRequestView v = new FriendRequestView(context);
		v.init(context);
		return v;
	}
	
	/**
	 * Existing rows are cleared first. Each number is shown with its contact name, or with the
	 * unknown-number string when none is found, and only the last row hides its separator.
	 */
	public void setFriendRequests(ArrayList<String> numbers){
		clearItems();
		Context context = getContext();
		ContactInfoManager cm = new ContactInfoManager(context);
		String defaultName = context.getString(R.string.unknown_phone_number);
		for(int i = 0; i < numbers.size(); i++){
			String number = numbers.get(i);
			addItem(number, cm.getDisplayNameByPhoneNumber(number, defaultName), this, i == numbers.size() - 1);
		}
	}
	
	public void addItem(String phoneNumber, String name, FriendRequestItemView.OnSetFriendRequestListener l, boolean isLast){
		Context context = getContext();
		FriendRequestItemView v = FriendRequestItemView.create(context, isLast);
		v.setFriendInfo(name, phoneNumber);
		v.setListener(l);
		// Each row is inserted just before the inner layout's last child, so rows keep their order
		// between the fixed leading children and the trailing one.
		mRootView.addView(v, mRootView.getChildCount() - 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPhoneToView.put(phoneNumber, v);
	}
	
	public void removeItem(String phoneNumber){
		View v = mPhoneToView.remove(phoneNumber);
		if(v != null){
			mRootView.removeView(v);
		}
	}
	
	/**
	 * Keeps the first two children and the last one and removes everything in between. For
	 * example, with 6 children it removes 3, starting at index 2. Before init has run there is
	 * nothing to clear.
	 */
	public void clearItems(){
		if(mRootView != null)
			mRootView.removeViews(2, mRootView.getChildCount() - 3);
	}
	
	public void showSepView(){
		mRootView.findViewById(R.id.sep_view).setVisibility(View.VISIBLE);
	}
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init(getContext());
    }
	
    protected void init(Context context){
    	// In the layout editor the inner layout is not built, so mRootView stays null there.
    	if(!isInEditMode()){
	    	mRootView = (LinearLayout)View.inflate(context, R.layout.view_friend_request, null);
	
	    	addView(mRootView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	}
    }
    
    @Override
	public void onAgree(final String phoneNumber) {
    	
    	final HashMap<String, String> map = new HashMap<String, String>();
    	// A row must exist for this number, and the row's displayed name is sent with the request.
    	map.put(phoneNumber, mPhoneToView.get(phoneNumber).getName());
    	ProgressWindowHelper.showProgressWindow(false);
    	FriendService.agreeFriendRequest(phoneNumber, mPhoneToView.get(phoneNumber).getName()) .subscribe(new CommonHttpObserver<CommonHttpResult<List<Friend>>>() {
    		@Override
			protected void onSuccess(HttpResult<CommonHttpResult<List<Friend>>> result){
    			super.onSuccess(result);
    			// The friend list returned by the server replaces the global one. The request is
    			// then removed from global data and from this view, and the outer listener hears
    			// it as agreed.
    			GlobalDataManager.setFriends(result.response.getResult());
    			GlobalDataManager.deleteFriendRequest(phoneNumber);
    			onTaskEnd(false, phoneNumber);
    		}
    		
    		@Override
    		public void onCompleted(boolean canceledByException){
    			super.onCompleted(canceledByException);
    			// The progress window is hidden on completion whether or not the request
    			// succeeded.
    			ProgressWindowHelper.hideProgressWindow();
    		}
    	});
	}

	@Override
	public void onIgnore(final String phoneNumber) {	
		ProgressWindowHelper.showProgressWindow(false);
		FriendService.ignoreFriendRequest(phoneNumber) 
		.subscribe(new CommonHttpObserver<CommonHttpResult>() {
			@Override
			protected void onSuccess(HttpResult<CommonHttpResult> result){
				super.onSuccess(result);
    			GlobalDataManager.deleteFriendRequest(phoneNumber);
    			onTaskEnd(true, phoneNumber);
			}
			
			@Override
    		public void onCompleted(boolean canceledByException){
    			super.onCompleted(canceledByException);
    			ProgressWindowHelper.hideProgressWindow();
    		}
		});
	}
	
	/**
	 * A null number is ignored. Otherwise the row is removed before the listener is told.
	 */
	private void onTaskEnd(boolean isIgnore, String phoneNumber){
		if(phoneNumber != null){
			removeItem(phoneNumber);
			if(mListener != null)
				mListener.onRequestProcessed(isIgnore, phoneNumber);
		}
	}
	
	/**
	 * This overrides View.getRootView to return the inflated inner layout, not the top view of the
	 * window's hierarchy.
	 */
	@Override
	public LinearLayout getRootView(){
		return mRootView;
	}
}
