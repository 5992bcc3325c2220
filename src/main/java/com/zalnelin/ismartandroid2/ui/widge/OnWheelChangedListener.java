/*
 * Callback from WheelView.setCurrentItem with the previous and new indexes.
 */
package com.zalnelin.ismartandroid2.ui.widge;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
