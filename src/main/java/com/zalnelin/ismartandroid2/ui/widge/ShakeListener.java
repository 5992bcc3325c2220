/*
 * Registers for accelerometer readings on construction. Fires the shake callback when total
 * acceleration exceeds twice gravity, at most once per second, and only while the application's
 * enableShake flag is set. stop unregisters the listener and start registers it again.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.zalnelin.ismartandroid2.iSmartApplication;

/** 摇一摇：监听加速度传感器，创建时即开始监听 */
public class ShakeListener implements SensorEventListener {
    public interface OnShakeListener {
        void onShake();
    }

    /** 加速度超过约 2g 视为一次摇动 */
    private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;
    /** 两次摇动回调之间的最小间隔（毫秒） */
    private static final long SHAKE_INTERVAL_MS = 1000;
    /**
     * Starts one interval back so the very first shake passes the interval check.
     */
    private long lastShakeTime = -SHAKE_INTERVAL_MS;
    private final SensorManager sensorManager;
    private final iSmartApplication app;
    private OnShakeListener onShakeListener;

    public ShakeListener(Context ctx, iSmartApplication app) {
        this.app = app;
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer the listener simply gets no events and no error.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (app.enableShake && onShakeListener != null
                && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
            long now = SystemClock.elapsedRealtime();
            // Example: shakes at 5000 and 5600 ms fire once; a shake at 6000 fires again.
            if (now - lastShakeTime >= SHAKE_INTERVAL_MS) {
                lastShakeTime = now;
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
