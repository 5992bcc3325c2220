package com.zalnelin.ismartandroid2.utils;

import android.content.Context;
import android.os.Vibrator;

import com.zalnelin.ismartandroid2.iSmartApplication;

public class InteractionUtils {

	private static long lastFired;

	/**
	 * A short buzz, unless vibration is switched off in the settings (iSmartApplication.enableVibrator).
	 */
	public static void vibrator(Context c) {
		if (!((iSmartApplication) c.getApplicationContext()).enableVibrator) {
			return;
		}
		Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			v.vibrate(50);
		}
	}

	/**
	 * True when the last accepted call was less than 500 ms ago; only accepted calls restart the
	 * interval.
	 */
	public static synchronized boolean isFastDoubleFired() {
		long t = System.currentTimeMillis();
		if (t - lastFired < 500) {
			return true;
		}
		lastFired = t;
		return false;
	}
}
