/*
 * Draws an area chart from one FormDataSetting: grey axes with evenly spaced labels, then the
 * value polygon filled with fillColor, then optional point circles. Both axes share the plot box
 * bounded by the margins, the x label strip and YHeight.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** 折线面积图：按 FormDataSetting 画坐标轴、刻度文字和填充的数据区域 */
public class FormView extends View {
    private FormDataSetting setting = new FormDataSetting();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormData(FormDataSetting setting) {
        this.setting = setting;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FormDataSetting s = setting;
        float left = s.marginLeft, right = getWidth() - s.marginRight;
        // The plot top is never above 20 px, so the Y unit text drawn above it stays on screen.
        float bottom = getHeight() - s.XChartHeight, top = Math.max(bottom - s.YHeight, 20);
        // The top label's value, e.g. YitemValue 10 with 6 labels gives 50.
        float yMax = s.YitemValue * (s.YChart.length - 1);
        // Values are spaced XitemNum intervals across the width, independent of how many X labels
        // there are.
        float xStep = (right - left) / s.XitemNum;
        paint.setTextSize(16);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (int i = 0; i < s.YChart.length; i++)
            canvas.drawText(s.YChart[i], 4, bottom - (bottom - top) * i / (s.YChart.length - 1), paint);
        for (int i = 0; i < s.XChart.length; i++)
            canvas.drawText(s.XChart[i], left + (right - left) * i / (s.XChart.length - 1), bottom + 20, paint);
        canvas.drawText(s.Yunit, 4, top - 4, paint);
        canvas.drawText(s.Xunit, right, bottom + 40, paint);
        // 数据区域：从底边出发连接各点，再回到底边
        path.reset();
        path.moveTo(left, bottom);
        for (int i = 0; i < s.content.length; i++)
            path.lineTo(left + xStep * i, y(s.content[i], yMax, top, bottom));
        // Closes the shape straight down from the last point, so the fill sits on the x axis.
        path.lineTo(left + xStep * (s.content.length - 1), bottom);
        path.close();
        paint.setColor(s.fillColor);
        canvas.drawPath(path, paint);
        if (s.drawCircle)
            for (int i = 0; i < s.content.length; i++)
                canvas.drawCircle(left + xStep * i, y(s.content[i], yMax, top, bottom), s.radius, paint);
    }

    private static float y(int value, float yMax, float top, float bottom) {
        // Values above yMax are capped at the top; e.g. 25 of 50 with top 20 and bottom 220 gives
        // 220 - 200 * 0.5 = 120.
        return bottom - (bottom - top) * Math.min(value, yMax) / yMax;
    }
}
