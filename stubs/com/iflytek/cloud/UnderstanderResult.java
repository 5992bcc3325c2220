// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: an understander answer as JSON.
package com.iflytek.cloud;

public class UnderstanderResult {

	private final String json;

	public UnderstanderResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
