/*
 * Base adapter for the expandable drawer menus. It draws group rows from a layout, reuses recycled
 * rows and uses positions as ids; subclasses supply the child rows and the counts.
 */
package com.evlanix.shaiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.view.RightSideFilterMenuListView;

/**
 * Base of the drawer menus: each group row shows onGetGroupText() with an expanded/collapsed arrow;
 * subclasses give the counts and the child views.
 */
public abstract class MenuListViewAdapter extends BaseExpandableListAdapter {

	protected Context mContext;
	protected RightSideFilterMenuListView mParentView;

	public MenuListViewAdapter(Context context, RightSideFilterMenuListView parent) {
		mContext = context;
		mParentView = parent;
	}

	protected abstract String onGetGroupText(int groupPosition);

	/**
	 * Height in px an expanded child can fill: the menu's height less one group row (and divider)
	 * per group.
	 */
	public int getExpandableSize() {
		// The first laid-out child stands in for the height of a group row; before layout that
		// height is 0, so only the dividers are taken off.
		int rowHeight = mParentView.getChildCount() > 0 ? mParentView.getChildAt(0).getHeight() : 0;
		// Example: rows of 80 px, a 2 px divider and 3 groups give 246; a 1000 px menu with 10 px
		// padding on each side leaves 1000 - 20 - 246 = 734.
		int rows = (rowHeight + mParentView.getDividerHeight()) * getGroupCount();
		// Clamped so that a menu shorter than its group rows gives 0, not a negative height.
		return Math.max(0, mParentView.getHeight() - mParentView.getPaddingTop()
				- mParentView.getPaddingBottom() - rows);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is refilled; only a new row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.menu_item_text)).setText(onGetGroupText(groupPosition));
		((ImageView) convertView.findViewById(R.id.menu_item_status))
				.setImageResource(isExpanded ? R.drawable.menu_expanded : R.drawable.menu_collapsed);
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return onGetGroupText(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children have no model object here; subclasses build the child views.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change with the data and are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
