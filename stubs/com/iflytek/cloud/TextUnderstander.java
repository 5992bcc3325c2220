// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: no meaning is looked up;
// the text it is given comes back as the answer's "text" field, from its own thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class TextUnderstander {

	public TextUnderstander(Context context, final InitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInit(0);
			}
		});
	}

	public int understandText(final String text, final TextUnderstanderListener listener) {
		new Thread() {
			public void run() {
				try {
					listener.onResult(new UnderstanderResult(new JSONObject().put("text", text).toString()));
				} catch (JSONException e) {
					listener.onError(new SpeechError(20004, e.getMessage()));
				}
			}
		}.start();
		return 0;
	}

	public boolean isUnderstanding() {
		return false;
	}

	public void cancel() {
	}

	public boolean destroy() {
		return true;
	}
}
