/*
 * A ScrollView whose touch interception can be switched off with setIsTouch(false), so a child
 * keeps a drag without the scroll taking it over.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** 调色页的 ScrollView：拖动色盘时不拦截触摸 */
public class ScrollViewForLight extends ScrollView {
    private boolean isTouch = true;

    public ScrollViewForLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With isTouch false this never intercepts, and children get the whole gesture.
        return isTouch && super.onInterceptTouchEvent(ev);
    }
}
