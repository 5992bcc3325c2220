/*
 * Drives a ceiling lamp remote screen: each button, arc control and pairing action builds an
 * 8-byte frame and passes it to an IRDevice created once the service connects. The frame holds two
 * header bytes, a command, a time byte, a code, two address bytes from the device model and a
 * byte-sum checksum. A touch under 800 ms on a function button runs its click handling. A longer
 * hold starts a thread that, after 800 ms, has the main-thread handler build a frame through
 * onLongPress and then resends it every 500 ms until release. Pairing runs on a second thread that
 * sends a pairing frame a set number of times each second until flag is cleared.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.IRDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.widge.RadianSelfPointDownView;
import com.zalnelin.ismartandroid2.ui.widge.RadianSelfPointView;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.Logger.Glog;

/**
 * 吸顶灯控制界面
 */
public class CellingLampSingleActivity extends BaseControlActivity implements View.OnTouchListener,View.OnLongClickListener,View.OnClickListener  {
	private Button  buttonNight,buttonOff,buttonOn,buttonTime,whiteButton,yellowButton;
	private Button popBtn;
	/**
	 * Long-press frame built by onLongPress on the main thread and read by the sender thread; each
	 * new press resets it to null, so nothing is sent until the new frame exists.
	 */
	private byte[] byteArr;//长按指令
	/**
	 * longPressSendFlag keeps the long-press loop alive while the finger is down; flag keeps the
	 * pairing loop alive and is cleared by the overlay's back button and by onPause.
	 */
	private boolean longPressSendFlag = false,flag = false;
	private RadianSelfPointView warmTouch;
	private RadianSelfPointDownView whiteTouch ;
	private TextView popLocation;
	private View popLayout;
	private PopupWindow popupWindow;
	/**
	 * Horizontal screen position for the popup, computed once in onCreate.
	 */
	private int popupX;
	/**
	 * Pairing frames sent per one-second round: 1 for pairing, 5 for unpairing, 0 when stopped.
	 */
	private int times = 0;
	private TextView matchBtn, dismatchBtn;
	private FrameLayout celling_lamp_match_framelayout;
	/**
	 * Overlay shown while pairing runs; its back button stops the pairing loop.
	 */
	private View view;
	private DeviceModel deviceModel;
	private IRDevice irdev;
	private iSmartApplication isapp;
	private String address;
	
