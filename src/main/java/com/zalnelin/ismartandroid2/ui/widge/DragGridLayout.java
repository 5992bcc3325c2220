/*
 * Lays out keys on a six-cell-wide grid from the x,y stored in each child's CustomModel tag,
 * growing in height with the lowest key. addView corrects a missing, out-of-range or taken place
 * before the child joins, and writes the new place through CustomManager. In edit mode the group
 * intercepts every touch, finds the key under the finger, moves it by translation while dragging,
 * and on release either removes it (tap on its corner mark) or snaps it to the nearest odd cell
 * and swaps it with the key there. dispatchDraw paints the corner marks that the tap test matches,
 * using the same cell size.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CustomManager;
import com.zalnelin.ismartandroid2.model.CustomModel;

import java.util.Map;

/**
 * Grid of the custom remote's keys. Each child's tag is a CustomModel whose x,y (odd numbers) is
 * the centre of its 2x2 cells; a key without a free place of its own gets the first free one.
 * Outside edit mode taps and long presses go to the OnChildClickListener. In edit mode a key is
 * dragged to another place (taking the place of the key there), or removed by a tap on its
 * corner mark; the add tile (setEditView) stays. Positions are saved under the device address.
 */
public class DragGridLayout extends ViewGroup {
	/**
	 * Six cells fit three 2x2 keys per row, at odd x 1, 3 and 5.
	 */
	private static final int CELLS = 6;
	private Map<String, String> data;
	/**
	 * cellSize 0 means "not set", and then the cell is a sixth of the width; maxY sets the least
	 * height in rows.
	 */
	private int cellSize, maxY;
	private boolean editMode;
	/**
	 * dragView is the key found under the finger on ACTION_DOWN, cleared when the gesture ends.
	 */
	private View editView, dragView;
	private float downX, downY;
	private OnChildClickListener childClickListener;
	private OnViewRemoveListener removeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnChildClickListener {
		boolean OnLongClickListener(View child);

		void OnClickListener(View child);
	}

	public interface OnViewRemoveListener {
		void onRemove(View view, DragGridLayout parent);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Sizes are counted in cells; a new LayoutParams is two cells by two.
		 */
		private int horizontalSize = 2, verticalSize = 2;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public void setHorizontalSize(int cells) {
			horizontalSize = cells;
		}

		public void setVerticalSize(int cells) {
			verticalSize = cells;
		}
	}

	public DragGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** The device's fields (getModelMap); its rcdeviceaddr keys the saved positions. */
	public void setData(Map<String, String> deviceModelMap) {
		data = deviceModelMap;
	}

	/** childWidthPx is a key's width (two cells); maxY the lowest row the keys reach. */
	public void setParameters(iSmartApplication app, int childWidthPx, int maxY) {
		// A key is two cells wide, e.g. 240 px gives a 120 px cell.
		cellSize = childWidthPx / 2;
		this.maxY = maxY;
		requestLayout();
	}

	public int getCellCount() {
		return CELLS;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		invalidate();
	}

	public void setEditView(View addTile) {
		// Assigned before addView, so save recognizes the add tile and never stores its place.
		editView = addTile;
		addView(addTile);
	}

	public void setOnChildClickListener(OnChildClickListener l) {
		childClickListener = l;
	}

	public void setRemoveListener(OnViewRemoveListener l) {
		removeListener = l;
	}

