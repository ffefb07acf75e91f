/*
 * Lets the user pick contacts, asks the server to add them as friends, and sends an SMS invitation
 * to the numbers the server did not match. onResumePage sets up the contact list, preselects every
 * contact and ties a select-all box to the adapter. The submit button calls onInviteFriends, which
 * sends the picked numbers to FriendService.concernFriends, stores the returned friends globally
 * and passes the remaining numbers to sendMessages. The page goes back when the request completes.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlanix.android.app.EvlanixWebApplicationContext;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.http.models.HttpResult;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.ContactListAdapter;
import com.evlanix.shaiwei.http.CommonHttpObserver;
import com.evlanix.shaiwei.http.CommonHttpResult;
import com.evlanix.shaiwei.http.services.FriendService;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.ContactListView;

import java.util.List;
import java.util.Map;

public class InviteFriendsPage extends ActionBarPage {
	public interface OnInvitedFriendListener {
		void onInvitedFriend();
	}

	OnInvitedFriendListener mOnInvitedFriendListener;

	/**
	 * An intent extra read in onResumePage. A value of 1 picks the launcher description and
	 * Init(true), while any other value or no extra takes the other path.
	 */
	public final static String P_START_IN_LAUNCHER = "START_IN_LAUNCHER";

	View mRootView;
	ContactListView mContactListView = null;
	private ContactListAdapter mAdapter;

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("InflateParams")
	public void onSetupActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.invite_friend);
		super.onSetupActionBar(actionBar);
	}

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_invite_friend, null, false);
		mContactListView = (ContactListView) mRootView.findViewById(R.id.contactListView);

		return mRootView;
	}

	@Override
	public void onResumePage() {
		super.onResumePage();

		// All of this runs on every resume, so coming back to the page selects every contact
		// again.
		Button submitButton = (Button) mRootView.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onInviteFriends();
			}
		});

		TextView v = (TextView) mRootView.findViewById(R.id.invite_friend_desc_text_view);

		if (getActivity().getIntent().getIntExtra(P_START_IN_LAUNCHER, 0) == 1) {
			v.setText(R.string.invite_friend_desc);
			mContactListView.Init(true);
		} else {
			mContactListView.Init(false);
			v.setText(R.string.invite_friend_desc2);
		}

		// The adapter is read after Init and kept for onInviteFriends.
		mAdapter = (ContactListAdapter) mContactListView.getAdapter();
		mAdapter.selectAll(true);

		CheckBox selectAllCheckBox = (CheckBox) mRootView.findViewById(R.id.select_all_check_box);
		selectAllCheckBox.setChecked(mAdapter.isAllSelected());
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((ContactListAdapter) mContactListView.getAdapter()).selectAll(isChecked);
			}
		});
	}

	protected void onInviteFriends() {
		// Keys are phone numbers. This map is trimmed below and then used as the SMS recipient
		// list.
		final Map<String, String> selectedContactInfos = mAdapter.getSelectedPhones();

		ProgressWindowHelper.showProgressWindow(false);

		FriendService.concernFriends(selectedContactInfos).subscribe(new CommonHttpObserver<CommonHttpResult<List<Friend>>>() {

			@Override
			protected void onSuccess(HttpResult<CommonHttpResult<List<Friend>>> result) {
				super.onSuccess(result);

				List<Friend> friends = result.response.getResult();

				// 保存后台返回的好友列表
				GlobalDataManager.setFriends(friends);

				if (Util.getCollectSize(friends) > 0) {
					// 把后台已关注成功的号码从短信邀请列表中剔除
					for (Friend concern : friends) {
						// For example, with A, B and C selected, and the server returning A with
						// concerned id 7 and B with 0, only A is dropped, so B and C get a text.
						if (selectedContactInfos.containsKey(concern.getPhone_number()) && (concern.getConcerned_id() > 0)) {
							selectedContactInfos.remove(concern.getPhone_number());
						}
					}
				}

				sendMessages(selectedContactInfos);
			}

			@Override
			public void onCompleted(boolean success) {
				super.onCompleted(success);
				ProgressWindowHelper.hideProgressWindow();
				// Goes back on either outcome. Texts are sent only from onSuccess, so a failed
				// request sends none.
				PageActivity.goPreviousPage();
			}
		});
	}

	protected void sendMessages(Map<String, String> map) {
		SmsManager smsManager = SmsManager.getDefault();
		final String serverKey = getString(R.string.server_key);
		String hostAddress = (String) EvlanixWebApplicationContext.getApplication().getResource("com.evlanix.net.hostaddr");

		// replaceAll reads serverKey as a regular expression and hostAddress as a replacement
		// string, where $ and backslash have special meaning.
		String messageContent = getString(R.string.invite_firend_sms).replaceAll(serverKey, hostAddress);

		for (String key : map.keySet()) {
			// Sends one text per number with no sent or delivery intents, so send results are not
			// reported back.
			smsManager.sendTextMessage(key, null, messageContent, null, null);
		}
	}

	public void setOnInvitedFriendsListener(OnInvitedFriendListener onInvitedFriendListener) {
		this.mOnInvitedFriendListener = onInvitedFriendListener;
	}
}
