package com.zalnelin.ismartandroid2.ui.activity;

import static android.os.Looper.getMainLooper;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zalnelin.ismartandroid2.CloudStandIn;
import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IRCodeService;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.manager.CustomManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.DeviceKeysHxwModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.ui.widge.CircularTouch;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.ui.widge.DragGridLayout;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.stubs.CloudServer;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayBox;

/** The infra-red remotes through their screens, with the gateway stand-in on 127.0.0.1:3000. */
@RunWith(RobolectricTestRunner.class)
public class IRAppliancesTest {
	/**
	 * The gateway and the IR box behind it; BOX is what home registers under the prefix "20:".
	 */
	static final String GW = "00-12-4B-00-00-00-21-00", BOX = "00-12-4B-00-00-00-21-01";
	/**
	 * Started by home and closed by stop after each test.
	 */
	private GatewayBox box;
	/** The IR sends (func 4) that the stand-in echoed back to the open screen. */
	private final BlockingQueue<Packet> sent = new LinkedBlockingQueue<Packet>();

	@After
	public void stop() {
		// A test that never calls home, such as the reordering test, leaves box null.
		if (box != null) {
			box.close();
		}
	}

	/** A room bound to the gateway, online on the LAN, with an IR box of boxType. */
	private void home(String boxType) throws Exception {
		// The port is fixed at 3000, the address the class comment gives.
		box = GatewayStandIn.hall(GW, 3000, "20:" + BOX);
		// Tests pass IRMOTE_V2 where an appliance's codes come from a DeviceKeysHxwModel, and
		// IRMOTE where each key has a stored code string.
		DeviceManager.getInstance().addDevice(BOX, 1, boxType, "Remote", "Hall");
	}

	/** As AddIRDeviceActivity stores an appliance behind the room's IR box. */
	private static DeviceModel appliance(String type, String name) {
		DeviceModel d = new DeviceModel();
		d.setName(name);
		d.setDevicetype(type);
		d.setRctype("IR");
		d.setDeviceversion(1);
		// getDeviceByMac reads the appliance back by this address, built from its type.
		d.setRcdeviceaddr("IR-" + type + "-0");
		d.setSystemid("0");
		d.setVisible(1);
		d.setRoom("Hall");
		// orders is set to the number of devices already stored, i.e. the next index, so the new
		// appliance sorts after them.
		d.setOrders(DeviceManager.getInstance().getAllDevice().size());
		DeviceManager.getInstance().addDevice(d);
		// Returns the stored copy, which carries the id that the code tests link their
		// DeviceKeysHxwModel to.
		return DeviceManager.getInstance().getDeviceByMac(d.getRcdeviceaddr());
	}

	private static void storeKey(DeviceModel d, String key, String code) {
		DeviceKeysModel k = new DeviceKeysModel();
		// Keys are tied to an appliance by its name; the key name is a tag such as "100", and the
		// code is a hex string.
		k.setDeviceName(d.getName());
		k.setName(key);
		k.setControlcmd(code);
		k.setIrmoteBoxType("IRMOTE");
		DeviceKeyManager.getInstance().addDeivceKeyList(Collections.singletonList(k));
	}

	/** Opens the screen; what the stand-in sends back to it is also kept in sent. */
	private <T extends BaseControlActivity> T open(Class<T> screen, DeviceModel d) {
		// The screens read their device from the "deviceinfo" extra.
		return watch(Robolectric.buildActivity(screen, new Intent().putExtra("deviceinfo", d)).setup().get());
	}

