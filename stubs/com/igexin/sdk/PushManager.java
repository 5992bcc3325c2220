// Stands in for the push SDK (com.igexin.sdk), an outside push service. initialize gives the app a
// client id (action 10002, extra clientid) and then, until stopService, fetches the messages that the
// cloud stand-in holds for that id (api/push/GetMessages at the base URL that the system property
// ismart.cloud.url names) and hands each to the app (action 10001, extras payload, taskid, messageid).
// Both go as broadcasts with the action com.igexin.sdk.action.PUSH to the app's own package. A
// feedback message counts as sent.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private final String clientId = UUID.randomUUID().toString().replace("-", "");
	private volatile Context context;
	private volatile Thread fetcher;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
		send(new Intent().putExtra("action", 10002).putExtra("clientid", clientId));
		if (fetcher == null) {
			fetcher = new Thread(this::fetch, "push");
			fetcher.setDaemon(true);
			fetcher.start();
		}
	}

	public void stopService(Context context) {
		fetcher = null;
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}

	private void fetch() {
		while (fetcher == Thread.currentThread()) {
			try {
				Thread.sleep(500);
				URL url = new URL(System.getProperty("ismart.cloud.url") + "api/push/GetMessages?clientId=" + clientId);
				JSONArray messages = new JSONObject(new String(url.openStream().readAllBytes(), "UTF-8")).getJSONArray("value");
				for (int i = 0; i < messages.length(); i++) {
					JSONObject m = messages.getJSONObject(i);
					send(new Intent().putExtra("action", 10001).putExtra("taskid", m.getString("taskid"))
							.putExtra("messageid", m.getString("messageid")).putExtra("payload", m.getString("payload").getBytes("UTF-8")));
				}
			} catch (Exception e) {
				// the cloud is not reachable now; asks again
			}
		}
	}

	private void send(Intent intent) {
		context.sendBroadcast(intent.setAction("com.igexin.sdk.action.PUSH").setPackage(context.getPackageName()));
	}
}
