/*
 * Draws five rows of adapter labels centred on the current item, with neighbours in grey and an
 * optional label beside the middle row. Vertical drags step the item once per item height through
 * setCurrentItem. That method wraps or rejects out-of-range indexes and notifies listeners in the
 * order they were added. Nothing changes until an adapter is set.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 滚轮选择器：上下拖动逐项切换，中间一项为当前值 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private NumericWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is the row pitch, and the preferred height is five rows.
     */
    private final int itemHeight;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        paint.setTextSize(20 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // Wraps negatives as well: with count 60, index -1 gives 59 and index 61 gives 1.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            // Out-of-range requests on a non-cyclic wheel are ignored, not clamped.
            return;
        }
        // The same index causes no listener call and no redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : listeners) {
                // Listeners run after currentItem is updated, so getCurrentItem already returns
                // the new value.
                l.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // i runs from -2 to 2, and each row is drawn i item heights from the centre.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Cyclic wheels fill all five rows by wrapping; plain ones leave rows blank past
                // either end.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // A third of the text size lowers the baseline so the text sits roughly centred on its
            // row.
            canvas.drawText(adapter.getItem(index), cx, cy + i * itemHeight + paint.getTextSize() / 3, paint);
        }
        if (label != null) {
            paint.setColor(Color.BLACK);
            // The label sits two text sizes right of centre, on the middle row.
            canvas.drawText(label, cx + paint.getTextSize() * 2, cy + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            // Stops parents such as a ScrollView from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            // Upward movement is positive, and truncation counts whole steps only: 80 px up with
            // itemHeight 36 gives 2.
            int steps = (int) ((lastY - event.getY()) / itemHeight);
            if (steps != 0) {
                // lastY moves only by the steps taken, so the 8 px remainder counts toward the
                // next step.
                lastY -= steps * itemHeight;
                setCurrentItem(currentItem + steps);
            }
            return true;
        default:
            // Up, cancel and other actions get View's default handling.
            return super.onTouchEvent(event);
        }
    }
}
