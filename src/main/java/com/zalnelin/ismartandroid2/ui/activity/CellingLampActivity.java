/*
 * Drives a remote-control screen for a ceiling lamp, turning touches on the on/off, four arrow and
 * four toggle buttons into 8-byte frames handed to an IRDevice. onTouch tells a tap from a hold. A
 * tap schedules sendClick through mHandle after 300 ms, so quick repeat taps raise count, and
 * sendCMD then sends its frame count times. A hold of 800 ms or more lets a worker thread have
 * onLongPress fill the shared byteArr on the main thread and resend it every 500 ms until release.
 * Each toggle keeps an ON/OFF flag and slides inside its parent via setViewAnimation; irdev exists
 * only after onServiceConnected.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.IRDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.tutk.Logger.Glog;

import java.util.concurrent.CountDownLatch;

public class CellingLampActivity extends BaseControlActivity implements View.OnTouchListener, View.OnLongClickListener {

	private ImageButton up, left, down, right;
	private Button buttonOn, buttonOFF;
	private Button buttonOneChild, buttonTwoChild, buttonThreeChild,
			buttonFourChild;
	/**
	 * True while a toggle reads ON and sits at the top of its parent, false once it reads OFF and
	 * has slid down; sendClick and onLongPress pick different command bytes from it.
	 */
	private boolean buttonOneFlag = true, buttonTwoFlag = true, buttonThreeFlag = true,
			buttonFourFlag = true;
	private RelativeLayout buttonOneParent, buttonTwoParent, buttonThreeParent,
			buttonFourParent;
	/**
	 * Set on each touch-down and cleared on release or cancel; volatile because the hold worker
	 * polls it from another thread.
	 */
	private volatile boolean longPressSendFlag = false;
	/**
	 * Most recently started hold worker; an older worker sees it no longer matches and leaves its
	 * loop.
	 */
	private volatile Thread sendThread;
	/**
	 * Hold frame, written by onLongPress on the main thread and read by the hold worker; sendClick
	 * and sendCMD build their own local arrays instead.
	 */
	private byte[] byteArr = new byte[8];

	private String address;
	private DeviceModel deviceModel;
	IRDevice irdev;
	iSmartApplication isapp;
	GestureDetector gestureDetector;
	/**
	 * False while a toggle animation runs, which makes taps on the on and off buttons skip their
	 * branch in sendClick.
	 */
	private boolean clickFlag = true;
	/**
	 * Last view touched down, read later by mHandle for both taps and holds.
	 */
	private View currentPressView;
	long timePress = 0, timeUp = 0;
	/**
	 * Taps counted before the delayed sendClick runs; sendCMD sends its frame this many times and
	 * then resets it to 0.
	 */
	int count = 0;
	/**
	 * Started on release of the first short tap: waits 300 ms so further taps can raise count,
	 * then has mHandle call sendClick on the main thread.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(300);
				GLog.v("LZP", "run");
				mHandle.sendEmptyMessage(2);
			} catch (Exception e) {
				
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celling_lamp);
		isapp = (iSmartApplication) getApplication();
		// The intent must carry a DeviceModel under deviceinfo; its address string later supplies
		// frame bytes 5 and 6.
		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable(
				"deviceinfo");
		address = deviceModel.getRcdeviceaddr();
		Glog.V("LZP", address);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceModel.getName());
		up = (ImageButton) findViewById(R.id.tv_channel_prev_btn);
		up.setOnTouchListener(this);
		down = (ImageButton) findViewById(R.id.tv_channel_next_btn);
		down.setOnTouchListener(this);
		left = (ImageButton) findViewById(R.id.tv_sound_reduced_btn);
		left.setOnTouchListener(this);
		right = (ImageButton) findViewById(R.id.tv_sound_add_btn);
		right.setOnTouchListener(this);

		buttonOneParent = (RelativeLayout) findViewById(R.id.button_one_parent);
		buttonTwoParent = (RelativeLayout) findViewById(R.id.button_two_parent);
		buttonThreeParent = (RelativeLayout) findViewById(R.id.button_three_parent);
		buttonFourParent = (RelativeLayout) findViewById(R.id.button_four_parent);

		buttonOneChild = (Button) findViewById(R.id.button_one_child);
		buttonOneChild.layout(0, 0, buttonOneParent.getWidth(),
				buttonOneParent.getWidth());
		buttonOneChild.setOnTouchListener(this);
		buttonOneChild.setOnLongClickListener(this);

		buttonTwoChild = (Button) findViewById(R.id.button_two_child);
		buttonTwoChild.layout(0, 0, buttonTwoParent.getWidth(),
				buttonTwoParent.getWidth());
		buttonTwoChild.setOnTouchListener(this);
		buttonTwoChild.setOnLongClickListener(this);

		buttonThreeChild = (Button) findViewById(R.id.button_three_child);
		buttonThreeChild.layout(0, 0, buttonThreeParent.getWidth(),
				buttonThreeParent.getWidth());
		buttonThreeChild.setOnTouchListener(this);
		buttonThreeChild.setOnLongClickListener(this);

		buttonFourChild = (Button) findViewById(R.id.button_four_child);
		buttonFourChild.layout(0, 0, buttonFourParent.getWidth(),
				buttonFourParent.getWidth());
		buttonFourChild.setOnTouchListener(this);
		buttonFourChild.setOnLongClickListener(this);

		buttonOn = (Button) findViewById(R.id.button_on);
		buttonOn.setOnTouchListener(this);
		buttonOFF = (Button) findViewById(R.id.button_off);
		buttonOFF.setOnTouchListener(this);

		ImageButton buttonBack = (ImageButton) findViewById(R.id.backBtn);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button button = (Button) findViewById(R.id.editBtn);
		button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the same extras on, so CellingLampMatchActivity receives the same
					// deviceinfo.
					Intent intent = new Intent(isapp,CellingLampMatchActivity.class);
					Bundle bundle = getIntent().getExtras();
					intent.putExtras(bundle);
					startActivity(intent);
				}
		});
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}

	public void irbtnClickListener(View view) {
	}

	/**
	 * Puts every control back to its idle look, grey text and the default arrow icons, before a
	 * caller marks the pressed one in red.
	 */
	private void changeBackground() {
		buttonOn.setTextColor(Color.rgb(102, 102, 102));
		buttonOFF.setTextColor(Color.rgb(102, 102, 102));
		up.setImageResource(R.drawable.celllamp_up_control);
		down.setImageResource(R.drawable.celllamp_down_control);
		left.setImageResource(R.drawable.celllamp_left_control);
		right.setImageResource(R.drawable.celllamp_right_control);
		buttonOneChild.setTextColor(Color.rgb(102, 102, 102));
		buttonTwoChild.setTextColor(Color.rgb(102, 102, 102));
		buttonThreeChild.setTextColor(Color.rgb(102, 102, 102));
		buttonFourChild.setTextColor(Color.rgb(102, 102, 102));

	}

	/**
	 * Maps the view's tag to a command byte, updates highlight and toggle state, then passes only
	 * byte 2 to sendCMD. A tag with no case, or an on/off tap while clickFlag is false, leaves
	 * byte 2 at 0, and 0 is still sent.
	 */
	public void sendClick(View view) {
		int tag = Integer.valueOf(view.getTag().toString());
		byte[] byteArr = new byte[8];
		byteArr[0] = 'S';
		byteArr[1] = 'P';

		switch (tag) {
		case 100:
			// On marks itself and brings every toggle back to ON; off below does the reverse.
			if (clickFlag) {
				byteArr[2] = '%';
				changeBackground();
				buttonOn.setTextColor(Color.rgb(255, 0, 0));
				buttonOFF.setTextColor(Color.rgb(102, 102, 102));
				setAllButtonOFF(false);
			}
			break;
		case 101:
			if (clickFlag) {
				byteArr[2] = ')';
				changeBackground();
				buttonOFF.setTextColor(Color.rgb(255, 0, 0));
				buttonOn.setTextColor(Color.rgb(102, 102, 102));
				setAllButtonOFF(true);
			}
			break;
		case 102:
			byteArr[2] = ',';
			changeBackground();
			up.setImageResource(R.drawable.zq_ceiling_on_c);
			break;
		case 103:
			byteArr[2] = '.';
			changeBackground();
			left.setImageResource(R.drawable.zq_ceiling_lift_c);
			break;
		case 105:
			byteArr[2] = '/';
			changeBackground();
			right.setImageResource(R.drawable.zq_ceiling_right_c);
			break;
		case 106:
			byteArr[2] = '$';
			changeBackground();
			down.setImageResource(R.drawable.zq_ceiling_next_c);
			break;
		case 107:
			GLog.v("LZP","dddddd");
			// Toggle reading ON: a multi-tap sends the byte the OFF branch uses without moving the
			// button, while a single tap sends its own byte, flips to OFF and slides the button
			// down to the parent's bottom.
			if (buttonOneFlag) {
				if (count > 1) {
					byteArr[2] = '(';
				} else {
					Glog.V("LZP", "buttonOneFlag:" + buttonOneFlag);
					byteArr[2] = '+';
					buttonOneChild.setText("OFF");
					buttonOneFlag = false;
					setViewAnimation(0, buttonOneParent.getHeight(),
							buttonOneChild, 0);
				}
			} else {
				// Forces one send when turning the toggle back to ON, whatever count the taps
				// reached.
				count = 1;
				Glog.V("LZP", "buttonOneFlag:" + buttonOneFlag);
				byteArr[2] = '(';
				buttonOneChild.setText("ON");
				buttonOneFlag = true;
				setViewAnimation(0, 0, buttonOneChild, 0);
			}
			changeBackground();
			buttonOneChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 109:
			// Same scheme as the first toggle, with its own pair of command bytes; the third and
			// fourth follow it too.
			if (buttonTwoFlag) {
				if (count > 1) {
					byteArr[2] = '-';
				} else {
					byteArr[2] = '#';
					buttonTwoChild.setText("OFF");
					buttonTwoFlag = false;
					setViewAnimation(0, buttonTwoParent.getHeight(),
							buttonTwoChild, 0);
				}
			} else {
				count = 1;
				byteArr[2] = '-';
				buttonTwoChild.setText("ON");
				buttonTwoFlag = true;
				setViewAnimation(0, 0, buttonTwoChild, 0);
			}
			changeBackground();
			buttonTwoChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 111:
			if (buttonThreeFlag) {
				if (count > 1) {
					byteArr[2] = '\'';
				} else {
					byteArr[2] = '*';
					buttonThreeChild.setText("OFF");
					buttonThreeFlag = false;
					setViewAnimation(0, buttonThreeParent.getHeight(),
							buttonThreeChild, 0);
				}
			} else {
				count = 1;
				byteArr[2] = '\'';
				buttonThreeChild.setText("ON");
				buttonThreeFlag = true;
				setViewAnimation(0, 0, buttonThreeChild, 0);
			}
			changeBackground();
			buttonThreeChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 113:
			if (buttonFourFlag) {
				if (count > 1) {
					byteArr[2] = '"';
				} else {
					byteArr[2] = '&';
					buttonFourFlag = false;
					buttonFourChild.setText("OFF");
					setViewAnimation(0, buttonFourParent.getHeight(),
							buttonFourChild, 0);
				}
			} else {
				count = 1;
				byteArr[2] = '"';
				buttonFourChild.setText("ON");
				buttonFourFlag = true;
				setViewAnimation(0, 0, buttonFourChild, 0);
			}
			changeBackground();
			buttonFourChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		}
		sendCMD(byteArr[2]);
	}
	/**
	 * Builds the frame 'S', 'P', cmd, 0, 0, two address bytes, checksum, and sends it count times.
	 */
	private void sendCMD(byte cmd){
		byte[] byteArr = new byte[8];
		byteArr[0] = 'S';
		byteArr[1] = 'P';
		byteArr[2] = cmd;
		byteArr[3] = 0;
		byteArr[4] = 0;
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		// Example: cmd 50 with address bytes 10 and 20 sums to 83+80+50+0+0+10+20 = 243, which as
		// a byte is -13 in byte 7.
		byteArr[5] = Byte.valueOf(addTemp[0]);
		byteArr[6] = Byte.valueOf(addTemp[1]);
		// checksum: low byte of the sum of the preceding bytes
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
				+ byteArr[4] + byteArr[5] + byteArr[6]);
		GLog.v("LZP", "Short Click byteArr:"+byteArr[2]);
		// irdev stays null until onServiceConnected, so taps before that send nothing but still
		// reset count.
		for (int i = 0; irdev != null && i < count; i++) {
			irdev.sendCellingLampCMD(byteArr);
		}
		count = 0;
	}
	/**
	 * true slides every toggle still reading ON down to OFF; false brings every OFF toggle back up
	 * to ON. Toggles already in the target state are skipped, so their animations are not
	 * restarted.
	 */
	private void setAllButtonOFF(boolean value) {
		if (value) {
			if (buttonOneFlag) {
				buttonOneFlag = false;
				buttonOneChild.setText("OFF");
				setViewAnimation(0, buttonOneParent.getHeight(),
						buttonOneChild, 0);
			}
			if (buttonTwoFlag) {
				buttonTwoFlag = false;
				buttonTwoChild.setText("OFF");
				setViewAnimation(0, buttonTwoParent.getHeight(),
						buttonTwoChild, 0);
			}
			if (buttonThreeFlag) {
				buttonThreeFlag = false;
				buttonThreeChild.setText("OFF");
				setViewAnimation(0, buttonThreeParent.getHeight(), buttonThreeChild, 0);
			}
			if (buttonFourFlag) {
				buttonFourFlag = false;
				buttonFourChild.setText("OFF");
				setViewAnimation(0, buttonFourParent.getHeight(),
						buttonFourChild, 0);
			}
		} else {
			if (!buttonOneFlag) {
				buttonOneFlag = true;
				buttonOneChild.setText("ON");
				setViewAnimation(0, 0, buttonOneChild, 0);
			}
			if (!buttonTwoFlag) {
				buttonTwoFlag = true;
				buttonTwoChild.setText("ON");
				setViewAnimation(0, 0, buttonTwoChild, 0);
			}
			if (!buttonThreeFlag) {
				buttonThreeFlag = true;
				buttonThreeChild.setText("ON");
				setViewAnimation(0, 0, buttonThreeChild, 0);
			}
			if (!buttonFourFlag) {
				buttonFourFlag = true;
				buttonFourChild.setText("ON");
				setViewAnimation(0, 0, buttonFourChild, 0);
			}
		}
	}

	/**
	 * Packet results are not acted on by this screen.
	 */
	@Override
	protected void callbackSuccess(Packet dataPacket) {
	}

	@Override
	protected void callbackFail(Packet dataPacket) {
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Creates the IRDevice once; on later reconnects the same object is kept and only its seqH
		// is replaced with the new mSeqH.
		if (irdev == null) {
			getIntent().getExtras();
			irdev = new IRDevice(isapp, mSeqH, deviceModel);
			irdev.setContext(this);
		} else {
			irdev.seqH = mSeqH;
		}
	}

	/**
	 * Slides view vertically over 700 ms by end minus the view height. Example: a parent 200 tall
	 * and a child 80 tall give a move of 120, and on finish the child is laid out from 120 to 200.
	 */
	private void setViewAnimation(int start, int end, final View view,
			final int visiable) {
		view.clearAnimation();
		Glog.V("Animation", "end-view.getHeight():" + (end - view.getHeight()));
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
				start, end - view.getHeight());
		animation.setDuration(700);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Blocks on/off taps and disables this toggle while it moves.
				clickFlag = false;
				view.setEnabled(false);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int distance = end - start;
				int left = view.getTop();
				int width = view.getWidth();
				int height = view.getHeight();
				// Moves the real layout to where the animation stopped, then clears the animation,
				// so the touch area matches the drawn position: end 0 puts the view at the top,
				// otherwise its bottom sits at end.
				if (end == 0) {
					view.layout(0, 0, width, height);
				} else {
					view.layout(0, end - height, width, end);
				}
				view.clearAnimation();
				if (end > 0) {
				}
				clickFlag = true;
				view.setEnabled(true);
			}
		});
		view.startAnimation(animation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both branches add one, so count rises on every touch-down whichever view it is.
			if(currentPressView != null && currentPressView.getId() == v.getId()){
				count += 1;
			}else {
				count ++;
			}
			timePress = System.currentTimeMillis();
			longPressSendFlag = true;
			currentPressView = v;
			GLog.v("LZP", "count:" + count);
			// Each press starts a new hold worker; replacing sendThread makes any earlier worker
			// stop at its next check.
			sendThread = new Thread(send);
			sendThread.start();
			return true;
		case MotionEvent.ACTION_UP:
			timeUp = System.currentTimeMillis();
			Glog.V("LZP","timeUp :" + (timeUp - timePress) + "timePress:" + timePress);
			// Release under 800 ms is a tap and stops the worker before it sends. Only the first
			// tap of a run schedules sendClick; later taps just raise count within its 300 ms
			// wait. Example: two quick taps leave count at 2, so the frame is sent twice.
			if (timeUp - timePress < 800l) {
				longPressSendFlag = false;
				if (count == 1) {
					new Thread(run).start();
				}
			} else {
				// A hold was already sent by the worker, so the tap count is dropped.
				count = 0;
				longPressSendFlag = false;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			count = 0;
			longPressSendFlag = false;
			return false;
		}
		return false;
	}
	/**
	 * Hold worker: after 800 ms, while the press is still down and this thread is still
	 * sendThread, it has the main thread build the frame once, then resends byteArr every 500 ms;
	 * an exception, such as an interrupt, just ends the loop.
	 */
	Runnable send = new Runnable() {
		// Shared by every thread started from this Runnable; reset on exit so the next hold
		// rebuilds the frame.
		private boolean loadData = false;
		@Override
		public void run() {
			GLog.v("LZP", "Start!");
			try {
				Thread.sleep(800l);
				// Repeats every 500 ms until UP clears longPressSendFlag or a newer press replaces
				// sendThread.
				while (longPressSendFlag && Thread.currentThread() == sendThread) {
					GLog.v("LZP", "Start Sending!");
					if(!loadData){
						GLog.v("LZP", "Loading data!");
						loadData = true;
						// The latch makes the worker wait until onLongPress has filled byteArr on
						// the main thread, so the first send carries the frame for the current
						// view.
						CountDownLatch loaded = new CountDownLatch(1);
						mHandle.obtainMessage(1, loaded).sendToTarget();
						loaded.await();
					}
					irdev.sendCellingLampCMD(byteArr);
					Thread.sleep(500l);
				}
			} catch (Exception e) {
			}
			loadData = false;
			GLog.v("LZP", "Finish!");
		}
	};
	
	/**
	 * Created with the thread that builds the activity, so both messages run on its looper, where
	 * views may be changed: 1 builds the hold frame and releases the waiting worker, 2 performs a
	 * delayed tap.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GLog.v("LZP", "mHandle loading Data");
			switch (msg.what) {
			case 1:
				onLongPress(currentPressView);
				((CountDownLatch) msg.obj).countDown();
				break;
			case 2:
				sendClick(currentPressView);
				break;
			}
		}
	};

	/**
	 * Fills the shared byteArr for a hold, choosing by view id rather than tag, and marks the
	 * control red. Toggles pick their byte from their current flag but are not flipped. An id with
	 * no case keeps byte 2 from the previous hold; the returned true is ignored by the handler.
	 */
	public boolean onLongPress(View view) {
		byteArr[0] = 'S';
		byteArr[1] = 'P';
		switch (view.getId()) {
		case R.id.button_on:
			byteArr[2] = '5';
			changeBackground();
			buttonOn.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_off:
			byteArr[2] = '9';
			changeBackground();
			buttonOFF.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.tv_sound_reduced_btn:
			byteArr[2] = '>';
			changeBackground();
			left.setImageResource(R.drawable.zq_ceiling_lift_c);
			break;
		case R.id.tv_sound_add_btn:
			byteArr[2] = '?';
			changeBackground();
			right.setImageResource(R.drawable.zq_ceiling_right_c);
			break;
		case R.id.tv_channel_prev_btn:
			byteArr[2] = '<';
			changeBackground();
			up.setImageResource(R.drawable.zq_ceiling_on_c);
			break;
		case R.id.tv_channel_next_btn:
			byteArr[2] = '4';
			changeBackground();
			down.setImageResource(R.drawable.zq_ceiling_next_c);
			break;
		case R.id.button_one_child:
			if (buttonOneFlag) {
				byteArr[2] = '8';
			} else {
				byteArr[2] = ';';
			}
			changeBackground();
			buttonOneChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_two_child:
			if (buttonTwoFlag) {
				byteArr[2] = '=';
			} else {
				byteArr[2] = '3';
			}
			changeBackground();
			buttonTwoChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_three_child:
			if (buttonThreeFlag) {
				byteArr[2] = '7';
			} else {
				byteArr[2] = ':';
			}
			changeBackground();
			buttonThreeChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_four_child:
			if (buttonFourFlag) {
				byteArr[2] = '2';
			} else {
				byteArr[2] = '6';
			}
			changeBackground();
			buttonFourChild.setTextColor(Color.rgb(255, 0, 0));
			break;
		}
		byteArr[3] = 0;
		byteArr[4] = 0;
		// Address bytes and checksum are computed the same way as in sendCMD.
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = Byte.valueOf(addTemp[0]);
		byteArr[6] = Byte.valueOf(addTemp[1]);
		// checksum: low byte of the sum of the preceding bytes
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
				+ byteArr[4] + byteArr[5] + byteArr[6]);
		GLog.v("LZP", "Long Click byteArr:"+byteArr[2]);
		return true;
	}
}
