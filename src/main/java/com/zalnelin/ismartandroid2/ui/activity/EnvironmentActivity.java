/*
 * Shows the readings of a room's environment sensor: a PM value on an arc gauge, plus
 * illumination, temperature, humidity and a level label with a tip. onCreate draws the byte array
 * passed in the intent. Once the service connects, an EnvironmentDevice polls the sensor, and each
 * reply lands in callbackSuccess or callbackFail, which redraw the views through
 * setNumberTextViewNum. dataConversion decodes fixed byte offsets of a payload of at least 15
 * bytes into integers, using NOVALUE and ABNORMALVALUE as sentinels.
 * iSmartApplication.enviromentStandard switches the temperature unit and the PM scale; the polling
 * device is created in onServiceConnected and stopped and dropped in onPause.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.devices.EnvironmentDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.widge.NumberTextView;
import com.zalnelin.ismartandroid2.ui.widge.SeekArc;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.lang.reflect.Field;
import java.util.List;

public class EnvironmentActivity extends BaseControlActivity implements View.OnClickListener {
	private ImageView backBtn;
	private ImageView imgSignal;
	private TextView pmTip;
	private SeekArc seekarc;
	private iSmartApplication isapp;
	private DeviceModel deviceModel;
	private EnvironmentDevice environmentDevice;

	/**
	 * Indexed by the sub* constants below, so each slot lines up with the type code that
	 * dataConversion decodes for it.
	 */
	private NumberTextView[] widgeTextViews = new NumberTextView[5];
	private boolean[] widgeVisibles = new boolean[5];
	private String roomName;

	private LinearLayout notificationLy;

	/**
	 * Set while the banner from callbackFail is showing, so the banner animates in once per run of
	 * failures and out once on the next success.
	 */
	private boolean isShowNotification = false;
	private int animtionFlag = 0;

	/**
	 * Shared index codes for widgeTextViews and for dataConversion's type argument. PM must keep a
	 * lower index than gas, because the gas slot's label is computed from the PM value read
	 * earlier in the same loop.
	 */
	private static final int subPm = 0;
	private static final int subIllumination = 1;
	private static final int subTemperature = 2;
	private static final int subHumidity = 3;
	private static final int subGas = 4;

	// 返回的空气传感器状态值
	public static final int NOVALUE = -100;
	/**
	 * Sentinels from dataConversion: NOVALUE when the payload is null or shorter than 15 bytes,
	 * ABNORMALVALUE when a decoded field is out of range. Display code only treats values above
	 * ABNORMALVALUE as readings.
	 */
	public static final int ABNORMALVALUE = -50;

	// 最新的传感器状态值
	private byte[] environmentData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.environment_layout);
		TextView tempStandardView=(TextView)findViewById(R.id.enviro_temp_status);
		// A non-zero enviromentStandard selects Fahrenheit and the alternate PM scale everywhere
		// in this class.
		if (iSmartApplication.enviromentStandard!=0){
			tempStandardView.setText(R.string.temperature_unit_f);
		}
		isapp = (iSmartApplication) getApplication();
		roomName = getIntent().getStringExtra("room");
		// May be absent; dataConversion then returns NOVALUE and every slot shows the in-reading
		// text until the first reply.
		environmentData = getIntent().getByteArrayExtra("environmentData");
		// getExtras() and its deviceinfo entry must exist, because the model's name is read right
		// away.
		deviceModel = (DeviceModel) getIntent().getExtras().getSerializable("deviceinfo");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceModel.getName());
		initView();
		setEnvironmentNum();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling so no replies update this screen while paused; a new device is only
		// created in onServiceConnected.
		if (environmentDevice != null) {
			environmentDevice.cancleTimer();
			environmentDevice=null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Polling starts only when the room has at least one ENVSENSER device; otherwise
		// setEnvironmentNum has already shown the no-device text.
		if (checkPMExist(roomName)) {
			environmentDevice=new EnvironmentDevice(isapp, mSeqH, deviceModel);
			environmentDevice.startStatus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		widgeTextViews[subPm] = (NumberTextView) findViewById(R.id.seekArcProgress);
		widgeTextViews[subHumidity] = (NumberTextView) findViewById(R.id.enviro_Humidity_value);
		widgeTextViews[subIllumination] = (NumberTextView) findViewById(R.id.enviro_light_value);
		widgeTextViews[subTemperature] = (NumberTextView) findViewById(R.id.enviro_temp_value);
		widgeTextViews[subGas] = (NumberTextView) findViewById(R.id.enviro_gas_status);
		pmTip = (TextView) findViewById(R.id.enviro_gas_tip);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		notificationLy.setVisibility(View.INVISIBLE);

		// 内置房间名通过字符串资源查找
		if (roomName.contains("guogee_")) {
			try {
				Field field = R.string.class.getField(roomName);
				int roomId = field.getInt(null);
				String name = getString(roomId);
			} catch (Exception e) {
				String name = roomName;
			}
		}

		backBtn.setOnClickListener(this);
		seekarc = (SeekArc) findViewById(R.id.seekArcBar);
		// The arc is rotated 180 degrees, starts 30 degrees in and sweeps 300, leaving a 60-degree
		// gap, with track and progress both 20 wide and rounded ends.
		seekarc.setArcWidth(20);
		seekarc.setProgressWidth(20);
		seekarc.setClockwise(true);
		seekarc.setRoundedEdges(true);
		seekarc.setArcRotation(180);
		seekarc.setStartAngle(30);
		seekarc.setSweepAngle(300);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				this.finish();
				break;
		}
	}

	private void animation() {
	}

	/**
	 * Steps the gauge progress from 0 to 69 and sleeps 100 ms per step, about 7 seconds in total
	 * on whichever thread runs it.
	 */
	Runnable UIUpdate = new Runnable() {
		@Override
		public void run() {
			int key = 0;

			while (key < 70) {
				GLog.d("sky", "set progress");
				seekarc.setProgress(key);
				key++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}


	};

	class UiDataUpdate extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Replays the same 0-to-69 progress sweep as UIUpdate once the background step, which does
		 * nothing, has finished.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			int key = 0;

			while (key < 70) {
				GLog.d("sky", "set progress");
				seekarc.setProgress(key);
				key++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setEnvironmentNum() {
		// Without a sensor in the room, every slot shows the no-device text and environmentData is
		// not decoded.
		if (checkPMExist(roomName))
			setNumberTextViewNum(widgeTextViews, environmentData);
		else {
			for (NumberTextView num : widgeTextViews) {
				num.setText(R.string.no_device);
			}
		}

	}

	/***
	 * 为TextViews 设置文字
	 *
	 * @param TextViews
	 *            需要设置值的TextViews
	 * @param dataNum
	 *            网关返回的传感器状态值
	 */
	public static void setTextViewNum(TextView[] TextViews, byte[] dataNum) {
		// Static variant for plain TextViews: same decoding as setNumberTextViewNum, but it
		// updates no gauge or tip. The gas slot shows abnormal only for value 1, and normal for 0
		// or 2.
		for (int i = 0; i < TextViews.length; i++) {
			// 查询TextViews显示的项对应的传感器状态
			int data = dataConversion(dataNum, i);
			if (data > ABNORMALVALUE && i != subGas) {

				if (i == subHumidity) {
					TextViews[i].setText(Float.toString((float) (data / 10.0)));
				} else if (i == subTemperature) {
					if (iSmartApplication.enviromentStandard != 0) {
						// Tenths of a degree Celsius to Fahrenheit: 250 is 25.0 C, and 250*0.18+32
						// gives 77.0.
						float temperature = (float) ((data * 0.18) + 32.0);
						TextViews[i].setText(String.format("%.1f", temperature));
					} else {
						TextViews[i].setText(Float.toString((float) (data / 10.0)));
					}
				} else if (i == subPm) {
					if (iSmartApplication.enviromentStandard != 0) {
						int tempDatadata = changeStandard(data)[0];
						TextViews[i].setText(tempDatadata + "");
					} else {
						TextViews[i].setText(data + "");
					}
				} else {
					TextViews[i].setText(data + "");
				}
			} else {
				if (data > ABNORMALVALUE)
					TextViews[i].setText(data == 1 ? R.string.abnormal : R.string.normal);
				else {
					if (data == ABNORMALVALUE)
						TextViews[i].setText(R.string.unknown);
					else
						TextViews[i].setText(R.string.in_the_reading);
				}
			}
		}
	}

	/***
	 * 为TextViews 设置文字
	 *
	 * @param NumberTextViews
	 *            需要设置值的TextViews
	 * @param dataNum
	 *            网关返回的传感器状态值
	 */
	public void setNumberTextViewNum(NumberTextView[] NumberTextViews, byte[] dataNum) {
		// pmData carries the raw PM reading forward to the gas slot later in the loop. It stays -1
		// if PM was not valid, and both level functions then return level 0.
		int data, pmData = -1;
		for (int i = 0; i < NumberTextViews.length; i++) {
			// 查询TextViews显示的项对应的传感器状态
			data = dataConversion(dataNum, i);
			GLog.v("LZP", "data:" + data + " i:" + i);
			// Only valid numeric readings take this branch; the gas slot and every sentinel value
			// go to the else branch.
			if (data > ABNORMALVALUE && i != subGas) {

				if (i == subHumidity) {
					// Humidity arrives in tenths: 523 shows as 52.3.
					NumberTextViews[i].setText(Float.toString((float) (data / 10.0)));
				} else if (i == subTemperature) {
					if (iSmartApplication.enviromentStandard != 0) {
						// Tenths of a degree Celsius to Fahrenheit: 250 gives 25.0 C, shown as
						// 77.0.
						float temperature = (float) ((data * 1.8 / 10) + 32.0);
						NumberTextViews[i].setText(String.format("%.1f", temperature));
					} else {
						NumberTextViews[i].setText(Float.toString((float) (data / 10.0)));
					}
				} else if (i == subPm) {
					GLog.d("enx", "data " + data);
					if (iSmartApplication.enviromentStandard != 0) {
						// On the alternate scale, the gauge and the text both show the value
						// mapped by changeStandard; a raw 40 shows as 112.
						int tempDatadata = changeStandard(data)[0];
						seekarc.updateValue(tempDatadata);
						NumberTextViews[i].setText(tempDatadata + "");
					} else {
						seekarc.updateValue(data);
						NumberTextViews[i].setText(data + "");
					}
					// The raw value is stored even on the alternate scale, because changeStandard
					// is applied again below to get the level index.
					pmData = data;
				} else {
					NumberTextViews[i].setText(data + "");
				}
			} else {
				// Reached for a valid gas byte (0 to 2). The slot shows the PM level label, not
				// the gas value, and pmTip shows the matching tip. Both string arrays need at
				// least six entries, since levels run from 0 to 5.
				if (data > ABNORMALVALUE) {
					String[] pmlevel;
					if (iSmartApplication.enviromentStandard != 0)
						pmlevel = getResources().getStringArray(R.array.enviroment_pm_string_array_american);
					else
						pmlevel = getResources().getStringArray(R.array.enviroment_pm_string_array);
					String[] pmlevelTip = getResources().getStringArray(R.array.enviroment_pm_tip_string_array);
					int type;
					if (iSmartApplication.enviromentStandard != 0) {
						type = changeStandard(pmData)[1];
						GLog.v("LZP", "type:" + type);
					} else {
						type = calculatePmLevel(pmData);
					}
					GLog.d("enx", "type " + type + pmlevel[type] + pmlevelTip[type]);
					NumberTextViews[i].setText(pmlevel[type]);
					pmTip.setText(pmlevelTip[type]);
				} else if (data == ABNORMALVALUE) {
					NumberTextViews[i].setText(R.string.unknown);
					pmTip.setText("");
				} else {
					NumberTextViews[i].setText(R.string.in_the_reading);
					pmTip.setText("");
				}
			}
		}
	}

	/**
	 * Maps a raw PM reading piecewise-linearly onto another scale and returns {scaled value, level
	 * 0..5}. Up to 12 maps onto 0..50, to 35 onto 50..100, to 55 onto 100..150, to 150 onto
	 * 150..200, to 250 onto 200..300, and above that from 300 up. Example: 100 gives
	 * 150+(45/95)*50, truncated to 173, at level 3.
	 */
	private static int[] changeStandard(int data) {
		int dataTemp;
		int type;
		int[] dataTempArr = new int[2];
		if (data > 250) {
			GLog.d("enx", "pm 5");
			dataTemp = (int) (300 + ((data - 250) / 250f) * 200);
			type = 5;
		} else if (data > 150) {
			GLog.d("enx", "pm 4");
			dataTemp = (int) (200 + ((data - 150) / 100f) * 100);
			type = 4;
		} else if (data > 55) {
			GLog.d("enx", "pm 3");
			dataTemp = (int) (150 + ((data - 55) / 95f) * 50);
			type = 3;
		} else if (data > 35) {
			GLog.d("enx", "pm 2");
			dataTemp = (int) (100 + ((data - 35) / 20f) * 50);
			type = 2;
		} else if (data > 12) {
			GLog.d("enx", "pm 1");
			dataTemp = (int) (50 + ((data - 12) / 23f) * 50);
			type = 1;
		} else {
			GLog.d("enx", "pm 0");
			dataTemp = (int) (0 + (data / 12f) * 50);
			type = 0;
		}

		dataTempArr[0] = dataTemp;
		dataTempArr[1] = type;

		return dataTempArr;
	}

	/**
	 * Default-scale level from raw PM, with thresholds at 50, 100, 150, 200 and 300, each bound
	 * belonging to the lower level: 100 is level 1 and 101 is level 2.
	 */
	private int calculatePmLevel(int data) {
		int type;
		GLog.d("enx", "data pm level " + data);
		if (data > 300) {
			GLog.d("enx", "pm 5");
			type = 5;
		} else if (data > 200) {
			GLog.d("enx", "pm 4");
			type = 4;
		} else if (data > 150) {
			GLog.d("enx", "pm 3");
			type = 3;
		} else if (data > 100) {
			GLog.d("enx", "pm 2");
			type = 2;
		} else if (data > 50) {
			GLog.d("enx", "pm 1");
			type = 1;
		} else {
			GLog.d("enx", "pm 0");
			type = 0;
		}
		return type;
	}

	/***
	 * 获取传感器各项数据对应百分比
	 *
	 * @param type
	 *            需要获取百分比的项
	 */
	private float CalculateThePercentage(int type) {
		// Turns one reading into a position or fraction for its drawing. Any value at or below
		// ABNORMALVALUE, NOVALUE included, gives 0.
		int data = dataConversion(environmentData, type);
		float result = 0;
		if (data > ABNORMALVALUE) {
			switch (type) {
				case subPm:
					result = PMPercentage(data);
					break;
				case subIllumination:
					result = illuminationPercentage(data);
					break;
				case subTemperature:
					// Integer division drops the tenths, so 235 is passed as 23 degrees.
					result = temperaturePercentage(data / 10);
					break;
				case subHumidity:
					int humidityHeight;
					int humidityBottomHeight;
					int humidityContextHeight;
					float humidityDataPx;
					humidityHeight = (int) getResources().getDimension(R.dimen.environment_humidity_image_height);
					humidityBottomHeight = (int) getResources().getDimension(R.dimen.environment_humidity_image_bttom_height);
					humidityContextHeight = (int) getResources().getDimension(
							R.dimen.environment_humidity_image_Context_height);
					// Humidity in whole percent (523 becomes 52) scales the content height. The
					// bottom offset plus that height, divided by the full image height, gives a
					// fraction.
					humidityDataPx = (humidityContextHeight / 100.0F) * (data / 10);
					result = (humidityBottomHeight + humidityDataPx) / humidityHeight;
					break;
				case subGas:
					// Gas returns its raw value, 0 to 2, unchanged.
					result = data;
					break;
			}
		} else {
			result = 0;
		}
		return result;
	}

	private float PMPercentage(int data) {
		// The result is in the units of the radius dimension. Each of five bands adds one fifth of
		// it (mean), and inside a band the reading is divided by that band's divisor. With mean
		// 20, data 55 gives (55-35)/4+20 = 25.
		int mean = (int) getResources().getDimension(R.dimen.environment_pm_image_maxCircle_maxradius) / 5;
		float result;
		if (data <= 35) {
			result = (float) (data / 3.5);
			// A result in (0, 1] is raised to 2: data 3 gives 0.86, which becomes 2.
			if (result <= 1 && result > 0)
				result = 2;
		} else if (data <= 75) {
			result = (float) ((data - 35) / 4.0);

			if (!(result >= 0))
				result = 0;
			result = result + mean;
		} else if (data <= 115) {
			result = (float) ((data - 75) / 4.0);
			if (!(result >= 0))
				result = 0;
			result = result + (mean * 2);
		} else if (data <= 150) {
			result = (float) ((data - 115) / 3.5);
			if (!(result >= 0))
				result = 0;
			result = result + (mean * 3);
		} else if (data <= 250) {
			result = (float) ((data - 150) / 10.0);
			if (!(result >= 0))
				result = 0;
			result = result + (mean * 4);
		} else {
			result = mean * 5;
		}
		return result;
	}

	private float temperaturePercentage(int data) {
		int temperatureHeight;
		int temperatureBottomHeight;
		int temperatureContextHeight;
		int maxCircleTopHeight;
		float temperatureDiameterPx;
		float temperatureSpoutPx;
		float result;
		temperatureHeight = (int) getResources().getDimension(R.dimen.environment_temperature_image_height);
		temperatureBottomHeight = (int) getResources().getDimension(R.dimen.environment_temperature_image_bttom_height);
		temperatureContextHeight = (int) getResources().getDimension(
				R.dimen.environment_temperature_image_Context_height);
		maxCircleTopHeight = (int) getResources().getDimension(R.dimen.environment_temperature_image_maxCircleTopHeight);
		// From -40 to 0 degrees spans the height from the bottom up to maxCircleTopHeight in 40
		// steps; from 0 to 60 spans the rest of the content height in 60 steps.
		temperatureDiameterPx = (maxCircleTopHeight - temperatureBottomHeight) / 40.0F;
		temperatureSpoutPx = (temperatureContextHeight - (maxCircleTopHeight - temperatureBottomHeight)) / 60.0F;

		// The position is divided by the full image height: -40 gives bottomHeight/height, and 0
		// gives maxCircleTopHeight/height.
		if (data < 0) {
			result = ((data + 40) * temperatureDiameterPx + temperatureBottomHeight) / temperatureHeight;
		} else {
			result = (data * temperatureSpoutPx + maxCircleTopHeight) / temperatureHeight;
		}
		return result;
	}

	private float illuminationPercentage(int data) {
		float result;
		// Step fractions by band: 1 to 20 gives 0.2, up to 100 gives 0.4, up to 500 gives 0.6, up
		// to 1000 gives 0.8, and above 1000 gives 1.0. The check below then forces zero and
		// negative values to 0.
		if (0 < data && data <= 20) {
			result = 0.2F;
		} else if (20 < data && data <= 100) {
			result = 0.4F;
		} else if (100 < data && data <= 500) {
			result = 0.6F;
		} else if (500 < data && data <= 1000) {
			result = 0.8F;
		} else {
			result = 1.0F;
		}

		if (data <= 0) {
			result = 0F;
		}
		return result;

	}

	/***
	 * 将十六进制转换成十进制
	 *
	 * @param data
	 *            需要转换的数据
	 */
	public static int dataTodecimal(byte data) {
		// Masking with 0xff and round-tripping through a hex string gives the unsigned byte value,
		// so byte -1 becomes 255.
		return Integer.valueOf(Integer.toHexString(data & 0xff) + "", 16);
	}

	/****
	 * 将网关返回的数据按照显示内容转换成对应的传感器数据
	 *
	 * @param data
	 *            返回数据
	 * @param type
	 *            文字类型
	 */
	public static int dataConversion(byte[] data, int type) {
		int result = 0;
		// A null payload or one under 15 bytes gives NOVALUE for every type; an unknown type code
		// gives 0.
		if (data != null && data.length >= 15) {

			switch (type) {
				case subPm:
					// Two-byte big-endian fields: bytes 7 and 8 of 0x01 and 0x2C give 300. Values
					// above 1000 become ABNORMALVALUE.
					result = dataTodecimal(data[7]) << 8;
					result += dataTodecimal(data[8]);
					if (result > 1000)
						result = ABNORMALVALUE;
					break;
				case subIllumination:
					// Illumination reads bytes 11 and 12 and accepts values up to 10000.
					result = dataTodecimal(data[11]) << 8;
					result += dataTodecimal(data[12]);
					if (result > 10000)
						result = ABNORMALVALUE;
					break;
				case subTemperature:
					// Temperature in tenths of a degree, from bytes 1 and 2, decoded unsigned (0
					// to 65535) before the range check.
					result = dataTodecimal(data[1]) << 8;
					result += dataTodecimal(data[2]);
					if (result > 1000)
						result = ABNORMALVALUE;
					break;
				case subHumidity:
					result = dataTodecimal(data[3]) << 8;
					result += dataTodecimal(data[4]);
					if (result > 1000)
						result = ABNORMALVALUE;
					break;
				case subGas:
					// A single byte, where only 0, 1 and 2 pass.
					result = dataTodecimal(data[0]);
					if (result > 2)// 内容定为正常，稍微，非常。其余为异常。
						result = ABNORMALVALUE;
					break;
			}
		} else {
			result = NOVALUE;
		}

		return result;
	}

	/**
	 * check is exit pm in current room
	 */
	private boolean checkPMExist(String room) {
		boolean isFlag = false;
		// True when DeviceManager lists at least one ENVSENSER device for the room; a null list
		// counts as none.
		List<DeviceModel> deviceModels = DeviceManager.getInstance().getDeviceByTypeAtRoom("ENVSENSER", room);
		if (deviceModels != null && deviceModels.size() > 0) {
			isFlag = true;
		}

		return isFlag;
	}

	/**
	 * show notification view
	 */
	private void showNotification(float fromYValue, float toYValue, boolean isShow, int stringId) {
		// Slides the banner vertically by fractions of its own height over 1 second. Visibility is
		// set at once, not when the animation ends.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF,
				toYValue);
		animation.setDuration(1000);
		animation.initialize(2, 2, 30, 30);
		notificationLy.startAnimation(animation);
		if (isShow) {
			notificationLy.setVisibility(View.VISIBLE);
		} else {
			notificationLy.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * hide notification view
	 */
	private void hideNotification() {
		// Only a visible banner is animated out, from fromY 1 back to 0, and then made invisible.
		if (notificationLy.getVisibility() == View.VISIBLE) {
			showNotification(1, 0, false, 0);
		}
	}

	/**
	 * These extras, parameter and name, are the ones EnvironmentFormActivity reads.
	 */
	private void gotoActivity(Class<?> cls, String parameters, String name) {
		Intent mainIntent = new Intent(EnvironmentActivity.this, cls);
		mainIntent.putExtra("parameter", parameters);
		mainIntent.putExtra("name", name);
		startActivity(mainIntent);
	}

	@Override
	protected void callbackSuccess(Packet dataPacket) {
		// Each successful reply replaces the cached payload, closes a banner left by an earlier
		// failure, and redraws every slot and the signal icon.
		environmentData = dataPacket.getData();
		if (isShowNotification) {
			hideNotification();
			isShowNotification = false;
		}

		setNumberTextViewNum(widgeTextViews, environmentData);
		imgSignal.setImageResource(Constant.signalDrawble(dataPacket.getSignal()));
	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		// Clearing the payload makes later decoding return NOVALUE, and the signal icon is drawn
		// for strength 0.
		environmentData = null;
		imgSignal.setImageResource(Constant.signalDrawble((byte) 0));

		// Only the first failure in a run animates the banner in from one height above and resets
		// the slots to unknown and the gauge to 0. Repeated failures leave them as they are.
		if (!isShowNotification) {
			showNotification(-1, 0, true, R.string.notification_tip);
			isShowNotification = true;
			for (NumberTextView num : widgeTextViews) {

				num.setText(R.string.unknown);
			}
			seekarc.updateValue(0.0);

		}
	}

}
