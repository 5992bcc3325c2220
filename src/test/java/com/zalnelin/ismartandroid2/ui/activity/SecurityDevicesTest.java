/*
 * Tests the security-device screens against a cloud server from CloudStandIn and a LAN gateway
 * from GatewayStandIn. The first test pairs a scanned door sensor: it goes from the type grid
 * through the scanner result, naming and matching, then checks the device list. The second test
 * arms a gateway in the cloud, then checks that the screen shows the gateway as armed and that its
 * switch can disarm and re-arm it. A cloud server is started for each test and stopped afterwards,
 * and a gateway is closed only if gateway() created one. next() turns the last started intent into
 * the following screen.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.CloudStandIn.call;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.CloudStandIn;
import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.stubs.CloudServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayBox;

/** Door sensors paired through the gateway stand-in, and the gateway armed through the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDevicesTest {

	/**
	 * Stays null in tests that never call gateway(), which is why stop() checks it.
	 */
	private iSmartApplication app;
	private GatewayBox box;
	private CloudServer cloud;

	@Before
	public void start() throws Exception {
		// The cast works only because the manifest's application class is iSmartApplication.
		app = (iSmartApplication) RuntimeEnvironment.getApplication();
		cloud = CloudStandIn.start();
	}

	@After
	public void stop() {
		CloudStandIn.stop(cloud);
		if (box != null) {
			box.close();
		}
	}

	/** The gateway stand-in with its devices, room "Hall" bound to it on the LAN and chosen. */
	private void gateway(String gw, String... devices) throws Exception {
		// A fresh gateway is built for each call, and the field keeps the latest one so that
		// stop() can close it.
		box = GatewayStandIn.hall(gw, 0, devices);
		// The current room is selected by name ("room") and by its gateway MAC ("boxID").
		Map<String, String> current = new HashMap<String, String>();
		current.put("room", "Hall");
		current.put("boxID", gw);
		app.setCurrentRoom(current);
	}

	/**
	 * Fails with a NullPointerException if the screen started nothing. The new screen is built
	 * from the exact started intent, so its extras reach it.
	 */
	private <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The gateway's arm state as the cloud stand-in reports it. */
	private static int armed(String gw) throws Exception {
		// call returns the cloud's reply text; for a reply of {"value":[{"enable":1}]} this
		// returns 1, read from the first and only gateway asked about.
		return new JSONObject(call(h -> RemoteUserService.getSecurityStatus(new String[] { gw }, h))).getJSONArray("value").getJSONObject(0).getInt("enable");
	}

	@Test
	public void aScannedDoorSensorIsAddedPairedAndListed() throws Exception {
		String gw = "00-12-4B-00-00-0C-01-00", door = "00-12-4B-00-00-0C-01-01";
		gateway(gw, "31:" + door);
		SafeDeviceSelectActivity select = Robolectric.buildActivity(SafeDeviceSelectActivity.class).setup().get();
		GridView types = select.findViewById(R.id.gridView);
		// Clicking the first sensor type starts the QR scanner for a result instead of opening a
		// screen directly.
		types.performItemClick(null, 0, 0);
		Intent scan = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The scanner's reply is simulated: the type the select screen sent is echoed back as
		// devicesType, and the scanned text names the door MAC.
		shadowOf(select).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("devicesType", scan.getStringExtra("type"))
				.putExtra("result", "{\"tp\":\"MAGNET\",\"ad\":\"" + door + "\",\"ver\":\"1\"}"));

		AddSafeDeviceActivity add = next(select, AddSafeDeviceActivity.class);
		((EditText) add.findViewById(R.id.device_name_edit)).setText("Front door");
		// Saving the name moves on to the matching screen.
		add.findViewById(R.id.editBtn).performClick();
		MatchSafetyDeviceActivity match = next(add, MatchSafetyDeviceActivity.class);
		match.findViewById(R.id.match_btn).performClick();
		TextView result = match.findViewById(R.id.match_tip);
		// The success tip appears only after the gateway answers the pairing request, so it is
		// polled.
		until(() -> result.getText().toString().equals(app.getString(R.string.zq_match_ok)));

		SecurityAllDeviceActivity all = Robolectric.buildActivity(SecurityAllDeviceActivity.class).setup().get();
		// The count line is the count_alread_add format filled with 1, the one sensor paired
		// above.
		assertEquals(String.format(app.getString(R.string.count_alread_add), 1),
				((TextView) all.findViewById(R.id.safety_device_count)).getText().toString());
		GridView hall = all.findViewById(200);
		// The first tile in the Hall grid must carry the name typed on the add screen.
		assertEquals("Front door", ((TextView) hall.getAdapter().getView(0, null, hall).findViewById(R.id.itemName)).getText().toString());
	}

	@Test
	public void theGatewayArmedInTheCloudIsShownAndDisarmed() throws Exception {
		String gw = "00-12-4B-00-00-0C-02-00", door = "00-12-4B-00-00-0C-02-01";
		// This gateway has no paired devices; the door is known only to the local DeviceManager.
		gateway(gw);
		DeviceManager.getInstance().addDevice(door, 1, "DOOR", "Door", "Hall");
		// The door's gateway is known to the cloud only; the screen asks for it and stores it.
		call(h -> RemoteUserService.RegisterUser(null, "li@example.com", "li", "secret1", h));
		call(h -> RemoteUserService.CheckLogin("li", "secret1", h));
		call(h -> RemoteUserService.UploadUserConfiguration("{\"rl_device_gateway\":[{\"deviceAddr\":\"" + door
				+ "\",\"gatewayAddr\":\"" + gw + "\"}]}", "1", h));
		call(h -> RemoteUserService.setSecurityDeviceStatus(gw, true, "100", h));

		SecurityAllDeviceActivity screen = Robolectric.buildActivity(SecurityAllDeviceActivity.class).setup().get();
		Switch arm = screen.findViewById(R.id.vibratorBtn);
		// The switch starts armed, matching the cloud, and the door-to-gateway relation from the
		// cloud has been stored locally as one entry.
		until(() -> arm.isChecked() && DeviceManager.getInstance().getRelationMACList().size() == 1);
		arm.performClick();
		// Each tap must change both the switch and the state the cloud reports, 0 after disarming
		// and 1 after re-arming.
		until(() -> !arm.isChecked() && armed(gw) == 0);
		arm.performClick();
		until(() -> arm.isChecked() && armed(gw) == 1);
	}
}
