package com.evlanix.model.grouplist;

/**
 * A section of a grouped list; sections sort by their order.
 */
public abstract class GroupModel implements Comparable<GroupModel> {
	protected final int mOrder;

	protected GroupModel(int order) {
		mOrder = order;
	}

	@Override
	public int compareTo(GroupModel another) {
		return Integer.compare(mOrder, another.mOrder);
	}
}
