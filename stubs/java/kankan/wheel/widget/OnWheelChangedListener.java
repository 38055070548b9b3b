// Stand-in for android-wheel (kankan.wheel.widget), which no registry serves: told when the current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
