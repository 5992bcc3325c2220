// Stands in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service. Nothing is paid here:
// no Alipay account is found, and a payment ends as cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
