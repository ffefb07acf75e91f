/*
 * A row in a date's attendee list. It inflates its own layout and shows the attendee's name and at
 * most one of three status labels. The placeholder name and the two text colors are held in static
 * fields shared by all rows. setData hides every label, then sets the name: the literal "我" in the
 * theme color for the current user, otherwise the friend's remark name or the placeholder in the
 * normal color. It then shows the label for status 0, 1 or 2; any other status shows no label.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.Friend;
import com.evlanix.shaiwei.model.PartyDetail;

/**
 * 约会具体页面参与人列表
 */
public class DateDetailAttanderItemView extends LinearLayout{

	public static interface OnDateDetailItemCheckChangedListener{
		public void OnCheckChanged(DateDetailAttanderItemView v, boolean checked);
	}

	/**
	 * Empty until the first row is built; initUIs fills it only while it is still empty.
	 */
	static String sUnknownSubmitterString = "";

	/**
	 * Starts at -1; initUIs reads the color again whenever the stored value is negative.
	 */
	static int sThemeColor = -1;

	static int sNormalTextColor = -1;

	TextView mTitleTextView;

	TextView mWaitTextView;
	TextView mRefusedTextView;
	TextView mJoinedTextView;

	PartyDetail.PartyAttender mData;

	Context mContext;

	OnDateDetailItemCheckChangedListener onCheckChangedListener;

	public DateDetailAttanderItemView(Context context) {
		this(context, null);
	}

	public DateDetailAttanderItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateDetailAttanderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUIs(context);
	}

	private void initUIs(Context context) {

		mContext = context;

		// attachToRoot is true, so the layout's children are added directly to this LinearLayout.
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_date_detail_list_attander_item, this, true);

		mTitleTextView = (TextView) rootView.findViewById(R.id.title);
		mRefusedTextView = (TextView) rootView.findViewById(R.id.refusedTv);
		mJoinedTextView = (TextView) rootView.findViewById(R.id.joinedTv);
		mWaitTextView = (TextView) rootView.findViewById(R.id.waitTv);

		if (TextUtils.isEmpty(sUnknownSubmitterString)) {
			sUnknownSubmitterString = mContext.getString(R.string.date_list_item_unknow_sumbitter);
		}
		if (sThemeColor < 0) {
			sThemeColor = mContext.getResources().getColor(R.color.theme_color);
		}
		if (sNormalTextColor < 0) {
			sNormalTextColor = mContext.getResources().getColor(R.color.text_color);
		}
	}

	public static DateDetailAttanderItemView createView(Context context) {

		return new DateDetailAttanderItemView(context);
	}

	public PartyDetail.PartyAttender getData() {
		return this.mData;
	}

	public void setData(PartyDetail.PartyAttender data) {

		this.mData = data;

		// Hiding all three labels first means a row given new data never keeps a label from
		// earlier data.
		mRefusedTextView.setVisibility(View.GONE);
		mJoinedTextView.setVisibility(View.GONE);
		mWaitTextView.setVisibility(View.GONE);

		int userID = data.getUser_id();

		// The current user is checked before the friend lookup, so they get "我" in the theme color
		// even if they are also in the friend list.
		if (GlobalDataManager.isMe(userID)) {
			mTitleTextView.setText("我");
			mTitleTextView.setTextColor(sThemeColor);
		}else{
            Friend friendInfo = GlobalDataManager.getFriendByID(userID);
            if (friendInfo != null) {
                mTitleTextView.setText(friendInfo.getComment_name());
            }else{
                mTitleTextView.setText(sUnknownSubmitterString);// 陌生人显示默认名称
            }

			mTitleTextView.setTextColor(sNormalTextColor);
		}

		int status = data.getStatus();
		switch(status){
			case 0: // 等待确认
				mWaitTextView.setVisibility(View.VISIBLE);
				break;


			case 1: // 已拒绝
				mRefusedTextView.setVisibility(View.VISIBLE);
				break;


			case 2: // 已参加
				mJoinedTextView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	
}
