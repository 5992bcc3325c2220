// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: one shared instance; no service to install.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	public static SpeechUtility createUtility(Context context, String params) {
		return getUtility();
	}

	public static synchronized SpeechUtility getUtility() {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public boolean checkServiceInstalled() {
		return true;
	}
}
