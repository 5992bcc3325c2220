// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: no sound is made;
// startSpeaking reports its begin and end at once, on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

	private final Handler main = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		synthesizer.main.post(new Runnable() {
			public void run() {
				listener.onInit(0);
			}
		});
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onSpeakBegin();
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	public boolean isSpeaking() {
		return false;
	}

	public void stopSpeaking() {
	}

	public boolean destroy() {
		return true;
	}
}
