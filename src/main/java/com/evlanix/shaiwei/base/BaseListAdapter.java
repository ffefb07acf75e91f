/*
 * Holds a RecyclerView adapter's rows in a list and, when a subclass turns filtering on, also
 * keeps a full copy that filtering draws from. refreshWith replaces the rows and rebuilds that
 * copy. addItems and removeItem change both lists. startFilter builds the matching subset from the
 * copy, then applies removals, additions and moves in that order, so each change is reported to
 * the RecyclerView one position at a time. stopFilter reruns the filter with a single empty key.
 */
package com.evlanix.shaiwei.base;

import android.support.v7.widget.RecyclerView;

import com.evlanix.shaiwei.utils.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
	protected ArrayList<T> items = new ArrayList<T>();
    /**
     * Full unfiltered list. It is null unless filterEnabled() was true at the last refreshWith,
     * and startFilter does nothing while it is null.
     */
    protected ArrayList<T> oriItems;
	
	@Override
	public int getItemCount() {
		 return Util.getCollectSize(items);
	}
	
	public T getItem(final int position) {
		return items.get(position);
	}
	
	public void refreshWith(List<T> items) {
		this.items.clear();
		if (items != null)
			this.items.addAll(items);
        if (filterEnabled()) {
            // This is a separate copy, so filtering can shrink items while the full set stays
            // here.
            oriItems = new ArrayList<>(this.items);
        } else {
            oriItems = null;
        }
		notifyDataSetChanged();
	}
	
	public void addItems(List<T> items) {
		if (items != null){
			final int oldSize = getItemCount();
			this.items.addAll(items);
			if (oriItems != null) oriItems.addAll(items);
			// Insertions are reported from the old end. For example, 3 rows plus 2 new ones
			// reports positions 3 and 4.
			notifyItemRangeInserted(oldSize, items.size());
		}
	}

    public void removeItem(T item) {
        if (item != null) {
            // indexOf gives -1 for an absent item, and removeItem(int) ignores out-of-range
            // positions, so unknown items are a no-op. The full list loses it too.
            if (oriItems != null) oriItems.remove(item);
            removeItem(items.indexOf(item));
        }
    }

    protected boolean filter(T item, String...key) { return true; }
    public boolean filterEnabled() { return false; }
    public void startFilter(String...key) {
        if (oriItems != null) {
            List<T> nowItems = new ArrayList<>();
            for (T item : oriItems) {
                if (filter(item, key))
                    nowItems.add(item);
            }

            // Removals leave only rows that still match. Additions then insert the missing rows at
            // their index in nowItems, and moves reposition rows whose index still differs.
            applyAndAnimateRemovals(nowItems);
            applyAndAnimateAdditions(nowItems);
            applyAndAnimateMovedItems(nowItems);
        }
    }
    public void stopFilter() { startFilter(""); }

    private void applyAndAnimateRemovals(List<T> nowItems) {
        // The loop walks backward so that removing index i never shifts the indices still to be
        // visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            final T model = getItem(i);
            // contains relies on equals(), so rows are matched by equality, not identity.
            if (!nowItems.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<T> nowItems) {
        final int count = nowItems.size();
        for (int i = 0; i < count; i++) {
            final T item = nowItems.get(i);
            if (!items.contains(item)) {
                // Insertion uses the target index. With nowItems [a,b,c] and items [a,c], b goes
                // in at index 1, giving [a,b,c].
                addItem(i, item);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<T> nowItems) {
        for (int toPosition = nowItems.size() - 1; toPosition >= 0; toPosition--) {
            final T item = nowItems.get(toPosition);
            final int fromPosition = items.indexOf(item);
            // A row missing from items (fromPosition -1) or already in place is skipped.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void removeItem(int position) {
        // Out-of-range positions, including -1 from indexOf, are ignored silently.
        if (position >= 0 && position < Util.getCollectSize(items)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    private void addItem(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Removing before adding lets one notifyItemMoved describe the whole shift.
        final T item = items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

}
