/*
 * Combines an always-expanded sectioned list with a letter side bar and a popup text view, all
 * inflated from one layout. Group taps are swallowed and every group is expanded whenever the
 * adapter is set or reports new data, so sections act as fixed headers. Side bar placement and
 * visibility come from XML attributes read once at construction. Touching a letter selects the
 * matching group, and child taps are passed on to an optional external listener.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.ClearEditText;
import com.evlanix.android.gui.PinyinListSideBar;
import com.evlanix.android.gui.Utility;
import com.evlanix.android.gui.listview.RefreshableExpandListView;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.PinyinListSectionViewAdapter;

import java.util.ArrayList;

public class PinyinListSectionView extends LinearLayout implements PinyinListSectionViewAdapter.OnDataUpdateListener {
	protected Context mContext;
	protected RefreshableExpandListView mSortListView;
	protected PinyinListSectionViewAdapter<?> mAdapter;
	protected PinyinListSideBar mSideBar;
	protected TextView mDialog;
	private ClearEditText mClearEditText;
	/**
	 * An optional outside listener. The inner list's own listener forwards to it.
	 */
	ExpandableListView.OnChildClickListener mOnChildClickListener;
	protected View mChildView = null;

	public PinyinListSectionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initUIs(context, attrs);
	}

	public void setOnChildClickListener(
			ExpandableListView.OnChildClickListener onChildClickListener) {
		mOnChildClickListener = onChildClickListener;
	}

	public PinyinListSectionViewAdapter<?> getAdapter() {
		return mAdapter;
	}
	
	/**
	 * The adapter is stored even when null, but it is wired to the list, registered for updates
	 * and drawn only when both it and the list exist.
	 */
	public void setAdapter(PinyinListSectionViewAdapter<?> adapter){
		mAdapter = adapter;
		if(mSortListView != null && adapter != null){
			mSortListView.setAdapter(mAdapter);
			mAdapter.setOnDataUpdatedListener(this);
			updateUIs();
		}
	}
	
	@Override
	public void onDataUpdated() {
		updateUIs();
	}
	
	/**
	 * Groups are expanded by index on every update, because newly added groups of an
	 * ExpandableListView start collapsed. The side bar is then rebuilt from the adapter's current
	 * groups.
	 */
	private void updateUIs(){
		for (int i = 0; i < mAdapter.getGroups().size(); i++) {
			mSortListView.expandGroup(i);
		}
		if (mSideBar != null && mAdapter != null){
			mSideBar.init(mDialog, mAdapter.getGroups());
			mSideBar.invalidate();
		}
	}

	public PinyinListSectionView(Context context) {
		this(context, null, 0);
	}

	public PinyinListSectionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initUIs(Context context, AttributeSet attrs) {
		mContext = context;
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mChildView = inflater.inflate(R.layout.fragment_pinyin_section_list_view, this, true);
		mDialog = (TextView) mChildView.findViewById(R.id.fragment_pinyin_list_dialog);
		mSortListView = (RefreshableExpandListView) mChildView.findViewById(R.id.fragment_pinyin_list_country_lvcountry);
		mSortListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes every group tap, so sections can never be collapsed.
				return true;
			}
		});
		mSortListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				if (mOnChildClickListener != null)
					mOnChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
				// The external listener's return value is discarded, and false is always reported.
				return false;
			}
		});

		// Defaults used when there are no attributes: side bar position 1, with the side bar
		// filling the height.
		int dialogSide = 1;
		boolean dialogContentWrap = false;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					com.evlanix.android.R.styleable.PinyinSectionListView);

			dialogSide = typedArray.getInt(com.evlanix.android.R.styleable.PinyinSectionListView_sideBarPosition, dialogSide);
			dialogContentWrap = typedArray.getBoolean(com.evlanix.android.R.styleable.PinyinSectionListView_sideBarWrap, dialogContentWrap);
			// The TypedArray is recycled once both values are read.
			typedArray.recycle();
		}

		// Init side bar
		mSideBar = new PinyinListSideBar(mContext);
		// A position of 1 or below puts the 20dp side bar beside the list in the linear layout. A
		// higher value, such as 2, overlays it on the frame layout at the right, centred
		// vertically. Position 0 also takes this branch and is then hidden below.
		if (dialogSide <= 1) {
			LayoutParams sideBarLayoutParams = new LayoutParams(
					Utility.dip2Px(20, mContext),
					dialogContentWrap ? LayoutParams.WRAP_CONTENT
							: LayoutParams.MATCH_PARENT);
			LinearLayout l = (LinearLayout) mChildView.findViewById(R.id.fragment_pinyin_list_country_linearlayout);
			l.addView(mSideBar, sideBarLayoutParams);

		}else{
			FrameLayout.LayoutParams sideBarLayoutParams = new FrameLayout.LayoutParams(
					Utility.dip2Px(20, mContext),
					dialogContentWrap ? LayoutParams.WRAP_CONTENT
							: LayoutParams.MATCH_PARENT);
			sideBarLayoutParams.gravity = Gravity.RIGHT
					| Gravity.CENTER_VERTICAL;
			FrameLayout frameLayout = (FrameLayout)mChildView.findViewById(R.id.fragment_pinyin_list_frameLayout);
			frameLayout.addView(mSideBar, sideBarLayoutParams);
		}

		mSideBar.setOnTouchingLetterChangedListener(new PinyinListSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(int position) {
				// The side bar reports a group index, which selects that section's header.
				mSortListView.setSelectedGroup(position);
			}
		});

		// Starts with an empty letter list, so the side bar can draw before any adapter is set;
		// updateUIs replaces it later.
		mSideBar.init(mDialog, new ArrayList<>());

		// A position of 0 keeps the side bar in the layout but hidden.
		if (dialogSide == 0)
			mSideBar.setVisibility(View.GONE);

		mClearEditText = (ClearEditText) mChildView.findViewById(R.id.fragment_pinyin_list_filter_edit);
		// The filter field is always hidden in this view.
		mClearEditText.setVisibility(View.GONE);
	}
}
