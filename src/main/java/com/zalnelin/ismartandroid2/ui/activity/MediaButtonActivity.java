/*
 * Switches audio between a wired headset and the earpiece from a screen that can show over the
 * lock screen. Each button reports the headset input and output as connected or disconnected
 * through the hidden AudioSystem API, reached by reflection. It then sets the status-bar headset
 * icon through StatusBarManager and clears this app's notifications. The keyguard is disabled in
 * onResume and re-enabled in onPause, so myLock is set only after onResume has run.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Method;

public class MediaButtonActivity extends Activity implements View.OnClickListener
{
    /**
     * These device flags and states are passed unchanged as arguments to setDeviceConnectionState.
     */
    private static final int DEVICE_IN_WIRED_HEADSET = 0x400000;
    private static final int DEVICE_OUT_EARPIECE = 0x1;
    private static final int DEVICE_OUT_WIRED_HEADSET = 0x4;
    private static final int DEVICE_STATE_AVAILABLE = 1;
    private static final int DEVICE_STATE_UNAVAILABLE = 0;
    private KeyguardManager.KeyguardLock myLock;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.media_button_select_layout);
        Button btn = (Button) findViewById(R.id.mediaOut);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.mediaIn);
        btn.setOnClickListener(this);
    }

    protected void onPause()
    {
        super.onPause();
        // myLock is the lock obtained in the latest onResume, so each disable is paired with one
        // re-enable.
        myLock.reenableKeyguard();
    }

    protected void onResume()
    {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
        // A new KeyguardLock is created on every resume.
        myLock = keyguardManager.newKeyguardLock("tagName");
        myLock.disableKeyguard();
        super.onResume();
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.mediaIn)
        {
            // Headset in and out are both marked available, and the headset icon is shown.
            setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_AVAILABLE, "");
            setIconVisibility("headset",true);
        }
        else if (v.getId() == R.id.mediaOut)
        {
            GLog.d("xgw", "disable headset");
            AudioManager audioManager = (AudioManager) getSystemService("audio");
            // Headset in and out are marked unavailable and the earpiece available.
            // isWiredHeadsetOn is logged afterwards to record the effect.
            setDeviceConnectionState(DEVICE_IN_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_WIRED_HEADSET, DEVICE_STATE_UNAVAILABLE, "");
            setDeviceConnectionState(DEVICE_OUT_EARPIECE, DEVICE_STATE_AVAILABLE, "");
            GLog.d("xgw", "is wired headset on:" + audioManager.isWiredHeadsetOn());
            setIconVisibility("headset", false);
        }
        NotificationManager nm = (NotificationManager) this
                .getSystemService(this.NOTIFICATION_SERVICE);
        // cancelAll removes only notifications posted by this app.
        nm.cancelAll();
    }

    // Hidden AudioSystem API, reached through reflection
    private void setDeviceConnectionState(int device, int state, String address)
    {
        try
        {
            // The method is looked up on each call. Any failure, such as a missing class, a
            // different signature or a denied call, is caught and only logged, so the button then
            // changes nothing.
            Class<?> audioSystem = Class.forName("android.media.AudioSystem");
            Method setDeviceConnectionState = audioSystem.getMethod("setDeviceConnectionState",
                    new Class[] { Integer.TYPE, Integer.TYPE, String.class });

            // The Class object is passed as the receiver, which works because the target method is
            // static.
            setDeviceConnectionState.invoke(audioSystem, new Object[] {
                    Integer.valueOf(device),
                    Integer.valueOf(state),
                    address
            });
        }
        catch (Exception e)
        {
            GLog.e("xgw", "setDeviceConnectionState failed: " + e);
        }
    }

    // Hidden StatusBarManager API, reached through reflection
    private void setIconVisibility(String slot, boolean visible)
    {
        // The status bar service object is the receiver for the reflective call. Any failure is
        // only printed, and the icon stays as it was.
        Object object = getSystemService("statusbar");

        try
        {
            Class c = Class.forName("android.app.StatusBarManager");

            Method setIconVisibility = c.getMethod("setIconVisibility", new Class[] { String.class,
                    Boolean.TYPE });

            setIconVisibility.invoke(object, new Object[] { slot, Boolean.valueOf(visible) });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
