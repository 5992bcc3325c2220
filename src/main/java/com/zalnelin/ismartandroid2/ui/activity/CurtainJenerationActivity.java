/*
 * Drives the control screen for one or two curtain motors, the first tracked as cloth and the
 * second as yarn, whose addresses come from the base class as one MAC or two joined by "&".
 * Packets reach callbackSuccess or callbackFail, isCurrentDevice maps their source to motor 0 or
 * 1, status query replies move the seek bars and touch views, and failures show a notification.
 * Dragging a seek bar pauses status polling so replies can't move the bar mid-drag, and the final
 * position is sent when the drag ends. Touch views report back through the CurtainViewInterface
 * callbacks and are handled the same way.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.ui.widge.CurtainFlodingView;
import com.zalnelin.ismartandroid2.ui.widge.CurtainRoolTouchView;
import com.zalnelin.ismartandroid2.ui.widge.CurtainRoolView;
import com.zalnelin.ismartandroid2.ui.widge.CurtainTouchView;
import com.zalnelin.ismartandroid2.ui.widge.CurtainViewInterface;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

public class CurtainJenerationActivity extends CurtainSecondJenerationControlActivity implements SeekBar.OnSeekBarChangeListener, CurtainViewInterface {

	private FrameLayout framelayout;
	private SeekBar seekyarnBar;
	
	String deviceType;

	private boolean isUserTouch = false;// 是否用于用户触摸调节处于touch状态

	/**
	 * Per-motor link state: a status reply sets it true and a failure sets it false, and both must
	 * be true before the notification is hidden.
	 */
	private boolean isConnectedCloth = false;
	private boolean isConnectedSha = false;

	public ImageView imgSignal;

	private TextView notification;

	private LinearLayout notificationLy;

	private SeekBar seekClothBar;

	/**
	 * Time of the last refresh by a seek bar change, in milliseconds; zero until the first change.
	 */
	private long time = 0;

	CurtainRoolView roolview;
	CurtainFlodingView flodingView;
	CurtainFlodingView flodingYarnView;

	/**
	 * Tags that touch views pass to returnTouchResult: FROM_ONTOUCH addresses the first motor and
	 * FROM_OTHER the second.
	 */
	public static final int FROM_ONTOUCH = 0;
	public static final int FROM_OTHER = 1;
	CurtainTouchView flodingTouchClothView;
	CurtainRoolTouchView roolTouchYarnView;
	CurtainRoolTouchView roolTouchClothView;
	CurtainRoolView roolYarnView;

	/**
	 * Motor indexes as returned by isCurrentDevice, which is the position of the packet's source
	 * in the "&"-separated address.
	 */
	public static final int FIRST_ELEC = 0;
	public static final int SECOND_ELEC = 1;

	CurtainTouchView flodingTouchYarnView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must come first, because it reads deviceModel and addressTemp from the
		// intent and every later step uses them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curtain_jeneration);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		mainTitle.setText(deviceModel.getName());

		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		notification = (TextView) findViewById(R.id.notification);
		framelayout = (FrameLayout) findViewById(R.id.framelayout);

		imgSignal = (ImageView) findViewById(R.id.img_signal);

		// A single address means there is no second motor, so the yarn flag is preset to true and
		// the cloth motor alone decides whether the notification clears; seekyarnBar then stays
		// hidden and null.
		if (!(addressTemp.split("&").length > 1)) {
			isConnectedSha = true;
		} else {
			findViewById(R.id.seekYarnBarLin).setVisibility(View.VISIBLE);
			seekyarnBar = (SeekBar) findViewById(R.id.seek_yarn_Bar);
			seekyarnBar.setOnSeekBarChangeListener(this);
		}
		seekClothBar = (SeekBar) findViewById(R.id.seekClothBar);
		seekClothBar.setOnSeekBarChangeListener(this);
		deviceType = deviceModel.getDevicetype();
		initView(deviceType);

		Button timmingBtn = (Button) findViewById(R.id.timing_Btn);
		timmingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurtainJenerationActivity.this, CurtainTimmingActivity.class);
				// Passes this screen's own extras on, so the timer screen receives the same device
				// info.
				Bundle bundle = CurtainJenerationActivity.this.getIntent().getExtras();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows and wires only the touch views for the device type; an unknown type leaves all of them
	 * hidden and their fields null, and the return value is always null.
	 */
	private View initView(String deviceType) {
		if ("CURTAIN_ROLL_SINGLE".equals(deviceType)) {
			roolTouchClothView = (CurtainRoolTouchView) findViewById(R.id.bitmapmesh_second_rool);
			roolTouchClothView.setVisibility(View.VISIBLE);
			roolTouchClothView.setCurtainViewInterface(this);
		} else if ("CURTAIN_ROLL_DOUBLE".equals(deviceType)) {
			roolTouchClothView = (CurtainRoolTouchView) findViewById(R.id.bitmapmesh_second_rool);
			roolTouchClothView.setVisibility(View.VISIBLE);
			roolTouchYarnView = (CurtainRoolTouchView) findViewById(R.id.bitmapmesh_rool);
			roolTouchYarnView.setVisibility(View.VISIBLE);
			roolTouchYarnView.setCurtainViewInterface(this);
			roolTouchClothView.setCurtainViewInterface(this);
		} else if ("CURTAIN_OPENCLOSE_SINGLE".equals(deviceType) || "CURTAIN_ELEC".equals(deviceType)) {
			flodingTouchClothView = (CurtainTouchView) findViewById(R.id.bitmapmesh_second);
			flodingTouchClothView.setCurtainViewInterface(this);
			flodingTouchClothView.setVisibility(View.VISIBLE);
		} else if ("CURTAIN_OPENCLOSE_DOUBLE".equals(deviceType)) {
			flodingTouchYarnView = (CurtainTouchView) findViewById(R.id.bitmapmesh);
			flodingTouchClothView = (CurtainTouchView) findViewById(R.id.bitmapmesh_second);
			flodingTouchClothView.setCurtainViewInterface(this);
			flodingTouchClothView.setVisibility(View.VISIBLE);
			flodingTouchYarnView.setCurtainViewInterface(this);
			flodingTouchYarnView.setVisibility(View.VISIBLE);
		}

		return null;

	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		super.callbackFail(dataPacket);
		// -1 means the packet came from neither motor, so it is ignored.
		int number = isCurrentDevice(dataPacket);
		if (number != -1) {
			if (number == FIRST_ELEC) {
				isConnectedCloth = false;
			} else if (number == SECOND_ELEC) {
				isConnectedSha = false;
			}

			if (!isConnectedCloth || !isConnectedSha) {
				callbackSet(false, dataPacket);
			} else {
				return;
			}

			// When both motors are down neither branch matches, so the text is the tip alone;
			// spaces are removed from the motor name before the tip is appended.
			String value = "";
			if (!isConnectedCloth && isConnectedSha) {
				// 内帘连接失败
				value = getResources().getString(R.string.curtain_cloth_string).replace(" ", "");
			} else if (!isConnectedSha && isConnectedCloth) {
				// 纱帘连接失败
				value = getResources().getString(R.string.curtain_sha_string).replace(" ", "");
			}
			notification.setText(value + getResources().getString(R.string.notification_tip));
			return;
		}
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {

		// Replies whose payload is not exactly 44 bytes are dropped before the base class sees
		// them.
		if (dataPacket.getData().length != 44) {
			GLog.e("LZP", "返回数据长度错误,抛弃");
			return;
		}
		super.callbackSuccess(dataPacket);
		if (isCurrentDevice(dataPacket) != -1) {
			callbackSet(true, dataPacket);
		}

	}

	/**
	 * Applies a reply to the controls first, then to the signal icon: success shows the packet's
	 * signal level, while failure shows level 0 and the notification bar.
	 */
	private void callbackSet(boolean isOk, Packet dataPacket) {
		setResultSeekBarProgpress(isOk, dataPacket);

		if (isOk) {
			GLog.e("LZP", "返回数据长度错误,抛弃:" + dataPacket.getSignal());
			imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
			// The bar hides only once both motors have answered; for a single address
			// isConnectedSha is already true.
			if (isConnectedCloth && isConnectedSha) {
				ConvertUtils.hideNotification(notificationLy);
			}

		} else {
			imgSignal.setImageResource(Constant.signalDrawble((byte) 0));
			ConvertUtils.showNotification(notificationLy, -1.0f, 0f, true);
		}

	}

	private void setResultSeekBarProgpress(boolean isOk, Packet dataPacket) {
		int number = isCurrentDevice(dataPacket);
		// While the user drags a bar, replies are ignored so they don't pull the bar away from the
		// finger.
		if (isUserTouch == true) {
			return;
		}

		// Only status query replies (func 0xfe) carry a position.
		if (dataPacket.getFunc() != (byte) 0xfe) {
			GLog.v("LZP", "不是查询包" + dataPacket.getFunc() + " " + (byte) 0xfe);
			return;
		}

		if (number == -1) {
			return;
		}

		if (isOk) {
			// unPackageData fills irdev from this reply, so the getters below read this packet's
			// values.
			irdev.unPackageData(dataPacket);
			// While the device reports a sync flag of 0, every reply triggers another send of the
			// current UTC time in seconds.
			if (irdev.getSyncFlag() == 0) {
				GLog.v("LZP", "发送同步时间指令");
				sendCurtainTimeSyc(number, ConvertUtils.UTCTimeToByteArr(System.currentTimeMillis() / 1000));
			}

			if (number == FIRST_ELEC) {
				isConnectedCloth = true;
				seekClothBar.setProgress(irdev.getDestLocation());
				// Only these types move a touch view; for other types only the seek bar
				// follows.
				if ("CURTAIN_ROLL_SINGLE".equals(deviceType)) {
					roolTouchClothView.setLocation(irdev.getDestLocation());
				} else if ("CURTAIN_ROLL_DOUBLE".equals(deviceType)) {
					roolTouchClothView.setLocation(irdev.getDestLocation());
				} else if ("CURTAIN_OPENCLOSE_SINGLE".equals(deviceType) || "CURTAIN_ELEC".equals(deviceType)) {
					flodingTouchClothView.setLocation(irdev.getDestLocation());
				} else if ("CURTAIN_OPENCLOSE_DOUBLE".equals(deviceType)) {
					flodingTouchClothView.setLocation(irdev.getDestLocation());
				}

			} else if (number == SECOND_ELEC) {
				isConnectedSha = true;
				// seekyarnBar is non-null here because SECOND_ELEC can only come from an address
				// holding "&", which is the case that creates the bar.
				seekyarnBar.setProgress(irdev.getDestLocation());
				if ("CURTAIN_ROLL_DOUBLE".equals(deviceType)) {
					roolTouchYarnView.setLocation(irdev.getDestLocation());
				} else if ("CURTAIN_OPENCLOSE_DOUBLE".equals(deviceType)) {
					flodingTouchYarnView.setLocation(irdev.getDestLocation());
				}
			}
		} else {
			// A failed reply resets that motor's bar to 0.
			if (number == FIRST_ELEC) {
				seekClothBar.setProgress(0);
			} else if (number == SECOND_ELEC) {
				seekyarnBar.setProgress(0);
			}
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekClothBar:
			if (time == 0) {
				time = System.currentTimeMillis();
				break;
			}
			if (System.currentTimeMillis() - time > 500) {
				time = System.currentTimeMillis();
			}
			break;
		case R.id.seek_yarn_Bar:
			if (time == 0) {
				time = System.currentTimeMillis();
				break;
			}
			if (System.currentTimeMillis() - time > 500) {
				time = System.currentTimeMillis();
			}
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops for the drag so no status reply is processed mid-drag; onStopTrackingTouch
		// restarts it.
		isUserTouch = true;
		if (irdev != null) {
			irdev.stopStatus();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isUserTouch = false;
		if (irdev != null) {
			irdev.startStatus();
		}
		// Sends the bar's final progress as the target position, with resend set.
		switch (seekBar.getId()) {
		case R.id.seekClothBar:
			GLog.v("LZP", "Send seekClothBar last Location and set repeat");
			sendCurtainElecCMD(true, FIRST_ELEC, seekBar.getProgress());
			break;
		case R.id.seek_yarn_Bar:
			GLog.v("LZP", "Send seek_yarn_Bar last Location and set repeat");
			sendCurtainElecCMD(true, SECOND_ELEC, seekBar.getProgress());
			break;
		}

	}

	@Override
	public void returnLocation(int location,int event) {
		if (roolTouchYarnView == null) {
			return;
		}
	}

	@Override
	public void returnTouchResult(int location, int from) {
		switch (from) {
		case FROM_ONTOUCH:
			GLog.v("LZP", "Send seekClothBar last Location and set repeat");
			sendCurtainElecCMD(true, CurtainJenerationActivity.FIRST_ELEC, location);

			break;
		case FROM_OTHER:
			GLog.v("LZP", "Send seek_yarn_Bar last Location and set repeat");
			sendCurtainElecCMD(true, CurtainJenerationActivity.SECOND_ELEC, location);
			break;
		}

	}

	@Override
	public void returnLocation(int location, MotionEvent event) {
		if (roolTouchYarnView != null) {
			roolTouchYarnView.setLocation(location, event);
		} else if (flodingTouchYarnView != null) {
			flodingTouchYarnView.setLocation(location, event);
		}
	}

	@Override
	public void startStatus(boolean start) {
		if (start) {
			GLog.v("LZP", "startStatus");
			if (irdev != null) {
				irdev.startStatus();// 开始查询状态
			}

		} else {
			GLog.v("LZP", "stopStatus");
			if (irdev != null) {
				irdev.stopStatus();
			}

		}

	}

}
