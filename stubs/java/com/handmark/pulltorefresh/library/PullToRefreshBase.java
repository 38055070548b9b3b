// Stand-in for PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves: a FrameLayout holding
// the refreshable view. A vertical drag of more than two touch slops down while the view is at its start calls
// onPullDownToRefresh, up while it is at its end calls onPullUpToRefresh (once per gesture, as the Mode allows).
// While a refresh runs (until onRefreshComplete) no pull starts another.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private float downY;
	private boolean tracking, fired, refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows or hides the "refreshing" hint of a pull from the start. */
	protected abstract void showRefreshing(boolean refreshing);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showRefreshing(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Follows a gesture; the refreshable view calls this too, so events sent straight to it also pull. */
	protected void trackTouch(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
			tracking = true;
			fired = false;
		} else if (tracking && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			float dy = ev.getRawY() - downY;
			// A pull fires on the first move past two touch slops, before the finger lifts; the
			// library refreshes only on release, once the header has been pulled fully out.
			if (dy > threshold && isReadyForPullStart()) {
				pull(true);
			} else if (dy < -threshold && isReadyForPullEnd()) {
				pull(false);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			tracking = false;
			fired = false;
		}
	}

	protected void pull(boolean fromStart) {
		if (fired || refreshing) {
			return;
		}
		fired = tracking;
		if (listener == null) {
			return;
		}
		if (fromStart && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)) {
			refreshing = true;
			showRefreshing(true);
			listener.onPullDownToRefresh(this);
		} else if (!fromStart && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)) {
			// No loading footer shows for a pull from the end; the library shows its end loading
			// layout while refreshing.
			refreshing = true;
			listener.onPullUpToRefresh(this);
		}
	}
}
