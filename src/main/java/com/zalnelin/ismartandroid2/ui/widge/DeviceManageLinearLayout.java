/*
 * Layout that stops taking part in touch handling while RedBoxActivity's static editState is true,
 * and acts as a plain LinearLayout otherwise.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zalnelin.ismartandroid2.ui.activity.RedBoxActivity;
import com.zalnelin.ismartandroid2.utils.GLog;

public class DeviceManageLinearLayout extends LinearLayout {

	public DeviceManageLinearLayout(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public DeviceManageLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeviceManageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means this layout never takes the event, so children keep getting it.
		if (RedBoxActivity.editState) {
			GLog.d("coco","liearlayout editstate");
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unconsumed, so it goes back up to the parent.
		if (RedBoxActivity.editState) {
			GLog.d("coco","liearlayout editstate touch");
			return false;
		}
		return super.onTouchEvent(ev);
	}

}
