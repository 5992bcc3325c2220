/*
 * ListView that allows a fixed vertical overscroll for a rebound effect and gives helpers to jump
 * or glide to a pixel offset; lastMaxY is only stored and returned for the caller.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 语音对话列表：可越界回弹的 ListView，新条目加入后滚动到它 */
public class ListViewRebound extends ListView {
	private static final int OVER_SCROLL = 100;
	private int lastMaxY;

	public ListViewRebound(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Every vertical overscroll is allowed up to 100 px, whatever the caller passed.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, OVER_SCROLL, isTouchEvent);
	}

	public int getLastMaxY() {
		return lastMaxY;
	}

	public void setLastMaxY(int lastMaxY) {
		this.lastMaxY = lastMaxY;
	}

	/** 把内容上移 maxY，使从该高度开始的条目（最新一条）位于顶部 */
	public void setMaxY(int maxY) {
		// Uses position 0 with a negative top offset, so the content shifts up by maxY pixels.
		setSelectionFromTop(0, -maxY);
	}

	/** 平滑滚动 dy（第二个参数不使用） */
	public void snapBy(int dy, int x) {
		// Scrolls over 300 ms.
		smoothScrollBy(dy, 300);
	}
}
