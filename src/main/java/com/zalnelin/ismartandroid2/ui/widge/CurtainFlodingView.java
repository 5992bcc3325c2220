package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Folding curtain view. CurtainJenerationActivity only declares fields of this type; the screen
 * draws with CurtainTouchView.
 */
public class CurtainFlodingView extends View {

	public CurtainFlodingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
