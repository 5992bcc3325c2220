/*
 * After the rows are drawn, paints a copy of the current section header over the top of the list.
 * The adapter marks which view types are headers. dispatchDraw walks back from the first visible
 * row to the nearest header and lays out a reused view for it at the list's width. It shifts that
 * view up when the next row is a header reaching it.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** 分组标题固定在顶部的 ListView */
public class PinnedSectionListView extends ListView {
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Passed back as convertView on every draw, so the adapter can keep reusing one view.
     */
    private View pinnedView;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
            section--;
        }
        // Nothing is drawn when no header lies above, or when the header row itself sits fully in
        // place at the top and already shows.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
            return;
        }
        pinnedView = adapter.getView(section, pinnedView, this);
        pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, getWidth(), pinnedView.getMeasuredHeight());
        // 下一个分组标题把当前标题推上去
        int offset = 0;
        View next = getChildAt(1);
        if (next != null && adapter.isItemViewTypePinned(adapter.getItemViewType(first + 1))) {
            // Example: a 60 px header with the next header's top at 40 gives offset -20, sliding
            // the pinned copy up 20 px; the offset never goes positive.
            offset = Math.min(0, next.getTop() - pinnedView.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        drawChild(canvas, pinnedView, getDrawingTime());
        canvas.restore();
    }
}
