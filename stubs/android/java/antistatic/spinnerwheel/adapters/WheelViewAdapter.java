// Stand-in for the spinnerwheel library's adapter type, written from its callers
// (TimeSelectorView).
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a wheel.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, ViewGroup parent);
}
