/*
 * Starts BackgroundService when the phone rings or a text message arrives. This happens only if a
 * device MAC is saved under RGBLIGHT in the CONFIG preferences and a stored device has that
 * address. A ringing call sends the phone task and an SMS sends the message task. Each is gated by
 * its own PHONE or MESSAGE preference, and both default to true when unset.
 */
package com.zalnelin.ismartandroid2.mybroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.service.BackgroundService;
import com.zalnelin.ismartandroid2.utils.GLog;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		GLog.d("xgw", "receive broadcast:" + action);
		SharedPreferences spfs = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		String deviceMac = spfs.getString("RGBLIGHT", null);

		if (deviceMac == null) {
			return;
		}
		DeviceModel deviceModel = DeviceManager.getInstance().getDeviceByMac(deviceMac);
		// The stored device's address must equal the saved MAC, ignoring case. A missing device or
		// missing address stops here, before any telephony lookup.
		if (deviceModel == null || deviceModel.getRcdeviceaddr() == null || !deviceModel.getRcdeviceaddr().equalsIgnoreCase(deviceMac)) {
			return;
		}
		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			GLog.d("xgw", "ACTION_PHONE_STATE_CHANGED");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only the RINGING state starts the service. The idle and off-hook states fall to
			// default and do nothing.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (spfs.getBoolean("PHONE", true)) {
					Intent service = new Intent(context, BackgroundService.class);
					service.putExtra("business", BackgroundService.Background_phone);
					service.setAction("com.evsabex.backgroundService");
					context.startService(service);
				}
				break;

			default:
				break;
			}
		} else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			GLog.d("xgw", "android.provider.Telephony.SMS_RECEIVED");
			if (spfs.getBoolean("MESSAGE", true)) {
				Intent service = new Intent(context, BackgroundService.class);
				service.putExtra("business", BackgroundService.Background_msg);
				service.setAction("com.evsabex.backgroundService");
				context.startService(service);
			}
		}
	}
	
}
