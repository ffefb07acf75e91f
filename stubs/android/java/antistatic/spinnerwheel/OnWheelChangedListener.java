// Stand-in for the spinnerwheel library's OnWheelChangedListener, written from its callers
// (TimeSelectorView).
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
