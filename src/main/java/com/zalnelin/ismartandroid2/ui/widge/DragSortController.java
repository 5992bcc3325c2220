package com.zalnelin.ismartandroid2.ui.widge;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts the drags of a DragSortListView: a press on the drag handle (the view with
 * dragHandleId) of a row lifts that row. Subclasses make the floating view.
 */
public abstract class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
	private DragSortListView dslv;
	private int dragHandleId;

	public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
		this.dslv = dslv;
		this.dragHandleId = dragHandleId;
	}

	/** The position to drag for this press, or -1 for none. */
	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	/** The position of the row whose visible drag handle is under the press, or -1. */
	protected int dragHandleHitPosition(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		int position = dslv.pointToPosition(x, y);
		if (position == DragSortListView.INVALID_POSITION)
			return -1;
		View handle = dslv.getChildAt(position - dslv.getFirstVisiblePosition()).findViewById(dragHandleId);
		if (handle == null || !handle.isShown())
			return -1;
		Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		dslv.offsetDescendantRectToMyCoords(handle, r);
		return r.contains(x, y) ? position : -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		int position = startDragPosition(ev);
		return position != -1 && dslv.startDrag(position, (int) ev.getY());
	}
}
