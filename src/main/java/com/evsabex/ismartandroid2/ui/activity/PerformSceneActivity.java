/*
 * Shows the actions of one scene, chosen by the intent's "title" extra, in a swipeable list where
 * the user can run them, delete a row by swiping, or open AddActionActivity to edit them. The run
 * button starts a background thread that calls sceneDevice.sendSceneCmd; replies come back through
 * callbackSuccess, callbackFail and onCallBack, and all three go to setCallbackState, which marks
 * rows by sequence number and re-enables the button once count reaches sendCount. sceneDataList,
 * count, sendCount and activityFinished are shared between the UI and those callbacks. onCreate
 * must run init before onStart calls checkVisibeState, which reads the list and views that init
 * sets up.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.devices.SceneDevice;
import com.evsabex.ismartandroid2.devices.SceneDevice.DeviceData;
import com.evsabex.ismartandroid2.manager.GatewayManager;
import com.evsabex.ismartandroid2.manager.RoomManager;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.model.BoxModel;
import com.evsabex.ismartandroid2.model.RoomModel;
import com.evsabex.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBack;
import com.evsabex.ismartandroid2.ui.widge.BaseSwipeListViewListener;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.SwipeListView;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 执行情景界面.
 */
public class PerformSceneActivity extends BaseControlActivity implements
		View.OnClickListener, RemoteAsyhandlerCallBack {
	private static final String TAG = "PerformSceneActivity";
	/**
	 * Maps a device type string, or for wall switches the type plus the switch index, to the row
	 * icon. It is filled once by loadImage.
	 */
	private final Map<String, Integer> deviceTypeImageMap = new HashMap<String, Integer>();
	private Button sceneBtn;
	private TextView sceneTip;
	private ActionExecuteRunable mrunable;
	private SwipeListView mSwipeListView;
	private SwipeAdapter mAdapter;
	private List<DeviceData> sceneDataList;
	private String titlestr;
	private SceneDevice sceneDevice;
	private int sendCount = 0;
	private int count = 0;
	private Map<String, Integer> dataMap;
	/**
	 * Set in onDestroy and checked by the reply callbacks, so replies that arrive after the screen
	 * is gone change nothing. It is volatile because it is read on threads other than the UI
	 * thread.
	 */
	private volatile boolean activityFinished = false;
	/**
	 * Read from the "startNow" extra in setTitle. onResume uses it to run the scene once, as if
	 * the user had tapped the button.
	 */
	private boolean startNow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GLog.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.perform_scene_layout);
		// When a "devicesData" map is passed, the screen shows the result of an automatic run: the
		// title changes, the add button is hidden, and initView presets each row's send state from
		// this map.
		dataMap = (Map<String, Integer>) getIntent().getExtras().getSerializable("devicesData");
		if (dataMap != null) {
			GLog.v("LZP", dataMap.toString());
			((TextView) findViewById(R.id.mainTitle))
					.setText(R.string.sence_auto_excute_result);
			((Button) findViewById(R.id.addBtn)).setVisibility(View.INVISIBLE);
		}
		init();
	}

	protected void onStart() {
		super.onStart();
		GLog.i(TAG, "onStart");
		// Runs on every start, so list visibility and the run button's state are recomputed after
		// returning from other screens.
		checkVisibeState();
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any row left swiped open. Open rows block sending in checkCanBeSend.
		for (int i = 0; i < sceneDataList.size(); i++) {
			if (sceneDataList.get(i).getIsOpen()) {
				mSwipeListView.closeAnimate(i);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared first, so the automatic run happens only on the first resume and not
		// after later pauses.
		if (startNow) {
			startNow = false;
			sceneBtn.performClick();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		sceneBtn = null;
		activityFinished = true;
		sceneDevice = null;
		titlestr = null;
		sceneDataList = null;
		sceneTip = null;
		mSwipeListView = null;
		mAdapter = null;
		// After these fields are nulled, replies are ignored because activityFinished is true.
		mrunable = null;
	}

	class ActionExecuteRunable implements Runnable {
		ActionExecuteRunable() {
		}

		public void run() {
			// Runs off the UI thread. It resets the reply counter and then records how many
			// commands were sent, so setCallbackState knows when the run is complete.
			count = 0;
			sendCount = sceneDevice.sendSceneCmd(sceneDataList, mSeqH, false);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.addBtn:
			runableCancel();
			gotoActivity();
			break;
		case R.id.scene_btn:
			runSceneAction();
			break;
		default:
			break;
		}
	}

	private void runSceneAction() {
		// Refreshes the rows and disables the button before the send thread starts, so the user
		// cannot start a second run while replies are still pending.
		mAdapter.notifyDataSetChanged();
		updatePerformSceneBtn(false);
		new Thread(new ActionExecuteRunable()).start();
	}

	private void runableCancel() {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the actions by scene title whatever the request or result code, because
		// AddActionActivity may have changed them. A new adapter replaces the old one.
		sceneDataList = sceneDevice.getSceneAction(titlestr);
		mAdapter = new SwipeAdapter(PerformSceneActivity.this,
				R.layout.package_row, sceneDataList, mSwipeListView);
		mSwipeListView.setAdapter(mAdapter);
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// 删除一条情景动作, 并更新显示
			DeviceData deviceData = sceneDataList
					.remove(reverseSortedPositions[0]);
			SceneActionManager.getInstance().deleSceneActionErrorDataById(
					Integer.valueOf(deviceData.getSceneActionModel().getId()));
			checkVisibeState();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onOpened(int position, boolean toRight) {
			super.onOpened(position, toRight);
			if (sceneDataList != null) {
				sceneDataList.get(position).setIsOpen(true);
				// While any row is swiped open, the run button is disabled. onClosed recomputes
				// the button state through checkVisibeState.
				updatePerformSceneBtn(false);
			}
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
			super.onClosed(position, fromRight);
			if (sceneDataList != null) {
				sceneDataList.get(position).setIsOpen(false);
				checkVisibeState();
			}
		}
	}

	// 布局加载好后调用此方法执行初始化
	private void init() {
		sceneDevice = new SceneDevice(getApplicationContext());
		sceneDevice.setRemoteAsyhandlerCallBack(this);
		loadImage();
		setTitle();
		initView();
	}

	
	/**
	 * Reads the scene title, which initView and gotoActivity both use as the lookup key. The
	 * displayed text may instead be a localized string resource, resolved through replaceString.
	 */
	private void setTitle(){
		TextView title = (TextView) findViewById(R.id.mainTitle);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titlestr = bundle.getString("title");
			String titleString = titlestr;
			if(titleString.contains("guogee_")){
				titleString = replaceString(titleString);
			}
            title.setText(titleString);
			startNow = bundle.getBoolean("startNow", false);
		}
	}
	
	/**
	 * 根据设备类型查表确定使用哪个图标
	 */
	private void loadImage() {
		// Wall switch keys are the type plus a digit taken from the action data, for example
		// "WallSwitch2" plus "1" gives "WallSwitch21". Several types share one icon.
		deviceTypeImageMap.put("TV", R.drawable.zq_setting_icon_tv);
		deviceTypeImageMap.put("TVBOX", R.drawable.zq_setting_icon_tvbox);
		deviceTypeImageMap.put("FAN", R.drawable.zq_setting_icon_fan);
		deviceTypeImageMap.put("DVD", R.drawable.zq_setting_icon_cd);
		deviceTypeImageMap.put("KT", R.drawable.zq_setting_icon_aircond);
		deviceTypeImageMap.put("CUSTOM", R.drawable.zq_setting_icon_z);
		deviceTypeImageMap.put("RGBLIGHT", R.drawable.zq_setting_icon_light);
		deviceTypeImageMap.put("OUTLET", R.drawable.zq_setting_icon_socket);
		deviceTypeImageMap.put("IRMOTE", R.drawable.zq_setting_icon_box);
		deviceTypeImageMap.put("LAMPHOLDER",R.drawable.zq_setting_icon_lampholder);
		deviceTypeImageMap.put("WallSwitch10",R.drawable.zq_setting_icon_socket1);
		deviceTypeImageMap.put("WallSwitch20",R.drawable.zq_setting_icon_switch2_1);
		deviceTypeImageMap.put("WallSwitch21",R.drawable.zq_setting_icon_switch2_2);
		deviceTypeImageMap.put("WallSwitch30",R.drawable.zq_setting_icon_socket3_1);
		deviceTypeImageMap.put("WallSwitch31",R.drawable.zq_setting_icon_socket3_2);
		deviceTypeImageMap.put("WallSwitch32",R.drawable.zq_setting_icon_socket3_3);
		deviceTypeImageMap.put("WallSwitch40",R.drawable.zq_setting_icon_socket4_1);
		deviceTypeImageMap.put("WallSwitch41",R.drawable.zq_setting_icon_socket4_2);
		deviceTypeImageMap.put("WallSwitch42",R.drawable.zq_setting_icon_socket4_3);
		deviceTypeImageMap.put("WallSwitch43",R.drawable.zq_setting_icon_socket4_4);
		deviceTypeImageMap.put("YWLIGHT", R.drawable.zq_setting_icon_light);
		deviceTypeImageMap.put("YWLIGHTCONTROL", R.drawable.zq_setting_icon_light);
		deviceTypeImageMap.put("CURTAIN", R.drawable.zq_setting_icon_curtains);		
		deviceTypeImageMap.put("POWERCONTROL1", R.drawable.zq_setting_icon_diany);
		deviceTypeImageMap.put("CELLING_LAMP", R.drawable.zq_setting_icon_xilight1);
		deviceTypeImageMap.put("SINGLE_CELLING_LAMP", R.drawable.zq_setting_icon_xilight);
		deviceTypeImageMap.put("CURTAIN_OPENCLOSE_DOUBLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("CURTAIN_OPENCLOSE_SINGLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("CURTAIN_ROLL_DOUBLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("CURTAIN_ROLL_SINGLE", R.drawable.zq_setting_icon_curtains);
		deviceTypeImageMap.put("SECURITY", R.drawable.zq_setting_icon_security);
		deviceTypeImageMap.put("POWERCONTROL_V2", R.drawable.zq_setting_icon_diany);
		deviceTypeImageMap.put("IPTV", R.drawable.ip_tv_red);
		deviceTypeImageMap.put("PROJECTOR", R.drawable.zq_setting_icon_projector);
		deviceTypeImageMap.put("OUTLET_V2", R.drawable.zq_setting_icon_socket);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		sceneDataList = sceneDevice.getSceneAction(titlestr);
		if (dataMap != null) {
			int i = 0;
			// In result mode, every row first defaults to state 3 (error icon). Rows whose device
			// name appears in dataMap then take the state from the map instead.
			for (; i < sceneDataList.size(); i++) {
				sceneDataList.get(i).setSendState(3);
			}
			for (i = 0; i < sceneDataList.size(); i++) {
				String name = sceneDataList.get(i).getDeviceModel().getName();
				if (dataMap.containsKey(name)) {
					sceneDataList.get(i).setSendState(dataMap.get(name));
				}
			}
		}
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		Button addBtn = (Button) findViewById(R.id.addBtn);
		sceneTip = (TextView) findViewById(R.id.scene_tip);
		sceneBtn = (Button) findViewById(R.id.scene_btn);
		// get our list view
		mSwipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
		mAdapter = new SwipeAdapter(PerformSceneActivity.this,
				R.layout.package_row, sceneDataList, mSwipeListView);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mSwipeListView.setAdapter(mAdapter);
		// 设置滑动多远动作栏弹出
		mSwipeListView.setOffsetLeft(wm.getDefaultDisplay().getWidth() * 4 / 5);
		mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		// 立即执行按钮监听
		sceneBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
	}

	/**
	 * 判断是否有动作栏存在来确认界面显示隐藏
	 */
	private void checkVisibeState() {
		// With no actions, the list is hidden and the scene tip text is shown in its place.
		if (sceneDataList.size() > 0) {
			mSwipeListView.setVisibility(View.VISIBLE);
			sceneTip.setVisibility(View.GONE);
		} else {
			mSwipeListView.setVisibility(View.GONE);
			sceneTip.setVisibility(View.VISIBLE);
		}
		boolean canbeSend = checkCanBeSend(sceneDataList);
		updatePerformSceneBtn(canbeSend);
	}

	// 是否可发命令. 为真时"立即执行"按钮可用
	private boolean checkCanBeSend(List<DeviceData> deviceDatas) {
		// Returns false if any row is swiped open. Otherwise it returns true if at least one row
		// is learned and has an IR address. An empty list gives false.
		boolean result = false;
		for (DeviceData deviceData : deviceDatas) {
			if (deviceData.getIsOpen()) {
				return false;
			}
		}
		for (DeviceData deviceData : deviceDatas) {
			// 学习过且有红外地址的设备才能执行发送
			if (!deviceData.getIsNoStudy() && deviceData.getIrAddr() != null) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 更新立即执行按钮状态
	 * 
	 * @param state
	 */
	private void updatePerformSceneBtn(boolean state) {
		// The button is made non-clickable rather than disabled, and the drawable switches between
		// the green and the greyed-out green style.
		sceneBtn.setClickable(state);
		sceneBtn
				.setBackgroundResource(state ? R.drawable.zq_public_green_btn
						: R.drawable.zq_public_green_btn_c);
	}

	/**
	 * 进入动作编辑界面
	 */
	private void gotoActivity() {
		Intent intent = new Intent(PerformSceneActivity.this,
				AddActionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", titlestr);
		intent.putExtras(bundle);
		// Request code 10. onActivityResult reloads the list no matter what comes back.
		startActivityForResult(intent, 10);
	}

	private void setCallbackState(List<DeviceData> deviceDatas, int seq,
			boolean result) {
		// The counter rises even after the screen has finished. Every row that shares the reply's
		// sequence number is set to 2 (ok icon) or 3 (error icon), which stateSeletor then draws.
		count++;
		if (!activityFinished) {
			for (DeviceData deviceData : deviceDatas) {
				if (deviceData.getSeq() == seq) {
					deviceData.setSendState(result ? 2 : 3);
				}
			}
			mAdapter.notifyDataSetChanged();
			// When the replies seen reach the number of commands sent, the run is over. The button
			// is re-enabled and the counter reset.
			if (count >= sendCount) {
				updatePerformSceneBtn(true);
				count = 0;
			}
		}
	}

	/**
	 * 情景动作列表适配器
	 */
	public class SwipeAdapter extends ArrayAdapter<DeviceData> {
		/**
		 * This is the same list object the activity holds, so removals in onDismiss are seen by
		 * the adapter before notifyDataSetChanged.
		 */
		private List<DeviceData> dataList;
		private SwipeListView mSwipeListView;
		private LayoutInflater mInflater;

		public SwipeAdapter(Context context, int textViewResourceId,
				List<DeviceData> dataList, SwipeListView mSwipeListView) {
			super(context, textViewResourceId, dataList);
			this.dataList = dataList;
			this.mSwipeListView = mSwipeListView;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		class ViewHolder {
			CustomeImageView mSceneImg;
			TextView mDeviceText;
			TextView mRoomText;
			ImageView mActionImgState;
			Button mBackDelete;
			TextView mActionState;
			ImageView mState;
			ProgressBar mProgressBar;
			TextView mOvertime;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DeviceData deviceData = dataList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.package_row, parent,
						false);
				holder = new ViewHolder();
				holder.mSceneImg = (CustomeImageView) convertView
						.findViewById(R.id.scene_img);
				holder.mDeviceText = (TextView) convertView
						.findViewById(R.id.deviceName);
				holder.mRoomText = (TextView) convertView
						.findViewById(R.id.roomName);
				holder.mBackDelete = (Button) convertView
						.findViewById(R.id.del_btn);
				holder.mState = (ImageView) convertView
						.findViewById(R.id.perform_scene_state);
				holder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				holder.mOvertime = (TextView) convertView
						.findViewById(R.id.over_time);
				holder.mActionState = (TextView) convertView
						.findViewById(R.id.action_state);
				holder.mActionImgState = (ImageView) convertView
						.findViewById(R.id.action_state_img);
				convertView.setTag(holder);
			}
			// Standard holder reuse: the holder is always read from the tag, whether the view was
			// just inflated or recycled.
			holder = (ViewHolder) convertView.getTag();
			// The listener is set again on every bind because a recycled view may now show a
			// different position. It closes the row, then dismisses it, which leads to onDismiss.
			holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSwipeListView.closeAnimate(position);
					mSwipeListView.dismiss(position);
				}
			});
			// For wall switches, numeric action data selects one switch index. The icon key is the
			// type plus that index, and the label is that index's part of the device name split on
			// "&&". For example, name "A&&B" with data "1" shows "B".
			if (deviceData.getDeviceModel().getDevicetype()
					.equals("WallSwitch2")
					|| deviceData.getDeviceModel().getDevicetype()
							.equals("WallSwitch1")
					|| deviceData.getDeviceModel().getDevicetype()
							.equals("WallSwitch3")
					|| deviceData.getDeviceModel().getDevicetype()
							.equals("WallSwitch4")) {
				// 若为开关在这里获取本地名称
				GLog.d("sky",
						"deviceData scene name:"
								+ deviceData.getDeviceModel().getName());
				GLog.d("sky",
						"deviceData scene devicetype:"
								+ deviceData.getDeviceModel().getDevicetype());
				GLog.d("sky",
						"deviceData scene data:"
								+ deviceData.getSceneActionModel().getData());
				try {
					Pattern pattern = Pattern
							.compile("[0-9]*");
					Matcher isNum = pattern
							.matcher(deviceData.getSceneActionModel().getData());
					if (isNum.matches()) {
						holder.mSceneImg
								.setImageResource(
										deviceTypeImageMap.get(deviceData
												.getDeviceModel().getDevicetype()+deviceData.getSceneActionModel().getData()),
										deviceTypeImageMap.get(deviceData
												.getDeviceModel().getDevicetype()+deviceData.getSceneActionModel().getData()));
						// 按路号取对应的名称
						String[] names = deviceData.getDeviceModel().getName()
								.split("&&");
						holder.mDeviceText.setText(names[Integer
								.parseInt(deviceData.getSceneActionModel().getData())]);
					} else {
						holder.mSceneImg
								.setImageResource(
										deviceTypeImageMap.get(deviceData
												.getDeviceModel().getDevicetype()),
										deviceTypeImageMap.get(deviceData
												.getDeviceModel().getDevicetype()));
						holder.mDeviceText.setText(deviceData.getDeviceModel()
								.getName());
					}
				} catch (Exception e) {
					e.printStackTrace();
					int id = Integer.valueOf(deviceData.getSceneActionModel()
							.getId());
					SceneActionManager.getInstance()
							.deleSceneActionErrorDataById(id);
				}
			} else {
				holder.mSceneImg.setImageResource(
						deviceTypeImageMap.get(deviceData.getDeviceModel()
								.getDevicetype()),
						deviceTypeImageMap.get(deviceData.getDeviceModel()
								.getDevicetype()));
				String roomName = deviceData.getDeviceModel().getRoom();
				if(deviceData.getDeviceModel().getDevicetype()
						.equals("SECURITY")){
					holder.mDeviceText.setText(R.string.smart_security);
					// Security rows show a fixed label. The room text becomes the name of the
					// gateway whose MAC is the box ID of the first room matching the device's room
					// name.
					List<RoomModel> list = RoomManager.getInstance()
							.getAllRoomByName(roomName);
					if (list != null && list.size() > 0) {
						BoxModel boxes = GatewayManager.getInstance()
								.getGatewyByMac(list.get(0).getBoxID());
						if (boxes != null) {
							holder.mRoomText.setText(boxes.getName());
						}
					}
				}else{
					GLog.d("sky",
							"deviceData scene devicetype:"
									+ deviceData.getDeviceModel().getDevicetype()
									+ deviceData.getDeviceModel().getRcdeviceaddr());
					holder.mDeviceText.setText(deviceData.getDeviceModel()
							.getName());
					if(roomName.contains("guogee_")){
						roomName = replaceString(roomName);
					}
					holder.mRoomText.setText(roomName);
				}
			}
			if (deviceData.getDeviceModel().getDevicetype().equals("RGBLIGHT")
					|| deviceData.getDeviceModel().getDevicetype()
							.equals("YWLIGHT") || deviceData.getDeviceModel().getDevicetype().equals("YWLIGHTCONTROL")) {
				// For lights, "open" and "close" are shown as text. Any other action is shown as a
				// colour swatch decoded from the action's hex data.
				if (deviceData.getActionModel().getName().equals("open")
						|| deviceData.getActionModel().getName().equals("close")) {
					holder.mActionState.setVisibility(View.VISIBLE);
					holder.mActionImgState.setVisibility(View.GONE);		
					holder.mActionState.setText(replaceString(deviceData.getActionModel().getName()));
				} else {
					holder.mActionState.setVisibility(View.GONE);
					holder.mActionImgState.setVisibility(View.VISIBLE);
					GLog.d("sky","deviceData scene data:"+ deviceData.getSceneActionModel().getData());
					byte[] data = ConvertUtils.hexStringToBytes(deviceData.getSceneActionModel().getData());
					if (deviceData.getDeviceModel().getDevicetype()
							.equals("RGBLIGHT")) {
						// If bytes 6 or 7 are nonzero, the swatch is white. Otherwise bytes 0–5
						// hold three big-endian 16-bit channel values, scaled so the largest
						// becomes 255. For example, red 512, green 256, blue 0 gives rgb(255, 128,
						// 0).
						if (data[7] != 0 || data[6] != 0) {
							holder.mActionImgState.setBackgroundColor(Color.WHITE);
						} else {
							int prevrednum = (data[0] & 0xFF) * 256	+ (data[1] & 0xFF);
							int prevgreennum = (data[2] & 0xFF) * 256+ (data[3] & 0xFF);
							int prevbluenum = (data[4] & 0xFF) * 256+ (data[5] & 0xFF);
							int prevnummax = prevrednum;
							if (prevnummax <= prevgreennum) {
								prevnummax = prevgreennum;
							}
							if (prevnummax <= prevbluenum) {
								prevnummax = prevbluenum;
							}
							float redperc = (float) prevrednum / prevnummax;
							float greenperc = (float) prevgreennum/ prevnummax;
							float blueperc = (float) prevbluenum / prevnummax;
							holder.mActionImgState.setBackgroundColor(Color.rgb(
											(Math.round(255 * redperc)),
											(Math.round(255 * greenperc)),
											(Math.round(255 * blueperc)) ));
						}
					} else {
						// Bytes 4–5 and 6–7 hold two 16-bit levels. Their sum over 512 sets the
						// alpha, and the first level's share sets the blue channel. For example,
						// 256 and 256 give rate 1, alpha 255 and blue (1 - 256/512) * 255 = 127,
						// so argb(255, 255, 241, 127).
						int yellownum = (data[4] & 0xFF) * 256	+ (data[5] & 0xFF);
						int whitenum = (data[6] & 0xFF) * 256+ (data[7] & 0xFF);
						int total = yellownum + whitenum;
						float rate = total / 512f;
						float whitePercent = (float) whitenum / total;
						int blue = (int) (yellownum / rate);
						int alpha = Math.round(255 * rate);
						int color = Color.argb(alpha, 255,
								241, (int) ((1 - blue / (float) 512) * 255));
						holder.mActionImgState.setBackgroundColor(color);
					}
				}

			} else {

				holder.mActionState.setVisibility(View.VISIBLE);
				holder.mActionImgState.setVisibility(View.GONE);
				if (deviceData.getDeviceModel().getDevicetype()
						.equals("KT")) {
					GLog.v("LZP", "key:" + deviceData.getSceneActionModel().key);
					// The key is decoded as 100 for off. Above 200 it is key minus 200 degrees,
					// otherwise key minus 100 degrees, so 225 shows "25℃" and 126 shows "26℃".
					int key = Integer.parseInt(deviceData.getSceneActionModel().key);
					String str = "";
					switch (key) {
					case 100:// 关闭
						str = getResources().getString(R.string.close);
						break;
					default:
						if (key > 200) {
							str = (key - 200) + "℃";
						} else {
							str = (key - 100) + "℃";
						}
						break;
					}
					holder.mActionState.setText(str);
				}else if(deviceData.getDeviceModel().getDevicetype().equals("SECURITY")){
					// Security actions named "open" show the arm text. Any other name shows the
					// disarm text.
					if("open".equals(deviceData.getActionModel().getName())){//设防
						holder.mActionState.setText(R.string.set_up_defence);
					}else{//撤防
						holder.mActionState.setText(R.string.remove_defence);
					}
				}else {
					holder.mActionState.setText(replaceString(deviceData.getActionModel().getName()));
				}
			}
			// Only learned rows with an IR address show send progress. A missing IR address shows
			// the error icon, and an unlearned row shows the "did not learn" text.
			if (deviceData.getIsNoStudy() == false
					&& deviceData.getIrAddr() != null)
				stateSeletor(holder, deviceData.getSendState());
			else if(deviceData.getIrAddr() == null){
				holder.mProgressBar.setVisibility(View.INVISIBLE);
				holder.mOvertime.setVisibility(View.INVISIBLE);
				holder.mState.setBackgroundResource(R.drawable.zq_setting_erro_icon);
				holder.mState.setVisibility(View.VISIBLE);
			}
			else if (deviceData.getIsNoStudy() == true) {
				holder.mState.setVisibility(View.INVISIBLE);
				holder.mProgressBar.setVisibility(View.INVISIBLE);
				holder.mOvertime.setText(R.string.did_not_learn);
				holder.mOvertime.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * State 1 shows the progress bar, 2 the ok icon and 3 the error icon. Any other value,
		 * including the default of a fresh row, hides all three.
		 */
		private void stateSeletor(ViewHolder holder, int state) {
			switch (state) {
			case 1:
				holder.mOvertime.setVisibility(View.INVISIBLE);
				holder.mState.setVisibility(View.INVISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
			case 3:
				holder.mProgressBar.setVisibility(View.INVISIBLE);
				holder.mOvertime.setVisibility(View.INVISIBLE);
				holder.mState
						.setBackgroundResource(state == 2 ? R.drawable.zq_setting_ok_icon
								: R.drawable.zq_setting_erro_icon);
				holder.mState.setVisibility(View.VISIBLE);
				break;
			default:
				holder.mState.setVisibility(View.INVISIBLE);
				holder.mProgressBar.setVisibility(View.INVISIBLE);
				holder.mOvertime.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Looks up a string resource whose field name equals the given text and returns its localized
	 * value. If no such field exists, or any other exception occurs, the input comes back
	 * unchanged.
	 */
	private String replaceString(String name) {
		try {
			Field stringIdField = R.string.class.getField(name);
			Integer stringId = stringIdField.getInt(null);
			name = getString(stringId);
		} catch (Exception e) {
		}
		return name;
	}
	
	@Override
	protected void callbackSuccess(Packet dataPacket) {
		if (!activityFinished) {
			// For packets whose device type is 32, sceneDevice.stepForward is called before the
			// row is updated. Success and failure share this handling and differ only in the
			// result passed on.
			if (dataPacket.getDeviceType() == 32) {
				sceneDevice.stepForward();
			}
			setCallbackState(sceneDataList, dataPacket.getSeq(), true);
		}
	}

	@Override
	protected void callbackFail(Packet dataPacket) {
		if (!activityFinished) {
			if (dataPacket.getDeviceType() == 32) {
				sceneDevice.stepForward();
			}
			setCallbackState(sceneDataList, dataPacket.getSeq(), false);
		}
	}

	@Override
	public void onCallBack(int seq, boolean result, boolean state) {
		// The row state is updated first. Then, on success, the state flag is saved in the
		// "CONFIG" preferences under the MAC of the gateway for the room of the last row matching
		// this sequence number.
		setCallbackState(sceneDataList, seq, result);
		if (sceneDataList == null) {
			return;
		}

		SharedPreferences mPrefs = getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		String roomName = "";
		// 按序号找到设备所在房间, 保存该房间网关的状态
		for (int i = 0; i < sceneDataList.size(); i++) {
			if (seq == sceneDataList.get(i).getSeq()) {
				roomName = sceneDataList.get(i).getDeviceModel().getRoom();
			}
		}
		if (result && !"".equals(roomName)) {
			List<RoomModel> list = RoomManager.getInstance()
					.getAllRoomByName(roomName);
			if (list != null && list.size() > 0) {
				String gatewayMac = list.get(0).getBoxID();
				mPrefs.edit().putBoolean(gatewayMac, state).commit();
			}
		}
	}
	

}
