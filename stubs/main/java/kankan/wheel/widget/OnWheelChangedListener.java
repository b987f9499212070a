/*
 * Stand-in for the android-wheel library's listener (kankan.wheel), which no registry here serves:
 * only what CustomTextActivity uses.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	/** Called when the wheel's current item moves from oldValue to newValue. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
