/*
 * Supplies the consecutive integers from min to max as wheel labels, with index 0 being min; each
 * label uses the optional format string or plain decimal.
 */
package com.zalnelin.ismartandroid2.ui.widge;

/** 数字滚轮的数据：min 到 max */
public class NumericWheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    int getItemsCount() {
        // The range is inclusive: min 0 and max 59 give 60 items, while max below min gives zero
        // or a negative count.
        return max - min + 1;
    }

    String getItem(int index) {
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
