/*
 * Callbacks for reporting touch positions, touch results and a start status.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.view.MotionEvent;

public interface CurtainViewInterface {
	public void  returnLocation(int postion, MotionEvent event);
	public void  returnTouchResult(int postion, int s);
	public void returnLocation(int startlocation ,int currnt);
	public void startStatus(boolean status);
	
}