	/** Keeps what the stand-in sends back to the screen's present callback in sent too. */
	private <T extends BaseControlActivity> T watch(T a) {
		// The callback is captured before registering, so packets keep reaching the screen. If the
		// screen later registers anew, watch must be called again, as the air conditioner test
		// does after pause and resume.
		final ICallback shown = a.callback;
		NetworkServiceConnector.getInstance(a).registerCallback(a.mSeqH, new ICallback.Stub() {
			public void callbackSuccess(Packet p) throws android.os.RemoteException {
				// Only func-4 packets count as IR sends; every other packet is just passed on.
				if (p.getFunc() == 4) {
					sent.add(p);
				}
				// Passing each packet on leaves the screen behaving as if it were not watched.
				shown.callbackSuccess(p);
			}

			public void callbackFail(Packet p) throws android.os.RemoteException {
				shown.callbackFail(p);
			}
		});
		return a;
	}

	/** The data of the next IR send, as the stand-in got it. */
	private byte[] sentCode() throws Exception {
		until(() -> !sent.isEmpty());
		// poll removes the oldest send, so a second call waits for the next one.
		return sent.poll().getData();
	}

	@Test
	public void theAirConditionersModeAndTheTemperatureTouchedOnTheDialAreSent() throws Exception {
		home("IRMOTE_V2");
		// Type KT selects the air conditioner screen's codes.
		DeviceModel air = appliance("KT", "Cooler");
		// The brand's code group and data, as BrandActivity saves them for this box.
		DeviceKeysHxwModel code = new DeviceKeysHxwModel();
		// The code entry is linked to the appliance by its id.
		code.setDeviceId(air.getId());
		code.setCodeGroup(7);
		code.setData("01-02-03-04");
		DeviceKeyManager.getInstance().insertDeviceKeysHxw(code);
		AirDeviceActivity screen = open(AirDeviceActivity.class, air);
		screen.findViewById(R.id.radio_cool_btn).performClick();
		byte[] frame = sentCode();
		// Cool is sent as mode 2 in byte 10.
		assertEquals(2, frame[10]);
		CircularTouch dial = screen.findViewById(R.id.circularTouch);
		// The dial runs from 17 at 135 degrees clockwise over 270 degrees to 30.
		double at = Math.toRadians(135 + 270 * (26 - 17) / 13.0);
		// The touch point is 50 px from the dial's centre along that angle.
		float x = dial.getWidth() / 2f + (float) (50 * Math.cos(at)), y = dial.getHeight() / 2f + (float) (50 * Math.sin(at));
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 10 ms after the down at the same point, as a tap.
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		frame = sentCode();
		// The chosen temperature is sent in byte 4.
		assertEquals(26, frame[4]);
		// Up from the stored 25, so the click type is temperature plus.
		assertEquals(6, frame[9]);
		assertEquals(2, frame[10]);
		// Back on the screen, the shown mode is set again; the next mode touched is still sent.
		getInstrumentation().callActivityOnPause(screen);
		getInstrumentation().callActivityOnResume(screen);
		// Resuming may register a new screen callback, so the current one is wrapped again.
		watch(screen);
		screen.findViewById(R.id.air_mode_warm_btn).performClick();
		// Warm is sent as mode 5 in byte 10.
		assertEquals(5, sentCode()[10]);
	}

	@Test
	public void theTvBoxsVolumeDownSendsItsOwnKeyBytesNotPowers() throws Exception {
		home("IRMOTE_V2");
		DeviceModel tvBox = appliance("TVBOX", "Box");
		DeviceKeysHxwModel code = new DeviceKeysHxwModel();
		code.setDeviceId(tvBox.getId());
		// 48 bytes 00, 01, … 2F where byte i holds i, so any byte copied into the frame shows
		// which position it came from.
		StringBuilder data = new StringBuilder("00");
		for (int i = 1; i < 48; i++) {
			data.append(String.format("-%02X", i));
		}
		code.setData(data.toString());
		DeviceKeyManager.getInstance().insertDeviceKeysHxw(code);
		open(TVBoxIRDeviceActivity.class, tvBox).findViewById(R.id.sound_weaken_btn).performClick();
		// Volume-down is key position 19, whose two bytes are 39 and 40; power's are 1 and 2.
		byte[] frame = sentCode();
		// The frame carries 39 and 40 in bytes 3 and 4, the bytes of volume-down's position, and
		// not power's 1 and 2.
		assertEquals(39, frame[3]);
		assertEquals(40, frame[4]);
	}

