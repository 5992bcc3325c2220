/*
 * Callback reporting an item's move from oldIndex to newIndex.
 */
package com.zalnelin.ismartandroid2.ui.widge;

public interface OnRearrangeListener {

	void onRearrange(int oldIndex, int newIndex);
}
