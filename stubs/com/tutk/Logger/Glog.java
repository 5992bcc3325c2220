// Stands in for the camera SDK's logger (com.tutk.Logger.Glog): writes to android.util.Log.
package com.tutk.Logger;

public class Glog {

	public static int V(String tag, String msg) {
		return android.util.Log.v(tag, String.valueOf(msg));
	}
}
