// Stands in for the speech SDK (com.iflytek.cloud): only what iSmartApplication calls at start.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
