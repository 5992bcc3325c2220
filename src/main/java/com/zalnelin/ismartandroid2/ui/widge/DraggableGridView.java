/*
 * Places adapter views in a centred grid of fixed-size cells and turns raw touches into clicks and
 * drag-moves. A polling runnable rebuilds all children whenever the adapter flags a change. On
 * press a delayed pickUp runnable marks the touched tile as dragged, so moves translate it and a
 * release calls drop. Otherwise a release without movement becomes an item click. drop reorders
 * only the child views and reports the move; changing the adapter's data is left to the
 * OnRearrangeListener.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A grid of equal cells filled from a DraggableGridViewAdapter. A tap reports the cell to the
 * item click listener; a long press picks a tile up and dropping it on another cell moves it
 * there (remove, then insert) and reports both indexes. The last tile is the "add" tile and is
 * never moved or dropped on.
 */
public class DraggableGridView extends ViewGroup {
	private DraggableGridViewAdapter<?> adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private OnRearrangeListener onRearrangeListener;
	/**
	 * Start at 1 so the column and index arithmetic never divides by zero before the sizes are
	 * set.
	 */
	private int cellWidth = 1, cellHeight = 1;
	/**
	 * Stored and returned here, not read by the grid itself.
	 */
	private boolean status;
	private float downX, downY;
	/**
	 * Child indexes, -1 for none: touched is the cell under ACTION_DOWN, dragged the tile lifted
	 * by pickUp.
	 */
	private int touched = -1, dragged = -1;
	private boolean moved;

	private final Runnable update = new Runnable() {
		@Override
		public void run() {
			// The adapters only flag a change; the grid picks it up here.
			if (adapter != null && adapter.isNeedUpdate())
				rebuild();
			// Reposts itself every 25 ms for as long as it is not removed, which happens on
			// detach.
			postDelayed(this, 25);
		}
	};

	private final Runnable pickUp = new Runnable() {
		@Override
		public void run() {
			// Runs only if pickUp was not removed first, i.e. the finger stayed within the touch
			// slop for the long-press timeout.
			dragged = touched;
			getChildAt(dragged).setTranslationZ(1);
			// Keeps a scrolling parent from taking the later moves of the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(DraggableGridViewAdapter<?> adapter) {
		this.adapter = adapter;
		// The adapter must not be null, since rebuild reads its count at once.
		rebuild();
	}

	private void rebuild() {
		// Every view is rebuilt with no convertView, then the change flag is cleared so the poll
		// does not rebuild again.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		adapter.setNeedUpdate(false);
	}

	public void setCellWidth(int width) {
		cellWidth = width;
		requestLayout();
	}

	public void setCellHeight(int height) {
		cellHeight = height;
		requestLayout();
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		onItemClickListener = l;
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		onRearrangeListener = l;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(update);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(update);
		super.onDetachedFromWindow();
	}

	private int columns() {
		return Math.max(1, getWidth() / cellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cols = Math.max(1, width / cellWidth);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		// Rows are rounded up: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
		setMeasuredDimension(width, resolveSize((getChildCount() + cols - 1) / cols * cellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns();
		int left = (getWidth() - cols * cellWidth) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			// Row-major order: with 3 columns index 4 is column 1, row 1.
			int x = left + i % cols * cellWidth, y = i / cols * cellHeight;
			getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
		}
	}

	private int indexAt(float x, float y) {
		int cols = columns();
		// floor gives a negative column left of the centred block, so such points fall outside the
		// grid.
		int col = (int) Math.floor((x - (getWidth() - cols * cellWidth) / 2) / cellWidth);
		int index = (int) y / cellHeight * cols + col;
		// -1 for any point off the grid or past the last child.
		return x < 0 || y < 0 || col < 0 || col >= cols || index >= getChildCount() ? -1 : index;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken from the children, so tiles never handle their own clicks; this
		// view sends them itself.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			touched = indexAt(downX, downY);
			// Tiles at or past the last index are never picked up.
			if (touched >= 0 && touched < getChildCount() - 1)
				postDelayed(pickUp, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
				// A move past the slop before pickUp fires cancels the long press; after pickup it
				// only drags.
				if (dragged < 0)
					removeCallbacks(pickUp);
			}
			if (dragged >= 0) {
				getChildAt(dragged).setTranslationX(ev.getX() - downX);
				getChildAt(dragged).setTranslationY(ev.getY() - downY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(pickUp);
			if (dragged >= 0) {
				// A cancel drops at -1, which puts the tile back in place.
				drop(ev.getAction() == MotionEvent.ACTION_UP ? indexAt(ev.getX(), ev.getY()) : -1);
			} else if (!moved && touched >= 0 && ev.getAction() == MotionEvent.ACTION_UP) {
				View child = getChildAt(touched);
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(null, child, touched, touched);
			}
			touched = -1;
			return true;
		}
		return true;
	}

	private void drop(int target) {
		View child = getChildAt(dragged);
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setTranslationZ(0);
		int from = dragged;
		dragged = -1;
		// Dropping on the tile's own cell, off the grid or on the last tile leaves the order
		// unchanged.
		if (target < 0 || target == from || target >= getChildCount() - 1)
			return;
		// Remove then insert shifts the tiles between: moving 1 to 4 moves tiles 2 to 4 one place
		// back.
		removeViewAt(from);
		addView(child, target);
		if (onRearrangeListener != null)
			onRearrangeListener.onRearrange(from, target);
	}
}
