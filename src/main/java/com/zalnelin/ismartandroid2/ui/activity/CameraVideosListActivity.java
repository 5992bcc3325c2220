/*
 * Lists the recordings on the camera and plays a chosen one; one class plays both roles. Started
 * with event_time2, it only hosts CameraPalyRecordFragment. Otherwise, while resumed, it registers
 * as the shared camera's callback and asks for the event list. The reply is parsed on the UI
 * thread into the parallel lists recordTimes and recordList. A tap starts the same screen again
 * with the login and the chosen record's time bytes.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.camera.AbstractCamera;
import com.zalnelin.ismartandroid2.camera.CameraCallBackInterface;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.ui.fragment.CameraPalyRecordFragment;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recordings on the camera's SD card; a tap plays one in a new instance of this screen, which
 * then hosts CameraPalyRecordFragment (extras view_acc, view_pwd, event_time2).
 */
public class CameraVideosListActivity extends FragmentActivity implements CameraCallBackInterface,
		AdapterView.OnItemClickListener {

	/**
	 * Stays null in the playback role, which is why onResume and onPause test it.
	 */
	private AbstractCamera camera;
	private ArrayAdapter<String> recordList;
	/**
	 * Holds the raw 8-byte time of each row, at the same index as recordList, so a click position
	 * indexes both.
	 */
	private final List<byte[]> recordTimes = new ArrayList<byte[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The return skips setting camera and recordList, so the playback instance never sends
		// list requests.
		if (getIntent().hasExtra("event_time2")) {
			setContentView(R.layout.activity_camera_container);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.full_screen_container, new CameraPalyRecordFragment()).commit();
			return;
		}
		camera = ((iSmartApplication) getApplication()).getCamera();
		recordList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(recordList);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera != null) {
			camera.setCallBackInterface(this);
			// Sent on every resume, so returning from playback fetches the list again.
			camera.sendIOCtrl(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Unregistering stops replies that arrive after pause from reaching this screen.
			camera.setCallBackInterface(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Copying the starting intent keeps its component and every extra it carried. The new
		// instance is therefore this class, and adding event_time2 puts it in the playback role.
		Intent intent = new Intent(getIntent());
		intent.putExtra("view_acc", getIntent().getStringExtra("username"));
		intent.putExtra("view_pwd", getIntent().getStringExtra("password"));
		intent.putExtra("event_time2", recordTimes.get(position));
		startActivity(intent);
	}

	/** The list reply: count at byte 10, then 12 bytes per record starting with its STimeDay. */
	@Override
	public void callBackIOCtrlData(com.tutk.IOTC.Camera cam, int avChannel, int type, final byte[] data) {
		if (type != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP) {
			return;
		}
		// The reply comes in on the camera's thread, but adapters must change on the UI thread.
		// Clearing both lists first makes each reply replace the rows instead of adding to them.
		runOnUiThread(() -> {
			recordTimes.clear();
			recordList.clear();
			// The count is read unsigned, so a byte of 0xC8 gives 200, not -56. Record i has its
			// time at bytes 12+12i through 19+12i: record 0 uses 12..19 and record 1 uses 24..31.
			for (int i = 0; i < (data[10] & 0xFF); i++) {
				byte[] time = Arrays.copyOfRange(data, 12 + 12 * i, 20 + 12 * i);
				recordTimes.add(time);
				recordList.add(new AVIOCTRLDEFs.STimeDay(time).getLocalTime());
			}
		});
	}

	/**
	 * The remaining callbacks carry nothing this screen shows, so they are left empty.
	 */
	@Override
	public void callBackVideoBitmap(Bitmap bmp) {
	}

	@Override
	public void callBackConnectionInfo(int type) {
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
			int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4,
			int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
			int mode, int channel, int bEnd, byte[] ssidByte) {
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {
	}
}
