/*
 * Builds the slide-out menu as an expandable list with three groups (friends, settings and
 * suggestions), where only the settings group has children: change password and log out. Taps
 * arrive through onGroupClick and onChildClick, which switch pages on the hosting PageActivity,
 * open the suggestion dialog and submit it, or confirm and run the logout steps. The inner
 * MenuAdapter supplies group and child counts, texts and row views. The adapter and both click
 * handlers rely on the same index constants, so the constants and the adapter counts must stay in
 * step. The context passed in must be a PageActivity, because every action casts mContext to it.
 */
package com.evlanix.shaiwei.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.BlockMessageDialog;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.push.Utils;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.cookie.CookieManager;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.ShaiweiApplication;
import com.evlanix.shaiwei.adapter.MenuListViewAdapter;
import com.evlanix.shaiwei.gui.dialog.SuggestionDialog;
import com.evlanix.shaiwei.gui.page.FriendsPage;
import com.evlanix.shaiwei.gui.page.LoginPage;
import com.evlanix.shaiwei.gui.page.ModifyPasswordPage;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.SuggestionService;
import com.evlanix.shaiwei.utils.Util;

public class LeftMenuListView extends RightSideFilterMenuListView implements ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener{
	Context mContext;
	/**
	 * Group positions used both by the click handlers and by MenuAdapter; they must match
	 * getGroupCount (3) and the cases in onGetGroupText.
	 */
	static final int MENU_FRIEND_INDEX = 0;
	static final int MENU_SETTING_INDEX = 1;
	static final int MENU_SUGGESTION_INDEX = 2;
	/**
	 * Child positions inside the settings group only; no other group reports children.
	 */
	static final int MENU_CHILD_MODIFY_PWD_INDEX = 0;
	static final int MENU_CHILD_LOGOUT_INDEX = 1;
	MenuAdapter mAdapter = null;
	
	public LeftMenuListView(Context context) {
		this(context,null);
	}

