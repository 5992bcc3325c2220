/*
 * Broadcast receiver that, for any broadcast it receives, obtains the NetworkServiceConnector
 * instance and starts ShackService. It then checks the isFirstAlert flag in the private CONFIG
 * preferences. The flag defaults to false, so SenceAutoExcuteByLocationService is started unless
 * something else has set it true. In that case this broadcast only resets the flag to false, and
 * the next broadcast starts the service.
 */
package com.zalnelin.ismartandroid2.controlService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.service.ShackService;
import com.zalnelin.ismartandroid2.utils.GLog;

public class KeepAliveReceiver extends BroadcastReceiver {

    private final String TAG = "KeepAliveReceiver";
    private SharedPreferences spf;

    @Override
    public void onReceive(Context context, Intent intent) {
        GLog.v("LZP", "KeepHartAliveReceiver");

        NetworkServiceConnector.getInstance(context);

        Intent shackservice = new Intent(context, ShackService.class);
        context.startService(shackservice);

        spf = context.getSharedPreferences("CONFIG",
                Context.MODE_PRIVATE);
        if (!spf.getBoolean("isFirstAlert", false)) {
            Intent Intentservice = new Intent(context, SenceAutoExcuteByLocationService.class);
            Intentservice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(Intentservice);
        } else {
            GLog.v("LZP", "定时器第一次启动");
            SharedPreferences.Editor edit = spf.edit();
            edit.putBoolean("isFirstAlert", false);
            edit.commit();
        }
    }
}
