// Stand-in for android-wheel (kankan.wheel.widget), which no registry serves: told when a drag of the wheel starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
