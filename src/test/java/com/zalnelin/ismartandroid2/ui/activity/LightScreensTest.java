package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.CloudStandIn;
import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.devices.DeviceBase;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.widge.ColorDialog;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.ui.widge.WheelView;
import com.zalnelin.stubs.CloudServer;

import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import standin.GatewayBox;

/**
 * The outlet, lamp holder and light screens against the gateway stand-in on a free loopback port,
 * started as the room page starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {

	/**
	 * Taken fresh before each test from Robolectric's application and cast to iSmartApplication,
	 * whose securityMap the security-timer test reads.
	 */
	private iSmartApplication app;
	/**
	 * Set by gateway(); it stays null in a test that never calls it, which is why stop() checks it
	 * first.
	 */
	private GatewayBox box;

	@Before
	public void app() {
		app = (iSmartApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		if (box != null) {
			box.close();
		}
	}

	/** The gateway stand-in with its devices (TYPE:MAC), and room "Hall" bound to it on the LAN. */
	private void gateway(String gw, String... devices) throws Exception {
		box = GatewayStandIn.hall(gw, 0, devices);
	}

	private static DeviceModel device(String mac, String type) {
		// The type string is used as the device's name too, and the model is looked up again by
		// MAC so the test holds the one DeviceManager keeps.
		DeviceManager.getInstance().addDevice(mac, 1, type, type, "Hall");
		return DeviceManager.getInstance().getDeviceByMac(mac);
	}

	/** LivingRoomFragment.deviceOnClick: the device goes in as "deviceinfo". */
	private <T extends Activity> T start(Class<T> screen, DeviceModel device) {
		// setup() takes the screen through create, start and resume, so it is running and its
		// views exist when returned.
		return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("deviceinfo", device)).setup().get();
	}


	private static int background(View v) {
		// A background that is not a plain colour, or none at all, reads as 0, which matches none
		// of the opaque colours the tests wait for.
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
	}

	/** Colours equal within the rounding of the light's 512 steps. */
	private static boolean near(int a, int b) {
		// Alpha is ignored and each channel may differ by up to 3: rgb(255, 96, 0) and rgb(253,
		// 98, 2) are near, but rgb(255, 92, 0) is not, since green differs by 4.
		return Math.abs(Color.red(a) - Color.red(b)) <= 3 && Math.abs(Color.green(a) - Color.green(b)) <= 3
				&& Math.abs(Color.blue(a) - Color.blue(b)) <= 3;
	}

	/** The device's state as the gateway reports it to a status query. */
	private byte[] status(DeviceModel device) throws Exception {
		// The sequence head from getSeqH both keys the callback and goes into DeviceBase, so the
		// reply to this query reaches this callback.
		NetworkServiceConnector nsc = NetworkServiceConnector.getInstance(app);
		byte head = nsc.getSeqH();
		// A blocking queue lets the poll below wait up to 8 seconds for the callback to hand the
		// reply over.
		BlockingQueue<Packet> replies = new LinkedBlockingQueue<Packet>();
		nsc.registerCallback(head, new ICallback.Stub() {
			public void callbackSuccess(Packet p) {
				replies.add(p);
			}

			// Failures are dropped, so a failed query just lets the poll run out.
			public void callbackFail(Packet p) {
			}
		});
		new DeviceBase(app, head, device).getStatus();
		// poll returns null when no reply comes within 8 seconds, and getData then throws.
		Packet reply = replies.poll(8, TimeUnit.SECONDS);
		// Unregistering before returning keeps this head from collecting replies meant for a later
		// query.
		nsc.unregisterCallback(head);
		return reply.getData();
	}

	/** RGBLightActivity switched on, as a tap on the light does; returns the colour swatch. */
	private View switchedOn(RGBLightActivity screen) throws Exception {
		View content = screen.findViewById(R.id.layout_content);
		// Tapping the light area switches it on; the wait for the grey rgb(102, 102, 102) on the
		// content area marks it as on before the swatch is returned.
		screen.findViewById(R.id.rgb_light_rel).performClick();
		until(() -> background(content) == Color.rgb(102, 102, 102));
		return screen.findViewById(R.id.lightCurrentColorMask);
	}

	@Test
	public void outletSwitchedOnThenOffShowsEachState() throws Exception {
		gateway("00-12-4B-00-00-01-01-00", "41:00-12-4B-00-00-01-01-01");
		OutletActivity screen = start(OutletActivity.class, device("00-12-4B-00-00-01-01-01", "OUTLET"));
		View button = screen.findViewById(R.id.socket_switch_btn_off);
		ImageView signal = screen.findViewById(R.id.img_signal);
		// The first pass expects the pressed-on image after the click, the second the plain image
		// after the next click switches it back off.
		for (int on : new int[] { R.drawable.zq_socket_switch_btn_h_bg, R.drawable.zq_socket_switch_btn_bg }) {
			button.performClick();
			// Clearing the signal image means the wait only passes once the screen sets it again,
			// so the button image is checked after an update that followed this click.
			signal.setImageDrawable(null);
			until(() -> signal.getDrawable() != null && shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId() == on);
		}
	}

	@Test
	public void anOutletTimerSetOnTheWheelsIsSentAndShown() throws Exception {
		gateway("00-12-4B-00-00-01-02-00", "41:00-12-4B-00-00-01-02-01", "41:00-12-4B-00-00-01-02-02");
		DeviceModel outlet = device("00-12-4B-00-00-01-02-01", "OUTLET");
		// Two hours ahead, wrapped at midnight: at 23:10 this gives 1 and time "01:30".
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		String time = String.format("%02d:30", hour);
		OutletTiMingActivity timing = start(OutletTiMingActivity.class, outlet);
		// The outlet screen shows now plus the seconds that the stand-in holds and does not count
		// down, so the save keeps clear of a minute's end.
		until(() -> Calendar.getInstance().get(Calendar.SECOND) < 45);
		// Row 0 is the on timer; the row must show the same HH:30 that was set on the wheels.
		assertEquals(time, saveRow(timing, 0, hour));
		// status: [on][open secs][open flag 1 on, 3 none][close secs][close flag 2 off, 3 none]
		until(() -> status(outlet)[5] == 1 && status(outlet)[10] == 3);
		OutletActivity screen = start(OutletActivity.class, outlet);
		TextView hint = screen.findViewById(R.id.open_power_text);
		// The hint must read the saved time followed by the open_outlet string.
		until(() -> hint.getText().toString().equals(time + app.getString(R.string.open_outlet)));
		// Adding the off timer an hour after the on time must turn byte 10 to 2 while the on flag
		// stays 1.
		saveRow(timing, 1, (hour + 1) % 24);
		until(() -> status(outlet)[5] == 1 && status(outlet)[10] == 2);

		// A second outlet given only an off timer must report no on time (3) and an off time (2).
		DeviceModel offOnly = device("00-12-4B-00-00-01-02-02", "OUTLET");
		saveRow(start(OutletTiMingActivity.class, offOnly), 1, hour);
		until(() -> status(offOnly)[5] == 3 && status(offOnly)[10] == 2);
	}

	/** Taps the timer row (0 on, 1 off), sets HH:30 on the wheels and saves; returns the row's time. */
	private String saveRow(OutletTiMingActivity timing, int row, int hour) {
		ListView rows = timing.findViewById(R.id.diming_list);
		// populateItems lays the rows out so that getChildAt has row views to tap and read.
		shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(row), row, row);
		// The tap opens the time picker as a popup window; the latest one the shadow application
		// recorded is taken.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) popup.findViewById(R.id.mins)).setCurrentItem(30);
		popup.findViewById(R.id.save_btn).performClick();
		// Running the main looper lets the save's posted work reach the list before it is read
		// again.
		shadowOf(getMainLooper()).idle();
		shadowOf(rows).populateItems();
		// Rows are laid out again so the returned text is the one shown after the save.
		return ((TextView) rows.getChildAt(row).findViewById(R.id.time)).getText().toString();
	}

	@Test
	public void aLampHolderIsSwitchedOn() throws Exception {
		gateway("00-12-4B-00-00-01-03-00", "41:00-12-4B-00-00-01-03-01");
		LampHolderActivity screen = start(LampHolderActivity.class, device("00-12-4B-00-00-01-03-01", "LAMPHOLDER"));
		View control = screen.findViewById(R.id.lin_control);
		// Switched off, the control area is rgb(142, 142, 142); the click must turn it to rgb(230,
		// 230, 230).
		until(() -> background(control) == Color.rgb(142, 142, 142));
		control.performClick();
		until(() -> background(control) == Color.rgb(230, 230, 230));
	}

	@Test
	public void anRgbColourPickedIsSentReadBackAndSaved() throws Exception {
		gateway("00-12-4B-00-00-01-04-00", "10:00-12-4B-00-00-01-04-01");
		RGBLightActivity screen = start(RGBLightActivity.class, device("00-12-4B-00-00-01-04-01", "RGBLIGHT"));
		View swatch = switchedOn(screen);
		View wheel = screen.findViewById(R.id.colorPickerCircle);
		long t = SystemClock.uptimeMillis();
		// A tap at (150, 150) on the colour wheel: down, then up 50 ms later at the same point.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 150, 0));
		shadowOf(getMainLooper()).idle();
		// The placeholder colour wheel is a plain orange square; the read-back comes from a later poll.
		int picked = Color.rgb(255, 96, 0);
		until(() -> near(picked, background(swatch)));
		// Blackening the swatch and waiting for the picked colour again shows that it is repainted
		// from the gateway's read-back and not left over from the tap.
		swatch.setBackgroundColor(Color.BLACK);
		until(() -> near(picked, background(swatch)));

		// The colour is saved, then the preset button starts ColorDialog, built here from the
		// intent the screen started.
		screen.findViewById(R.id.color_save).performClick();
		screen.findViewById(R.id.light_preinstall).performClick();
		ColorDialog colors = Robolectric.buildActivity(ColorDialog.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		GridView grid = colors.findViewById(R.id.gridview);
		int last = grid.getAdapter().getCount() - 1;
		// The last grid item is taken as the colour just saved; its red, green and blue extras
		// must match the picked colour within near().
		grid.performItemClick(null, last, last);
		Intent chosen = shadowOf(colors).getResultIntent();
		assertTrue(near(picked, Color.rgb(chosen.getIntExtra("red", 0), chosen.getIntExtra("green", 0), chosen.getIntExtra("blue", 0))));
	}

	@Test
	public void aShakeChangesTheColour() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer is added before the screen starts, so it is present when the screen
		// looks for it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		gateway("00-12-4B-00-00-01-05-00", "10:00-12-4B-00-00-01-05-01");
		View swatch = switchedOn(start(RGBLightActivity.class, device("00-12-4B-00-00-01-05-01", "RGBLIGHT")));
		int before = background(swatch);
		// An x reading of 25 with gravity on z stands in for the shake.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1)
				.setValues(new float[] { 25, 0, 9.8f }).build());
		// Read straight after the event with no wait, so the colour must change at once on the
		// main thread.
		int shaken = background(swatch);
		assertNotEquals(before, shaken);
		// As in the colour test, blackening and waiting checks that the gateway holds the shaken
		// colour.
		swatch.setBackgroundColor(Color.BLACK);
		until(() -> near(shaken, background(swatch)));
	}

	@Test
	public void aWhiteLightsBrightnessIsSent() throws Exception {
		gateway("00-12-4B-00-00-01-06-00", "10:00-12-4B-00-00-01-06-01");
		DeviceModel light = device("00-12-4B-00-00-01-06-01", "YWLIGHT");
		YWLightActivity screen = start(YWLightActivity.class, light);
		View content = screen.findViewById(R.id.layout_content);
		// Switched on the way switchedOn does it, since that helper takes only an
		// RGBLightActivity.
		screen.findViewById(R.id.rgb_light_rel).performClick();
		until(() -> background(content) == Color.rgb(102, 102, 102));
		SeekBar bar = screen.findViewById(R.id.seekBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is called directly around setProgress, with a 300 ms pause between touch
		// start and stop, as a drag would.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(60);
		Thread.sleep(300);
		drag.onStopTrackingTouch(bar);
		// All white at 60 + 10 % of the 512 steps.
		until(() -> {
			byte[] state = status(light);
			// Bytes 8 and 9 form a big-endian number: (60 + 10) % of 512 is 358.4, kept as 358,
			// which is byte 8 = 1 and byte 9 = 102.
			return (state[8] & 0xFF) * 256 + (state[9] & 0xFF) == 358;
		});
	}

	@Test
	public void aLightGroupOfTwoLightsSwitchesBoth() throws Exception {
		gateway("00-12-4B-00-00-01-07-00", "10:00-12-4B-00-00-01-07-01", "10:00-12-4B-00-00-01-07-02");
		DeviceModel one = device("00-12-4B-00-00-01-07-01", "RGBLIGHT"), two = device("00-12-4B-00-00-01-07-02", "RGBLIGHT");
		// AddIRDeviceActivity opens the editor for a new group with its name, room and version.
		Bundle add = new Bundle();
		add.putString("deviceName", "Group");
		add.putString("selectRooms", "Hall");
		add.putInt("version", 1);
		EditLightGroupActivity edit = Robolectric.buildActivity(EditLightGroupActivity.class,
				new Intent(app, EditLightGroupActivity.class).putExtras(add)).setup().get();
		ListView list = edit.findViewById(R.id.listView);
		// Each row of the ITEM kind is tapped, so every listed light joins the group; other rows
		// are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((EditLightGroupActivity.Item) list.getAdapter().getItem(i)).type == EditLightGroupActivity.ITEM) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// Saving stores the group as a device with MAC "IR-RGBLIGHT_GROUP-0", which the RGB screen
		// then opens.
		edit.findViewById(R.id.okBtn).performClick();
		RGBLightActivity group = start(RGBLightActivity.class, DeviceManager.getInstance().getDeviceByMac("IR-RGBLIGHT_GROUP-0"));
		group.findViewById(R.id.rgb_light_rel).performClick();
		// One tap on the group must switch both member lights on, read as first state byte 1 on
		// each.
		until(() -> status(one)[0] == 1 && status(two)[0] == 1);
	}

	@Test
	public void aCommandTheGatewayDoesNotAnswerShowsTheFailureMessage() throws Exception {
		gateway("00-12-4B-00-00-01-08-00");
		OutletActivity screen = start(OutletActivity.class, device("00-12-4B-00-00-01-08-01", "OUTLET"));
		View failure = screen.findViewById(R.id.notificationLayout);
		until(() -> failure.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theSecurityLightTimerIsSavedThroughTheCloudAndReadBack() throws Exception {
		CloudServer cloud = CloudStandIn.start();
		try {
			gateway("00-12-4B-00-00-01-09-00");
			DeviceModel light = device("00-12-4B-00-00-01-09-01", "RGBLIGHT");
			RGBLightTimingActivity screen = start(RGBLightTimingActivity.class, light);
			screen.findViewById(R.id.startTime).performClick();
			// Only the hour wheel is set in the picker, so the start time reads 18:00.
			View popup = shadowOf(app).getLatestPopupWindow().getContentView();
			((WheelView) popup.findViewById(R.id.hour)).setCurrentItem(18);
			popup.findViewById(R.id.save_btn).performClick();
			((Switch) screen.findViewById(R.id.switchBtn)).performClick();
			// The switch saves through the cloud; the light's MAC shows up in securityMap once
			// that is done.
			until(() -> app.securityMap.containsKey(light.getRcdeviceaddr()));

			// A fresh screen must load the saved timer back: switch on and start time 18:00.
			RGBLightTimingActivity again = start(RGBLightTimingActivity.class, light);
			until(() -> ((Switch) again.findViewById(R.id.switchBtn)).isChecked());
			assertEquals("18:00", ((TextView) again.findViewById(R.id.startTime)).getText().toString());

			// A screen closed before the cloud answers ignores the late answer.
			Robolectric.buildActivity(RGBLightTimingActivity.class, new Intent(app, RGBLightTimingActivity.class).putExtra("deviceinfo", light))
					.create().destroy();
			long closed = System.currentTimeMillis();
			until(() -> System.currentTimeMillis() > closed + 1000);
		} finally {
			CloudStandIn.stop(cloud);
		}
	}
}
