/*
 * Draws a background arc and, over it, a progress arc whose sweep is progress/MAX of the
 * background sweep, both on one square centred in the view. Setters only store a value or paint
 * style and invalidate. onDraw derives all geometry each time, so setter calls may come in any
 * order.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆弧进度：灰色底弧上画蓝色进度弧，满值 MAX（环境界面显示 PM2.5） */
public class SeekArc extends View {
    private static final int MAX = 500;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Angles are in degrees, and the default sweep is a full circle.
     */
    private int progress, arcRotation, startAngle, sweepAngle = 360;
    private boolean clockwise = true;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(0xFF33B5E5);
    }

    public void setArcWidth(int width) {
        arcPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        invalidate();
    }

    public void setRoundedEdges(boolean rounded) {
        Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setArcRotation(int rotation) {
        arcRotation = rotation;
        invalidate();
    }

    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

    public void setSweepAngle(int angle) {
        sweepAngle = angle;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..MAX, so 600 becomes 500 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    /** 按读数更新进度，超出量程时停在满值 */
    public void updateValue(double value) {
        // Rounds half up, so 12.5 gives 13; setProgress then clamps the result.
        setProgress((int) Math.round(value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the wider stroke plus 1 px, because strokes are centred on the oval's
        // edge and would otherwise be clipped.
        float pad = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2 + 1;
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        // 0 度在正上方（-90），再加旋转与起始角
        float start = -90 + arcRotation + (clockwise ? startAngle : -startAngle);
        int dir = clockwise ? 1 : -1;
        canvas.drawArc(oval, start, dir * sweepAngle, false, arcPaint);
        // Example: sweep 270 and progress 250 give a 135 degree progress arc, negated when
        // counter-clockwise.
        canvas.drawArc(oval, start, dir * sweepAngle * progress / (float) MAX, false, progressPaint);
    }
}
