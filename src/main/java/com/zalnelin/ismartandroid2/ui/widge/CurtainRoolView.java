package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rolling curtain view. CurtainJenerationActivity only declares fields of this type; the screen
 * draws with CurtainRoolTouchView.
 */
public class CurtainRoolView extends View {

	public CurtainRoolView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
