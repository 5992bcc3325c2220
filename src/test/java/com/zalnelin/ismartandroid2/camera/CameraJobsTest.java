package com.zalnelin.ismartandroid2.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.ui.activity.CameraChangeWifiActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraScreenshotImagesActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraVideosListActivity;
import com.zalnelin.ismartandroid2.ui.settings.AddCameraDevicesActivity;
import com.zalnelin.ismartandroid2.ui.settings.CameraTimeSettingActivity;
import com.zalnelin.ismartandroid2.ui.settings.CameraWifiSettingActivity;
import com.zalnelin.ismartandroid2.ui.settings.ResetCameraPasswordActivity;
import com.zalnelin.ismartandroid2.ui.settings.SearchCameraControlActivity;
import com.zalnelin.ismartandroid2.ui.settings.SettingCameraDetialActivity;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera's jobs against the camera stand-in (UID Camera.LOCAL_UID, admin / 888888). */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

	private iSmartApplication app;
	private AbstractCamera camera;

	@Before
	public void room() {
		app = (iSmartApplication) RuntimeEnvironment.getApplication();
		Map<String, String> room = new HashMap<String, String>();
		room.put("room", "guogee_parlor");
		app.setCurrentRoom(room);
		camera = CameraFactory.getCamera(CameraFactory.CameraType.TOTK);
	}

	@After
	public void free() {
		camera.freeCamera(null);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/** As the room page does before it opens the full screen or the settings. */
	private void connect() {
		camera.connectCamera(Camera.LOCAL_UID, "admin", "888888");
		app.setCamera(camera);
	}

	private static Intent extras(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DID", Camera.LOCAL_UID)
				.putExtra("strDID", Camera.LOCAL_UID).putExtra("username", "admin").putExtra("password", "888888")
				.putExtra("vendor", 1);
	}

	@Test
	public void cameraAddedByUidIsStoredInTheCurrentRoom() {
		AddCameraDevicesActivity add = Robolectric.setupActivity(AddCameraDevicesActivity.class);
		((EditText) add.findViewById(R.id.add_camera_id)).setText(Camera.LOCAL_UID);
		((EditText) add.findViewById(R.id.add_camera_name)).setText("admin");
		((EditText) add.findViewById(R.id.add_camera_nickname)).setText("Door");
		((EditText) add.findViewById(R.id.add_camera_pwd)).setText("888888");
		add.findViewById(R.id.add_camera_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("888888", CameraManager.getInstance().getCameraByCameraID(Camera.LOCAL_UID).getLoginPwd());
		assertEquals(Camera.LOCAL_UID, DeviceManager.getInstance().getDeviceByTypeAtRoom("CAMERA", "guogee_parlor")
				.get(0).getRcdeviceaddr());
	}

	@Test
	public void lanSearchOffersTheCameraToAdd() throws Exception {
		SearchCameraControlActivity search = Robolectric.setupActivity(SearchCameraControlActivity.class);
		search.startSearchCamera();
		search.stopSearchCamera();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ShadowDialog.getLatestDialog().findViewById(R.id.search_ensure).performClick();
		Intent add = shadowOf(search).getNextStartedActivity();
		assertEquals(Camera.LOCAL_UID, add.getStringExtra("CameraId"));
		assertEquals(AddCameraDevicesActivity.FROM_NET_SCAN, add.getIntExtra("from", 0));
	}

	@Test
	public void snapshotIsSavedAndListed() throws Exception {
		connect();
		Activity full = Robolectric.buildActivity(CameraFullScreenActivity.class, extras(CameraFullScreenActivity.class))
				.setup().get();
		full.findViewById(R.id.room_camera_take_picture).performClick();
		final File dir = new File(Environment.getExternalStorageDirectory(), "iSmartAndroid/Camera Screenshot/"
				+ Camera.LOCAL_UID);
		waitFor(() -> dir.list() != null && dir.list().length == 1 && new File(dir, dir.list()[0]).length() > 0);
		Activity shots = Robolectric.buildActivity(CameraScreenshotImagesActivity.class,
				extras(CameraScreenshotImagesActivity.class)).setup().get();
		assertEquals(1, ((AdapterView<?>) ((ViewGroup) shots.findViewById(android.R.id.content)).getChildAt(0))
				.getCount());
	}

	@Test
	public void recordingIsListedAndPlayed() throws Exception {
		connect();
		Activity full = Robolectric.buildActivity(CameraFullScreenActivity.class, extras(CameraFullScreenActivity.class))
				.setup().get();
		full.findViewById(R.id.room_camera_recoring).performClick();
		Thread.sleep(1000);
		full.findViewById(R.id.room_camera_recoring).performClick();
		CameraVideosListActivity list = Robolectric.buildActivity(CameraVideosListActivity.class,
				extras(CameraVideosListActivity.class)).setup().get();
		final ListView records = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> records.getCount() == 1);
		records.performItemClick(null, 0, 0);
		Activity play = Robolectric.buildActivity(CameraVideosListActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		final android.widget.ImageView monitor = (android.widget.ImageView) play.findViewById(R.id.monitor);
		waitFor(() -> monitor.getDrawable() != null);
		waitFor(() -> list.getString(R.string.tips_play_record_end).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void imageQualityIsSetAndReadBack() throws Exception {
		connect();
		ActivityController<SettingCameraDetialActivity> settings = Robolectric.buildActivity(
				SettingCameraDetialActivity.class, extras(SettingCameraDetialActivity.class)).setup();
		final TextView quality = (TextView) settings.get().findViewById(R.id.redBox)
				.findViewById(R.id.zq_camera_message);
		settings.get().findViewById(R.id.redBox).findViewById(R.id.comboLin).performClick();
		ListView choices = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView()).getChildAt(0);
		choices.performItemClick(null, 4, 4);
		settings.pause().resume();
		quality.setText("");
		waitFor(() -> settings.get().getString(R.string.zq_camera_image_quality_lowest)
				.equals(quality.getText().toString()));
	}

	@Test
	public void clockIsReadAndSetToAnotherTimeZone() throws Exception {
		connect();
		CameraTimeSettingActivity clock = Robolectric.buildActivity(CameraTimeSettingActivity.class,
				extras(CameraTimeSettingActivity.class)).setup().get();
		final TextView time = (TextView) ((ViewGroup) ((ViewGroup) clock.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		waitFor(() -> time.getText().length() > 0);
		time.performClick();
		shadowOf(clock).receiveResult(shadowOf(clock).getNextStartedActivity(), 1,
				new Intent().putExtra("timeZone", -3600));
		waitFor(() -> time.getText().toString().endsWith("+0100"));
	}

	@Test
	public void passwordIsChangedOnTheCameraAndStored() throws Exception {
		connect();
		CameraModel stored = new CameraModel();
		stored.setCameraID(Camera.LOCAL_UID);
		stored.setLoginPwd("888888");
		CameraManager.getInstance().addCamera(stored);
		ResetCameraPasswordActivity reset = Robolectric.buildActivity(ResetCameraPasswordActivity.class,
				extras(ResetCameraPasswordActivity.class)).setup().get();
		((EditText) reset.findViewById(R.id.reset_old_password)).setText("888888");
		((EditText) reset.findViewById(R.id.reset_password)).setText("123456");
		((EditText) reset.findViewById(R.id.reset_pass_again)).setText("123456");
		reset.findViewById(R.id.ok).performClick();
		waitFor(reset::isFinishing);
		assertEquals(SettingCameraDetialActivity.OTHER, shadowOf(reset).getResultCode());
		assertEquals("123456", shadowOf(reset).getResultIntent().getStringExtra("cameraPwd"));
		assertEquals("123456", CameraManager.getInstance().getCameraByCameraID(Camera.LOCAL_UID).getLoginPwd());
		camera.setCameraPassword(Camera.LOCAL_UID, "admin", "123456", "888888");
	}

	@Test
	public void cameraJoinsAnotherWifi() throws Exception {
		connect();
		ActivityController<CameraWifiSettingActivity> wifi = Robolectric.buildActivity(CameraWifiSettingActivity.class,
				extras(CameraWifiSettingActivity.class)).setup();
		final ListView list = (ListView) ((ViewGroup) wifi.get().findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 2, 2);
		Intent ask = shadowOf(wifi.get()).getNextStartedActivity();
		assertEquals(CameraChangeWifiActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(wifi.get()).receiveResult(ask, 1, new Intent().putExtra("wifiName", ask.getStringExtra("wifiName"))
				.putExtra("wifiPwd", "guest-key"));
		wifi.pause().resume();
		final TextView current = (TextView) list.getAdapter().getView(0, null, list);
		waitFor(() -> ask.getStringExtra("wifiName").equals(current.getText().toString()));
	}
}
