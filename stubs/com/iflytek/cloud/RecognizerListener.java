// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: gets what the recognizer heard.
package com.iflytek.cloud;

public interface RecognizerListener {
	void onVolumeChanged(int volume);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, String msg);
}
