/*
 * Turns a flat list of items into an expandable list with one section per pinyin group. The
 * constructor calls setLists, which stores the list and starts a background task. While a progress
 * window that cannot be cancelled is shown, the task groups the items with PinyinGroupFactory.
 * Back on the UI thread the result becomes mGroupList, rebuildData fills mGroupWithDataMap with
 * each group's items, and notifyDataChanged refreshes the list and tells the optional listener.
 * Until that happens the map is empty, so the list shows no groups. Child views are cached by
 * position and given rounded backgrounds by their place in the group, and subclasses fill them in
 * bindView.
 */
package com.evlanix.shaiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evlanix.android.gui.ProgressWindow;
import com.evlanix.android.gui.Utility;
import com.evlanix.android.gui.listview.RefreshableExpandListView;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;
import com.evlanix.shaiwei.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PinyinListSectionViewAdapter<T extends PinyinGroupFactory.PinyinGroupItemModel> extends
							BaseExpandableListAdapter
							implements RefreshableExpandListView.RefreshableListViewListener
{
	/**
	 * LinkedHashMap keeps the groups in the same order as mGroupList, and rebuildData builds both
	 * anew on every grouping result.
	 */
	protected Map<TextGroupModel, List<T>> mGroupWithDataMap = new LinkedHashMap<TextGroupModel, List<T>>();
	protected List<TextGroupModel> mGroupList                = new ArrayList<TextGroupModel>();
	/**
	 * Keys look like "2-0" (group 2, child 0); views stay here until the next rebuild.
	 */
	protected Map<String, View>		mChildViews = new HashMap<String, View>();

	protected List<T> mDataList;
	protected Context mContext;
	protected int 	  mChildViewResID = R.layout.view_friend_list_item;
	/**
	 * Overwritten in the constructor from R.color.text_color.
	 */
	protected int	  mTextColor      = 0x707070;
	protected float   mTextSize       = 16f;
	/**
	 * In dip; the background builders convert it to pixels.
	 */
	protected int     mRoundBGRadius  = 10;
	/**
	 * True only while the grouping task is running, from onPreExecute to onPostExecute.
	 */
	protected boolean mIsProcessing   = false;
	
	protected OnDataUpdateListener mListener;

	/**
	 * Needs mContext to be set already, because its constructor builds the progress window from
	 * it.
	 */
	class InitGroupTask extends AsyncTask<String, Integer, List<TextGroupModel>>
	{
		ProgressWindow progress;
		InitGroupTask()
		{
			progress = new ProgressWindow(mContext);
			progress.setCancelable(false);
		}
		
		@Override
		protected void onPreExecute()
		{
			mIsProcessing = true;
			progress.show();
		}

		@Override
		protected List<TextGroupModel> doInBackground(String... params)
		{
			try
			{
				// Grouping is delayed by half a second; an interrupt is only printed and grouping
				// still goes ahead.
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			return initGroups();
		}

		@Override
		protected void onPostExecute(List<TextGroupModel> result)
		{
			progress.dismiss();
			
			mIsProcessing = false;
			// Runs on the UI thread, so the adapter's lists can be replaced and the list notified
			// here.
			onGroupDataLoaded(result);
		}

	}

	@SuppressWarnings("unchecked")
	public PinyinListSectionViewAdapter(Context context, List<T> datas)
	{
		mContext    = context;
		mTextColor = mContext.getResources().getColor(R.color.text_color);
		// Must come after mContext is assigned, since it creates the grouping task at once.
		this.setLists(datas);
	}
	
	protected void onGroupDataLoaded(List<TextGroupModel> result)
	{
		mGroupList = result;
		rebuildData();
		notifyDataChanged();	
	}
	
	protected void rebuildData()
	{
		mChildViews.clear();
		// The view cache must be cleared because the same position key may now hold a different
		// item or need a different background.
		mGroupWithDataMap.clear();
		
		for(TextGroupModel groupModel : mGroupList)
		{
			mGroupWithDataMap.put(groupModel, getListInGroup(groupModel));
		}
	}
	
	protected void notifyDataChanged()
	{
		this.notifyDataSetChanged();
		if(this.mListener != null)
			this.mListener.onDataUpdated();
	}

	@SuppressWarnings("unchecked")
	public void setLists(List<T> datas)
	{
		// Each call starts a new task with its own progress window; the current groups stay in
		// place until that task delivers its result.
		this.mDataList = datas;

		InitGroupTask initTask = new InitGroupTask();
		String param = "";
		initTask.execute(param);
	}

	private List<TextGroupModel> initGroups()
	{
		PinyinGroupFactory<T> groupFactory = new PinyinGroupFactory<T>();
		return groupFactory.group(mDataList);
	}

	public List<T> getListInGroup(TextGroupModel group)
	{
		List<T> list = new ArrayList<T>();
		for (T item : mDataList)
		{
			// An item belongs to a group when compareTo returns 0. Every group scans the whole
			// list, so a rebuild costs groups times items.
			if (item.getGroup().compareTo(group) == 0)
				list.add(item);
		}

		return list;
	}

	@Override
	public int getGroupCount()
	{
		return mGroupWithDataMap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Positions index mGroupList, and its entries are the map's keys.
		return mGroupWithDataMap.get(mGroupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return mGroupWithDataMap.get(
				mGroupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// All ids are 0, which hasStableIds answering false allows.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return 0;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	protected ShapeDrawable getTopRoundedBackground()
	{
		// A round rectangle
		int r = Utility.dip2Px(mRoundBGRadius, mContext);
		// RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left, so filling the first four values rounds only the top corners.
		float[] outerR = new float[] {r, r, r, r, 0, 0, 0, 0};
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.WHITE);
		return drawable;
	}

	protected ShapeDrawable getBottomRoundedBackground()
	{
		// A round rectangle
		int r = Utility.dip2Px(mRoundBGRadius, mContext);
		// Filling the last four values rounds only the bottom corners.
		float[] outerR = new float[] {0, 0, 0, 0, r, r, r, r};
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.WHITE);
		return drawable;
	}

	protected TextView getGroupTextView()
	{
		// A fresh view is built on every call, so the list's convertView is never reused for
		// headers.
		TextView textView = new TextView(mContext);
		textView.setTextColor(mTextColor);
		textView.setTextSize(mTextSize);
		textView
				.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		return textView;
	}
	
	private String getKey(int groupPosition, int childPosition)
	{
		// The dash keeps "1-12" and "11-2" apart.
		return groupPosition + "-" + childPosition;
	}
	
	protected View findOrMakeChildView(int groupPosition, int childPosition)
	{
		View view = mChildViews.get(getKey(groupPosition, childPosition));
		if(view == null)
		{
			view = LayoutInflater.from(this.mContext)
					.inflate(mChildViewResID, null);
			
			int childCount = this.getChildrenCount(groupPosition);
			
			// For a group of 3 children: child 0 gets rounded top corners, child 2 rounded bottom
			// corners, and child 1 plain white. A single child gets the fully rounded drawable.
			if(childCount <= 1)
			{
				view.setBackgroundResource(
						R.drawable.white_round_rect_10_radius);
			}
			else if(childPosition == 0)
			{
				// 第一个
				view.setBackground(this.getTopRoundedBackground());
			}
			else if(childPosition == childCount - 1)
			{
				//最后一个
				view.setBackground(this.getBottomRoundedBackground());
			}
			else
			{
				//中间
				view.setBackgroundColor(Color.WHITE);
			}
			
			// The list's convertView is ignored; the cached view for a position is reused until
			// the next rebuild.
			mChildViews.put(getKey(groupPosition, childPosition), view);
		}
		
		return view;
	}

	@Override
	public View getGroupView(final int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent)
	{
		// 根据使用情况,返回的View多用于显示sectionTitle(section名)
		TextView groupText = getGroupTextView();
		TextGroupModel model = (TextGroupModel)this.getGroup(groupPosition);
		groupText.setText(model.getText());
		return groupText;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		final View view = findOrMakeChildView(groupPosition, childPosition);
		// Unchecked cast; the children are the T items taken from mDataList.
		bindView(view, (T) getChild(groupPosition, childPosition));
		return view;
	}

	/**
	 * Does nothing here; subclasses override it to put the item's data into the child view.
	 */
	public void bindView(View view, T child)
	{
		// 由子类重写, 将数据绑定到子View
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	public List<TextGroupModel> getGroups()
	{
		return this.mGroupList;
	}
	
	public void setOnDataUpdatedListener(OnDataUpdateListener listener)
	{
		this.mListener = listener;
	}
	
	public interface OnDataUpdateListener
	{
		public void onDataUpdated();
	}

	@Override
	public boolean onRefreshOrMore(RefreshableExpandListView listView,
										boolean isRefresh)
	{
		// Refresh and load-more requests do nothing and report true.
		return true;
	}

	@Override
	public boolean onQueryFinished(boolean isRefresh)
	{
		//nothing to do
		return true;
	}
}
