/*
 * An ExpandableListView that keeps at most one group expanded and never intercepts touches from
 * its children. Each constructor registers the view itself as the group click handler on the
 * superclass. The public setOnGroupClickListener only stores an outside listener, which gets the
 * first say on each click. Unless that listener consumes the click, the clicked group is toggled
 * through expandGroup and collapseGroup, which track the open group in mCurrentExpandedGroupIndex.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.evlanix.shaiwei.R;

public class RightSideFilterMenuListView extends ExpandableListView implements  ExpandableListView.OnGroupClickListener {

    protected int mCurrentExpandedGroupIndex = -1; // -1 表示当前没有展开的分组
    /**
     * Consulted first in onGroupClick; returning true from it skips the built-in toggle.
     */
    ExpandableListView.OnGroupClickListener mOnGroupClickListener;

    public RightSideFilterMenuListView(Context context){
        super(context);
        // 不让外界设置这个事件
        super.setOnGroupClickListener(this);
    }

    public RightSideFilterMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnGroupClickListener(this);
    }

    public RightSideFilterMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnGroupClickListener(this);
    }

    public static RightSideFilterMenuListView getDefaultMenuListView(Context context) {
        // Inflated with no parent. The root of fragment_right_menu must be this class, or the cast
        // throws ClassCastException.
        return (RightSideFilterMenuListView) LayoutInflater.from(context).inflate(R.layout.fragment_right_menu, null);
    }

    /**
     * Overrides the superclass setter so callers cannot replace the internal handler; the listener
     * is only stored, not registered.
     */
    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener onGroupClickListener) {
        mOnGroupClickListener = onGroupClickListener;
    }

    @Override
    public boolean collapseGroup(int groupPos) {
        boolean ret = super.collapseGroup(groupPos);
        // The index is cleared only when the tracked group is the one that actually collapsed.
        if (ret && mCurrentExpandedGroupIndex == groupPos) {
            mCurrentExpandedGroupIndex = -1;
        }
        return ret;
    }

    @Override
    public boolean expandGroup(int groupPos) {
        boolean ret;
        // Expansion goes ahead when no group is open, when the same group is requested, or when
        // the open group collapses. For example, with group 2 open, expandGroup(5) collapses 2
        // (index becomes -1), then expands 5 and records it; if collapsing 2 fails, 5 stays closed
        // and false is returned.
        if ((mCurrentExpandedGroupIndex == -1) || (mCurrentExpandedGroupIndex == groupPos) || collapseGroup(mCurrentExpandedGroupIndex)) {
            ret = super.expandGroup(groupPos);
            if (ret) {
                mCurrentExpandedGroupIndex = groupPos;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always false, so this view never takes a gesture over from a child view.
        return false;
    }

    /**
     * Toggles the clicked group (only one group expanded at a time)
     * unless the external listener consumed the click.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        boolean consumedClick = false;
        if (mOnGroupClickListener != null) {
            consumedClick = mOnGroupClickListener.onGroupClick(parent, view, groupPosition, id);
        }
        if (!consumedClick) {
            if (mCurrentExpandedGroupIndex == groupPosition) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
        }
        // Returns true whether or not the outside listener consumed the click, so the superclass
        // never applies its own expand or collapse on top of this one.
        return true;
    }

}
