// Stands in for the push SDK (com.igexin.sdk): no push service runs here, so starting and stopping
// it does nothing and a feedback message counts as sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public void stopService(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}
}
