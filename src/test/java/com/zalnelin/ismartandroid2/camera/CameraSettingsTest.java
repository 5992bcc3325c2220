/*
 * Checks the LAN camera search and the settings screens against the camera reached by
 * Camera.LOCAL_UID. The search must offer that UID for adding from a network scan. An image
 * quality picked from a popup must read back after the screen is paused and resumed. A password
 * change must reach the camera, the result intent and the CameraManager row. Each test starts with
 * a current room set on the application and frees the TOTK camera afterwards. The password test
 * changes the password back, so connect still logs in with 888888.
 */
package com.zalnelin.ismartandroid2.camera;

import static com.zalnelin.ismartandroid2.camera.CameraScreensTest.connect;
import static com.zalnelin.ismartandroid2.camera.CameraScreensTest.extras;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.ui.settings.AddCameraDevicesActivity;
import com.zalnelin.ismartandroid2.ui.settings.ResetCameraPasswordActivity;
import com.zalnelin.ismartandroid2.ui.settings.SearchCameraControlActivity;
import com.zalnelin.ismartandroid2.ui.settings.SettingCameraDetialActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The LAN search and the settings screens, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	@Before
	public void room() {
		Map<String, String> room = new HashMap<String, String>();
		// Names the first of the default rooms that clearAllTableData(true) leaves (see
		// DataLayerTest).
		room.put("room", "guogee_parlor");
		((iSmartApplication) RuntimeEnvironment.getApplication()).setCurrentRoom(room);
	}

	@After
	public void free() {
		CameraFactory.getCamera(CameraFactory.CameraType.TOTK).freeCamera(null);
	}

	@Test
	public void lanSearchOffersTheCameraToAdd() throws Exception {
		SearchCameraControlActivity search = Robolectric.setupActivity(SearchCameraControlActivity.class);
		search.startSearchCamera();
		search.stopSearchCamera();
		// The pause gives replies time to reach the network thread; idling the looper for 10 s of
		// its own clock then runs what the search posted, the result dialog included.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Confirming the found camera starts AddCameraDevicesActivity with its id and the
		// FROM_NET_SCAN origin.
		ShadowDialog.getLatestDialog().findViewById(R.id.search_ensure).performClick();
		Intent add = shadowOf(search).getNextStartedActivity();
		assertEquals(Camera.LOCAL_UID, add.getStringExtra("CameraId"));
		assertEquals(AddCameraDevicesActivity.FROM_NET_SCAN, add.getIntExtra("from", 0));
	}

	@Test
	public void imageQualityIsSetAndReadBack() throws Exception {
		connect();
		ActivityController<SettingCameraDetialActivity> settings = Robolectric.buildActivity(
				SettingCameraDetialActivity.class, extras(SettingCameraDetialActivity.class)).setup();
		final TextView quality = (TextView) settings.get().findViewById(R.id.redBox)
				.findViewById(R.id.zq_camera_message);
		// The combo opens a popup whose first child lists the quality levels; row 4 is expected to
		// be the lowest.
		settings.get().findViewById(R.id.redBox).findViewById(R.id.comboLin).performClick();
		ListView choices = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView()).getChildAt(0);
		choices.performItemClick(null, 4, 4);
		// Pause and resume make the screen read the quality back from the camera; the label is
		// cleared first, so only that read can fill it.
		settings.pause().resume();
		quality.setText("");
		until(() -> settings.get().getString(R.string.zq_camera_image_quality_lowest)
				.equals(quality.getText().toString()));
	}

	private static ResetCameraPasswordActivity changePassword(String from, String to) throws Exception {
		ResetCameraPasswordActivity reset = Robolectric.buildActivity(ResetCameraPasswordActivity.class,
				extras(ResetCameraPasswordActivity.class)).setup().get();
		((EditText) reset.findViewById(R.id.reset_old_password)).setText(from);
		((EditText) reset.findViewById(R.id.reset_password)).setText(to);
		((EditText) reset.findViewById(R.id.reset_pass_again)).setText(to);
		reset.findViewById(R.id.ok).performClick();
		// The screen finishes only after the change is done, so isFinishing marks the end of the
		// exchange.
		until(reset::isFinishing);
		return reset;
	}

	@Test
	public void passwordIsChangedOnTheCameraAndStored() throws Exception {
		connect();
		// A stored row for the UID lets the test check that the new password is written to
		// CameraManager as well.
		CameraModel stored = new CameraModel();
		stored.setCameraID(Camera.LOCAL_UID);
		stored.setLoginPwd("888888");
		CameraManager.getInstance().addCamera(stored);
		ResetCameraPasswordActivity reset = changePassword("888888", "123456");
		assertEquals(SettingCameraDetialActivity.OTHER, shadowOf(reset).getResultCode());
		assertEquals("123456", shadowOf(reset).getResultIntent().getStringExtra("cameraPwd"));
		assertEquals("123456", CameraManager.getInstance().getCameraByCameraID(Camera.LOCAL_UID).getLoginPwd());
		// Restores 888888, which connect and the other tests log in with.
		changePassword("123456", "888888");
	}
}
