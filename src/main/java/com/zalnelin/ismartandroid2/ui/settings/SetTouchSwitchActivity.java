/*
 * Drives a pairing step for a touch switch described by a scanned barcode. onCreate turns the
 * barcode's tp and ad fields into a DeviceModel and keeps the data bytes from the intent. Once the
 * control service connects, a background thread sends those bytes as command 1 every second until
 * mStopMatch is set. A successful reply stops the loop and reveals the complete button, which
 * opens MainActivity. A hand image slides into place each time window focus changes.
 */
package com.zalnelin.ismartandroid2.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.DeviceBase;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.activity.BaseControlActivity;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.JSONParsing;
import com.tutk.Logger.Glog;

import java.util.Map;

public class SetTouchSwitchActivity extends BaseControlActivity {

	private DeviceModel deviceModel = new DeviceModel();
	private DeviceBase mDevice;
	private byte[] mData;
	private TextView mStatus;
	/**
	 * Volatile, so a stop set on the UI thread by onPause or callbackSuccess is seen by the
	 * sending thread at its next loop check.
	 */
	private volatile boolean mStopMatch = false;
	private Thread mMatchThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_touch_switch);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String barcode = bundle.getString("code");
		GLog.i("",barcode);
		// The barcode payload is parsed into a key map, where tp gives the device type and ad the
		// remote address.
		Map<String, String> barcodeContent = JSONParsing.GetBarCodeContent(barcode);
		String devicetype = barcodeContent.get("tp");
		String moteaddr = barcodeContent.get("ad");
		((TextView)this.findViewById(R.id.title)).setText(R.string.test_ircode_match);
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
		deviceModel.setDevicetype(devicetype);
		deviceModel.setRcdeviceaddr(moteaddr);
		deviceModel.setDeviceversion(16);
		deviceModel.setRctype("");
		deviceModel.setRoom(iSmartApplication.getApp().getCurrentRoom().get("room"));
		mData = bundle.getByteArray("data");
		// 返回
		ImageButton backbtn = (ImageButton) findViewById(R.id.backBtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mStatus = (TextView) findViewById(R.id.bottom);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ImageView imgSwitch = (ImageView) findViewById(R.id.img_switch);
		int[] arr = new int[2];
		imgSwitch.getLocationInWindow(arr);// 获取在当前窗口内的绝对坐标
		// The target is a third of the way down the switch image; a top of 400 px and a height of
		// 300 px give 500. Since hasFocus is not checked, losing focus also reruns the animation.
		int endPosition = arr[1] + imgSwitch.getHeight() / 3;
		ImageView imageHand = (ImageView) findViewById(R.id.img_hand);
		setViewAnimation(500, endPosition, imageHand, View.VISIBLE);
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		if(mDevice == null){
			// Created once and reused across reconnects, bound to mSeqH from the base class.
			mDevice = new DeviceBase(iSmartApplication.getApp(), mSeqH, deviceModel);
		}
		// Skips starting a second sender while one is still looping.
		if (mMatchThread != null && mMatchThread.isAlive()) {
			return;
		}
		mMatchThread = new Thread(){
			public void run() {
				try {
					while (!mStopMatch) {
						mDevice.sendCMD((byte) 1, mData,false);
						// One send per second; an interrupt during sleep ends the loop through the
						// catch.
						sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		};
		mMatchThread.start();
	}
	@Override
	protected void onPause() {
		mStopMatch = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Clearing the flag does not restart a sender that has exited; a new one starts only on
		// the next onServiceConnected.
		mStopMatch = false;
		super.onResume();
	}
	
	@Override
	protected void callbackSuccess(Packet dataPacket) {
		GLog.i("", "match success");
		// The resend loop ends after its current sleep, and the button fades in through the
		// alpha_in animation.
		mStopMatch = true;
		Button btn = (Button) findViewById(R.id.complete_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
		mStatus.setText(getResources().getString(R.string.zq_set_touch_switch_finish));
	}
	@Override
	protected void callbackFail(Packet dataPacket) {
	}
	public void complete(View view){
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
	}
	private void setViewAnimation(final int start, final int end, final View view,
			final int visiable) {
		Glog.V("LZP", "end-view.getHeight():"
				+ (end - view.getHeight()));
		// Moves the view from start px below its laid-out position up to that position over 1.5 s;
		// fillAfter holds the last frame until onAnimationEnd clears the animation, which leaves
		// the view at its layout position.
		TranslateAnimation animation = new TranslateAnimation(0, 0, start, 0);
		animation.setDuration(1500);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			
				int x = (end - start);
				int y = view.getTop();
				int w = view.getWidth();

				int h = view.getHeight();

				view.clearAnimation();

				if (end > 0) {
				}
			}
		});
		view.startAnimation(animation);
	}
}
