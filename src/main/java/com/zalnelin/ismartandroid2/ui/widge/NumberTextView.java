/*
 * Loads BebasNeue.otf from the assets as its typeface while constructing, so each instance,
 * including those inflated from XML, shows text in that font.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** 数字显示控件：用 assets 中的 BebasNeue 字体显示读数 */
public class NumberTextView extends TextView {
    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "BebasNeue.otf"));
    }
}
