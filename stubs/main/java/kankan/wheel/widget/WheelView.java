/*
 * Stand-in for the android-wheel library's WheelView (kankan.wheel), which no registry here serves:
 * a vertical column of the adapter's rows around the current item. Tapping a row, or dragging by
 * whole rows, makes another row current and tells every changing listener.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter viewAdapter;
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private int visibleItems = 5;
	private int currentItem = 0;
	private float dragStartY;
	private int dragStartItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showRows();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		showRows();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	void setCurrentItem(int index) {
		// An index past either end is clamped to the first or last row here. The android-wheel
		// WheelView, when not cyclic, leaves the current item unchanged instead.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		showRows();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, index);
	}

	/** Lays out visibleItems rows with the current one in the middle where the list allows. */
	private void showRows() {
		removeAllViews();
		if (viewAdapter == null)
			return;
		int count = viewAdapter.getItemsCount();
		int first = Math.max(0, Math.min(currentItem - visibleItems / 2, count - visibleItems));
		for (int i = first; i < Math.min(count, first + visibleItems); i++) {
			final int index = i;
			View row = viewAdapter.getItem(i, null, this);
			row.setAlpha(i == currentItem ? 1f : 0.4f);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			addView(row);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragStartY = event.getY();
			dragStartItem = currentItem;
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getY() - dragStartY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			int rowHeight = Math.max(1, getChildAt(0).getHeight());
			setCurrentItem(dragStartItem - Math.round((event.getY() - dragStartY) / rowHeight));
		}
		return true;
	}
}
