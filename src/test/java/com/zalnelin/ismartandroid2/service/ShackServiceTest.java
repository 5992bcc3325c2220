/*
 * Checks that a strong accelerometer reading makes the shake service start the voice control
 * screen with its scene button shown, while the screen is lit and locked. The shadow power,
 * keyguard, media player and sensor services are prepared first. The service is then created, and
 * only after that is the sensor event sent. The event reaches only the listeners that are
 * registered at that moment, so creating the service before sending it is required.
 */
package com.zalnelin.ismartandroid2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.os.PowerManager;

import com.zalnelin.ismartandroid2.ui.activity.VoiceControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShackServiceTest {

	@Test
	public void aShakeOnTheLockedLitScreenOpensVoiceControlWithItsScenes() {
		Application app = RuntimeEnvironment.getApplication();
		// An interactive screen together with restricted input mode gives the lit, locked state
		// the shake is tested in.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// The shadow media player refuses data sources it has no media info for, so the default
		// notification sound is registered in case the service plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo());
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the shadow sensor manager so the service can find one when
		// it is created.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Robolectric.buildService(ShackService.class).create();

		// 30 m/s² on the z axis is about three times gravity, far beyond a device at rest, and is
		// sent to every listener registered at this point.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 30 }).build());
		Intent voice = shadowOf(app).getNextStartedActivity();
		assertEquals(VoiceControlActivity.class.getName(), voice.getComponent().getClassName());
		// The default is false, so a missing extra fails the check just as a false one does.
		assertTrue(voice.getBooleanExtra("showSceneButton", false));
	}
}
