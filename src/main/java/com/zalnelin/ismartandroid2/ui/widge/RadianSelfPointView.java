package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Arc of points over the bottom edge (the warm light arc, points 0..29 from left to right). A touch
 * selects the nearest point; on release the listener gets this view with the point's index as its
 * tag.
 */
public class RadianSelfPointView extends View {

	public interface OnListener {
		boolean OnLongClickListener(View v);

		void OnClickListener(View v);
	}

	private final int count;
	private final boolean down;
	private int index;
	private OnListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadianSelfPointView(Context context, AttributeSet attrs) {
		this(context, attrs, 30, false);
	}

	/** down: the arc hangs below the top edge instead of standing on the bottom edge. */
	RadianSelfPointView(Context context, AttributeSet attrs, int count, boolean down) {
		super(context, attrs);
		this.count = count;
		this.down = down;
		setTag(0);
	}

	public void setOnListener(OnListener listener) {
		this.listener = listener;
	}

	/** Jumps to the last point (true) or the first (false) without calling the listener. */
	public void setLocation(boolean end) {
		index = end ? count - 1 : 0;
		setTag(index);
		invalidate();
	}

	private float radius() {
		return Math.max(1, Math.min(getWidth() / 2f, getHeight()) - 20);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = down ? 0 : getHeight(), r = radius();
		for (int i = 0; i < count; i++) {
			double a = Math.PI * i / (count - 1);
			paint.setColor(i == index ? Color.RED : Color.GRAY);
			canvas.drawCircle(cx - (float) (r * Math.cos(a)), cy + (float) (down ? r * Math.sin(a) : -r * Math.sin(a)), i == index ? 12 : 6, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = down ? event.getY() : getHeight() - event.getY();
		double a = Math.max(0, Math.min(Math.PI, Math.atan2(dy, -dx)));
		index = (int) Math.round(a / Math.PI * (count - 1));
		setTag(index);
		invalidate();
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			listener.OnClickListener(this);
		}
		return true;
	}
}