	@Test
	public void theOtherRemotesSendTheirPowerKeysStoredCode() throws Exception {
		home("IRMOTE");
		// Six screens, two of them fan screens; each pair gives a screen class and the appliance
		// type it is stored with.
		Object[][] screens = { { DVDDeviceActivity.class, "DVD" }, { ProjectorIRDeviceActivity.class, "PROJECTOR" },
				{ IPTVDeviceActivity.class, "IPTV" }, { TVBoxIRDeviceActivity.class, "TVBOX" },
				{ IRFunDeviceMainActivity.class, "FAN" }, { FanDeviceActivity.class, "FAN" } };
		for (int i = 0; i < screens.length; i++) {
			DeviceModel d = appliance((String) screens[i][1], "Set" + i);
			// Each code differs only in its last digit, i, so a code sent by the wrong appliance
			// fails the match.
			String code = "0A0B0C0D0E0F101112131" + i;
			// Key "100" is the power key that the loop presses.
			storeKey(d, "100", code);
			@SuppressWarnings("unchecked")
			BaseControlActivity screen = open((Class<BaseControlActivity>) screens[i][0], d);
			View power = screen.findViewById(R.id.power_on_btn);
			(power != null ? power : screen.findViewById(R.id.fan_power_btn)).performClick();
			// The expected bytes are IRCodeService.GetRaw of the stored string, and the message
			// names the appliance type that failed.
			assertArrayEquals((String) screens[i][1], new IRCodeService().GetRaw(code), sentCode());
		}
	}

	@Test
	public void aLongPressOnADvdKeySendsItsStoredCode() throws Exception {
		home("IRMOTE");
		DeviceModel dvd = appliance("DVD", "Player");
		storeKey(dvd, "104", "0A0B0C0D0E0F1011121314");
		DVDDeviceActivity screen = open(DVDDeviceActivity.class, dvd);
		// Play (tag 104) is held down rather than tapped.
		assertTrue(screen.findViewById(R.id.viewpager).findViewById(R.id.dvd_play_btn_a).performLongClick());
		assertArrayEquals(new IRCodeService().GetRaw("0A0B0C0D0E0F1011121314"), sentCode());
	}

	private static void choose(int id) {
		// Picks an item from the latest popup window, which popBtn opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void aKeyLearnedFromTheBoxIsStoredAndThenSent() throws Exception {
		home("IRMOTE");
		DeviceModel tv = appliance("TV", "Telly");
		TVDeviceActivity screen = open(TVDeviceActivity.class, tv);
		View mute = screen.findViewById(R.id.viewpager).findViewById(R.id.sound_off_btn);
		screen.findViewById(R.id.popBtn).performClick();
		// radio_manual puts the screen into learning mode.
		choose(R.id.radio_manual);
		// mute has no code yet, so the click asks the box to learn one and shows a dialog.
		mute.performClick();
		// The box answers the learning command with the code it caught from the remote.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// "101" is mute's key name; the learned code is stored under it for the appliance "Telly".
		until(() -> DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName("101", "Telly") != null);
		String learned = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName("101", "Telly").getControlcmd();
		// The learned code is stored as a 32-character string.
		assertEquals(32, learned.length());
		screen.findViewById(R.id.pop_location).performClick();
		// The same key now has a code, so this click sends it.
		mute.performClick();
		assertArrayEquals(new IRCodeService().GetRaw(learned), sentCode());
	}

