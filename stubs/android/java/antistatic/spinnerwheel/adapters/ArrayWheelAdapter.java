// Stand-in for the spinnerwheel library's ArrayWheelAdapter, written from its callers
// (TimeSelectorView).
package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * Items from an array, each shown as its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mItems[index].toString();
	}
}
