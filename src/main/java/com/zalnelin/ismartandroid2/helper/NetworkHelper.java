/*
 * Maps the connectivity check and connection type from NetworkUtils onto a NetworkTypes constant.
 */
package com.zalnelin.ismartandroid2.helper;

import android.content.Context;

import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.NetworkUtils;

public class NetworkHelper {

	// Returns 0 for no network, 1 for wifi, 2 for other connections
	public static int checkNetWork(Context c) {
		
		boolean isConnectNetWork = NetworkUtils.checkNetWorkEnable(c);
		GLog.d("TAG", "isConnectNetWork=================" + isConnectNetWork);
		if (isConnectNetWork) {
			int type = NetworkUtils.checkNetType(c);
			GLog.d("TAG", "type===========" + type);
			// Type 1 maps to WIFI and types 2 to 4 map to NOWIFI; any other type reports NONET
			// even though a connection is up.
			switch (type)
			{
				case 1:
					return NetworkTypes.WIFI;
	
				case 2:
				case 3:
				case 4:
					return NetworkTypes.NOWIFI;
				default:
					return NetworkTypes.NONET;
			}
		} else {
			return NetworkTypes.NONET;
		}
	}
}
