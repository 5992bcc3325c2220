package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place. The DragSortController set as its
 * FloatViewManager decides where a drag may start and makes the floating row; on release the
 * DropListener gets the row's old and new positions.
 */
public class DragSortListView extends ListView {
	private DropListener dropListener;
	private FloatViewManager manager;
	private View floatView;
	private int from, offsetY;
	private final Point floatPoint = new Point(), touchPoint = new Point();

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

		void onDestroyFloatView(View floatView);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		this.manager = manager;
	}

	/** Lifts the row at position under the finger; false when it is not on screen. */
	boolean startDrag(int position, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (floatView != null || row == null || manager == null)
			return false;
		floatView = manager.onCreateFloatView(position);
		if (floatView == null)
			return false;
		floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
		from = position;
		offsetY = y - row.getTop();
		floatPoint.set(0, row.getTop());
		invalidate();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A press on a drag handle is taken from the row, so that the moves come here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && manager instanceof DragSortController
				&& ((DragSortController) manager).startDragPosition(ev) != -1)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (floatView == null)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			floatPoint.set(0, y - offsetY);
			touchPoint.set(x, y);
			manager.onDragFloatView(floatView, floatPoint, touchPoint);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row under the middle of the floating view.
			int to = getFirstVisiblePosition();
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i).getTop() <= floatPoint.y + floatView.getHeight() / 2)
					to = getFirstVisiblePosition() + i;
			}
			manager.onDestroyFloatView(floatView);
			floatView = null;
			if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null)
				dropListener.drop(from, to);
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			canvas.translate(floatPoint.x, floatPoint.y);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
