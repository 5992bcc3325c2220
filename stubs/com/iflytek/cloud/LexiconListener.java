// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: told when a word list is stored (null error = ok).
package com.iflytek.cloud;

public interface LexiconListener {
	void onLexiconUpdated(String lexiconId, SpeechError error);
}
