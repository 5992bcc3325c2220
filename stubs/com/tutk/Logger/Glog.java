/*
 * Stand-in for the logger of the IP camera SDK (com.tutk.Logger.Glog), which no registry serves:
 * only the member that the app calls, writing to android.util.Log.
 */
package com.tutk.Logger;

import android.util.Log;

public class Glog {

	public static void V(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
