package com.evlanix.android.gui.page;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlanix.android.R;

/**
 * A page that puts its own bar into the activity's action bar: the activity title, a back button
 * and an optional right text or image button.
 */
public abstract class ActionBarPage extends ActivityPage {

	protected int mActionBarLayoutId = R.layout.action_bar_common;
	/** Text of the right button; empty hides it. */
	protected String mRightButtonText;
	/** Image of the right image button; 0 hides it. */
	protected int mRightImageButtonResourceId;

	private View mPageView;
	private TextView mTitleTextView;

	public abstract View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view made for this same activity is shown again when the page agrees to keep it.
		if (mPageView != null && mPageView.getContext() == getActivity() && onRetainCustomView()) {
			if (mPageView.getParent() instanceof ViewGroup) {
				((ViewGroup) mPageView.getParent()).removeView(mPageView);
			}
			return mPageView;
		}
		mPageView = onCreatePageView(inflater, container, savedInstanceState);
		return mPageView;
	}

	/**
	 * Whether the view made earlier is shown again instead of creating a new one.
	 */
	protected boolean onRetainCustomView() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			onSetupActionBar(actionBar);
		}
		onResumePage();
	}

	/**
	 * Called on every resume after the action bar is set up.
	 */
	public void onResumePage() {
	}

	public void onSetupActionBar(ActionBar actionBar) {
		View view = LayoutInflater.from(getActivity()).inflate(mActionBarLayoutId, null);

		mTitleTextView = (TextView) view.findViewById(R.id.action_bar_title);
		mTitleTextView.setText(getActivity().getTitle());

		View backButton = view.findViewById(R.id.action_bar_left_image_button);
		backButton.setVisibility(getPageActivity().isLastPage() ? View.GONE : View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageActivity.goPreviousPage();
			}
		});

		View.OnClickListener rightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionBarRightButtonClicked(v);
			}
		};
		Button rightButton = (Button) view.findViewById(R.id.action_bar_right_button);
		if (TextUtils.isEmpty(mRightButtonText)) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setText(mRightButtonText);
			rightButton.setOnClickListener(rightListener);
		}
		ImageButton rightImageButton = (ImageButton) view.findViewById(R.id.action_bar_right_image_button);
		if (mRightImageButtonResourceId == 0) {
			rightImageButton.setVisibility(View.GONE);
		} else {
			rightImageButton.setImageResource(mRightImageButtonResourceId);
			rightImageButton.setOnClickListener(rightListener);
		}

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.show();
	}

	protected void onActionBarRightButtonClicked(View v) {
	}

	/**
	 * The title of the bar, or null before the bar is set up.
	 */
	public TextView getTitleTextView() {
		return mTitleTextView;
	}
}
