/*
 * Shows the camera's current network in a list header and the scanned networks as rows below it.
 * Each resume clears the rows, then requests the current Wi-Fi and a scan. The base class delivers
 * the answers on the UI thread to WifiParams and WifiScanResult, one network per call. Tapping a
 * row asks for its password, and a result code of 1 sends the name and password to the camera
 * through setWifi.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.ui.activity.CameraChangeWifiActivity;

/**
 * The camera's Wi-Fi: the network it uses on top, the networks it finds below. Picking one asks
 * for its password (CameraChangeWifiActivity) and moves the camera to it.
 */
public class CameraWifiSettingActivity extends CameraWifiScanControlActivity implements
		AdapterView.OnItemClickListener {

	private TextView currentWifi;
	private ArrayAdapter<String> wifiList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		currentWifi = new TextView(this);
		// The header takes list position 0, so adapter row i is position i+1; getItemAtPosition
		// accounts for that offset.
		list.addHeaderView(currentWifi);
		wifiList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(wifiList);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onResume() {
		super.onResume();
		wifiList.clear();
		getWifiParams();
		scanWifi();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String ssid = (String) parent.getItemAtPosition(position);
		// A header added without data yields null here, so tapping the current network does
		// nothing.
		if (ssid != null) {
			Intent intent = new Intent(this, CameraChangeWifiActivity.class);
			intent.putExtra("wifiName", ssid);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This checks for result code 1, not RESULT_OK, which is -1.
		if (resultCode == 1) {
			setWifi(data.getStringExtra("wifiName"), data.getStringExtra("wifiPwd"));
		}
	}

	@Override
	public void WifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1, int mode,
			int channel, int bEnd, byte[] ssidByte) {
		// Results are appended as they arrive, so an SSID reported twice appears as two rows.
		wifiList.add(ssid);
	}

	@Override
	public void WifiParams(String did, int enable, String ssid, int channel, int mode, int authtype, int encryp,
			int keyformat, int defkey, String key1, String key2, String key3, String key4, int key1_bits,
			int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
		currentWifi.setText(ssid);
	}

	@Override
	public void PPPPMsgNotifyData(String did, int type, int param) {
	}

	@Override
	public void SetSystemParamsResult(String did, int paramType, int result) {
	}

	@Override
	public void sendCameraVideoData(byte[] data) {
	}
}
