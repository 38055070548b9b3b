// Stand-in for android-wheel (kankan.wheel.widget), which no registry serves: the items a WheelView shows, as texts.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;
	private int textSize = 18;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * Out of range this throws, where the library's adapter returns null.
	 */
	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
