/*
 * On each broadcast it obtains the NetworkServiceConnector instance and starts ShackService. It
 * then reads the isFirstAlert flag from the CONFIG preferences to decide whether to start the
 * location-based scene service. When the flag is absent or false, that service is started. When it
 * is true, the flag is cleared and the service is not started on this pass, so it starts on the
 * next broadcast.
 */
package com.evsabex.ismartandroid2.controlService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.service.ShackService;
import com.evsabex.ismartandroid2.utils.GLog;

public class KeepAliveReceiver extends BroadcastReceiver {
	private SharedPreferences spf;
	private final String TAG ="KeepAliveReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		GLog.v("LZP", "KeepHartAliveReceiver");
		NetworkServiceConnector.getInstance(context);
		Intent shackservice=new Intent(context,ShackService.class);
		context.startService(shackservice);
		spf=context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		boolean isFirst=spf.getBoolean("isFirstAlert", false);
		if (!isFirst){
			Intent Intentservice = new Intent(context,SenceAutoExcuteByLocationService.class);
			Intentservice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(Intentservice);
		}else{
			GLog.v("LZP", "定时器第一次启动");
			SharedPreferences.Editor editor=spf.edit();
			editor.putBoolean("isFirstAlert", false);
			editor.commit();
		}
	}
}
