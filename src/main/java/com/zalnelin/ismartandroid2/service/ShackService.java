/*
 * Runs as a started background service that listens for shakes. When the phone is shaken while the
 * screen is on and the keyguard is showing, it plays the notification sound and opens
 * VoiceControlActivity over the lock screen. onCreate builds the ShakeListener and its callback,
 * and the callback pauses listening while it handles one shake, then resumes it. The
 * isVoiceControlActive boolean in the CONFIG preferences gates each launch. onDestroy stops the
 * listener.
 */
package com.zalnelin.ismartandroid2.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.activity.VoiceControlActivity;
import com.zalnelin.ismartandroid2.ui.widge.ShakeListener;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.IOException;
import java.util.List;

/** 摇一摇 服务
 */

public class ShackService extends Service{
    
	/**
	 * Created in onCreate, stopped in onDestroy, and stopped and restarted around each shake
	 * callback.
	 */
	private ShakeListener mShakeListener;
	/**
	 * CONFIG preferences, which hold the isVoiceControlActive flag that the shake callback reads
	 * and writes.
	 */
	private SharedPreferences spf ;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
		iSmartApplication isapp = (iSmartApplication) getApplication();

		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		mShakeListener = new ShakeListener(this,isapp);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				mShakeListener.stop();//停止摇一摇监听，待完成一次操作后在开始监听
				GLog.v("ShackService", "Doing something");
				//判断是否在亮屏状态
				PowerManager manager = (PowerManager) getSystemService(Service.POWER_SERVICE);
				boolean isScreenOn = manager.isScreenOn(); 
				//判断是否在手机锁屏状态
				KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE); 
				// True while the keyguard is showing. Together with isScreenOn, this limits
				// launches to a lit lock screen, so a shake with the screen off or the phone
				// unlocked only restarts listening.
				boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode(); 
				//亮屏且锁屏状态下，调用
				if(isScreenOn&&flag){
					GLog.v("ShackService", "锁屏，亮屏状态");
					//通过标记SP，判断是否 智趣语音是否在 顶层 
					if(!spf.getBoolean("isVoiceControlActive", false))
					{
						// The flag is set and committed before the launch, so later shakes skip
						// the launch while it stays true; commit writes synchronously.
						spf.edit().putBoolean("isVoiceControlActive", true).commit();
						GLog.v("ShackService", "智趣语音不在顶层,启动Activity");
						startAlarm();
						//在锁屏状态下打开Activity
						Intent intent = new Intent(ShackService.this, VoiceControlActivity.class);
						// Required because the activity is started from a Service context, which
						// has no task of its own.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("showSceneButton",true);
				        startActivity(intent);
					}
				}
				mShakeListener.start();//重新开始监听
			}
		});	
    }
    
    /** 执行摇一摇操作时候发出声响提示
    	 */
    private void startAlarm()
    {
    	try {  
    		// The default notification sound, which the player below plays on the notification
    		// stream.
    		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
    		MediaPlayer mMediaPlayer = new MediaPlayer(); 
    		mMediaPlayer.setDataSource(this, alert);  
    		// The data source is set before the volume check; when nothing plays, the player is
    		// released at once, and otherwise when the sound completes.
    		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
    		//非静音时才播放提示音
    		if (audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION ) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.prepare();  
				mMediaPlayer.start(); 
			} else {
				mMediaPlayer.release();
			}
    		} catch (IllegalStateException e) {  
    			// Errors from setDataSource or prepare are only printed, and startAlarm returns
    			// normally, so the activity is still opened.
    			e.printStackTrace();  
    		} catch (IOException e) {  
    			e.printStackTrace();  
    		}  

    }

    @Override
    public void onDestroy() {
		super.onDestroy();
		// Stops shake listening so the listener does not keep running after the service is gone.
		mShakeListener.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    
    
    /**用于标示智趣语音是否在顶层 */
	private boolean isTopActivity()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is requested. The result is true when that task's top activity belongs
		// to this app's package, and false when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo.size() > 0)
		{
			GLog.v("ShackService", tasksInfo.get(0).topActivity.getClassName());
			GLog.v("ShackService", tasksInfo.get(0).topActivity.getPackageName());
			if(getApplicationInfo().packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
			{
				return true;
			}
		}
		return false;
	}
}
