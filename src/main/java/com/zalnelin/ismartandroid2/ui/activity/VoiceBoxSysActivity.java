/*
 * Runs a data sync to a robot or voice box over TCP and shows progress with a spinning image and a
 * tips line. A click first needs the device IP, which callbackSuccess records. SendMessageToServer
 * then connects on a worker thread, starts the receive runnable on a second thread and writes one
 * framed payload. Both threads post result codes to mHandle, which resets the button, animation
 * and status polling on the UI thread. The shared flag keeps the receive loop alive and is cleared
 * by a final reply, an error or DisConnectToServer.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.RobotDevice;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class VoiceBoxSysActivity extends BaseControlActivity implements
		View.OnClickListener {

	private static final byte COMMAND = 0x02;
	private RobotDevice device;
	private LinearLayout notificationLy;

	protected DeviceModel deviceMap;

	private Button sysBtn;

	private TextView tips;

	/**
	 * While true, device callbacks only record the IP and toggle the notification. onClick sets it
	 * false so that the next callback posts SUCCESS or FILED.
	 */
	private boolean scanVoiceBoxAuto = true;

	private RotateAnimation rotateAnimation;

	private ImageView img;

	private RotateDrawable rotateDrawable;

	private Socket scoket;

	private InputStream in;

	private OutputStream osSend;

	/**
	 * Reassembly state for one reply frame: bytes gathered so far, how many have arrived, and the
	 * total length decoded from the first four bytes (0 until known).
	 */
	byte[] bufferReceive;
	int currentPoint = 0;
	int receiveLength = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_box_sys);
		device = new RobotDevice(this);
		// The activity must be started with a DeviceModel extra under "deviceinfo"; without extras
		// this line throws.
		deviceMap = (DeviceModel) getIntent().getExtras().getSerializable(
				"deviceinfo");

		// -----------基础资料---------//
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceMap.getName());

		tips = (TextView) findViewById(R.id.tips);

		TextView textShow = (TextView) findViewById(R.id.text);
		if ("ROBOT".equals(deviceMap.getDevicetype())) {
			String hint = String.format(
					getString(R.string.please_sys_data),
					getString(R.string.add_robot));
			textShow.setText(hint);
		} else if ("VOICE_BOX".equals(deviceMap.getDevicetype())) {
			String hint = String.format(
					getString(R.string.please_sys_data),
					getString(R.string.voice_box));
			textShow.setText(hint);
		}
		device.setDeviceMac(ConvertUtils.boxAddrStringToByteArray(deviceMap
				.getRcdeviceaddr()));

		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		sysBtn = (Button) findViewById(R.id.sysBtn);
		sysBtn.setOnClickListener(this);

		// 图片动画
		img = (ImageView) findViewById(R.id.image_sys);
		rotateDrawable = (RotateDrawable) img.getDrawable();

		// 36000 degrees over 100000 ms is one full turn per second, repeated 100 times until a
		// handler case cancels it.
		rotateAnimation = new RotateAnimation(0.0f, 36000.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(100);
		rotateAnimation.setDuration(100000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Passes the inherited sequence number to the device before acknowledging and starting
		// status polling; the same mSeqH is later written into the outgoing frame and checked in
		// replies.
		device.setSeqH(mSeqH);
		device.sentAckToBox(mSeqH);
		device.startStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Status polling only runs while the activity is in front; onServiceConnected and the
		// handler's result cases restart it.
		device.stopStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		case R.id.sysBtn:

			tips.setText("");
			// 按钮没有点击事件,并为半透明
			ViewHelper.setAlpha(sysBtn, 0.5f);
			sysBtn.setClickable(false);
			// 同步动画开始
			img.startAnimation(rotateAnimation);

			// A known IP lets the sync start at once. Otherwise polling stops and sentAckToBox is
			// called, and the result then waits on callbackSuccess or callbackFail.
			if (device.getIp() != null) {
				GLog.v("LZP", "已经查询到IP");
				mHandle.sendEmptyMessage(SUCCESS);
			} else {
				GLog.v("LZP", "没有查询到IP");
				scanVoiceBoxAuto = false;
				device.stopStatus();
				device.sentAckToBox(mSeqH);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Message codes for mHandle.
	 */
	public static final int FILED = 0;
	public static final int SUCCESS = 1;
	public static final int CONNECTED_FALED = 2;
	public static final int SYS_SUCCESS = 3;
	public static final int SYS_FAILED = 4;

	/**
	 * Created on the activity's main thread, so the worker threads' result codes are handled where
	 * the views can be touched.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:

				SendMessageToServer();
				break;

			case CONNECTED_FALED:
				// CONNECTED_FALED and FILED end before any socket is open, so unlike the SYS_
				// cases they do not call DisConnectToServer.
				scanVoiceBoxAuto = true;
				device.startStatus();
				// 同步结束，设置按钮可用
				ViewHelper.setAlpha(sysBtn, 1f);
				sysBtn.setClickable(true);
				rotateAnimation.cancel();
				tips.setText(R.string.connected_failed);
				break;

			case FILED:
				scanVoiceBoxAuto = true;
				device.startStatus();
				// 同步结束，设置按钮可用
				ViewHelper.setAlpha(sysBtn, 1f);
				sysBtn.setClickable(true);
				rotateAnimation.cancel();
				tips.setText(R.string.network_has_no_voice_box);
				break;

			case SYS_FAILED:
				// The SYS_ cases come after a connection was made, so they also close the socket,
				// which ends the receive loop if it is still blocked.
				scanVoiceBoxAuto = true;
				device.startStatus();
				// 同步结束，设置按钮可用
				ViewHelper.setAlpha(sysBtn, 1f);
				sysBtn.setClickable(true);
				DisConnectToServer();
				rotateAnimation.cancel();
				tips.setText(R.string.sync_error);
				break;
			case SYS_SUCCESS:
				scanVoiceBoxAuto = true;
				device.startStatus();
				// 同步结束，设置按钮可用
				ViewHelper.setAlpha(sysBtn, 1f);
				sysBtn.setClickable(true);
				DisConnectToServer();
				rotateAnimation.cancel();
				tips.setText(R.string.sync_success);
				break;

			}
		};
	};
	/**
	 * Shared between the sender, the receive thread and the UI thread. The receive loop runs while
	 * it is true.
	 */
	private boolean flag = false;

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		// The IP is stored on every callback, so a later click can skip the lookup.
		device.setIp(dataPacket.getDestIp());

		if (!scanVoiceBoxAuto) {
			mHandle.sendEmptyMessage(SUCCESS);
		}

		ConvertUtils.hideNotification(notificationLy);
	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		// A failed lookup ends the sync only when a click is waiting for it.
		if (!scanVoiceBoxAuto) {
			mHandle.sendEmptyMessage(FILED);
		}
		ConvertUtils.showNotification(notificationLy, -1, 0, true);
	}

	public boolean ConnectToServer() {
		boolean flag = false;
		try {
			int port = 3300;
			// Blocking connect to port 3300, run only from the sender thread because network calls
			// are not allowed on the main thread. It returns false instead of throwing.
			scoket = new Socket(device.getIp(), port);
			GLog.v("LZP", "Connected Host:" + device.getIp());
			flag = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public void onDestroy() {
		Log.v("LZP", "onDestory");
		super.onDestroy();
		// Closing the socket stops the receive thread, and clearing the handler queue keeps queued
		// results from touching views after destroy.
		DisConnectToServer();
		mHandle.removeCallbacksAndMessages(null);
	}

	public void DisConnectToServer() {
		try {
			// Clearing flag before closing means the receive thread's IOException from the closed
			// socket posts no extra SYS_FAILED.
			flag = false;
			if (null != scoket && !scoket.isClosed()) {
				scoket.close();
			}

			if (null != osSend) {
				osSend.flush();
				osSend.close();
			}
			if (null != in) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void SendMessageToServer() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					if (ConnectToServer()) {
						GLog.v("LZP", "开始发送数据");
						// Must be true before the receive thread starts, or its loop would exit at
						// once.
						flag = true;

						// Reset before each sync so a previous reply's bytes and length do not
						// count toward this one.
						bufferReceive = new byte[1024];
						currentPoint = 0;
						receiveLength = 0;
						new Thread(receive).start();
						// -----------获取数据准备发送----------//
						SysData sysData = new SysData(VoiceBoxSysActivity.this);
						osSend = scoket.getOutputStream();
						byte[] des = sysData.getAllData().toString().getBytes();
						// The frame is a 12-byte header plus payload. For a 100-byte payload the
						// first four bytes hold 112, bytes 4 to 7 hold 0x01, 0x02, mSeqH and 0x01,
						// and bytes 8 to 11 hold 100.
						byte[] buffer = new byte[des.length + 12];

						int bufferLength = buffer.length;
						int desLength = des.length;
						byte[] desLengthByte = ConvertUtils
								.intToBytes2(desLength);
						byte[] bufferLengthByte = ConvertUtils
								.intToBytes2(bufferLength);

						System.arraycopy(bufferLengthByte, 0, buffer, 0, 4);
						buffer[4] = (byte) 0x01;
						buffer[5] = (byte) 0x02;
						buffer[6] = mSeqH;
						buffer[7] = (byte) 0x01;

						System.arraycopy(desLengthByte, 0, buffer, 8, 4);
						System.arraycopy(des, 0, buffer, 12, des.length);
						GLog.v("LZP", "buffer.length:" + buffer.length);

						osSend.write(buffer, 0, buffer.length);

						osSend.flush();
					} else {
						mHandle.sendEmptyMessage(CONNECTED_FALED);
						Log.v("LZP", "connect failed");
					}

				} catch (IOException e) {
					// A failed stream or write ends the sync the same way as a bad reply.
					mHandle.sendEmptyMessage(SYS_FAILED);
					e.printStackTrace();
					System.out.println(" SendMessageToServer IOException===");
				}
			}
		});
		t.start();
	}

	private Runnable receive = new Runnable() {

		@Override
		public void run() {
			GLog.v("LZP", "开启接收数据线程");
			while (flag) {
				if (null == scoket) {

				} else {
					if (scoket.isClosed()) {
						GLog.v("LZP", "scoket 已关闭");
						flag = false;
						return;
					}
					if (scoket.isConnected()) {
						try {
							GLog.v("LZP", "开始读取数据");
							in = scoket.getInputStream();
							byte[] buffer = new byte[1024];
							// Blocks until data arrives or the socket is closed. The chunk is
							// appended to bufferReceive until a whole frame is present.
							int readNumber = in.read(buffer);
							if (-1 != readNumber) {

								// The reply must fit in 1024 bytes; a chunk that would pass that
								// ends the sync instead of overflowing the copy.
								if (readNumber > bufferReceive.length
										- currentPoint) {
									GLog.v("LZP", "数据长度超出缓冲区");
									flag = false;
									mHandle.sendEmptyMessage(SYS_FAILED);
									return;
								}
								System.arraycopy(buffer, 0, bufferReceive,
										currentPoint, readNumber);
								GLog.v("LZP", "读取" + readNumber + "位数据");
								currentPoint += readNumber;

								if (receiveLength == 0) {
									// The length is decoded only after more than four bytes
									// arrive, so exactly four bytes wait for the next read.
									if (currentPoint > 4) {
										byte[] lengthByte = new byte[4];
										System.arraycopy(bufferReceive, 0,
												lengthByte, 0, 4);
										receiveLength = ConvertUtils
												.byteToInt2(lengthByte);
										GLog.v("LZP", "数据读取长度>4  receiveLength:"
												+ receiveLength);
										if (receiveLength < 0
												|| receiveLength > bufferReceive.length) {
											GLog.v("LZP", "数据长度超出缓冲区");
											flag = false;
											mHandle.sendEmptyMessage(SYS_FAILED);
											return;
										}
									}
								}
								// If the declared length is 20 and 12 bytes have arrived, the loop
								// reads again. After 8 more, currentPoint equals 20 and the frame
								// is checked.
								if (currentPoint != receiveLength
										|| currentPoint == 0) {
									GLog.v("LZP", "数据未读取完毕");
									continue;
								}
								GLog.v("LZP", "读取数据完毕:" + receiveLength);
								GLog.v("LZP", bufferReceive[0] + " "
										+ bufferReceive[1] + bufferReceive[2]
										+ bufferReceive[3] + bufferReceive[4]
										+ bufferReceive[5]);
								// Only a reply carrying this session's sequence number with 1 in
								// byte 7 is evaluated. In byte 8, 0 means success, 1 resets the
								// counters so reading continues with the next frame, and any other
								// value means failure.
								if (bufferReceive[6] == mSeqH
										&& bufferReceive[7] == (byte) 1) {
									if (bufferReceive[8] == (byte) 0) {
										flag = false;
										mHandle.sendEmptyMessage(SYS_SUCCESS);
									} else if (bufferReceive[8] == (byte) 1) {
										currentPoint = 0;
										receiveLength = 0;
									} else {
										flag = false;
										mHandle.sendEmptyMessage(SYS_FAILED);
									}
								}
							} else {
								GLog.v("LZP", "读取错误");
								flag = false;
								mHandle.sendEmptyMessage(SYS_FAILED);

							}
						} catch (IOException e) {
							System.out.println(" receive IOException===");
							e.printStackTrace();
							// Reports failure only if nothing else has ended the sync, so one sync
							// never posts two results.
							if (flag) {
								flag = false;
								mHandle.sendEmptyMessage(SYS_FAILED);
							}

						}
					} else {
						GLog.v("LZP", "scoket 未连接");
					}
				}

			}
		}
	};
}
