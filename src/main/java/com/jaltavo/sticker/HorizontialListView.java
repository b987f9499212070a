/*
 * Shows every row of the adapter at once in one left-to-right strip, lets the user drag the strip
 * sideways, and reports a tapped row by its position. A data change, from the observer or from a
 * new adapter, sets mDataChanged and requests a layout. onLayout then drops all children, builds
 * each row afresh, and records in mMaxScrollX how far the strip reaches past the view's width. The
 * gesture listener uses that limit to clamp scrolling, and it maps a tap back to a child, whose
 * index is also the adapter position.
 */
package com.jaltavo.sticker;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List that lays its adapter's rows side by side, scrolls sideways when they are wider than the
 * view, and reports a tap on a row to the OnItemClickListener with that row's position.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first layout after an adapter is set builds the rows. onLayout clears it,
	 * so later layouts with no data change keep the existing children and their positions.
	 */
	private boolean mDataChanged = true;
	private int mMaxScrollX = 0;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	private final GestureDetector mGesture;

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down makes onTouchEvent claim the gesture, so the view is
				// sent the moves and the up that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, and the new offset is clamped
				// to 0..mMaxScrollX. With a limit of 120, a scroll of 100 and a distanceX of 40,
				// the offset stops at 120.
				scrollTo(Math.max(0, Math.min(mMaxScrollX, getScrollX() + (int) distanceX)), 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adds the scroll offset because the children are placed at strip positions
				// counted from 0, not at on-screen positions.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// Marks the data as changed and requests a layout, so the new adapter's rows are built on
		// the next pass.
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null || !mDataChanged)
			return;
		mDataChanged = false;
		// Every row is rebuilt with no recycled view, and removing in layout avoids asking for yet
		// another layout.
		removeAllViewsInLayout();
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, params, true);
			// An unspecified width lets each row take its natural width, while its height is
			// capped at the list's own height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Rows 500 wide in a view 300 wide give a limit of 200; rows that fit give 0, so the strip
		// cannot scroll.
		mMaxScrollX = Math.max(0, x - (right - left));
		// Pulls the current offset back within the new limit when the strip got shorter.
		scrollTo(Math.min(getScrollX(), mMaxScrollX), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
