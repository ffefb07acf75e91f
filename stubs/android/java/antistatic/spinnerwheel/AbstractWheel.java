// Stand-in for the spinnerwheel library's AbstractWheel, written from its callers
// (TimeSelectorView).
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of its adapter's items (one child view each), one of them current. The changing
 * listeners are told each time the current item changes, by a drag or by setCurrentItem.
 */
public abstract class AbstractWheel extends ViewGroup {

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	protected int mCurrentItem;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the adapter's items; the current item stays, moved to the last one if there are
	 * fewer now.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++)
			addView(adapter.getItem(i, this));
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, getChildCount() - 1));
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes the item current at once (the stand-in does not animate); an index that is no item
	 * changes nothing.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (index < 0 || index >= getChildCount() || index == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = index;
		requestLayout();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners))
			listener.onChanged(this, old, index);
	}
}
