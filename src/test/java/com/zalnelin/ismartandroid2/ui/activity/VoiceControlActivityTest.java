/*
 * Tests voice commands on VoiceControlActivity against a GatewayBox. home() starts the gateway
 * with one device, binds it online to a new room and stores a login and current room in CONFIG
 * prefs. say() types words into the latest alert dialog and waits for a chat line containing the
 * expected answer. stateAtStandIn() then asks the gateway directly for the device's state to
 * confirm that the command reached it. home() must run before open(), because the screen reads
 * rooms, devices and prefs when it is built.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.VoiceItemAdapter;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayBox;

/**
 * Voice commands with the gateway stand-in on 127.0.0.1:3000; the words are typed into the speech
 * stand-in's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlActivityTest {

	/**
	 * Created in home(); stays null in a test that never calls it.
	 */
	private GatewayBox box;
	private VoiceControlActivity activity;

	@After
	public void stop() {
		if (box != null) {
			box.close();
		}
	}

	/** A room bound to an online gateway stand-in with one device; the user is signed in there. */
	private DeviceModel home(String gateway, String room, String type, String device, String name) throws Exception {
		// The device entry's prefix depends on the type: "10:" for RGBLIGHT and "41:" for any
		// other type.
		box = new GatewayBox(3000, gateway, (type.equals("RGBLIGHT") ? "10:" : "41:") + device);
		new Thread(box).start();
		RoomModel r = new RoomModel();
		r.setRoomName(room);
		RoomManager.getInstance().addRoom(r);
		// The room's id is read back by name, taking the first match, because addRoom is given a
		// model without one.
		GatewayStandIn.online(gateway, RoomManager.getInstance().getAllRoomByName(room).get(0).getId(), box.port());
		DeviceManager.getInstance().addDevice(device, 1, type, name, room);
		RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG", 0).edit().putString("login_name", "user")
				.putString("login_password", "secret").putString("currentRoom", room).commit();
		return DeviceManager.getInstance().getDeviceByMac(device);
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(VoiceControlActivity.class, intent).setup().get();
	}

	/** Taps the mic, types the words into the recogniser's dialog and waits for the chat line. */
	private void say(String words, String answer) throws Exception {
		// Tapping the mic opens the speech input as an AlertDialog whose view is an EditText, so
		// the newest dialog is the one filled in.
		activity.findViewById(R.id.btn_voice).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(words);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The answer can appear on any chat line, so each adapter item is scanned for the expected
		// text until one matches.
		until(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (((VoiceItemAdapter) list.getAdapter().getItem(i)).getContent().contains(answer)) {
					return true;
				}
			}
			return false;
		});
	}

	/** The device's on/off byte as the stand-in reports it now. */
	private static int stateAtStandIn(DeviceModel d) throws Exception {
		NetworkServiceConnector nsc = NetworkServiceConnector.getInstance(RuntimeEnvironment.getApplication());
		final BlockingQueue<Packet> replies = new LinkedBlockingQueue<Packet>();
		// The callback is registered under a fresh sequence head, so only replies to this query
		// are queued.
		byte head = nsc.getSeqH();
		nsc.registerCallback(head, new ICallback.Stub() {
			public void callbackSuccess(Packet p) {
				replies.add(p);
			}

			public void callbackFail(Packet p) {
			}
		});
		// The query goes to the device's gateway address, using the byte for the device's type and
		// the device's model map.
		nsc.sendPkt(new Packet(ConvertUtils.deviceTypeToByte(d.getDevicetype()), (byte) 1, (byte) -1, nsc.getSeq(head),
				ConvertUtils.boxAddrStringToByteArray(d.getRcdeviceaddr()), null, null), d.getModelMap());
		// Waits up to eight seconds for a reply; poll gives null on a timeout.
		Packet p = replies.poll(8, TimeUnit.SECONDS);
		// The callback is removed before the assertion, so it is not left registered if no reply
		// came.
		nsc.unregisterCallback(head);
		assertNotNull(p);
		// The first data byte of the reply is the on/off state; 1 means on in the tests below.
		return p.getData()[0];
	}

	@Test
	public void lightTypeAndRoomNameSwitchTheLightOnAndTheChatSaysSo() throws Exception {
		DeviceModel light = home("00-12-4B-00-00-00-0A-00", "Living Room", "RGBLIGHT", "00-12-4B-00-00-00-0A-01", "Ceiling");
		open(new Intent());
		say("Turn on the living room light", "Ceiling turned on done");
		// The chat line alone is not enough; the light must also read as on at the gateway.
		assertEquals(1, stateAtStandIn(light));
	}

	@Test
	public void theSceneShortcutOpensItAndSayingItsNameRunsIt() throws Exception {
		DeviceModel outlet = home("00-12-4B-00-00-00-0B-00", "Den", "OUTLET", "00-12-4B-00-00-00-0B-01", "Socket");
		SceneManager.getInstance().addScene("guogee_movie", "", 0);
		// The scene's only action targets the outlet, so running the scene must switch it on.
		SceneManager.getInstance().addSceneAction(outlet.getRcdeviceaddr(), 21, "", "guogee_movie");
		open(new Intent().putExtra("showSceneButton", true));
		// With showSceneButton set, the first scene button shows "Movie" for the scene stored as
		// guogee_movie.
		assertEquals("Movie", ((TextView) activity.findViewById(R.id.scene_one_text)).getText().toString());
		activity.findViewById(R.id.scene_one).performClick();
		Intent shortcut = shadowOf(activity).getNextStartedActivity();
		assertEquals(PerformSceneActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals("guogee_movie", shortcut.getStringExtra("title"));
		// The shortcut opens PerformSceneActivity with the scene's stored name as title and
		// startNow set.
		assertTrue(shortcut.getBooleanExtra("startNow", false));

		// Saying the scene's shown name runs it, which the chat line and the gateway's state both
		// confirm.
		say("Movie", "Socket turned on done");
		assertEquals(1, stateAtStandIn(outlet));
	}

	@Test
	public void wordsThatMatchNothingGetTheNotUnderstoodAnswer() throws Exception {
		home("00-12-4B-00-00-00-0C-00", "Hall", "OUTLET", "00-12-4B-00-00-00-0C-01", "Socket");
		open(new Intent());
		// The room and device exist, so the reply depends only on the words matching nothing.
		say("sing me a song", "Sorry, I did not understand that");
	}
}
