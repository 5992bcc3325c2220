/*
 * All three callbacks are empty, so a subclass overrides only the open, close or dismiss events it
 * needs.
 */
package com.zalnelin.ismartandroid2.ui.widge;

/** SwipeListView 的回调，默认什么都不做 */
public class BaseSwipeListViewListener {
    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }
}
