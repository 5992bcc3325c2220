/*
 * Lets each row's front view be dragged left to reveal what lies behind it. Touches pass through
 * track from both the intercept and touch paths. Past the touch slop, a horizontal drag cancels
 * the list's own press and moves the front view within -openWidth..0. On release it snaps open or
 * closed at the halfway point. Open rows are kept as adapter positions, reapplied to recycled rows
 * on each layout and shifted by dismiss.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zalnelin.ismartandroid2.R;

import java.util.HashSet;
import java.util.Set;

/** 可左滑的列表：行里 swipelist_frontview 左滑露出后面的视图，打开后前景仍露出 offsetLeft */
public class SwipeListView extends ListView {
    /**
     * Holds adapter positions, not child indexes; layoutChildren maps them onto the visible rows.
     */
    private final Set<Integer> opened = new HashSet<Integer>();
    private final int frontId;
    private final int slop;
    private BaseSwipeListViewListener listener;
    private float offsetLeft;
    private float downX;
    private int downPos = INVALID_POSITION;
    /**
     * Front view of the row under the current gesture, or null when the press missed every row.
     */
    private View front;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontId = R.id.swipelist_frontview;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void closeAnimate(int position) {
        View v = frontAt(position);
        if (v != null) {
            v.animate().translationX(0);
        }
        // The listener only hears about rows that were open; closing a closed row just animates it
        // back.
        if (opened.remove(position) && listener != null) {
            listener.onClosed(position, false);
        }
    }

    public void dismiss(int position) {
        Set<Integer> rest = new HashSet<Integer>();
        for (int p : opened) {
            if (p != position) {
                // Rows after the removed one move up by one: with 2 and 5 open, dismissing 3
                // leaves 2 and 4.
                rest.add(p > position ? p - 1 : p);
            }
        }
        opened.clear();
        opened.addAll(rest);
        if (listener != null) {
            listener.onDismiss(new int[] { position });
        }
    }

    private void openAnimate(int position) {
        // Reached only from track after a front view was found for downPos.
        frontAt(position).animate().translationX(-openWidth());
        if (opened.add(position) && listener != null) {
            listener.onOpened(position, false);
        }
    }

    private float openWidth() {
        // Example: width 480 and offsetLeft 120 slide the front view 360 px left.
        return getWidth() - offsetLeft;
    }

    private View frontAt(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(frontId);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // 复用的行按打开状态重新摆放
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i).findViewById(frontId);
            // Skips the view being dragged, so a layout pass in mid-gesture does not snap it back.
            if (v != null && v != front) {
                v.setTranslationX(opened.contains(getFirstVisiblePosition() + i) ? -openWidth() : 0);
            }
        }
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            swiping = false;
            downPos = pointToPosition((int) ev.getX(), (int) ev.getY());
            front = downPos == INVALID_POSITION ? null : frontAt(downPos);
            break;
        case MotionEvent.ACTION_MOVE:
            // Once swiping, later moves skip the slop check; before that, a drag within the slop
            // is left to the list.
            if (front != null && (swiping || Math.abs(ev.getX() - downX) > slop)) {
                if (!swiping) {
                    // 开始横滑时取消列表自己的按下/长按
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                swiping = true;
                // Starts from the open position for an open row, so dragging right closes it.
                float x = (opened.contains(downPos) ? -openWidth() : 0) + ev.getX() - downX;
                front.setTranslationX(Math.max(-openWidth(), Math.min(0, x)));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // Opens only past halfway: with an open width of 360, the translation must be
                // under -180.
                if (front.getTranslationX() < -openWidth() / 2) {
                    openAnimate(downPos);
                } else {
                    closeAnimate(downPos);
                }
                front = null;
                // Consumes the release so the list does not treat the swipe as a click.
                return true;
            }
            front = null;
            break;
        }
        // True while swiping, which makes onInterceptTouchEvent take the gesture from children and
        // onTouchEvent skip the list's own handling.
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || super.onTouchEvent(ev);
    }
}
