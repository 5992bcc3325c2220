/*
 * Walks the device-adding screens under Robolectric: a QR-scanned outlet, two hand-added infrared
 * TVs and a curtain added from its cloth code, each ending with checks on what DeviceManager
 * stored. Before each test the tables are wiped and room 1, guogee_bedroom in the checks, is made
 * current, which is where new devices are expected. Results between screens are passed by hand
 * with receiveResult, since Robolectric does not route them between separately built activities.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.devices.SerializableMap;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.ui.activity.ModyfiyDeviceNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
	static final String MAC = "00-12-4B-00-00-00-00-02";

	/** A new user's rooms, as after signing up, with the bedroom's page open. */
	@Before
	public void newUser() {
		new SysData(RuntimeEnvironment.getApplication()).clearAllTableData(true);
		iSmartApplication.getApp().setCurrentRoom(RoomManager.getInstance().getAllRoom().get(1).getModelMap());
	}

	@Test
	public void aScannedOutletIsNamedAddedToItsRoomAndRenamed() throws Exception {
		Activity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		((GridView) add.findViewById(R.id.gridView)).performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		// frameWith sizes the frame from this camera's preview size, so the same camera object
		// must also be handed to onPreviewFrame.
		Camera camera = Camera.open();
		capture.onPreviewFrame(MipcaActivityCaptureTest.frameWith(
				"{\"org\":\"ismart\",\"tp\":\"OUTLET\",\"ad\":\"" + MAC + "\",\"ver\":\"1\"}", camera), camera);
		// The add screen then starts the product screen without asking for a result, hence
		// getNextStartedActivity below.
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		Activity a = Robolectric.buildActivity(AddProductDeviceActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		// Saving before a name is typed shows the input_same_device toast and stores nothing, as
		// the null lookup by MAC confirms.
		a.findViewById(R.id.editBtn).performClick();
		assertEquals(a.getString(R.string.input_same_device), ShadowToast.getTextOfLatestToast());
		assertNull(DeviceManager.getInstance().getDeviceByMac(MAC));
		((EditText) a.findViewById(R.id.device_name_edit)).setText("Lamp");
		a.findViewById(R.id.editBtn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("guogee_bedroom", DeviceManager.getInstance().getDeviceByMac(MAC).getRoom());

		// The rename screen gets the stored device as a SerializableMap under DeviceData, built
		// here from the saved model.
		Intent rename = new Intent().putExtra("DeviceData", new SerializableMap(DeviceManager.getInstance().getDeviceByMac(MAC).getModelMap()));
		Activity r = Robolectric.buildActivity(ModyfiyDeviceNameActivity.class, rename).setup().get();
		EditText name = (EditText) r.findViewById(R.id.device_name_1);
		shadowOf(r).setCurrentFocus(name);
		name.setText("Desk");
		r.findViewById(R.id.compeleBtn).performClick();
		assertEquals("Desk", DeviceManager.getInstance().getDeviceByMac(MAC).getName());

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles the main looper for a simulated second so posted work filling the home screen runs
		// before texts are collected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<String> texts = new ArrayList<String>();
		// Desk anywhere in the window counts, so this checks the rename reached the home screen,
		// not which tile shows it.
		collect(main.getWindow().getDecorView(), texts);
		assertTrue(texts.contains("Desk"));
	}

	@Test
	public void irDevicesAddedByHandGetTheNextAddressOfTheirType() {
		for (String name : new String[] {"Tv", "Tv2"}) {
			Activity a = Robolectric.buildActivity(AddIRDeviceActivity.class, new Intent().putExtra("irdevicetype", "TV")).setup().get();
			((EditText) a.findViewById(R.id.device_name_edit)).setText(name);
			a.findViewById(R.id.editBtn).performClick();
		}
		// Addresses are numbered per type from 0: the first TV gets IR-TV-0, the second IR-TV-1.
		assertEquals("IR-TV-0", DeviceManager.getInstance().getDeviceByName("Tv").getRcdeviceaddr());
		assertEquals("IR-TV-1", DeviceManager.getInstance().getDeviceByName("Tv2").getRcdeviceaddr());
		assertEquals("guogee_bedroom", DeviceManager.getInstance().getDeviceByName("Tv2").getRoom());
	}

	@Test
	public void aCurtainIsAddedFromItsClothCode() {
		Activity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		((GridView) add.findViewById(R.id.gridView)).performItemClick(null, 22, 22);
		Activity a = Robolectric.buildActivity(AddCurtainProductDevicesActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.cloth_layer_code).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		// The scanner is answered with a ready-made result string instead of a camera frame.
		assertEquals("CURTAIN_ELEC", scan.intent.getStringExtra("type"));
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "{\"tp\":\"CURTAIN_ELEC\",\"ad\":\"" + MAC + "\",\"ver\":\"1\"}"));
		((EditText) a.findViewById(R.id.device_name_edit)).setText("Drape");
		a.findViewById(R.id.editBtn).performClick();
		// The scanned type CURTAIN_ELEC is stored as CURTAIN_ROLL_SINGLE, so the screen maps the
		// code's type to a stored type.
		assertEquals("CURTAIN_ROLL_SINGLE", DeviceManager.getInstance().getDeviceByMac(MAC).getDevicetype());
	}

	/**
	 * Pre-order walk; EditText and Button extend TextView, so their texts are collected too.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
