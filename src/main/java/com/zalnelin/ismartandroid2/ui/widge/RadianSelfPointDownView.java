package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The white light arc: RadianSelfPointView mirrored below the top edge, points 0..30.
 */
public class RadianSelfPointDownView extends RadianSelfPointView {

	public RadianSelfPointDownView(Context context, AttributeSet attrs) {
		super(context, attrs, 31, true);
	}
}