	@Test
	public void aKeyWithoutACodeSaysSoAndIsDimmedForLearning() throws Exception {
		home("IRMOTE");
		DeviceModel tv = appliance("TV", "Telly");
		// Only the power key, "100", has a code.
		storeKey(tv, "100", "0102030405060708090A0B");
		TVDeviceActivity screen = open(TVDeviceActivity.class, tv);
		View page = screen.findViewById(R.id.viewpager), power = page.findViewById(R.id.power_on_btn), mute = page.findViewById(R.id.sound_off_btn);
		mute.performClick();
		assertEquals(screen.getString(R.string.current_button_has_no_ircode), ShadowToast.getTextOfLatestToast());
		// A key without a code sends nothing.
		assertTrue(sent.isEmpty());
		screen.findViewById(R.id.popBtn).performClick();
		choose(R.id.radio_manual);
		// In learning mode the key without a code is dimmed to half alpha, while power stays fully
		// opaque.
		assertEquals(0.5f, mute.getAlpha(), 0);
		assertEquals(1f, power.getAlpha(), 0);
	}

	/** Downloads the first model of the first brand (confirmed in DelDialog) for a new appliance. */
	private static DeviceModel downloaded(String type, String name) throws Exception {
		DeviceModel d = appliance(type, name);
		// BrandActivity gets both the appliance and its type, which selects the brand list.
		BrandActivity brands = Robolectric.buildActivity(BrandActivity.class, new Intent().putExtra("deviceinfo", d)
				.putExtra("deviceType", type)).setup().get();
		ListView models = brands.findViewById(R.id.listview);
		// The list fills once the library answers, so the first row is only clicked after that.
		until(() -> models.getAdapter().getCount() > 0);
		models.getAdapter().getView(0, null, models).findViewById(R.id.chooseImage_parent).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(brands).getNextStartedActivityForResult();
		// Choosing a model first asks for confirmation in DelDialog.
		assertEquals(DelDialog.class.getName(), ask.intent.getComponent().getClassName());
		// Returning DelDialog.RESULTCODE confirms, which starts the download.
		shadowOf(brands).receiveResult(ask.intent, DelDialog.RESULTCODE, null);
		// Four keys stored under the appliance's name mark the end of the download.
		until(() -> DeviceKeyManager.getInstance().getAllDeviceKeysByName(name).size() == 4);
		return d;
	}

	@Test
	public void aModelChosenFromTheCloudLibraryIsSentByTheScreensKeys() throws Exception {
		home("IRMOTE");
		// The cloud server is stopped in finally even when an assertion fails.
		CloudServer cloud = CloudStandIn.start();
		try {
			// Sony 1001's power key and Gree 2001's cool key reach the box as the library holds them.
			TVDeviceActivity tv = open(TVDeviceActivity.class, downloaded("TV", "Telly"));
			tv.findViewById(R.id.viewpager).findViewById(R.id.power_on_btn).performClick();
			// Library codes pass through GetRaw and then ConvertUtils.encoderIrData before they
			// reach the box.
			assertArrayEquals(ConvertUtils.encoderIrData(new IRCodeService().GetRaw("02A90F00")), sentCode());
			AirDeviceActivity air = open(AirDeviceActivity.class, downloaded("KT", "Cooler"));
			air.findViewById(R.id.radio_cool_btn).performClick();
			assertArrayEquals(ConvertUtils.encoderIrData(new IRCodeService().GetRaw("090B2050")), sentCode());
		} finally {
			CloudStandIn.stop(cloud);
		}
	}