	/**
	 * Lookup tables for the two arc controls, indexed by the touched point's tag.
	 */
	private byte[] warmArr,whiteArr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celling_lamp_single);
		isapp = (iSmartApplication) getApplication();
		// The launching intent must carry a serialized DeviceModel under "deviceinfo"; its address
		// supplies the two address bytes of every frame.
		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
		address = deviceModel.getRcdeviceaddr();
		Glog.V("LZP", address);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceModel.getName());
		
		warmArr = new byte[]{51, 50, 49, 48, 47, 46, 45, 44, 43, 
				42, 41, 40, 39, 38, 37, 36, 35, 34, 33, 32, 31,30, 29, 28, 
				27, 26, 25, 24, 23, 22};
		
		whiteArr = new byte[]{54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,12, 13, 14, 15, 
				16, 17, 18, 19, 20};
		
		// setListener looks views up by id, so it must run after setContentView.
		setListener();
		
		celling_lamp_match_framelayout = (FrameLayout) findViewById(R.id.celling_lamp_match_framelayout);
		view = LayoutInflater.from(this).inflate(R.layout.celling_lamp_framelayout_part, null, false);
		Button button = (Button) view.findViewById(R.id.back);
		button.setOnClickListener(this);
		// Kept hidden until a pairing action makes it visible.
		view.setVisibility(View.GONE);
		celling_lamp_match_framelayout.addView(view);

		popLocation = (TextView) findViewById(R.id.pop_location);
		popBtn = (Button) findViewById(R.id.popBtn);
		popBtn.setOnClickListener(this);
		// 根据屏幕宽度计算弹窗横坐标
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.zq_equipment_bg_1);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px screen and a 300 px wide background bitmap give popupX = 770, so a
		// popup as wide as that bitmap ends 10 px from the right edge.
		popupX = width - mBitmap.getWidth() - 10;
		if (popupWindow == null) {
			popLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cloud_study_pop_window,null);
			matchBtn = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			matchBtn.setText(R.string.match_button);
			dismatchBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			dismatchBtn.setText(R.string.dismatch_button);

			matchBtn.setOnClickListener(this);
			dismatchBtn.setOnClickListener(this);
			// 设置好参数之后再show
			popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new poponDismissListener());
		}

	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {

		}
	}
	/**
	 * Toggles the popup: it shows at popupX and at the on-screen vertical position of popLocation,
	 * or is dismissed if already showing. The match and unmatch entries call this to close the
	 * popup.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {

			if (!popupWindow.isShowing()) {
				int[] location = new int[2];
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX , location[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}
	/**
	 * Clearing flag and times makes the pairing thread stop at its next loop check once the screen
	 * leaves the foreground.
	 */
	public void onPause() {
		times = 0;
		flag = false;
		super.onPause();
	}
	
	private void setListener(){
		warmTouch = (RadianSelfPointView) findViewById(R.id.circularTouch);
		warmTouch.setOnListener(new RadianSelfPointView.OnListener() {

			@Override
			public boolean OnLongClickListener(View view) {
				return false;
			}

			@Override
			public void OnClickListener(View view) {
				GLog.v("LZP", "view:"+view.getTag().toString());
				// The tag is parsed as a byte, so it must be a decimal string in -128..127. An
				// index at or past the table's end is clamped to the last entry; for example, tag
				// "40" against the 30-entry warmArr sends warmArr[29].
				byte cmd = Byte.valueOf(view.getTag().toString());
				if(cmd >= warmArr.length){
					sendCMD(warmArr[warmArr.length-1]);
				}else{
					sendCMD(warmArr[cmd]);
				}
				
			}
		});
		
		whiteTouch = (RadianSelfPointDownView) findViewById(R.id.circularTouch_down);
		whiteTouch.setOnListener(new RadianSelfPointDownView.OnListener() {

			@Override
			public boolean OnLongClickListener(View view) {
				return false;
			}

			@Override
			public void OnClickListener(View view) {
				GLog.v("LZP", "view:"+view.getTag().toString());
				byte cmd = Byte.valueOf(view.getTag().toString());
				// Same clamping for the 31-entry white table: any tag of 31 or more sends
				// whiteArr[30].
				if(cmd >= whiteArr.length){
					sendCMD(whiteArr[whiteArr.length-1]);
				}else{
					sendCMD(whiteArr[cmd]);
				}
				
			}
		});
		
		// Each function button gets both listeners: onTouch times the press and starts the sender,
		// and onLongClick consumes the platform's long click.
		buttonNight = (Button) findViewById(R.id.button_night);
		buttonNight.setOnTouchListener(this);
		buttonNight.setOnLongClickListener(this);
		buttonTime = (Button) findViewById(R.id.button_clock);
		buttonTime.setOnTouchListener(this);
		buttonTime.setOnLongClickListener(this);
		buttonOn = (Button) findViewById(R.id.button_on);
		buttonOn.setOnTouchListener(this);
		buttonOn.setOnLongClickListener(this);
		buttonOff = (Button) findViewById(R.id.button_off);
		buttonOff.setOnTouchListener(this);
		buttonOff.setOnLongClickListener(this);
		whiteButton = (Button) findViewById(R.id.white_color);
		whiteButton.setOnTouchListener(this);
		whiteButton.setOnLongClickListener(this);
		yellowButton = (Button) findViewById(R.id.yellow_color);
		yellowButton.setOnTouchListener(this);
		yellowButton.setOnLongClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CellingLampSingleActivity.this.finish();
			}
		});
	}
	/**
	 * Builds the arc-control frame with header 0x53 0x4D, byte 2 and the time byte left at zero,
	 * and the table value as the code in byte 4. It is sent through sendCellingLampClearnCMD
	 * rather than the path the buttons use.
	 */
	private void sendCMD(byte control){
		byte[] byteArr = new byte[8];
		byteArr[0] = (byte) 0x53;//	命令头
		byteArr[1] = (byte) 0x4D;//	
		byteArr[2] = (byte) 0x00;// 	
		byteArr[3] = (byte) 0x00;//	时间
		byteArr[4] = control;///	指令码 0x 00----0x1f
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = Byte.valueOf(addTemp[0]);// 地址码
		byteArr[6] = Byte.valueOf(addTemp[1]);// 同上
		// The checksum is the sum of bytes 0..6 cast to byte, so it is kept modulo 256 as a signed
		// value. With zero address bytes and code 5, 0x53+0x4D+5 = 165 is stored as -91.
		byteArr[7] = (byte) (byteArr[0]+ byteArr[1]+byteArr[2]+byteArr[3]+byteArr[4]+byteArr[5]+byteArr[6]);//校验码
		GLog.v("LZP", "Short Click byteArr:" + (int) byteArr[2]);
		GLog.v("LZP", "Short Click byteArr:" + (int) byteArr[4]);
		irdev.sendCellingLampClearnCMD(byteArr);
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
		// The IRDevice is built once from the application, the sequence handler and the model;
		// later reconnects only refresh its seqH with the new mSeqH.
		if (irdev == null) {
			getIntent().getExtras();
			irdev = new IRDevice(isapp, mSeqH,deviceModel);
			irdev.setContext(this);
		} else
			irdev.seqH = mSeqH;
	}
		
	/**
	 * Press and release times in milliseconds, compared on release to tell a short press from a
	 * long one.
	 */
	long timePress = 0,timeUp = 0;
	//触摸事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v.getId() == R.id.button_night || v.getId() == R.id.button_clock || v.getId() == R.id.button_off || v.getId() == R.id.button_on ||
				v.getId() == R.id.white_color || v.getId() == R.id.yellow_color){
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Remembers the pressed view for the handler and clears any previous frame, so
					// the new sender waits for a fresh one.
					timePress = System.currentTimeMillis();
					longPressSendFlag = true;
					currentPressView = v;
					byteArr = null;
					// Each press starts its own sender thread and retires the previous one.
					sendThread = new Thread(send);
					sendThread.start();
					break;
				case MotionEvent.ACTION_UP:
					timeUp = System.currentTimeMillis();
					GLog.v("LZP", "timeUp :" + (timeUp - timePress)+"timePress:"+timePress);
					// Under 800 ms the sender is still in its initial sleep, so clearing the flag
					// makes it exit without sending. Example: a 300 ms press runs performClick,
					// while a 1200 ms press has already sent long-press frames and only clears the
					// flag.
					if (timeUp - timePress < 800) {
						//短按的时候调用执行我们onclick里面的操作
						v.performClick();
						// The click already ran, so the button's own handling ends as a cancel.
						event.setAction(MotionEvent.ACTION_CANCEL);
						longPressSendFlag = false;
					}else{
						longPressSendFlag = false;
					}
					
					break;
				case MotionEvent.ACTION_CANCEL:
					longPressSendFlag = false;
					break;
			}
		}
		// Returning false leaves the event to the button's own handling, so pressed state and
		// long-click detection still run.
		return false;
	}
	
	
	/** 短按事件 **/
	public void irbtnClickListener(View target) {
		// Maps tags 100..105 to the command byte in slot 2, resets every button's look, then
		// highlights the chosen one and moves an arc pointer for on/off and white/yellow. A tag
		// outside these values leaves byte 2 at zero and the frame is still sent; a non-integer
		// tag makes Integer.valueOf throw.
		GLog.v("LZP", "irbtnClickListener");
		int tag = Integer.valueOf(target.getTag().toString());
		byte[] byteArr = new byte[8];
		byteArr[0] = (byte) 0x53;//	命令头
		byteArr[1] = (byte) 0x4D;//
		switch (tag) {
			case 100://开
				byteArr[2] = (byte) 38;
				changeBackground();
				whiteTouch.setLocation(true);
				buttonOn.setTextColor(Color.rgb(255, 0, 0));
				break;
			case 101://关
				byteArr[2] = (byte) 34;
				changeBackground();
				whiteTouch.setLocation(false);
				buttonOff.setTextColor(Color.rgb(255, 0, 0));
				break;
			case 102://至柔夜灯
				byteArr[2] = (byte) 35;
				changeBackground();
				buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_d);
				break;
			case 103://自动灯 定时
				byteArr[2] = (byte) 36;
				changeBackground();
				buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_d);
				break;
			case 104://白灯 
				byteArr[2] = (byte) 37;
				changeBackground();
				warmTouch.setLocation(true);
				whiteButton.setBackgroundResource(R.drawable.zq_ceiling_back_d);
				break;
			case 105://暖黄灯 
				byteArr[2] = (byte) 33;
				changeBackground();
				warmTouch.setLocation(false);
				yellowButton.setBackgroundResource(R.drawable.zq_ceiling_yellow_d);
				break;
		}
		byteArr[3] = (byte) 0x00;//	时间
		byteArr[4] = (byte) 0x00;///	指令码 0x 00----0x1f
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = Byte.valueOf(addTemp[0]);// 地址码
		byteArr[6] = Byte.valueOf(addTemp[1]);// 同上
		// Same wrapped checksum; for tag 100 the sum is 83+77+38 = 198 plus both address bytes,
		// kept as a signed byte.
		byteArr[7] = (byte) (byteArr[0]+ byteArr[1]+byteArr[2]+byteArr[3]+byteArr[4]+byteArr[5]+byteArr[6]);//校验码
		GLog.v("LZP","Short Click byteArr:" + (int) byteArr[2]);
		irdev.sendCellingLampCMD(byteArr);
	}
	//长按监听滴事件
	@Override
	public boolean onLongClick(View v) {
		
		GLog.v("LZP", "onLongClick");
		// Returning true marks the long click as handled, so the platform does not also deliver a
		// click when the finger lifts.
		return true;//截断事件传递
	}

	private View currentPressView;
	/**
	 * volatile so the loops see a replacement thread written from the main thread.
	 */
	private volatile Thread sendThread, pairThread;
	// 按下800ms后开始循环发送长按指令
	Runnable send = new Runnable() {
		// This flag lives in the single shared Runnable, so it is reset after each run to let the
		// next press load its frame again.
		private boolean loadData = false;
		@Override
		public void run() {
			GLog.v("LZP", "Start!");
			try { 
				Thread.sleep(800);
				// The loop ends when the finger lifts or a newer press has replaced sendThread.
				// Its first pass posts to mHandle, so onLongPress builds the frame and changes
				// button looks on the main thread.
				while(longPressSendFlag && Thread.currentThread() == sendThread){
					GLog.v("LZP", "Start Sending!");
					if(!loadData){
						GLog.v("LZP", "Loading data!");
						loadData = true;
						mHandle.sendEmptyMessage(1);
					}
					// Nothing is sent until the handler has built the frame; after that it is
					// resent every 500 ms. For example, a 2-second hold sends about three frames
					// after the 800 ms delay.
					if(byteArr != null){
						irdev.sendCellingLampCMD(byteArr);//发送指令
						Thread.sleep(500);
					}
				}
			} catch (Exception e) {
			}
			loadData = false;
			GLog.v("LZP", "Finish!");
		}
		
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there; any message
	 * rebuilds the frame for currentPressView.
	 */
	Handler mHandle = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			GLog.v("LZP", "mHandle loading Data");
			onLongPress(currentPressView);
		};
	};
	
	/**
	 * Builds the long-press frame into the shared byteArr field; its second header byte is 0x50,
	 * unlike the 0x4D of short presses. Maps the view id to the code in slot 2 and highlights that
	 * button. An unknown id leaves byte 2 at zero.
	 */
	public boolean onLongPress(View v) {
		byteArr = new byte[8];
		byteArr[0] = (byte) 0x53;//	命令头
		byteArr[1] = (byte) 0x50;//	命令头
		switch (v.getId()) {
			case R.id.button_on://白灯调亮
				byteArr[2] = (byte) 54;
				changeBackground();
				buttonOn.setTextColor(Color.rgb(255, 0, 0));
				break;
			case R.id.button_off://白灯调暗
				byteArr[2] = (byte) 50;
				changeBackground();
				buttonOff.setTextColor(Color.rgb(255, 0, 0));
				break;
			case R.id.button_night:
				byteArr[2] = (byte) 51;
				changeBackground();
				buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_d);
				break;
			case R.id.button_clock:
				byteArr[2] = (byte) 52;
				changeBackground();
			buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_d);
			break;
			case R.id.white_color:
				byteArr[2] = (byte) 53;
				changeBackground();
				whiteButton.setBackgroundResource(R.drawable.zq_ceiling_back_d);
				break;
			case R.id.yellow_color:
				byteArr[2] = (byte) 49;
				changeBackground();
				yellowButton.setBackgroundResource(R.drawable.zq_ceiling_yellow_d);
				break;
		}
		byteArr[3] = (byte) 0x00;//	时间
		byteArr[4] = (byte) 0x00;///	指令码 0x 00----0x1f
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = Byte.valueOf(addTemp[0]);// 地址码
		byteArr[6] = Byte.valueOf(addTemp[1]);// 同上
		byteArr[7] = (byte) (byteArr[0]+ byteArr[1]+byteArr[2]+byteArr[3]+byteArr[4]+byteArr[5]+byteArr[6]);//校验码
		GLog.v("LZP", "Long Click byteArr:" + (int) byteArr[2]);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The pop button toggles the popup and back hides the overlay and stops pairing. The two
		// popup entries close the popup, show the overlay and start pairing with 1 or 5 sends per
		// round.
		switch (v.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		case R.id.back://退出配对
			view.setVisibility(View.GONE);
			times = 0;
			flag = false;
			break;
		case R.id.radio_brand_select:// 开始配对
			showPopWindown();
			view.setVisibility(View.VISIBLE);
			times = 1;
			flag = true;
			startPairThread();
			break;

		case R.id.radio_manual:// 解除配对
			showPopWindown();
			view.setVisibility(View.VISIBLE);
			times = 5;
			flag = true;
			startPairThread();
			break;
		}
	}

	/**
	 * pairThread is replaced before the previous thread is interrupted, so the old thread, woken
	 * from its sleep, fails the currentThread check and exits instead of sending alongside the new
	 * one.
	 */
	private void startPairThread() {
		Thread previous = pairThread;
		pairThread = new Thread(runSend);
		if (previous != null) {
			previous.interrupt();
		}
		pairThread.start();
	}

	Runnable runSend = new Runnable() {// 每秒循环发送配对指令
		public void run() {
			Glog.V("LZP", "Start Send");
			// Each round sleeps one second, then sends times identical pairing frames with 0x26 in
			// slot 2; unpairing therefore sends 5 frames a second until flag is cleared.
			while (flag && Thread.currentThread() == pairThread) {
				try {
					Thread.sleep(1000);
					for (int i = 0; i < times; i++) {
						byte[] byteArr = new byte[8];
						byteArr[0] = (byte) 0x53;// 命令头
						byteArr[1] = (byte) 0x4D;//
						byteArr[2] = (byte) 0x26;// 指令码第一个byte
						byteArr[3] = (byte) 0x00;// 时间
						byteArr[4] = (byte) 0x00;/// 指令码 0x
													/// 00----0x1f
						byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
						Log.v("LZP", "addTemp:" + addTemp[0] + " "+ addTemp[1]);
						byteArr[5] = Byte.valueOf(addTemp[0]);// 地址码
						byteArr[6] = Byte.valueOf(addTemp[1]);// 同上
						byteArr[7] = (byte) (byteArr[0] + byteArr[1]
								+ byteArr[2] + byteArr[3] + byteArr[4]
								+ byteArr[5] + byteArr[6]);// 校验码
						GLog.v("LZP",
								"Short Click byteArr:" + (int) byteArr[2]);
						GLog.v("LZP",
										"Short Click byteArr:" + (int) byteArr[4]);
						irdev.sendCellingLampCMD(byteArr);
					}
				} catch (Exception e) {
				}
			}
			Glog.V("LZP", "Stop Send");
		}
	};
	/**
	 * Resets all six buttons to their unselected text colour or background, so callers can then
	 * highlight just one.
	 */
	private void changeBackground(){
		buttonOn.setTextColor(Color.rgb(102, 102, 102));
		buttonOff.setTextColor(Color.rgb(102, 102, 102));
		whiteButton.setBackgroundResource(R.drawable.zq_celling_lamp_white);
		yellowButton.setBackgroundResource(R.drawable.zq_celling_lamp_yellow);
		buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_small);
		buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_selector);
	}
}
