/*
 * Runs the ceiling-lamp pairing screen. Each of four match or unmatch buttons builds an 8-byte
 * frame for one key and the device address, shows an overlay, and starts a background thread that
 * resends the frame every second. Each click rewrites the shared byteArr and times, copies the
 * frame into sendArr, and replaces sendThread so any earlier loop ends. The overlay's back button,
 * the screen's back button and onPause clear flag to stop sending, and onResume restarts the loop
 * if the overlay is still showing. Frames go out through irdev, which onServiceConnected creates.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.IRDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.Logger.Glog;

public class CellingLampMatchActivity extends BaseControlActivity implements
		View.OnClickListener {

	IRDevice irdev;
	iSmartApplication isapp;
	private DeviceModel deviceModel;
	private Button buttonOneMatch; // 任意键匹配按键1
	private Button buttonSecondMatch; // 任意键匹配按键2
	private Button buttonThirdMatch;// 任意键匹配按键3
	private Button buttonFourMatch; // 任意键匹配按键4
	private Button buttonOneDisMatch;// 任意键取消匹配按键1
	private Button buttonSecondDisMatch;// 任意键取消匹配按键2
	private Button buttonThirdDisMatch;// 任意键取消匹配按键3
	private Button buttonFourDismatch;// 任意键取消匹配按键4
	private String address;
	/**
	 * Working buffer for the frame. Each click overwrites it, so the loop sends the sendArr copy
	 * instead of this array.
	 */
	byte[] byteArr = new byte[8];
	/**
	 * Sends per one-second round: 1 for match keys, 5 for unmatch keys, and 0 once sending stops.
	 */
	int times;
	private FrameLayout celling_lamp_match_framelayout;
	private View view;
	private TextView textView;
	private volatile boolean flag = false;
	private volatile byte[] sendArr;
	/**
	 * Only the thread stored here may keep looping. Storing a new thread makes the previous one
	 * leave its loop at its next check.
	 */
	private volatile Thread sendThread;
	/**
	 * Loops until flag is cleared or a newer send thread replaces it: every second it sends the
	 * sendArr copy made at the last click times times. Exceptions, including
	 * an interrupted sleep, are swallowed and the loop keeps going.
	 */
	Runnable runSend = new Runnable() {

		@Override
		public void run() {
			Glog.V("LZP", "Start Send");
			while (flag && Thread.currentThread() == sendThread) {
				try {
					Thread.sleep(1000);
					for (int i = 0; i < times; i++) {
						Glog.V("LZP", "i:" + i + " byteArr:" + byteArr[2]);
						irdev.sendCellingLampCMD(sendArr);
					}
				} catch (Exception e) {
				}
			}
			Glog.V("LZP", "Stop Send");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celling_lamp_match);
		isapp = (iSmartApplication) getApplication();
		deviceModel = (DeviceModel) this.getIntent().getExtras()
				.getSerializable("deviceinfo");
		Glog.V("LZP", "devicesInfo:" + deviceModel.toString());
		// Turned into two bytes that fill frame bytes 5 and 6 on each click.
		address = deviceModel.getRcdeviceaddr();

		celling_lamp_match_framelayout = (FrameLayout) this
				.findViewById(R.id.celling_lamp_match_framelayout);
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.celling_lamp_framelayout_part, null,
				false);
		Button button = (Button) view.findViewById(R.id.back);
		button.setOnClickListener(this);
		// The overlay starts hidden. Its visibility also tells onResume whether a send loop was
		// active before the pause.
		view.setVisibility(View.GONE);
		celling_lamp_match_framelayout.addView(view);
		buttonOneMatch = (Button) findViewById(R.id.firtst_button);
		buttonOneDisMatch = (Button) findViewById(R.id.dismatch_firtst_button);
		buttonSecondMatch = (Button) findViewById(R.id.second_button);
		buttonSecondDisMatch = (Button) findViewById(R.id.dismatch_second_button);
		buttonThirdMatch = (Button) findViewById(R.id.third_button);
		buttonThirdDisMatch = (Button) findViewById(R.id.dismatch_third_button);
		buttonFourMatch = (Button) findViewById(R.id.four_button);
		buttonFourDismatch = (Button) findViewById(R.id.dismatch_four_button);
		buttonOneMatch.setOnClickListener(this);
		buttonOneDisMatch.setOnClickListener(this);
		buttonSecondMatch.setOnClickListener(this);
		buttonSecondDisMatch.setOnClickListener(this);
		buttonThirdMatch.setOnClickListener(this);
		buttonThirdDisMatch.setOnClickListener(this);
		buttonFourMatch.setOnClickListener(this);
		buttonFourDismatch.setOnClickListener(this);
		ImageButton back = (ImageButton) this.findViewById(R.id.backBtn);
		back.setOnClickListener(this);
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {

	}

	@Override
	protected void callbackFail(Packet dataPacket) {

	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// The IRDevice is built once. On later reconnects only its sequence handler is replaced
		// with the new mSeqH.
		if (irdev == null) {
			this.getIntent().getExtras();
			irdev = new IRDevice(isapp, mSeqH, deviceModel);
			irdev.setContext(this);
		} else {
			irdev.seqH = mSeqH;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing flag makes the running send loop exit at its next check while the screen is
		// paused.
		flag = false;
		if (irdev != null) {
			irdev.stopStatus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes with the sendArr and times kept from the last click.
		if (view.getVisibility() == View.VISIBLE) {
			flag = true;
			sendThread = new Thread(runSend);
			sendThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Set before the switch, and the cases that stop sending set it back to false.
		flag = true;// 用于连续发送数据
		byteArr[0] = 0x53;// 包头
		byteArr[1] = 0x50;

		switch (v.getId()) {
		case R.id.four_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = (byte) 0x22;// 用于区分哪个按键
			break;
		case R.id.third_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = (byte) 0x27;
			break;
		case R.id.second_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = (byte) 0x2D;
			break;
		case R.id.firtst_button:
			view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = (byte) 0x28;
			break;
		case R.id.dismatch_four_button:
			view.setVisibility(View.VISIBLE);
			times = 5;// 取消匹配时每轮发送5次
			byteArr[2] = (byte) 0x22;
			break;
		case R.id.dismatch_third_button:
			view.setVisibility(View.VISIBLE);
			times = 5;
			byteArr[2] = (byte) 0x27;
			break;
		case R.id.dismatch_second_button:
			view.setVisibility(View.VISIBLE);
			times = 5;
			byteArr[2] = (byte) 0x2D;
			break;
		case R.id.dismatch_firtst_button:
			view.setVisibility(View.VISIBLE);
			times = 5;
			byteArr[2] = (byte) 0x28;
			break;
		// Returns before the frame is built, so no new send thread starts.
		case R.id.back:
			times = 0;
			flag = false;
			view.setVisibility(View.GONE);
			return;
		// flag stays false, so the thread started at the end of this method leaves its loop
		// without sending.
		case R.id.backBtn:
			flag = false;// 为true的时候用于不断循环发命令
			times = 0;
			finish();
			break;
		default:
			flag = false;// 为true的时候用于不断循环发命令
			times = 0;
			break;
		}
		byteArr[3] = 0x00;
		byteArr[4] = 0x00;
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = addTemp[0];// 设备地址高位
		byteArr[6] = addTemp[1];// 设备地址低位
		// 校验和
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
				+ byteArr[4] + byteArr[5] + byteArr[6]);
		GLog.v("LZP", "Short Click byteArr:" + byteArr[2]);
		// A copy, so a later click that rewrites byteArr cannot change a frame the loop is already
		// sending.
		sendArr = byteArr.clone();
		sendThread = new Thread(runSend);
		sendThread.start();
	}
}
