/*
 * Builds an Alipay order string from the price and order id, then runs PayTask.pay on a new
 * thread. The result string is passed back to the UI thread, where one of three string resources,
 * looked up by name, is shown as a long toast.
 */
package com.melbelia.browser;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.melbelia.browser.util.MResource;

/**
 * Alipay: pays an order on a worker thread and shows how it ended. The merchant's ids are placeholders.
 */
public class Fiap {
	private Activity activity;

	public Fiap(Activity activity) {
		this.activity = activity;
	}

	public void android_pay(double price, String orderId) {
		// The order id fills out_trade_no, subject and body alike, and notify_url is the shop
		// page. The price uses Java's double-to-text form, so 12.5 is sent as 12.5 and 10 as 10.0.
		final String orderInfo = "partner=\"YOUR_ALIPAY_PARTNER\"&seller_id=\"YOUR_ALIPAY_SELLER\"&out_trade_no=\"" + orderId
				+ "\"&subject=\"" + orderId + "\"&body=\"" + orderId + "\"&total_fee=\"" + price + "\"&notify_url=\""
				+ UtilData.SHOP_LINK + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo);
				// A toast has to be shown on the UI thread, so the result is handed back through
				// runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// resultStatus 9000: paid, 6001: cancelled by the user
						String name = result.contains("resultStatus={9000}") ? "melbelia_pay_0"
								: result.contains("resultStatus={6001}") ? "melbelia_pay_2" : "melbelia_pay_1";
						// Any status other than 9000 or 6001 falls to melbelia_pay_1, including a
						// result string with no resultStatus at all.
						Toast.makeText(activity, new MResource(activity).getString(name), Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}
