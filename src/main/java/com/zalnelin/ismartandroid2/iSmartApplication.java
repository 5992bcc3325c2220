/*
 * Sets up process-wide services at app start and holds state shared by activities. onCreate stores
 * the instance for getApp, initializes the speech SDK with the app id, and creates the
 * NetworkServiceConnector. It then registers media-button and headset-plug receivers, loads the
 * environment-data standard, starts a keep-alive alarm every three minutes and installs a crash
 * handler. The other members hold the camera, user, rooms, device keys, current room and an
 * add-box activity, and setCurrentRoom also persists the room name.
 */
package com.zalnelin.ismartandroid2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;

import com.iflytek.cloud.SpeechUtility;
import com.zalnelin.ismartandroid2.adapter.SecurityLightItem;
import com.zalnelin.ismartandroid2.camera.AbstractCamera;
import com.zalnelin.ismartandroid2.controlService.KeepAliveReceiver;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.mybroadcastreceiver.MediaButtonBroadcastReceiver;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class iSmartApplication extends Application {

    private AbstractCamera camera;

    public AbstractCamera getCamera() {
        return camera;
    }

    public void setCamera(AbstractCamera camera) {
        this.camera = camera;
    }

    private boolean roomFragmentsModify = false;
    private static final String TAG = "iSmartApplication";
    /**
     * Assigned in onCreate; getApp returns null before that.
     */
    static private iSmartApplication app;

    public static int iSmartBoxPort = 3000;
    public static String AppVersion = "EN";
    /**
     * Loaded from the EnviromentDataStandard preference in onCreate, 0 when unset.
     */
    public static int enviromentStandard = 0;
    public Map<String, SecurityLightItem> securityMap = new HashMap<String, SecurityLightItem>();
    public boolean enableVibrator = true;
    public boolean enableShake = true;
    /**
     * Checked by MainActivity at startup to decide whether to show the update notice.
     */
    public boolean newVersion = false;

    /**
     * MainActivity flips this to false after the first gateway refresh of the process.
     */
    public boolean isJustOpen = true;

    private iSmartUser ismartuser;

    public void setRoomFragmentsModify(boolean modify) {
        roomFragmentsModify = modify;
    }

    public boolean getRoomFragmentsModify() {
        return roomFragmentsModify;
    }

    public static iSmartApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        GLog.i(TAG, "onCreate");
        super.onCreate();

        // Must come before setTimer, whose PendingIntents use getApp() as their context.
        app = this;
        SpeechUtility.createUtility(iSmartApplication.this,
                "appid=" + getString(R.string.app_id));

        // Called only to create the connector early; the returned instance is not kept.
        NetworkServiceConnector.getInstance(getApplicationContext());
        //4.0+版本注册 media_button 接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonBroadcastReceiver.class.getName());
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }

        MediaButtonBroadcastReceiver mReceiver = new MediaButtonBroadcastReceiver();
        // 指定广播的频道
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(mReceiver, intentFilter);
        enviromentStandard = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getInt("EnviromentDataStandard", 0);
        // Three minutes; see setTimer.
        setTimer(3);

        // uncaught exception handler
        CrashHandler crashHandler = CrashHandler.getInstance();
        // register handler
        crashHandler.init(this, this);
    }

    /**
     * Marks isFirstAlert in preferences, then replaces any keep-alive alarm. The first
     * PendingIntent matches an earlier one by component, action and request code 78787878 and is
     * cancelled; the second schedules a repeating wakeup broadcast to KeepAliveReceiver. The first
     * broadcast fires at once, and for time 3 the period is 3 * 60 * 1000 = 180000 ms.
     */
    public void setTimer(int time) {

        SharedPreferences spf2 = getSharedPreferences("CONFIG", MODE_PRIVATE);
        SharedPreferences.Editor edit = spf2.edit();
        edit.putBoolean("isFirstAlert", true);
        edit.commit();
        Intent intent = new Intent(this, KeepAliveReceiver.class);
        intent.setAction("com.guogee.keepalive");
        PendingIntent pend = PendingIntent.getBroadcast(iSmartApplication.getApp(), 78787878, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pend);
        Intent it = new Intent(this, KeepAliveReceiver.class);
        it.setAction("com.guogee.keepalive");
        PendingIntent pi = PendingIntent.getBroadcast(iSmartApplication.getApp(), 78787878, it, PendingIntent.FLAG_UPDATE_CURRENT);
        long firstime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // 每 time 分钟触发一次
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, time * 60 * 1000, pi);
    }

    public iSmartUser getIsmartuser() {
        return ismartuser;
    }

    public void setIsmartuser(iSmartUser ismartuser) {
        this.ismartuser = ismartuser;
    }

    private List<Map<String, String>> rooms;
    private List<Map<String, String>> deviceKeys;
    public Map<String, String> currentRoom;

    public List<Map<String, String>> getRooms() {
        return rooms;
    }

    public void setRooms(List<Map<String, String>> rooms) {
        this.rooms = rooms;
    }

    public List<Map<String, String>> getDeviceKeys() {
        return deviceKeys;
    }

    public void setDeviceKeys(List<Map<String, String>> deviceKeys) {
        this.deviceKeys = deviceKeys;
    }

    public Map<String, String> getCurrentRoom() {
        return currentRoom;
    }

    /**
     * Persists the map's room entry under currentRoom in CONFIG before caching the map; a null map
     * throws NullPointerException.
     */
    public void setCurrentRoom(Map<String, String> currentRoom) {
        SharedPreferences spf = getSharedPreferences("CONFIG", MODE_PRIVATE);
        spf.edit().putString("currentRoom", currentRoom.get("room")).commit();
        this.currentRoom = currentRoom;

    }

    private Activity addboxobj;

    public void setBoxActivity(Activity obj) {
        addboxobj = obj;

    }

    /**
     * Finishes the activity last passed to setBoxActivity; throws NullPointerException if none was
     * set.
     */
    public void finishBoxActivity() {
        addboxobj.finish();
    }

}
