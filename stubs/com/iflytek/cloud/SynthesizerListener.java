// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: follows the spoken answer.
package com.iflytek.cloud;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onCompleted(SpeechError error);
}
