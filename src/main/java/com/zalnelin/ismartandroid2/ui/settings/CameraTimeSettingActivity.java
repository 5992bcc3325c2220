/*
 * Shows and sets a camera's clock through the ResetCameraUserTimeActivity base. Each resume calls
 * getCameraSystemParams; the answer arrives in datetimeParams, which stores the zone and NTP
 * values and shows the time. The sync button and a returned time zone both call setCameraDate with
 * the phone's current epoch seconds. A set-time response triggers a fresh read, so the display
 * follows the change.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.ui.activity.ResetCameraUserTimeActivity;
import com.zalnelin.ismartandroid2.ui.activity.TimeZoneActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * The camera's clock: shows its time and time zone; the button sets it to the phone's time, a tap
 * on the time picks another time zone (TimeZoneActivity).
 */
public class CameraTimeSettingActivity extends ResetCameraUserTimeActivity implements View.OnClickListener {

	private String did;
	private int vendor;
	private TextView timeView;
	private int tz;
	private int ntpEnable;
	/**
	 * Until the first answer, tz and ntpEnable are 0 and the server is empty, and a sync would
	 * send those values.
	 */
	private String ntpServer = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		did = getIntent().getStringExtra("strDID");
		vendor = getIntent().getIntExtra("vendor", 256);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		timeView = new TextView(this);
		timeView.setOnClickListener(this);
		Button sync = new Button(this);
		sync.setText(R.string.sync);
		sync.setOnClickListener(this);
		layout.addView(timeView);
		layout.addView(sync);
		setContentView(layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		getCameraSystemParams(did, 0, vendor);
	}

	@Override
	public void onClick(View v) {
		if (v == timeView) {
			startActivityForResult(new Intent(this, TimeZoneActivity.class), 1);
		} else {
			setCameraDate(did, (int) (System.currentTimeMillis() / 1000), tz, ntpEnable, ntpServer, vendor);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This checks for result code 1, not RESULT_OK. If the timeZone extra is missing, the
		// current tz is kept.
		if (resultCode == 1) {
			tz = data.getIntExtra("timeZone", tz);
			setCameraDate(did, (int) (System.currentTimeMillis() / 1000), tz, ntpEnable, ntpServer, vendor);
		}
	}

	@Override
	public void datetimeParams(String did, final int now, final int tz, int ntp_enable, String ntp_svr) {
		this.tz = tz;
		ntpEnable = ntp_enable;
		ntpServer = ntp_svr;
		// tz counts seconds west of Greenwich
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		// SimpleTimeZone expects milliseconds east of UTC, so the seconds-west value is negated
		// and scaled. For example, tz -28800 gives +28800000 ms, printed as +0800.
		format.setTimeZone(new SimpleTimeZone(-tz * 1000, ""));
		// Multiplying by 1000L keeps the product a long; an int multiply would overflow for any
		// time beyond about 24 days after 1970.
		runOnUiThread(() -> timeView.setText(format.format(new Date(now * 1000L))));
	}

	@Override
	public void setSystemParamsResult(String did, int paramType, int result) {
		// Only the set-time response triggers a re-read; other parameter results are ignored.
		if (paramType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIME_RESP) {
			getCameraSystemParams(did, 0, vendor);
		}
	}
}