	public LeftMenuListView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	/**
	 * The other two constructors delegate here, so the adapter and both listeners are installed
	 * exactly once per instance.
	 */
	public LeftMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initUIs(context);
	}

	private void initUIs(Context context) {
		mContext = context;
		mAdapter = new MenuAdapter(context,this);
		this.setAdapter(mAdapter);
		this.setOnGroupClickListener(this);
		this.setOnChildClickListener(this);
	}

	/**
	 * Returning true tells ExpandableListView that the tap is handled, so it does not toggle
	 * expansion. The settings group falls to the default case and returns false, so tapping group
	 * 1 expands or collapses its two children instead of opening a page. The friends case casts
	 * mContext to PageActivity.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1, int groupPosition,	long arg3) {
		 boolean consumed = false;
		switch(groupPosition){
		case MENU_FRIEND_INDEX:
			((PageActivity)mContext).setPage(new FriendsPage(),true);
			consumed = true;
			break;
		case MENU_SUGGESTION_INDEX:
			doSubmitSuggestion();
			consumed = true;
			break;
		default:
			  consumed = false;
			  break;
		}
		return consumed;
	}
	
	/**
	 * Submits only when the dialog's doModal result is Dialog.BUTTON_POSITIVE; any other result
	 * does nothing. The progress window is shown before the request starts.
	 */
	private void doSubmitSuggestion(){
		SuggestionDialog dlg = new SuggestionDialog((Activity)mContext);
		if(dlg.doModal() == Dialog.BUTTON_POSITIVE){
			ProgressWindowHelper.showProgressWindow(false);
			SuggestionService.submitSuggestion(dlg.getSuggestion()).subscribe(new CommonHttpObserver<CommonHttpResult>(){

				@Override
				protected void onSuccess(
						HttpResult<CommonHttpResult> result) {
					// Each override calls super first, so the base observer's handling runs before
					// the result dialog is shown.
					super.onSuccess(result);
					BlockIconDialog dialog = new BlockIconDialog(R.drawable.ok, "提交成功!\n谢谢您的建议.");
					dialog.doModal();	
				}

				@Override
				protected void onFailed(HttpResult<CommonHttpResult> result) {
					super.onFailed(result);
					// The server's message goes through Util.nullToDefault before it is appended
					// to the failure prefix.
					BlockIconDialog dialog = new BlockIconDialog(R.drawable.failed, "提交失败, 原因:"+Util.nullToDefault(result.response.getMessage()));
					dialog.doModal();	
				}
				
				// onCompleted receives the success flag, so hiding the progress window here gives
				// one hide step for both outcomes.
				@Override
				public void onCompleted(final boolean success) {
					super.onCompleted(success);
					ProgressWindowHelper.hideProgressWindow();
				}
			});
		}
	}
	
	/**
	 * Handles only the two settings children. For logout, consumed stays false when the
	 * confirmation is cancelled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1,	int groupPosition, int childPosition, long arg4) {
		boolean consumed = false;
		if(groupPosition == MENU_SETTING_INDEX && childPosition == MENU_CHILD_LOGOUT_INDEX){
			BlockMessageDialog dlg = new BlockMessageDialog(mContext, " \n    确定要退出登录吗?    \n","确定",null,"取消");
			if(dlg.doModal() == Dialog.BUTTON_POSITIVE){
				// Order matters: cookies are cleared, push is stopped, and then the login page is
				// shown. Any exception is only printed, and the tap still counts as consumed.
				try{
					CookieManager.getInstance(ShaiweiApplication.instance()).removeAll();
					// The callback ignores its message and returns null, so the outcome of
					// stopping push is not acted on.
					Utils.stopPush(mContext, null, message -> null);
					((PageActivity)mContext).setPage(new LoginPage(),false);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				consumed = true;
			}
		}else if(groupPosition == MENU_SETTING_INDEX && childPosition == MENU_CHILD_MODIFY_PWD_INDEX){
			((PageActivity)mContext).setPage(new ModifyPasswordPage(),true);
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Supplies the fixed menu structure. Counts and texts come from the index constants, not from
	 * a data list.
	 */
	public class MenuAdapter extends MenuListViewAdapter{
		   public MenuAdapter(Context context,RightSideFilterMenuListView pParentView){
			   super(context,pParentView);
		   }

		    /**
		     * Returns 2 for settings, one per child constant, and 0 for the other groups, which
		     * therefore cannot expand.
		     */
		    public int getChildrenCount(int groupPosition) {
		        if(groupPosition == MENU_SETTING_INDEX)
		        	return 2;
		        else
		        	return 0;
		    }
			
			@Override
			public int getGroupCount() {
				// Three groups, matching indices 0 to 2. Raising this count without adding a case
				// in onGetGroupText makes that method throw.
				return 3;
			}
			
			protected String onGetGroupText(int i) {
			    switch(i)
			    {
			      case MENU_FRIEND_INDEX:
			    	  return "好友";
			      case MENU_SETTING_INDEX:
			    	  return "设置";
			      case MENU_SUGGESTION_INDEX:
			    	  return "建议我们";
			      default:
			    	  // Fails loudly rather than showing a blank row when the group count and the
			    	  // constants disagree.
			    	  throw new RuntimeException("Unexpected group pos:"+i);
			    }
			  }
		    
		    @Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		        // Recycled rows are reused as they are; only a null convertView is inflated.
		        if (convertView == null) {
		            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_text_item, null);
		        }
		        TextView v = (TextView) convertView.findViewById(R.id.menu_item_text);
		        // The label is chosen by child position alone. This works because only the
		        // settings group reports children.
		        if(childPosition == MENU_CHILD_MODIFY_PWD_INDEX)
		        	v.setText("修改密码");
		        else if(childPosition == MENU_CHILD_LOGOUT_INDEX)
		        	v.setText("退出登录");
		        return convertView;
		    }


		    @Override
		    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		        if (convertView == null) {
		            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_group_item, null);
		        }
		        TextView textView = (TextView) convertView.findViewById(R.id.menu_item_text);
		        textView.setText(onGetGroupText(groupPosition));
		        ImageView imgView = (ImageView) convertView.findViewById(R.id.menu_item_status);
		        
		        // The status icon is hidden explicitly for non-settings groups, because a recycled
		        // view may still be visible from the settings row. For settings, the icon follows
		        // isExpanded.
		        if (groupPosition != MENU_SETTING_INDEX)
		            imgView.setVisibility(View.GONE);
		        else {
		            imgView.setVisibility(View.VISIBLE);
		            imgView.setImageResource(isExpanded ? R.drawable.menu_expanded : R.drawable.menu_collapsed);
		        }
		        return convertView;
		    }
	 }
}
