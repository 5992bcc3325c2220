/*
 * Turns a finger's angle around the centre into a temperature and draws that value as a partly
 * filled arc with a knob and a label. Both touch and setTemperature store the value through the
 * same clamp, which also copies it into the view's tag for the click listener to read. A runnable
 * posted on press fires the long-press callback unless a value-changing move, a release or a
 * cancel removes it first. The touch handler, onDraw and getLocation all use one angle formula, so
 * the knob stays where the finger left it.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Round temperature dial of the air conditioner: a 270 degree arc from 17 (bottom left) to 30
 * (bottom right). A tap or drag picks the temperature under the finger; on release the view
 * carries it as its tag and calls OnClickListener, a long press calls OnLongClickListener.
 */
public class CircularTouch extends View {
	private static final int MIN = 17, MAX = 30;
	/**
	 * Canvas angles in degrees, clockwise from the 3 o'clock direction: 135 is lower left, and 135
	 * + 270 = 405 (45) is lower right.
	 */
	private static final float START = 135, SWEEP = 270;
	private int temperature = 23;
	/**
	 * Reused on every getLocation call, so a caller keeping the returned array sees it change on
	 * the next call.
	 */
	private int[] location = new int[2];
	private OnListener listener;
	/**
	 * Set by the long-press runnable and read on release, so a long press is never followed by a
	 * click.
	 */
	private boolean longPressed;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			if (listener != null)
				listener.OnLongClickListener(CircularTouch.this);
		}
	};

	public interface OnListener {
		boolean OnLongClickListener(View v);

		void OnClickListener(View v);
	}

	public CircularTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The tag holds the Integer temperature from construction on, before any touch or
		// setTemperature call.
		setTag(temperature);
	}

	public void setOnListener(OnListener listener) {
		this.listener = listener;
	}

	public void setTemperature(int temperature) {
		// Out-of-range values are clamped, e.g. 35 becomes 30 and 10 becomes 17.
		this.temperature = Math.max(MIN, Math.min(MAX, temperature));
		setTag(this.temperature);
		invalidate();
	}

	/** The x,y of the selected point on the arc. */
	public int[] getLocation() {
		// SWEEP is a float, so the fraction is not truncated: at 23 the angle is 135 + 270 * 6 /
		// 13, about 259.6 degrees.
		double a = Math.toRadians(START + SWEEP * (temperature - MIN) / (MAX - MIN));
		location[0] = (int) (getWidth() / 2 + radius() * Math.cos(a));
		// Screen y grows downward, so a positive sine puts the point below the centre.
		location[1] = (int) (getHeight() / 2 + radius() * Math.sin(a));
		return location;
	}

	private float radius() {
		// 0.4 of the smaller side plus the knob radius of r/8 (0.05 of the side) stays inside half
		// the side, so the knob is not clipped.
		return Math.min(getWidth(), getHeight()) * 0.4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			longPressed = false;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
		// ACTION_DOWN falls through to here, so the press alone already selects the temperature
		// under the finger.
		case MotionEvent.ACTION_MOVE:
			double deg = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2, event.getX() - getWidth() / 2));
			// Angle from the arc's start, normalized to 0..360; a finger straight below the centre
			// gives (90 - 135 + 360) % 360 = 315.
			double a = ((deg - START) % 360 + 360) % 360;
			if (a > SWEEP)
				a = a > (SWEEP + 360) / 2 ? 0 : SWEEP;
			// Example: a = 135 gives 135 * 13 / 270 = 6.5, which rounds to 7, so 24.
			int t = MIN + (int) Math.round(a * (MAX - MIN) / SWEEP);
			// Only a move that changes the value cancels the pending long press, so jitter within
			// one step still allows it.
			if (t != temperature && event.getAction() == MotionEvent.ACTION_MOVE)
				removeCallbacks(longPress);
			setTemperature(t);
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (!longPressed && listener != null)
				listener.OnClickListener(this);
			return true;
		// A cancel drops the long press and calls no listener, but the temperature chosen during
		// the drag is kept.
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			return true;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 8);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, START, SWEEP, false, paint);
		// This red is also the knob's colour, because the style switches to FILL without changing
		// the colour before drawCircle.
		paint.setColor(Color.rgb(0xe6, 0x3b, 0x3b));
		// The red part is empty at 17 and covers the whole track at 30.
		canvas.drawArc(oval, START, SWEEP * (temperature - MIN) / (MAX - MIN), false, paint);
		paint.setStyle(Paint.Style.FILL);
		int[] p = getLocation();
		canvas.drawCircle(p[0], p[1], r / 8, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(r / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size r/2 with the baseline r/6 below the centre keeps the label roughly centred in
		// the ring.
		canvas.drawText(temperature + "\u2103", cx, cy + r / 6, paint);
	}
}
