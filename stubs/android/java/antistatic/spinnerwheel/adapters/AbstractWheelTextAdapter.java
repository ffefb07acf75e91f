// Stand-in for the spinnerwheel library's AbstractWheelTextAdapter, written from its callers
// (TimeSelectorView).
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items that show a text: the item layout when one is set (with the text in its view of the
 * item text id, or the layout itself a TextView), else a plain centred TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context mContext;
	private int mItemResourceId;
	private int mItemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		mContext = context;
		mItemResourceId = itemResource;
	}

	public void setItemResource(int itemResourceId) {
		mItemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, ViewGroup parent) {
		View item;
		if (mItemResourceId != 0) {
			item = LayoutInflater.from(mContext).inflate(mItemResourceId, parent, false);
		} else {
			TextView text = new TextView(mContext);
			text.setGravity(Gravity.CENTER);
			int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			text.setPadding(padding, padding, padding, padding);
			item = text;
		}
		View text = mItemTextResourceId != 0 ? item.findViewById(mItemTextResourceId) : item;
		((TextView) text).setText(getItemText(index));
		return item;
	}
}
