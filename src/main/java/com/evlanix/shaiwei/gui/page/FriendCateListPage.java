/*
 * Shows the category list of one friend, found by phone number, and lets the user delete that
 * friend. The caller sets the number with setPhone. Each resume looks the friend up in
 * GlobalDataManager, uses the comment name as the title and rebuilds the list adapter from the
 * friend's concerned id. The scroll state saved in onSaveInstanceState is reapplied after every
 * rebuild. The trash button confirms, calls FriendService.deleteFriend, and on success removes the
 * friend locally and goes back.
 */
package com.evlanix.shaiwei.gui.page;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.FriendCateListAdapter;
import com.evlanix.shaiwei.gui.dialog.MessageDialog;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.Constant;
import com.evlanix.shaiwei.http.services.FriendService;
import com.evlanix.shaiwei.model.Friend;

public class FriendCateListPage extends ActionBarPage {
	public static final String LIST_STATE = "list_state";

	View mRootView = null;
	RefreshableListView mCateListView = null;
	/**
	 * Filled from the saved bundle or by onSaveInstanceState, and applied in updateCateList once
	 * the adapter is set.
	 */
	Parcelable mListState = null;
	Friend mFriendInfo = null;
	String mPhone = "";

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_friend_cate_list, container, false);

		mCateListView = (RefreshableListView) mRootView.findViewById(R.id.cate_list_view);
		if (savedInstanceState != null) {
			mListState = savedInstanceState.getParcelable(LIST_STATE);
		}

		return mRootView;
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		// When no friend matches the number, the title and list are left untouched.
		mFriendInfo = GlobalDataManager.getFriendByPhone(mPhone);
		if (mFriendInfo != null) {
			getTitleTextView().setText(mFriendInfo.getComment_name());
			updateCateList(mFriendInfo.getConcerned_id());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mListState = mCateListView.onSaveInstanceState();
		outState.putParcelable(LIST_STATE, mListState);
	}

	@Override
	public void onSetupActionBar(ActionBar actionBar) {
		mRightImageButtonResourceId = R.drawable.trash;
		super.onSetupActionBar(actionBar);
	}

	@Override
	protected void onActionBarRightButtonClicked(View v) {
		String messageString = getActivity().getText(R.string.str_del_friend).toString();
		MessageDialog dlg = new MessageDialog(getActivity(), messageString, true);

		if (dlg.doModal() == Dialog.BUTTON_POSITIVE) {
			ProgressWindowHelper.showProgressWindow(false);
			// Captured as final so the callback deletes the same number it sent. mPhone is the
			// number the friend is looked up by, and is there when the lookup finds no one.
			final String phoneNumber = mPhone;
			FriendService.deleteFriend(phoneNumber).subscribe(new CommonHttpObserver<CommonHttpResult>() {

				@Override
				protected void onSuccess(HttpResult result) {
					super.onSuccess(result);
					// The local copy is changed only after the server reports success.
					GlobalDataManager.deleteFriend(phoneNumber);

					PageActivity.goPreviousPage();
				}

				@Override
				protected void onFailed(HttpResult<CommonHttpResult> result) {
					super.onFailed(result);
					// Only the friend-in-party code gets its own dialog here. Other failure codes
					// add nothing beyond the super call.
					if (result.response.getCode() == Constant.HTTP_CODE_FRIEND_IN_PARTY) {
						final BlockIconDialog dialog = new BlockIconDialog(R.drawable.failed, R.string.delete_friend_in_date);
						dialog.doModal();
					}
				}

				@Override
				public void onCompleted(boolean success) {
					super.onCompleted(success);
					// Placed in onCompleted rather than onSuccess so the progress window closes on
					// either outcome.
					ProgressWindowHelper.hideProgressWindow();
				}
			});

		}
	}

	public void updateCateList(long friendId) {
		mCateListView.setAdapter(new FriendCateListAdapter(getActivity(), friendId));
		mCateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CateDetailPage page = new CateDetailPage();
				// The row id is used as the category id, narrowed from long to int.
				page.setCateID((int) id);

				getPageActivity().setPage(page, true);
			}
		});

		// Done after setAdapter so the restored position applies to the newly built rows.
		if (mListState != null) {
			mCateListView.onRestoreInstanceState(mListState);
		}
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}
}
