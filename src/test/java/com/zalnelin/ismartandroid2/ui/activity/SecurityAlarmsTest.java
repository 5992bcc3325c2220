package com.zalnelin.ismartandroid2.ui.activity;

import static com.zalnelin.ismartandroid2.CloudStandIn.call;
import static com.zalnelin.ismartandroid2.GatewayStandIn.until;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.CloudStandIn;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.HttpManager;
import com.zalnelin.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.zalnelin.ismartandroid2.mybroadcastreceiver.SecurityAlertReceiver;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.stubs.CloudServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm history, filled from the cloud stand-in or by a pushed alarm. */
@RunWith(RobolectricTestRunner.class)
public class SecurityAlarmsTest {

	private final iSmartApplication app = (iSmartApplication) RuntimeEnvironment.getApplication();

	/** The history screen once its rows show; returns the first row. */
	private View firstRow() throws Exception {
		SecurityAlermHistoryActivity screen = Robolectric.buildActivity(SecurityAlermHistoryActivity.class).setup().get();
		ListView rows = screen.findViewById(R.id.record_list);
		until(() -> rows.getVisibility() == View.VISIBLE);
		shadowOf(rows).populateItems();
		assertEquals(1, rows.getAdapter().getCount());
		return rows.getChildAt(0);
	}

	@Test
	public void anEmptyHistoryListsTheCloudsAlarms() throws Exception {
		CloudServer cloud = CloudStandIn.start();
		try {
			call(h -> RemoteUserService.RegisterUser(null, "zhou@example.com", "zhou", "secret1", h));
			call(h -> RemoteUserService.CheckLogin("zhou", "secret1", h));
			call(h -> RemoteUserService.UploadUserConfiguration("{\"device\":[{\"deviceAddr\":\"D1\",\"name\":\"Door\","
					+ "\"roomName\":\"Hall\",\"deviceType\":62001}]}", "1", h));
			call(h -> RemoteUserService.setSecurityDeviceStatus("G1", true, "100", h));
			Map<String, String> alarm = new HashMap<String, String>();
			alarm.put("gatewayMac", "G1");
			alarm.put("devMac", "D1");
			call(h -> HttpManager.getInstance().SendPostRequest(System.getProperty("ismart.cloud.url") + "api/security/ReportAlert", alarm, h));

			View row = firstRow();
			assertEquals(app.getString(R.string.smart_door), ((TextView) row.findViewById(R.id.record_type)).getText().toString());
			assertEquals("Hall", ((TextView) row.findViewById(R.id.record_room)).getText().toString());
			assertEquals(View.INVISIBLE, row.findViewById(R.id.versionHint).getVisibility());
			assertEquals(1, SecurityAlermHistoryManager.getInstance().getAllRecord().size());
		} finally {
			CloudStandIn.stop(cloud);
		}
	}

	@Test
	public void aPushedAlarmAddsAnUnreadRowThatTheHistoryMarksRead() throws Exception {
		DeviceManager.getInstance().addDevice("00-12-4B-00-00-0B-01-01", 1, "DOOR", "Front door", "Hall");
		Intent push = new Intent(app, SecurityAlertReceiver.class).putExtra("action", 10001).putExtra("taskid", "t1")
				.putExtra("messageid", "m1").putExtra("payload",
						"{\"devMac\":\"00-12-4B-00-00-0B-01-01\",\"time\":\"2024-05-01 10:00:00 GMT\"}".getBytes());
		app.sendBroadcast(push);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, SecurityAlermHistoryManager.getInstance().getUnReadRecord().size());

		View row = firstRow();
		assertEquals(View.VISIBLE, row.findViewById(R.id.versionHint).getVisibility());
		assertEquals("Hall", ((TextView) row.findViewById(R.id.record_room)).getText().toString());
		until(() -> SecurityAlermHistoryManager.getInstance().getUnReadRecord().isEmpty());
	}
}
