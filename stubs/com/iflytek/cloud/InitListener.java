// Stands in for the speech SDK (com.iflytek.cloud), an outside speech service: told when an engine is ready (0).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
