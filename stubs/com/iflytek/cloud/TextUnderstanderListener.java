// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: gets the understander's answer.
package com.iflytek.cloud;

public interface TextUnderstanderListener {
	void onResult(UnderstanderResult result);

	void onError(SpeechError error);
}
