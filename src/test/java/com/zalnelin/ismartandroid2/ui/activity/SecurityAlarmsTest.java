/*
 * Checks that security alarms reach the alarm history screen by two routes: a ReportAlert POST to
 * the cloud server, and a broadcast delivered to SecurityAlertReceiver. The helper report sends
 * the POST, and firstRow opens SecurityAlermHistoryActivity, waits for its list and returns its
 * single row. The third test checks that alarms cause notifications only for an armed gateway, and
 * that tapping the latest notification opens the history. The tests read their results from the
 * DeviceManager and SecurityAlermHistoryManager singletons, which the app code also fills.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.CloudStandIn.call;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.HttpManager;
import com.zalnelin.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.zalnelin.ismartandroid2.mybroadcastreceiver.SecurityAlertReceiver;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The alarm history, filled from the cloud stand-in or by a pushed alarm. */
public class SecurityAlarmsTest extends CloudScreenBase {

	/** The gateway's report that its sensor went off. */
	private static void report(String gw, String dev) throws Exception {
		// The form body carries only the two MACs, under the keys gatewayMac and devMac.
		Map<String, String> alarm = new HashMap<String, String>();
		alarm.put("gatewayMac", gw);
		alarm.put("devMac", dev);
		// The path is appended to the ismart.cloud.url system property with no separator, so the
		// property must end with a slash.
		call(h -> HttpManager.getInstance().SendPostRequest(System.getProperty("ismart.cloud.url") + "api/security/ReportAlert", alarm, h));
	}

	/** The history screen once its rows show; returns the first row. */
	private View firstRow() throws Exception {
		// setup() runs the screen through create, start and resume, but the rows are loaded later,
		// so the list is polled below rather than read at once.
		SecurityAlermHistoryActivity screen = Robolectric.buildActivity(SecurityAlermHistoryActivity.class).setup().get();
		ListView rows = screen.findViewById(R.id.record_list);
		until(() -> rows.getVisibility() == View.VISIBLE);
		// Under Robolectric a ListView has no child views until it is laid out; populateItems
		// builds them so that getChildAt(0) returns a row instead of null.
		shadowOf(rows).populateItems();
		// Exactly one row is required, so an alarm stored twice, once from the cloud and once
		// locally, fails here.
		assertEquals(1, rows.getAdapter().getCount());
		return rows.getChildAt(0);
	}

	@Test
	public void anEmptyHistoryListsTheCloudsAlarms() throws Exception {
		// The account is registered and logged in before the device list is uploaded and G1 is
		// armed, so the cloud can tie the D1 report to a device named in room Hall.
		call(h -> RemoteUserService.RegisterUser(null, "zhou@example.com", "zhou", "secret1", h));
		call(h -> RemoteUserService.CheckLogin("zhou", "secret1", h));
		call(h -> RemoteUserService.UploadUserConfiguration("{\"device\":[{\"deviceAddr\":\"D1\",\"name\":\"Door\","
				+ "\"roomName\":\"Hall\",\"deviceType\":62001}]}", "1", h));
		call(h -> RemoteUserService.setSecurityDeviceStatus("G1", true, "100", h));
		report("G1", "D1");

		// The local history is empty at this point, so the row can only come from what the screen
		// fetched from the cloud.
		View row = firstRow();
		assertEquals(app.getString(R.string.smart_door), ((TextView) row.findViewById(R.id.record_type)).getText().toString());
		assertEquals("Hall", ((TextView) row.findViewById(R.id.record_room)).getText().toString());
		// The hint is hidden on this row fetched from the cloud, while the pushed row in the next
		// test shows it.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.versionHint).getVisibility());
		assertEquals(1, SecurityAlermHistoryManager.getInstance().getAllRecord().size());
	}

	@Test
	public void aPushedAlarmAddsAnUnreadRowThatTheHistoryMarksRead() throws Exception {
		// The device is registered locally so that the devMac in the pushed payload resolves to
		// room Hall.
		DeviceManager.getInstance().addDevice("00-12-4B-00-00-0B-01-01", 1, "DOOR", "Front door", "Hall");
		Intent push = new Intent(app, SecurityAlertReceiver.class).putExtra("action", 10001).putExtra("taskid", "t1")
				.putExtra("messageid", "m1").putExtra("payload",
						"{\"devMac\":\"00-12-4B-00-00-0B-01-01\",\"time\":\"2024-05-01 10:00:00 GMT\"}".getBytes());
		app.sendBroadcast(push);
		// The broadcast is delivered on the main looper, so it is idled before the unread count is
		// checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(1, SecurityAlermHistoryManager.getInstance().getUnReadRecord().size());

		View row = firstRow();
		// The unread pushed row shows the hint, and opening the history then empties the unread
		// list, which is awaited because that happens after the screen is built.
		assertEquals(View.VISIBLE, row.findViewById(R.id.versionHint).getVisibility());
		assertEquals("Hall", ((TextView) row.findViewById(R.id.record_room)).getText().toString());
		until(() -> SecurityAlermHistoryManager.getInstance().getUnReadRecord().isEmpty());
	}

	@Test
	public void armedGatewaysAlarmsArePushedAsNotificationsThatOpenTheHistory() throws Exception {
		String gw = "00-12-4B-00-00-0D-01-00", door = "00-12-4B-00-00-0D-01-01", motion = "00-12-4B-00-00-0D-01-02";
		loggedIn("qian", "secret1");
		home();
		// FIRST=false is the value the starting guide stores when it ends, so the splash screen is
		// expected to go straight to MainActivity.
		app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
		// main is kept so that, at the end, the test can check which screen it started.
		MainActivity main = open(MainActivity.class, started(open(SplashActivity.class, new Intent()), MainActivity.class));
		DeviceManager.getInstance().addDevice(door, 1, "DOOR", "Front door", "Hall");
		DeviceManager.getInstance().addDevice(motion, 1, "PIR_SENSOR", "Hall motion", "Hall");
		call(h -> RemoteUserService.setSecurityDeviceStatus(gw, true, "100", h));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// This report comes from a gateway that was never armed, so it must add neither a
		// notification nor an unread record; the count of 2 unread records below confirms this.
		report("00-12-4B-00-00-0D-02-00", door); // not armed
		report(gw, door);
		// Each wait finishes before the next report is sent, so the notifications arrive in a
		// known order.
		until(() -> shadowOf(notifications).size() == 1);
		report(gw, motion);
		until(() -> shadowOf(notifications).size() == 2);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		List<String> texts = new ArrayList<String>();
		for (Notification n : shown) {
			texts.add(shadowOf(n).getContentText().toString());
		}
		String last = app.getString(R.string.accpet_a_alert, "Hall motion", "");
		// containsAll checks both texts whatever order the notification manager lists them in.
		assertTrue(texts.containsAll(Arrays.asList(app.getString(R.string.accpet_a_alert, "Front door", ""), last)));
		assertEquals(2, SecurityAlermHistoryManager.getInstance().getUnReadRecord().size());

		// The latest alert's intent; each alert cancels the one before.
		shown.get(texts.indexOf(last)).contentIntent.send();
		// Sending the content intent must launch SecurityAlermHistoryActivity, and started checks
		// this against main.
		started(main, SecurityAlermHistoryActivity.class);
	}
}
