// Stand-in for android-wheel's WheelView (kankan.wheel.widget), which no registry serves: a vertical list of texts
// with the current item in the middle row. Dragging it moves the current item one row per row height dragged
// (between onScrollingStarted and onScrollingFinished); a tap on another row makes that item current.
// Every change of the current item is told to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float downY;
	private int downItem;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** A new adapter keeps the wheel where it stands; setCurrentItem moves it (and tells the listeners). */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
				getResources().getDisplayMetrics()));
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// There is no cyclic mode, so out-of-range indexes are always ignored, while the library's
		// setCyclic makes them wrap.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float itemHeight() {
		return getHeight() > 0 ? (float) getHeight() / visibleItems : paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (paint.getTextSize() * 2 * visibleItems), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float h = itemHeight();
		int middle = visibleItems / 2;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, middle * h, getWidth(), middle * h, paint);
		canvas.drawLine(0, (middle + 1) * h, getWidth(), (middle + 1) * h, paint);
		float baseline = (h - paint.ascent() - paint.descent()) / 2;
		for (int row = 0; row < visibleItems; row++) {
			int index = currentItem + row - middle;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(row == middle ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, row * h + baseline, paint);
			}
		}
	}

	/**
	 * Unlike the library, a released drag neither flings nor settles with an animation: the item
	 * moves row by row with the finger and stays where it is lifted.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		float h = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = event.getY();
			downItem = currentItem;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int action = event.getActionMasked();
			float dy = event.getY() - downY;
			if (!scrolling && action != MotionEvent.ACTION_CANCEL
					&& Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				int target = downItem - Math.round(dy / h);
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, target)));
			}
			if (action == MotionEvent.ACTION_MOVE) {
				break;
			}
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			} else if (action == MotionEvent.ACTION_UP) {
				setCurrentItem(currentItem + (int) (event.getY() / h) - visibleItems / 2);
			}
			break;
		}
		return true;
	}
}
