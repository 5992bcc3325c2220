package com.zalnelin.ismartandroid2.ui.widge.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator that follows the pages of a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
