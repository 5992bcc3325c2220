/*
 * Exercises the camera's full-screen, screenshot, recording, clock and Wi-Fi screens. Each test
 * first runs connect, as the room page does, and then builds the screen with Robolectric from an
 * intent filled by extras. Results that pickers and prompts would return are fed in with
 * receiveResult. Every wait on the camera's own threads goes through until. The TOTK camera is
 * freed after each test, and the test that blocks the screenshot folder deletes its blocking file
 * in finally.
 */
package com.zalnelin.ismartandroid2.camera;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.activity.CameraChangeWifiActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraScreenshotImagesActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraVideosListActivity;
import com.zalnelin.ismartandroid2.ui.activity.TimeZoneActivity;
import com.zalnelin.ismartandroid2.ui.settings.CameraTimeSettingActivity;
import com.zalnelin.ismartandroid2.ui.settings.CameraWifiSettingActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The camera's jobs against the camera stand-in (UID Camera.LOCAL_UID, admin / 888888). */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

	@After
	public void free() {
		// CameraFactory gives every test the same TOTK camera, so each test releases it.
		CameraFactory.getCamera(CameraFactory.CameraType.TOTK).freeCamera(null);
	}

	/** As the room page does before it opens the full screen or the settings. */
	static AbstractCamera connect() {
		AbstractCamera camera = CameraFactory.getCamera(CameraFactory.CameraType.TOTK);
		// Logs in with the UID and credentials that extras also passes, so the session and the
		// screens' intents match.
		camera.connectCamera(Camera.LOCAL_UID, "admin", "888888");
		((iSmartApplication) RuntimeEnvironment.getApplication()).setCamera(camera);
		return camera;
	}

	static Intent extras(Class<? extends Activity> screen) {
		// Fills every key the screens below may read: the UID under both DID and strDID, the login
		// name and password, and vendor 1.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DID", Camera.LOCAL_UID)
				.putExtra("strDID", Camera.LOCAL_UID).putExtra("username", "admin").putExtra("password", "888888")
				.putExtra("vendor", 1);
	}

	@Test
	public void snapshotIsSavedAndListed() throws Exception {
		connect();
		Activity full = Robolectric.buildActivity(CameraFullScreenActivity.class, extras(CameraFullScreenActivity.class))
				.setup().get();
		ImageView video = full.findViewById(R.id.room_top_pic);
		// A non-null drawable means the screen has shown at least one frame.
		until(() -> video.getDrawable() != null);
		// The shot takes the frame that the camera handed in and the main looper has not shown yet;
		// the test's looper shows frames only when it is idled, so the shot comes after a pause.
		Thread.sleep(300);
		View take = full.findViewById(R.id.room_camera_take_picture);
		take.performClick();
		// The button is enabled again once the frame is saved.
		until(take::isEnabled);
		// Shots go to iSmartAndroid/Camera Screenshot/<UID> under the external storage root;
		// exactly one non-empty file must be there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "iSmartAndroid/Camera Screenshot/"
				+ Camera.LOCAL_UID).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		Activity shots = Robolectric.buildActivity(CameraScreenshotImagesActivity.class,
				extras(CameraScreenshotImagesActivity.class)).setup().get();
		// The screenshot screen's content is an AdapterView whose item count is the number of
		// saved shots.
		assertEquals(1, ((AdapterView<?>) ((ViewGroup) shots.findViewById(android.R.id.content)).getChildAt(0))
				.getCount());
	}

	@Test
	public void failedSnapshotEnablesTheButtonAgain() throws Exception {
		// A plain file where the app's folder should be: the screenshot folder cannot be made.
		File blocker = new File(Environment.getExternalStorageDirectory(), "iSmartAndroid");
		// createNewFile returns false if the path already exists, so the test stops here rather
		// than run with a real folder in place.
		assertTrue(blocker.createNewFile());
		try {
			connect();
			Activity full = Robolectric.buildActivity(CameraFullScreenActivity.class,
					extras(CameraFullScreenActivity.class)).setup().get();
			View take = full.findViewById(R.id.room_camera_take_picture);
			take.performClick();
			// The shot gives up and the button can be pressed again; nothing was written.
			until(take::isEnabled);
			assertTrue(blocker.isFile());
			// Zero length shows the failed shot wrote nothing into the blocking file either.
			assertEquals(0, blocker.length());
		} finally {
			// Deleted so that later tests can create the folder.
			blocker.delete();
		}
	}

	@Test
	public void recordingIsListedAndPlayed() throws Exception {
		connect();
		Activity full = Robolectric.buildActivity(CameraFullScreenActivity.class, extras(CameraFullScreenActivity.class))
				.setup().get();
		// The first click starts a recording and the second, a second later, stops it, which
		// leaves one file of about a second.
		full.findViewById(R.id.room_camera_recoring).performClick();
		Thread.sleep(1000);
		full.findViewById(R.id.room_camera_recoring).performClick();
		CameraVideosListActivity list = Robolectric.buildActivity(CameraVideosListActivity.class,
				extras(CameraVideosListActivity.class)).setup().get();
		final ListView records = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		until(() -> records.getCount() == 1);
		// The row click starts a player screen, which is built from the recorded intent as another
		// CameraVideosListActivity.
		records.performItemClick(null, 0, 0);
		Activity play = Robolectric.buildActivity(CameraVideosListActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		final ImageView monitor = (ImageView) play.findViewById(R.id.monitor);
		until(() -> monitor.getDrawable() != null);
		// Playback runs to the end of the short file, which the app reports with the
		// play-record-end toast.
		until(() -> list.getString(R.string.tips_play_record_end).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clockIsReadAndSetToAnotherTimeZone() throws Exception {
		connect();
		CameraTimeSettingActivity clock = Robolectric.buildActivity(CameraTimeSettingActivity.class,
				extras(CameraTimeSettingActivity.class)).setup().get();
		final TextView time = (TextView) ((ViewGroup) ((ViewGroup) clock.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		// The first child of the content layout shows the camera's clock; it stays empty until the
		// camera answers.
		until(() -> time.getText().length() > 0);
		time.performClick();
		Intent picker = shadowOf(clock).getNextStartedActivity();
		ListView list = Robolectric.buildActivity(TimeZoneActivity.class, picker).setup().get().findViewById(R.id.time_zone_list);
		Set<String> labels = new HashSet<>();
		// labels.add returns false on a repeat, so a time-zone label that appears twice fails with
		// its row number.
		for (int i = 0; i < list.getCount(); i++) {
			String label = ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.time_zone_item_name)).getText().toString();
			assertTrue("row " + i + " repeats " + label, labels.add(label));
		}
		// Result code 1 carries the picked zone as -3600; the clock is expected to end in +0100,
		// so the sign is flipped between the two (3600 s is one hour).
		shadowOf(clock).receiveResult(picker, 1, new Intent().putExtra("timeZone", -3600));
		until(() -> time.getText().toString().endsWith("+0100"));
	}

	@Test
	public void cameraJoinsAnotherWifi() throws Exception {
		connect();
		ActivityController<CameraWifiSettingActivity> wifi = Robolectric.buildActivity(CameraWifiSettingActivity.class,
				extras(CameraWifiSettingActivity.class)).setup();
		final ListView list = (ListView) ((ViewGroup) wifi.get().findViewById(android.R.id.content)).getChildAt(0);
		// Three networks are expected from the camera; row 2 is picked, which opens the password
		// prompt.
		until(() -> list.getCount() == 3);
		list.performItemClick(null, 2, 2);
		Intent ask = shadowOf(wifi.get()).getNextStartedActivity();
		assertEquals(CameraChangeWifiActivity.class.getName(), ask.getComponent().getClassName());
		// The prompt's result is fed back with the network name it was asked about and a new key.
		shadowOf(wifi.get()).receiveResult(ask, 1, new Intent().putExtra("wifiName", ask.getStringExtra("wifiName"))
				.putExtra("wifiPwd", "guest-key"));
		// Pausing and resuming makes the screen read the current network again, which row 0 is
		// expected to show once the camera has joined.
		wifi.pause().resume();
		final TextView current = (TextView) list.getAdapter().getView(0, null, list);
		until(() -> ask.getStringExtra("wifiName").equals(current.getText().toString()));
	}
}
