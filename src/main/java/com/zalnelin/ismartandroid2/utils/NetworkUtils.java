/*
 * Both methods read the active network from ConnectivityManager: checkNetWorkEnable also needs it
 * connected, while checkNetType looks only at its type and gives 0 with no active network or any
 * other type.
 */
package com.zalnelin.ismartandroid2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * checkNetType gives 1 for Wi-Fi and 2 for a mobile connection, the values NetworkHelper maps.
 */
public class NetworkUtils {

	public static boolean checkNetWorkEnable(Context c) {
		NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int checkNetType(Context c) {
		NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return 0;
		}
		// A network that is still connecting still gets its type here.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 1;
			case ConnectivityManager.TYPE_MOBILE:
				return 2;
			default:
				return 0;
		}
	}
}
