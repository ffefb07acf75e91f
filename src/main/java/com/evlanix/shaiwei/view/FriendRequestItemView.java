/*
 * A friend-request row that shows a name and a phone number, with agree and ignore buttons. A row
 * is inflated from a layout whose root is this class; when inflation finishes, both buttons are
 * wired to one listener owned by the row. That listener reads the row's phone number and reports
 * agree or ignore to the OnSetFriendRequestListener set on the row.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.shaiwei.R;

public class FriendRequestItemView extends LinearLayout{

	static public interface OnSetFriendRequestListener{
		public void onAgree(String phoneNumber);
		public void onIgnore(String phoneNumber);
	}
	
	/**
	 * Each row has its own instance, bound to the row in ini. The phone number is read back from
	 * the text view at click time, so it is the one from the last setFriendInfo.
	 */
	protected static class ButtonClickListener implements View.OnClickListener{
		public FriendRequestItemView mItemView = null;
		
		@Override
		public void onClick(View v) {
			if(mItemView.mListener != null){
				String phoneNumber = ((TextView)mItemView.findViewById(R.id.phone_text_view)).getText().toString();
				// Only the agree button counts as agree. A click from any other view carrying this
				// listener is reported as ignore.
				if(v == mItemView.findViewById(R.id.agree_button))
					mItemView.mListener.onAgree(phoneNumber);
				else
					mItemView.mListener.onIgnore(phoneNumber);
			}
		}
	}
	
	protected OnSetFriendRequestListener mListener = null;
	protected ButtonClickListener mButtonListener = new ButtonClickListener();
	
	public FriendRequestItemView(Context context){
		super(context);
	}
	
	public FriendRequestItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(OnSetFriendRequestListener l){
		mListener = l;
	}
	
	public static FriendRequestItemView create(Context context, boolean hideSep){
		// The cast needs the layout's root element to be this class; its onFinishInflate has then
		// already wired the buttons. Passing hideSep as true removes the separator, which is used
		// for the last row.
		FriendRequestItemView v = (FriendRequestItemView)View.inflate(context, R.layout.friend_request_item, null);
		if(hideSep)
			v.findViewById(R.id.sep_view).setVisibility(View.GONE);
		return v;
	}
	
	public void setFriendInfo(String name, String phoneNumber){
		((TextView)findViewById(R.id.name_text_view)).setText(name);
		((TextView)findViewById(R.id.phone_text_view)).setText(phoneNumber);
	}
	
	public String getName(){
		return ((TextView)findViewById(R.id.name_text_view)).getText().toString();
	}
	
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ini();
    }

    /**
     * A button missing from the layout is skipped rather than wired.
     */
    protected void ini(){
    	mButtonListener.mItemView = this;
    	Button button = (Button)findViewById(R.id.agree_button);
    	if(button != null){
    		button.setOnClickListener(mButtonListener);
    	}
    	button = (Button)findViewById(R.id.ignore_button);
    	if(button != null){
    		button.setOnClickListener(mButtonListener);
    	}
    }
    
}
