package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.GatewayStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.widge.Switch;
import com.zalnelin.ismartandroid2.ui.widge.WheelView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayBox;

/**
 * The power meter and environment screens against the gateway stand-in on a free loopback port,
 * started as the room page starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerAndEnvironmentTest {

	private iSmartApplication app;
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

	/** The gateway stand-in with one device (TYPE:MAC), and room "Hall" bound to it on the LAN. */
	private DeviceModel device(String gw, String device, String type) throws Exception {
		String[] d = device.split(":");
		box = GatewayStandIn.hall(gw, 0, device);
		DeviceManager.getInstance().addDevice(d[1], 1, type, type, "Hall");
		return DeviceManager.getInstance().getDeviceByMac(d[1]);
	}

	private <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass keeps the caller's extras and points the intent at this screen.
		return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
	}

	/** The screen a tap started for a result, built from its intent. */
	private <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		// Fails at once if the tap opened a different screen than expected.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static void back(Activity from, Activity to) {
		// The result code and intent that from set are delivered as the answer to the request to
		// made; each call takes the next pending request, so it is called once per screen opened
		// for a result.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}


	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void thePowerMeterShowsItsReadingsAndIsSwitchedOn() throws Exception {
		DeviceModel meter = device("00-12-4B-00-00-0A-01-00", "40:00-12-4B-00-00-0A-01-01", "POWERCONTROL_V2");
		PowerControlCaculatorActivity screen = start(PowerControlCaculatorActivity.class, new Intent().putExtra("deviceinfo", meter));
		// Readings arrive after the first status reply, so voltage is waited for and power is
		// checked once it is there.
		until(() -> text(screen, R.id.voltage_number).equals("220V"));
		assertEquals("0.0W", text(screen, R.id.power_number));
		// After switching on, the shown power must change from 0.0W to 110W.
		screen.findViewById(R.id.power_btn).performClick();
		until(() -> text(screen, R.id.power_number).equals("110W"));
	}

	@Test
	public void aTimingChosenOnTheWheelsIsSentAndReadBack() throws Exception {
		DeviceModel meter = device("00-12-4B-00-00-0A-02-00", "40:00-12-4B-00-00-0A-02-01", "POWERCONTROL_V2");
		PowerControlCaculateTimeActivity list = start(PowerControlCaculateTimeActivity.class, new Intent().putExtra("deviceinfo", meter));
		ListView rows = list.findViewById(R.id.listView);
		// The list fills from the gateway's reply; five rows mark it as loaded.
		until(() -> rows.getAdapter().getCount() == 5);
		shadowOf(rows).populateItems();
		// Row 0's first time view opens the setting screen for that timing.
		rows.getChildAt(0).findViewById(R.id.time_one_view).performClick();
		PowerControlCaculateTimeSetiingActivity edit = next(list, PowerControlCaculateTimeSetiingActivity.class);
		((WheelView) edit.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) edit.findViewById(R.id.mins)).setCurrentItem(30);
		// The status choice opens a further screen, where open is picked and confirmed.
		edit.findViewById(R.id.curtain_status_choose).performClick();
		PowerControlStatusChooseActivity status = next(edit, PowerControlStatusChooseActivity.class);
		status.findViewById(R.id.open_view).performClick();
		status.findViewById(R.id.editBtn).performClick();
		back(status, edit);
		// The choice must reach the edit screen before the timing is saved.
		assertEquals(app.getString(R.string.open_string), text(edit, R.id.status_standard));
		edit.findViewById(R.id.editBtn).performClick();
		back(edit, list);
		String open = app.getString(R.string.powercontrol_open_power);
		// Each poll lays the rows out again, since their texts change only after the gateway
		// answers.
		until(() -> {
			shadowOf(rows).populateItems();
			View row = rows.getChildAt(0);
			return ((TextView) row.findViewById(R.id.open_or_close)).getText().toString().equals(open)
					&& ((TextView) row.findViewById(R.id.time_one)).getText().toString().equals("07:30");
		});
	}

	@Test
	public void anOverVoltageLimitIsSetAndSwitchedOn() throws Exception {
		DeviceModel meter = device("00-12-4B-00-00-0A-03-00", "40:00-12-4B-00-00-0A-03-01", "POWERCONTROL_V2");
		PowerControlElecSupeviseActivity limits = start(PowerControlElecSupeviseActivity.class, new Intent().putExtra("deviceinfo", meter));
		// The main content shows once the limits have been read.
		until(() -> limits.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
		limits.findViewById(R.id.press_over).performClick();
		PowerControlParamsSetingActivity value = next(limits, PowerControlParamsSetingActivity.class);
		((EditText) value.findViewById(R.id.edit_view)).setText("250");
		value.findViewById(R.id.editBtn).performClick();
		back(value, limits);
		// The switch must turn on along with the shown 250V once the limit is set.
		Switch on = limits.findViewById(R.id.vibratorBtnpress_over);
		until(() -> text(limits, R.id.text_number_press_over).equals("250V") && on.isChecked());
	}

	@Test
	public void theEnvironmentReadingShowsInBothStandards() throws Exception {
		DeviceModel sensor = device("00-12-4B-00-00-0A-04-00", "30:00-12-4B-00-00-0A-04-01", "ENVSENSER");
		Intent open = new Intent().putExtra("room", "Hall").putExtra("deviceinfo", sensor);
		EnvironmentActivity metric = start(EnvironmentActivity.class, open);
		until(() -> text(metric, R.id.enviro_temp_value).equals("25.0"));
		assertEquals("35", text(metric, R.id.seekArcProgress));
		assertEquals("50.0", text(metric, R.id.enviro_Humidity_value));
		assertEquals("300", text(metric, R.id.enviro_light_value));
		metric.finish();

		// The settings row picks the second standard.
		EnviromentDataStandardActivity settings = start(EnviromentDataStandardActivity.class, new Intent());
		// The settings list is the first child of the content view.
		ListView choices = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		// The choice is stored, so the screen started afterwards uses the second standard; the
		// first one was finished before.
		choices.performItemClick(null, 1, 1);
		EnvironmentActivity other = start(EnvironmentActivity.class, open);
		assertEquals(app.getString(R.string.temperature_unit_f), text(other, R.id.enviro_temp_status));
		// 25.0 in the first standard shows as 77.0 in the second: 25 × 9 / 5 + 32 = 77.
		until(() -> text(other, R.id.enviro_temp_value).equals("77.0"));
		// The same reading gives an arc value of 100 rather than 35 under the second standard.
		assertEquals("100", text(other, R.id.seekArcProgress));
		assertEquals(app.getResources().getStringArray(R.array.enviroment_pm_string_array_american)[1],
				text(other, R.id.enviro_gas_status));
	}

	@Test
	public void theDayChartDrawsItsReadingsInTheReadingsColour() {
		EnvironmentFormActivity chart = start(EnvironmentFormActivity.class,
				new Intent().putExtra("parameter", "humidity").putExtra("name", "Humidity"));
		int colour = app.getResources().getColor(R.color.form_humidity_color);
		// Each chart is laid out at 600 × 400 and drawn on its own fresh canvas, so the counts
		// below belong to that chart alone.
		for (int id : new int[] { R.id.form_day, R.id.form_month }) {
			Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
			View form = chart.findViewById(id);
			form.layout(0, 0, 600, 400);
			form.draw(canvas);
			// One path, painted in form_humidity_color, since the "parameter" extra is humidity.
			assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());
			assertEquals(colour, shadowOf(canvas).getDrawnPathPaint(0).getColor());
			// Only the day chart marks each of its 25 readings.
			assertEquals(id == R.id.form_day ? 25 : 0, shadowOf(canvas).getCirclePaintHistoryCount());
		}
	}
}