	@Test
	public void aCustomKeyAddedByNameIsLearnedSentAndMoved() throws Exception {
		home("IRMOTE");
		DeviceModel panel = appliance("CUSTOM", "Panel");
		CustomActivity add = Robolectric.buildActivity(CustomActivity.class, new Intent().putExtra("deviceinfo", panel)).setup().get();
		// The third page takes a key typed by name.
		((ViewPager) add.findViewById(R.id.viewpager)).setCurrentItem(2);
		// Idling lets the pager create the page before its views are looked up.
		shadowOf(getMainLooper()).idle();
		add.findViewById(R.id.btn_custom).performClick();
		((EditText) add.findViewById(R.id.edit_custom)).setText("Lamp");
		add.findViewById(R.id.btn_save).performClick();
		Intent next = shadowOf(add).getNextStartedActivity();
		// CustomActivity passes the appliance on in the intent it starts, which is used here.
		CustomDeviceActivity keys = open(CustomDeviceActivity.class, (DeviceModel) next.getSerializableExtra("deviceinfo"));
		DragGridLayout grid = keys.findViewById(R.id.grid_view);
		Button lamp = (Button) grid.getChildAt(0);
		assertEquals("Lamp", lamp.getText().toString());
		// A key without a code is learned from the box first, then sent.
		lamp.performClick();
		// A custom key's name is the decimal hash code of its label.
		String name = "" + "Lamp".hashCode();
		until(() -> DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName(name, "Panel") != null);
		ShadowDialog.getLatestDialog().dismiss();
		// Idling runs the work queued by the dismissal before the key is pressed again.
		shadowOf(getMainLooper()).idle();
		lamp.performClick();
		assertArrayEquals(new IRCodeService().GetRaw(DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName(name, "Panel").getControlcmd()), sentCode());
		// In edit mode the key is dragged one place to the right, where the add tile was.
		keys.findViewById(R.id.btn_edit).performClick();
		// The press lands a quarter of the way in from the key's left edge, at its vertical
		// centre.
		float x = lamp.getLeft() + lamp.getWidth() / 4f, y = lamp.getTop() + lamp.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move is one key width to the right.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x + lamp.getWidth(), y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x + lamp.getWidth(), y, 0));
		// The key's stored X is 3 after the drop.
		assertEquals(3, CustomManager.getInstance().getCustomByNameAddress("Lamp", panel.getRcdeviceaddr()).getX());
	}

	@Test
	public void devicesDraggedIntoANewOrderKeepItWhenTheListIsOpenedAgain() throws Exception {
		RoomModel room = new RoomModel();
		room.setRoomName("Hall");
		// The room "Hall" gives the list a header row above its devices.
		RoomManager.getInstance().addRoom(room);
		for (String name : new String[] { "A", "B", "C" }) {
			// Three TVs A, B and C are stored in that order.
			DeviceManager.getInstance().addDevice("IR-TV-" + name, 1, "TV", name, "Hall");
		}
		RedBoxActivity list = Robolectric.buildActivity(RedBoxActivity.class).setup().get();
		list.findViewById(R.id.editBtn).performClick();
		// Idling applies edit mode before the rows are touched.
		shadowOf(getMainLooper()).idle();
		ListView rows = list.getListView();
		// C (row 3, after the room's header) is dragged by its handle onto A's place.
		View c = rows.getChildAt(3), handle = c.findViewById(R.id.drag_handle);
		Rect at = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		// The handle's rect is converted into the list's coordinates so the touch hits the handle.
		rows.offsetDescendantRectToMyCoords(handle, at);
		// The drop point is the handle's centre moved up by the distance from A's top to C's. With
		// rows 100 px high, C at 300, A at 100 and the handle centre at 350, toY is 150.
		float toY = at.centerY() - (c.getTop() - rows.getChildAt(1).getTop());
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, at.centerX(), toY, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, at.centerX(), toY, 0));
		// The second editBtn click leaves edit mode and saves the order.
		list.findViewById(R.id.editBtn).performClick();
		until(() -> "C".equals(DeviceManager.getInstance().getDeviceAtRoom("Hall").get(0).getName()));
		// A new list screen reads the order from DeviceManager.
		ListView again = Robolectric.buildActivity(RedBoxActivity.class).setup().get().getListView();
		String order = "";
		// Items 1 to 3 skip the header at 0, and each item is a map holding the device's "name".
		for (int i = 1; i <= 3; i++) {
			order += ((Map<?, ?>) again.getAdapter().getItem(i)).get("name");
		}
		assertEquals("CAB", order);
	}
}
