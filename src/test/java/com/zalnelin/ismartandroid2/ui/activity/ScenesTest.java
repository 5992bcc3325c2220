package com.zalnelin.ismartandroid2.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.devices.SceneDevice.DeviceData;
import com.zalnelin.ismartandroid2.devices.SerializableMap;
import com.zalnelin.ismartandroid2.manager.ActionManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.SchemaModel;
import com.zalnelin.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.zalnelin.ismartandroid2.service.ShackService;
import com.zalnelin.ismartandroid2.ui.fragment.SceneFragment;
import com.zalnelin.ismartandroid2.ui.widge.AddActionDialog;
import com.zalnelin.ismartandroid2.ui.widge.DraggableGridView;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import com.zalnelin.stubs.CloudServer;

import standin.GatewayBox;

/** Scenes made, run and started through their screens, with the gateway stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
	/**
	 * Fixed MACs of the gateway and its two devices, shared by home(), scene() and the checks.
	 */
	static final String GW = "00-12-4B-00-00-00-12-00", OUTLET = "00-12-4B-00-00-00-12-01", LIGHT = "00-12-4B-00-00-00-12-02";
	private static GatewayBox box;

	/** A room bound to the gateway, which is online on the LAN, with an outlet and an RGB light. */
	private void home() throws Exception {
		box = GatewayStandIn.hall(GW, 0, "41:" + OUTLET, "10:" + LIGHT);
		DeviceManager.getInstance().addDevice(OUTLET, 1, "OUTLET", "Lamp", "Hall");
		DeviceManager.getInstance().addDevice(LIGHT, 1, "RGBLIGHT", "Strip", "Hall");
	}

	@After
	public void stop() {
		if (box != null) {
			box.close();
		}
	}

	/** The first state byte the stand-in keeps for a device (a status read, func 0xFF). */
	private static int state(String mac) throws Exception {
		// A throwaway socket on a free loopback port, closed by try-with-resources.
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			byte[] q = new byte[26];
			// Byte 2 carries the function 0xFF, the status read.
			q[2] = (byte) 0xFF;
			// The device MAC, as 8 bytes from the converter, goes into bytes 5 to 12.
			System.arraycopy(ConvertUtils.boxAddrStringToByteArray(mac), 0, q, 5, 8);
			s.send(new DatagramPacket(q, q.length, InetAddress.getLoopbackAddress(), box.port()));
			// receive throws SocketTimeoutException if no reply comes within 3 seconds.
			s.setSoTimeout(3000);
			DatagramPacket p = new DatagramPacket(new byte[100], 100);
			s.receive(p);
			// Byte 26 of the reply is the first state byte; it comes back sign-extended, which
			// only matters for values above 127.
			return p.getData()[26];
		}
	}

	/** As EditSceneActivity and AddActionDialog store it: both devices switched on. */
	private static void scene(String name) {
		SceneManager scenes = SceneManager.getInstance();
		// Image "3" and orders 20, the values the cover test and editScene use; each device then
		// gets the first action of its type's list.
		scenes.addScene(name, "3", 20);
		scenes.addSceneAction(OUTLET, ActionManager.getInstance().listActionFromDeviceType("65").get(0).getOrders(), "", name);
		scenes.addSceneAction(LIGHT, ActionManager.getInstance().listActionFromDeviceType("16").get(0).getOrders(), "", name);
	}

	private static boolean bothOn() throws Exception {
		// Both state bytes must be 1.
		return state(OUTLET) == 1 && state(LIGHT) == 1;
	}

	private static EditSceneActivity editScene(String name) {
		// "orders" 20 is handed to the scene editor as its start extra.
		EditSceneActivity edit = Robolectric.buildActivity(EditSceneActivity.class, new Intent().putExtra("orders", 20)).setup().get();
		((EditText) edit.findViewById(R.id.scene_name_edit)).setText(name);
		return edit;
	}

	@Test
	public void sceneWithACoverAndTwoActionsIsStored() throws Exception {
		home();
		EditSceneActivity edit = editScene("Evening");
		// The cover comes back from CoverActivity.
		edit.findViewById(R.id.click_Ly).performClick();
		// The cover tap starts CoverActivity for a result, and that intent builds the cover
		// screen.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, pick).setup().get();
		GridView covers = cover.findViewById(R.id.gridview);
		// Cover 3 is picked and its result delivered back, so the stored image is "3".
		covers.performItemClick(null, 3, 3);
		shadowOf(edit).receiveResult(pick, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
		edit.findViewById(R.id.saveBtn).performClick();
		// The screen finishing shows the save was accepted.
		assertTrue(edit.isFinishing());
		assertEquals("3", SceneManager.getInstance().getSceneByName("Evening").getImg());

		// Both devices of the room, each with its first action (on).
		AddActionActivity add = Robolectric.buildActivity(AddActionActivity.class, new Intent().putExtra("title", "Evening")).setup().get();
		// Hall is the last room, and each room's device grid has id 200 plus its index.
		int hall = RoomManager.getInstance().getAllRoom().size() - 1;
		for (int i = 0; i < 2; i++) {
			GridView devices = add.findViewById(200 + hall);
			// Tapping device i opens AddActionDialog; confirming without a choice stores its first
			// action.
			devices.performItemClick(null, i, i);
			Intent action = shadowOf(add).getNextStartedActivity();
			AddActionDialog dialog = Robolectric.buildActivity(AddActionDialog.class, action).setup().get();
			dialog.findViewById(R.id.btn_sure).performClick();
		}
		assertEquals(2, SceneManager.getInstance().getActionInScene("Evening").size());
	}

	@Test
	public void aRemoteCurtainsCloseActionStoresItsOwnKey() {
		DeviceManager.getInstance().addDevice("00-12-4B-00-00-00-12-03", 1, "CURTAIN", "Drape", "Hall");
		List<DeviceKeysModel> keys = new ArrayList<DeviceKeysModel>();
		// Two keys for the curtain: 100 with command 0A and 102 with 0C.
		for (String[] k : new String[][] { { "100", "0A" }, { "102", "0C" } }) {
			DeviceKeysModel key = new DeviceKeysModel();
			key.setName(k[0]);
			key.setControlcmd(k[1]);
			key.setDeviceName("Drape");
			keys.add(key);
		}
		DeviceKeyManager.getInstance().addDeivceKeyList(keys);
		Intent action = new Intent().putExtra("scene", "Night").putExtra("devicetype", "CURTAIN").putExtra("devicename", "Drape")
				.putExtra("deviceMac", "00-12-4B-00-00-00-12-03").putExtra("DeviceMap",
						new SerializableMap(DeviceManager.getInstance().getDeviceByMac("00-12-4B-00-00-00-12-03").getModelMap()));
		AddActionDialog dialog = Robolectric.buildActivity(AddActionDialog.class, action).setup().get();
		// The second tile closes; its key is 102.
		((GridView) dialog.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		// Confirming stores the command of the tile tapped.
		dialog.findViewById(R.id.btn_sure).performClick();
		// The stored data is key 102's command 0C, not the first tile's 0A.
		assertEquals("0C", SceneManager.getInstance().getActionInScene("Night").get(0).getData());
	}

	@Test
	public void aSceneWithoutANameIsNotSaved() {
		EditSceneActivity edit = editScene("");
		((GridView) edit.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// With an empty name the save must keep the screen open, show the edit_scene_name toast
		// and store nothing.
		edit.findViewById(R.id.saveBtn).performClick();
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.edit_scene_name), ShadowToast.getTextOfLatestToast());
		assertNull(SceneManager.getInstance().getSceneByName(""));
		// The tip closes when its close icon is tapped.
		edit.findViewById(R.id.del_tip).performClick();
		assertEquals(View.GONE, edit.findViewById(R.id.tip_ly).getVisibility());
	}

	@Test
	public void theScenesTabShowsTheSceneAndADragMovesItFirst() throws Exception {
		scene("Evening");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// SceneFragment is hosted in a bare FragmentActivity; running the pending transactions and
		// the looper makes its views and data ready before the grid is read.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SceneFragment.instantiation(2)).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(getMainLooper()).idle();
		DraggableGridView grid = host.findViewById(R.id.views);
		// The second-last cell must hold the scene just stored.
		View tile = grid.getChildAt(grid.getChildCount() - 2);
		assertEquals("Evening", ((TextView) tile.findViewById(R.id.scene_name)).getText().toString());
		// A long press picks the tile up; it is dropped on the first cell.
		touch(grid, MotionEvent.ACTION_DOWN, tile);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
		// The drop must make Evening first in the stored order; until covers a write that finishes
		// after the gesture.
		until(() -> "Evening".equals(SceneManager.getInstance().listScenesMapsOrderByOrders().get(0).getName()));
	}

	private static void touch(View v, int action, View at) {
		// Unlike RoomSettingActivityTest.touch, event times are 0 and the centre is in float
		// pixels.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
	}

	@Test
	public void runningTheSceneSendsBothCommandsInOrderAndSwitchesTheDevicesOn() throws Exception {
		home();
		scene("Evening");
		PerformSceneActivity run = Robolectric.buildActivity(PerformSceneActivity.class, new Intent().putExtra("title", "Evening")).setup().get();
		// One tap runs the whole scene.
		run.findViewById(R.id.scene_btn).performClick();
		ListAdapter rows = ((ListView) run.findViewById(R.id.example_lv_list)).getAdapter();
		DeviceData first = (DeviceData) rows.getItem(0), second = (DeviceData) rows.getItem(1);
		// Send state 2 on both rows is what the test waits for before checking order and devices.
		until(() -> first.getSendState() == 2 && second.getSendState() == 2);
		assertEquals(OUTLET, first.getDeviceModel().getRcdeviceaddr());
		// The outlet row comes first and its sequence number is lower than the light's, so its
		// command went out first.
		assertTrue(first.getSeq() < second.getSeq());
		assertTrue(bothOn());
	}

	@Test
	public void anActionSwipedOpenAndDeletedIsGone() throws Exception {
		home();
		scene("Evening");
		PerformSceneActivity run = Robolectric.buildActivity(PerformSceneActivity.class, new Intent().putExtra("title", "Evening")).setup().get();
		ListView list = run.findViewById(R.id.example_lv_list);
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		// Down 5 px from the right edge, a move to the middle, a move to 5 px from the left edge,
		// then up: a leftward swipe across the first row.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, list.getWidth() - 5 }, { MotionEvent.ACTION_MOVE, list.getWidth() / 2 }, { MotionEvent.ACTION_MOVE, 5 }, { MotionEvent.ACTION_UP, 5 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		}
		// An open row keeps the scene from running.
		assertFalse(run.findViewById(R.id.scene_btn).isClickable());
		// Deleting the open row must leave one row and drop the outlet's action from the stored
		// scene.
		row.findViewById(R.id.del_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(LIGHT, SceneManager.getInstance().getActionInScene("Evening").get(0).getDevMac());
	}

	@Test
	public void anNfcTagWithTheScenesNameRunsIt() throws Exception {
		home();
		scene("Evening");
		// NFC must exist both in the adapter shadow and as a system feature, and be enabled,
		// before the tag intent resolves.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		// The tag carries one NDEF message with one text/plain record holding the scene name in
		// UTF-8.
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(NdefRecord.createMime("text/plain", "Evening".getBytes("UTF-8"))) });
		// The system finds the activity through its intent filter.
		tag.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tag, 0).activityInfo.getComponentName());
		// Only the screen's start is driven; the test then waits until both devices report on.
		Robolectric.buildActivity(NFCActivity.class, tag).setup();
		until(ScenesTest::bothOn);
	}

	@Test
	public void aSceneSetToRunOnLeavingHomeRunsWhenTheServiceGetsThatLocation() throws Exception {
		home();
		scene("Evening");
		Application app = RuntimeEnvironment.getApplication();
		// Signed in, the gateway's home located and bound to the modes, the phone at home.
		app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", "u").putString("login_password", "p").putFloat("perDistance", 1).commit();
		BoxModel location = new BoxModel();
		location.setLongitude("113.9");
		location.setLatitude("22.5");
		location.setAltitude("0");
		// The gateway's home is at latitude 22.5, longitude 113.9.
		GatewayManager.getInstance().updateBoxLocation(location, GW);
		SchemaModel bound = new SchemaModel();
		bound.setGwMac(GW);
		SchemaManager.getInstance().updateAllData(bound);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		SenceExcuteSettingActivity settings = Robolectric.buildActivity(SenceExcuteSettingActivity.class).setup().get();
		settings.findViewById(R.id.leave_data_choose).performClick();
		SenceAutoExcuteModelActivity leave = Robolectric.buildActivity(SenceAutoExcuteModelActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// Scenes are listed in orders order, and Evening is taken as the last.
		int evening = SceneManager.getInstance().listScenesMapsOrderByOrders().size() - 1;
		((ListView) leave.findViewById(R.id.sence_perent_view)).performItemClick(null, evening, evening);
		leave.findViewById(R.id.vibratorBtn).performClick();
		// The switch starts the location service; that intent is kept to start it below.
		Intent reload = shadowOf(app).getNextStartedService();

		// Scenes run from away go through the cloud's relay.
		int relay;
		// Opening and closing a socket finds a free port for the relay.
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			relay = s.getLocalPort();
		}
		System.setProperty("cloud.gateway.port", "" + box.port());
		CloudServer cloud = new CloudServer();
		cloud.start(0, relay);
		GatewayStatus gw = NetworkServiceConnector.getInstance(app).getGatewayStatus(GW);
		gw.setControlSrvIpaddr("127.0.0.1");
		gw.setControlSrvPort(relay);
		try {
			Robolectric.buildService(SenceAutoExcuteByLocationService.class, reload).create().startCommand(0, 1);
			Location away = new Location(LocationManager.GPS_PROVIDER);
			// 0.01 degree north of home, about 1.1 km away.
			away.setLatitude(22.51);
			away.setLongitude(113.9);
			shadowOf(lm).simulateLocation(away);
			until(ScenesTest::bothOn);
			ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			// Exactly one notification, whose text must be leave_home_tip.
			until(() -> notes.size() == 1);
			assertEquals(app.getString(R.string.leave_home_tip), notes.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			// Clearing the control server, stopping the cloud and removing the property keep later
			// tests on the LAN path.
			gw.setControlSrvIpaddr(null);
			cloud.stop();
			System.clearProperty("cloud.gateway.port");
		}
	}

	@Test
	public void aGatewayWithoutAHomeLocationStopsTheLocationServiceInsteadOfMeasuring() throws Exception {
		home();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("CONFIG", 0).edit().putString("login_name", "u").putString("login_password", "p").commit();
		// The modes are switched on for the gateway, but no home location is stored.
		SchemaModel on = new SchemaModel();
		on.setGwMac(GW);
		on.setTrunOn(1);
		SchemaManager.getInstance().updateAllData(on);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SenceAutoExcuteByLocationService service = Robolectric.buildService(SenceAutoExcuteByLocationService.class).create().startCommand(0, 1).get();
		// Any GPS fix will do; the service must stop itself instead of measuring a distance.
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theKeepAliveAlarmStartsTheLocationServiceFromItsSecondBeat() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm is already scheduled before the test acts; the saved intent of its
		// PendingIntent is the beat resent below.
		Intent beat = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		for (int i = 0; i < 2; i++) {
			// Each beat is followed by a looper run so its receiver handles it.
			app.sendBroadcast(beat);
			shadowOf(getMainLooper()).idle();
		}
		// The first beat starts ShackService; the second starts it again and then the location
		// service, in that order.
		assertEquals(ShackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(ShackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(SenceAutoExcuteByLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
