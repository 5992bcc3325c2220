package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Root of the custom key screen, which gives way to the soft keyboard like any layout. */
public class ResizeLayout extends FrameLayout {

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
