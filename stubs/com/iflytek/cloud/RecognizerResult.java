// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: a recognition result as JSON.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
