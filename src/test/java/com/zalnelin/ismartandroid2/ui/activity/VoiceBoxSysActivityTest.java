/*
 * Checks that the sync button on VoiceBoxSysActivity sends the app's full data to the VoiceBox
 * listening on port 3300. A room, a light and the voice box device are set up, and the voice box's
 * model is passed to the screen. The test then compares what the box received with SysData's
 * output.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.manager.RoomManager;

import java.util.concurrent.TimeUnit;

import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VoiceBox;

/** The voice box stand-in answers the search on UDP 127.0.0.1:3300 and takes the data on TCP 3300. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBoxSysActivityTest {

	@Test
	public void syncSendsAllTheAppsDataToTheBoxFoundByItsAnswer() throws Exception {
		String mac = "00-12-4B-00-00-00-0D-01";
		VoiceBox box = new VoiceBox(3300, mac);
		// The box serves on its own thread so that it can answer while the test waits on the
		// screen.
		new Thread(box).start();
		try {
			RoomModel room = new RoomModel();
			room.setRoomName("Study");
			RoomManager.getInstance().addRoom(room);
			DeviceManager.getInstance().addDevice("00-12-4B-00-00-00-0D-02", 1, "RGBLIGHT", "Desk", "Study");
			// The voice box is registered under the same MAC given to VoiceBox, and its stored
			// model is what the screen receives as deviceinfo.
			DeviceManager.getInstance().addDevice(mac, 1, "VOICE_BOX", "Voice box", "Study");
			DeviceModel model = DeviceManager.getInstance().getDeviceByMac(mac);
			VoiceBoxSysActivity activity = Robolectric.buildActivity(VoiceBoxSysActivity.class,
					new Intent().putExtra("deviceinfo", model)).setup().get();
			activity.findViewById(R.id.sysBtn).performClick();
			TextView tips = (TextView) activity.findViewById(R.id.tips);
			// The tip is empty until the sync ends, so any text means the sync has finished; it
			// must then be the success text.
			until(() -> tips.getText().length() > 0);
			assertEquals(activity.getString(R.string.sync_success), tips.getText().toString());
			// poll returns null if nothing arrives within one second, which assertNotNull reports.
			byte[] data = box.received().poll(1, TimeUnit.SECONDS);
			assertNotNull(data);
			JSONParser json = new JSONParser();
			// Both sides are parsed before the comparison, so key order and spacing in the sent
			// JSON do not matter.
			assertEquals(json.parse(new SysData(activity).getAllData().toString()), json.parse(new String(data, "UTF-8")));
		} finally {
			// Closing in finally frees port 3300 even when an assertion fails.
			box.close();
		}
	}
}
