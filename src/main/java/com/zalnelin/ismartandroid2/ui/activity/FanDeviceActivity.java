/*
 * Shows a fan remote screen: on create it builds the IR view from the parent, prepares a
 * cloud-learning popup, adds FanMainFragment to the container and reads the DeviceModel passed
 * under the "deviceinfo" extra. The popup offers two paths. Brand selection opens BrandActivity
 * for a result. Manual learning dims the fragment, shows an overlay and swaps the popup button for
 * popLocation, and tapping popLocation reverses that. A result code of 1 switches the parent into
 * re-study mode.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.fragment.FanMainFragment;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.tutk.Logger.Glog;

/**
 * @ClassName: FanDeviceActivity
 * @Description: 风扇遥控器界面
 */
public class FanDeviceActivity extends IRDeviceActivity implements
		View.OnClickListener {

	private DeviceModel devices;
	private String devicetype;

	private TextView mainTitle;
	private FanMainFragment mMainFragment;
	
	private LinearLayout linNotif; // 遮罩notification

	private PopupWindow popupWindow;

	private View popLayout;
	private TextView popLocation;
	private Button popBtn;
	private int popupX;

	private TextView brandSelectButton;
	private TextView manualBtn;

	private String spfString;
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_fan);

		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
		// cloudsStudy and init_tabcontent run before devices is read; cloudsStudy builds its
		// preference key from the inherited deviceModel, not from devices.
		createIRView();
		cloudsStudy();
		init_tabcontent();
		devices = (DeviceModel) getIntent().getExtras().getSerializable(
				"deviceinfo");
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		mainTitle = (TextView) this.findViewById(R.id.mainTitle);
	}

	// 红外学习结束后刷新其他界面按钮
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on the result code rather than the request code, so any started screen that
		// returns 1 triggers the refresh.
		if (resultCode == 1) { // 学习后刷新按钮
			setReStudyMode(true);
		}
	}

	private void init_tabcontent() {
		transaction = getSupportFragmentManager().beginTransaction();
		// The null check reuses an existing fragment; setDeviceAc hands it this activity before
		// the fragment is added.
		if (mMainFragment == null) {
			mMainFragment = new FanMainFragment();
			mMainFragment.setDeviceAc(this);
		}
		transaction.add(R.id.container, mMainFragment);
		transaction.commit();
	}

	public void showReDialog(String btn) {
		reStudyKey(btn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// //////////////////////////////////云端学习/////////////////////////////////////////////
	private void cloudsStudy() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		}
		popBtn = (Button) this.findViewById(R.id.popBtn);
		popLocation = (TextView) this.findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		// The key is the remote device address plus "cloud", so each device keeps its own flag; a
		// missing key reads as true.
		spfString = deviceModel.getRcdeviceaddr() + "cloud"; // spf对应key
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);

		// 排除云按钮
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.zq_equipment_bg_1);
		// The bitmap is decoded only to measure its width and is recycled right after. popupX puts
		// the popup's left edge that width plus 10 px in from the right edge: a 1080 px screen and
		// a 200 px bitmap give 870.
		int width = getResources().getDisplayMetrics().widthPixels;
		popupX = width - mBitmap.getWidth() - 10;
		mBitmap.recycle();
		popBtn.setOnClickListener(this);

		// The popup is built once and is focusable; the empty BitmapDrawable background is what
		// lets outside touches dismiss it.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);

			brandSelectButton = (TextView) popLayout
					.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);

			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}
	}

	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				// The Y position follows popLocation on screen; this class only switches that view
				// between VISIBLE and INVISIBLE, so it keeps its layout position while hidden.
				int location[] = new int[2];
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY,
						popupX, location[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		case R.id.pop_location:
			// Leaves manual learning: undoes each change made in the radio_manual case and puts
			// the device name back as the title.
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			mainTitle.setText(deviceModel.getName());
			ConvertUtils.hideNotification(linNotif);
			mMainFragment.setAlpha(false);
			break;
		case R.id.radio_brand_select:
			// Brand selection needs an IR remote in the room; it forwards this screen's extras
			// plus deviceType and uses request code 1.
			if (isIrmote) {
				intent = new Intent(this, BrandActivity.class);
				intent.putExtra("deviceType", devicetype);
				Bundle bundle = this.getIntent().getExtras();
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.current_room_no_irmote, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.radio_manual:
			// Enters manual learning: the popup button is removed from layout, popLocation becomes
			// the exit control, and the overlay and fragment dimming are applied.
			learingModel = true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			ConvertUtils.showNotification(linNotif, -1.0f, 0, true);
			mMainFragment.setAlpha(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Exposes the parent's setAlphe publicly under the name setAlpha.
	 */
	public void setAlpha(View view, boolean enSet) {
		super.setAlphe(view, enSet);
	}
}