	@Override
	public void addView(View child) {
		CustomModel m = (CustomModel) child.getTag();
		// A key keeps its stored place only if x is 1..5, y is positive and no existing child
		// already has that x,y.
		if (m.getX() <= 0 || m.getY() <= 0 || m.getX() >= CELLS || childAt(m.getX(), m.getY()) != null) {
			// Scans rows y = 1, 3, 5, … and in each x = 1, 3, 5; with finitely many children a
			// free place always turns up, so the loop ends.
			place: for (int y = 1;; y += 2) {
				for (int x = 1; x < CELLS; x += 2) {
					if (childAt(x, y) == null) {
						m.setX(x);
						m.setY(y);
						break place;
					}
				}
			}
			// Only keys whose place was changed here are written back.
			save(child);
		}
		// These listeners replace any the caller set on the child; outside edit mode they forward
		// to childClickListener.
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editMode && childClickListener != null)
					childClickListener.OnClickListener(v);
			}
		});
		child.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// In edit mode the long click is not consumed.
				return !editMode && childClickListener != null && childClickListener.OnLongClickListener(v);
			}
		});
		super.addView(child);
	}

	/**
	 * Linear scan returning the first child at exactly this x,y, or null.
	 */
	private View childAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			CustomModel m = (CustomModel) getChildAt(i).getTag();
			if (m.getX() == x && m.getY() == y)
				return getChildAt(i);
		}
		return null;
	}

	private void save(View child) {
		if (child != editView) {
			CustomModel m = (CustomModel) child.getTag();
			// Stored under the device's rcdeviceaddr, so setData must be called before any key is
			// saved.
			CustomManager.getInstance().updateCustomByAddress(m, data.get("rcdeviceaddr"), m.getName());
		}
	}

	private int cell() {
		return cellSize > 0 ? cellSize : getWidth() / CELLS;
	}

	private int left0() {
		// Centres the grid: width 800 with 120 px cells gives (800 - 720) / 2 = 40.
		return Math.max(0, (getWidth() - cell() * CELLS) / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rows start at maxY + 1 and grow to fit each key; a 2-row key at y = 5 needs 5 - 1 + 2 =
		// 6 rows.
		int cell = cellSize > 0 ? cellSize : width / CELLS, rows = maxY + 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			rows = Math.max(rows, ((CustomModel) child.getTag()).getY() - 1 + lp.verticalSize);
			child.measure(MeasureSpec.makeMeasureSpec(lp.horizontalSize * cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.verticalSize * cell, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cell(), left = left0();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			CustomModel m = (CustomModel) child.getTag();
			// Odd positions map to cell offsets: x = 3 starts two cells right of left0, y = 1
			// starts at the top.
			int x = left + (m.getX() - 1) * cell, y = (m.getY() - 1) * cell;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In edit mode every touch comes here and none reaches the keys, so their click listeners
		// stay silent while editing.
		return editMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!editMode)
			return super.onTouchEvent(ev);
		float x = ev.getX(), y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			dragView = null;
			for (int i = 0; i < getChildCount(); i++) {
				View c = getChildAt(i);
				// The loop does not stop at a hit, so of overlapping keys the last child, drawn on
				// top, is picked; the add tile is never dragged.
				if (c != editView && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom())
					dragView = c;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragView != null) {
				// Translation moves only the drawing; the key's layout place changes on release.
				dragView.setTranslationX(x - downX);
				dragView.setTranslationY(y - downY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragView == null)
				break;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(x - downX) < slop && Math.abs(y - downY) < slop) {
				// A tap on the corner mark removes the key.
				if (x >= dragView.getRight() - cell() && y < dragView.getTop() + cell()) {
					removeView(dragView);
					if (removeListener != null)
						removeListener.onRemove(dragView, this);
				}
			} else {
				CustomModel m = (CustomModel) dragView.getTag();
				// Snaps the key's new left edge to the nearest odd cell: with cell 120, left0 40
				// and a key at 280 dragged 130 px right, (280 + 130 - 40) / 240 rounds to 2, so nx
				// = 5.
				int nx = 2 * Math.round((dragView.getLeft() + x - downX - left0()) / (2f * cell())) + 1;
				int ny = 2 * Math.round((dragView.getTop() + y - downY) / (2f * cell())) + 1;
				// x is clamped to 1..5, but y only from below, so a key may be dropped on any
				// lower row and the grid grows.
				nx = Math.max(1, Math.min(CELLS - 1, nx));
				ny = Math.max(1, ny);
				View other = childAt(nx, ny);
				// Swap: the key at the target takes the dragged key's old place; if that is the
				// add tile it moves but is not stored.
				if (other != null) {
					CustomModel o = (CustomModel) other.getTag();
					o.setX(m.getX());
					o.setY(m.getY());
					save(other);
				}
				m.setX(nx);
				m.setY(ny);
				save(dragView);
			}
		// ACTION_UP falls through to here, so both release and cancel clear the translation and
		// lay the keys out at their stored places.
		case MotionEvent.ACTION_CANCEL:
			if (dragView != null) {
				dragView.setTranslationX(0);
				dragView.setTranslationY(0);
			}
			dragView = null;
			requestLayout();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!editMode)
			return;
		// The mark's radius is a quarter cell; its centre is one radius in from the key's
		// top-right corner.
		float r = cell() / 4f;
		paint.setStrokeWidth(r / 4);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c == editView)
				continue;
			// The translation is added so the mark follows a key while it is dragged.
			float cx = c.getRight() + c.getTranslationX() - r, cy = c.getTop() + c.getTranslationY() + r;
			paint.setColor(Color.RED);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(Color.WHITE);
			canvas.drawLine(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2, paint);
			canvas.drawLine(cx - r / 2, cy + r / 2, cx + r / 2, cy - r / 2, paint);
		}
	}
}
