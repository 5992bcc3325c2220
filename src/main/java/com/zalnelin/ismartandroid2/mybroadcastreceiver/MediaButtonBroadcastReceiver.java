/*
 * Every broadcast except the initial sticky one produces the same notification, whatever its
 * action or extras, and tapping it opens MediaButtonActivity in a new task.
 */
package com.zalnelin.ismartandroid2.mybroadcastreceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.activity.MediaButtonActivity;

/**
 * Headset key and headset plug: posts a notification that opens MediaButtonActivity, where the
 * user says whether the headset is in or out. The state delivered at registration is skipped.
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver {
	private static final String CHANNEL = "headset";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast()) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists makes no second channel, so repeating
			// this on each broadcast is harmless.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent it = new Intent(context, MediaButtonActivity.class);
		// A receiver's context is not an Activity, so it needs a new task to start one.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentIntent(PendingIntent.getActivity(context, 0, it,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// The same tag and id 0 each time, so a new broadcast replaces the shown notification
		// instead of adding one.
		nm.notify(CHANNEL, 0, builder.build());
	}
}
