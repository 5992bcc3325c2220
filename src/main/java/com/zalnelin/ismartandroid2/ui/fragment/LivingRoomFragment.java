/*
 * Shows one room's devices, camera preview and environment widgets, and keeps each device's on/off
 * and online state in step with gateway replies. The constructor builds the handler and camera.
 * onCreate fills currentDeviceModels, splitting "&&"-joined names into one entry per switch.
 * onCreateView hands that same list to a RoomViewAdapter inside a pull-to-refresh list.
 * onServiceConnected creates the LivingRoomDevice that sends queries and commands. Gateway replies
 * arrive in callbackSuccess and callbackFail, update the models on a worker thread, and ask
 * MyHandler to redraw. Camera callbacks are also funnelled through MyHandler. onFragmentSelected
 * and onFragmentDeSelected must be called in pairs: they register and unregister the status
 * receiver and start and stop polling.
 */
package com.zalnelin.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.RoomViewAdapter;
import com.zalnelin.ismartandroid2.aidl.GatewayStatus;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.camera.AbstractCamera;
import com.zalnelin.ismartandroid2.camera.CameraCallBackInterface;
import com.zalnelin.ismartandroid2.camera.CameraFactory;
import com.zalnelin.ismartandroid2.devices.LivingRoomDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.CameraManager;
import com.zalnelin.ismartandroid2.manager.CustomManager;
import com.zalnelin.ismartandroid2.manager.DeviceKeyManager;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.LightGroupManager;
import com.zalnelin.ismartandroid2.model.CameraModel;
import com.zalnelin.ismartandroid2.model.DeviceKeysModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.ui.activity.AirDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.zalnelin.ismartandroid2.ui.activity.CellingLampActivity;
import com.zalnelin.ismartandroid2.ui.activity.CellingLampSingleActivity;
import com.zalnelin.ismartandroid2.ui.activity.CurtainActivity;
import com.zalnelin.ismartandroid2.ui.activity.CurtainJenerationActivity;
import com.zalnelin.ismartandroid2.ui.activity.CustomActivity;
import com.zalnelin.ismartandroid2.ui.activity.CustomDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.DVDDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.EditLightGroupActivity;
import com.zalnelin.ismartandroid2.ui.activity.EnvironmentActivity;
import com.zalnelin.ismartandroid2.ui.activity.IPTVDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.IRFunDeviceMainActivity;
import com.zalnelin.ismartandroid2.ui.activity.LampHolderActivity;
import com.zalnelin.ismartandroid2.ui.activity.LivingRoomImageResetActivity;
import com.zalnelin.ismartandroid2.ui.activity.OutletActivity;
import com.zalnelin.ismartandroid2.ui.activity.PowerControlCaculatorActivity;
import com.zalnelin.ismartandroid2.ui.activity.ProjectorIRDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.RGBLightActivity;
import com.zalnelin.ismartandroid2.ui.activity.SecurityAllDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.TVBoxIRDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.TVDeviceActivity;
import com.zalnelin.ismartandroid2.ui.activity.VoiceBoxSysActivity;
import com.zalnelin.ismartandroid2.ui.activity.VoiceControlActivity;
import com.zalnelin.ismartandroid2.ui.activity.YWLightActivity;
import com.zalnelin.ismartandroid2.ui.settings.CameraRestDidPwdActivity;
import com.zalnelin.ismartandroid2.ui.settings.SettingCameraDetialActivity;
import com.zalnelin.ismartandroid2.utils.Constant;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.InteractionUtils;
import com.tutk.IOTC.Camera;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class LivingRoomFragment extends BaseControlFragment implements View.OnClickListener,
		RoomViewAdapter.DeviceOnClickListener, CameraCallBackInterface {

	/**
	 * Room description read through the keys "room", "boxID" and "imgIndex"; it must be set
	 * through setCurrentRoomMap before onCreate, or the process exits.
	 */
	private Map<String, String> currentRoomMap;
	/**
	 * Built in loadView; getRoomBgPath appends the room name and ".jpg" to it.
	 */
	private String path;// 本地图片路径
	private SharedPreferences spf;
	private static final String TAG = "LivingRoomFragment";
	private RoomViewAdapter adapter;
	/**
	 * Rebuilt from every full gateway device list and keyed by the lowercase hex short address.
	 * The callback threads also synchronize on this object.
	 */
	private Map<String, DeviceIndexStatus> deviceIndexMap = new HashMap<String, DeviceIndexStatus>();// 从网关获取的设备状态
	private List<DeviceView> deviceViews = new ArrayList<DeviceView>();
	public static final int HANDLER_MSG_REFLASH_DEVICE_LIST = 0;
	public static final int HANDLER_MSG_LOAD_ROOM_BG = 1;
	public static final int HANDLER_MSG_SHOW_PM25 = 2;
	public static final int HANDLER_MSG_SHOW_CAMERA = 3;
	public static final int HANDLER_MSG_SET_PM25_DATA = 4;
	private static final int CHANGE_BG_REQUEST = 101;
	private LivingRoomDevice livingRoomDevice;
	private PullToRefreshListView deviceList;
	/**
	 * Saved whenever the list becomes idle and restored with setSelectionFromTop in onResume and
	 * onFragmentSelected, so the list reopens where the user left it.
	 */
	private int scrollPos;
	private int scrollOffset;
	private ViewGroup root;
	/**
	 * Latest camera frame, handed from callBackVideoBitmap to the PLAY_VIDEO handler case, which
	 * nulls it once shown so a frame is drawn at most once.
	 */
	private Bitmap bitmap;
	/**
	 * Set through setFirstShown; onResume consumes it to run onFragmentSelected a single time.
	 */
	private boolean isFirstShown;
	/**
	 * Becomes false when the first visible list item is 2 and true again when it is 1; other
	 * positions leave it as it is. PLAY_VIDEO draws frames only while it is true.
	 */
	private boolean firstViewVisiable = true;
	private Handler mHandler;
	/**
	 * Set when a status change arrives while the list is flinging or another room is current. It
	 * is applied once the list goes idle, or in onFragmentSelected.
	 */
	private boolean needRefresh;

	private ThreadPoolExecutor threadPool;
	/**
	 * Last scroll state reported by the list; canRefreshData refuses redraws while it equals
	 * SCROLL_STATE_FLING.
	 */
	private int deviceListStatus;
	private DeviceModel pmDeviceInfo;
	/**
	 * Payload of the last successful packet with device type 48, or null after a failed one;
	 * passed to the adapter and to EnvironmentActivity.
	 */
	private byte[] environmentData;

	/**
	 * On the gateway status-change broadcast, re-reads the gateway state and resets every device's
	 * query status to "0", so the next gateway list re-queries devices it does not report.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.guogee.gateway.statuschange")) {
				GLog.d("sky", "receive GATEWAY_STATUS_CHANGE_ACTION");
				getGWState();
				refreshDeviceMapQueryStatus();
			}
		}
	};

	private iSmartApplication isapp;

	/**
	 * Runs init here so the preferences, handler and camera exist before any lifecycle callback
	 * uses them.
	 */
	public LivingRoomFragment() {
		super();
		isapp = iSmartApplication.getApp();
		init();
	}

	/**
	 * An existing LivingRoomDevice is re-pointed at the new gateway, so later commands go to this
	 * room's box.
	 */
	public void setCurrentRoomMap(Map<String, String> roomMap) {
		currentRoomMap = roomMap;
		if (livingRoomDevice != null) {
			livingRoomDevice.setGwMac(currentRoomMap.get("boxID"));
		}
	}

	public Map<String, String> getCurrentRoomMap() {
		return currentRoomMap;
	}

	private void init() {
		spf = isapp.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		// A Handler built without a Looper delivers on the thread that constructed the fragment,
		// which is where adapter updates must run.
		mHandler = new MyHandler(this);
		camera = CameraFactory.getCamera(CameraFactory.CameraType.TOTK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GLog.i(TAG, "living room onCreate");

		// The flag is static, so camera parameters are initialised once per process, shared by all
		// room fragments.
		if (!CameraInitFlag) {
			camera.initCameraParams(getActivity());
			CameraInitFlag = true;
		}

		if (currentRoomMap == null) {
			System.exit(0);
		}

		// Device models are loaded before the camera lookup; both read currentRoomMap, which the
		// check above guarantees.
		loadCurrentRoomDeviceMaps();

		initCameraParams();

	}

	@Override
	public void onDestroy() {

		GLog.i(TAG, "living room onDestroy");

		super.onDestroy();
		// Relies on onServiceConnected having created livingRoomDevice before the fragment is
		// destroyed.
		livingRoomDevice.cancleTimer();
		if (camera != null) {
			camera.freeCamera(strDID);
		}

	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		if (livingRoomDevice == null) {
			livingRoomDevice = new LivingRoomDevice(isapp, getActivity(), mSeqH, currentRoomMap.get("room"));
			livingRoomDevice.setGwMac(currentRoomMap.get("boxID"));
			livingRoomDevice.getQueryDevice();
		} else {
			livingRoomDevice.seqH = mSeqH;
		}

	}

	@Override
	public void onResume() {
		GLog.i(TAG, "onResume");
		super.onResume();
		deviceList.getListView().setSelectionFromTop(scrollPos, scrollOffset);

		if (isFirstShown) {
			isFirstShown = false;
			onFragmentSelected();
		}

		// 重新读取防盗的状态
		for (DeviceModel map : currentDeviceModels) {
			if (map.getDevicetype().equals("SECURITY")) {
				boolean isOpen = spf.getBoolean(currentRoomMap.get("boxID"), false);
				map.isOpen = isOpen ? "1" : "0";
			}
		}
	}

	@Override
	public void onStart() {
		GLog.i(TAG, " onStart");
		super.onStart();
	}

	/**
	 * Registers the receiver, resets and redraws statuses, fetches the gateway state and restores
	 * scrolling. Status polling starts only when this room is the application's current room.
	 */
	public void onFragmentSelected() {
		GLog.i(TAG, "onFragmentSelected");
		getActivity().registerReceiver(receiver, new IntentFilter("com.guogee.gateway.statuschange"));

		refreshDeviceMapQueryStatus();

		if (needRefresh) {
			adapter.notifyDataSetChanged();
		}

		getGWState();
		deviceList.getListView().setSelectionFromTop(scrollPos, scrollOffset);

		if (currentRoomMap.get("room").equals(isapp.getCurrentRoom().get("room"))) {
			livingRoomDevice.startStatus();
		}

		camera.setCallBackInterface(this);
		// If the camera is already live, frame acceptance and the animation resume. Otherwise the
		// background and the camera and PM widgets are scheduled if the adapter has not loaded
		// them.
		if (CameraStartShowFlag) {
			adapter.startCameraAnimation();
			ReadyReceiveFlag = true;
			camera.setCallBackInterface(this);
			adapter.setCameraProgressBarStatun(View.VISIBLE);
		} else {
			if (!adapter.hasLoadLargeBg()) {
				delayLoadBg();
			}

			if (!adapter.hasLoadCameraWidget()) {
				delayLoadCameraWidge();
			}

			if (!adapter.hasLoadPM25Widget()) {
				delayLoadPM25Widge();
			}
		}
	}

	/**
	 * Status "0" means nothing is pending; setDeviceStatusFromGWList then queries any device
	 * missing from the gateway list and marks it "1".
	 */
	public void refreshDeviceMapQueryStatus() {
		for (DeviceModel map : currentDeviceModels) {
			map.deviceStatus = "0";
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stops camera frame delivery and status polling. It may be called when the receiver was never
	 * registered, for example from onPause before the fragment was selected.
	 */
	public void onFragmentDeSelected() {
		GLog.i(TAG, "onFragmentDeSelected");
		if (CameraStartShowFlag && camera != null) {
			ReadyReceiveFlag = false;
			camera.setCallBackInterface(null);
		}
		if (livingRoomDevice != null) {
			livingRoomDevice.stopStatus();
		}

		try {
			if (getActivity() != null) {
				getActivity().unregisterReceiver(receiver);
			}
		} catch (IllegalArgumentException e) {
			// Only the "Receiver not registered" error is swallowed; any other
			// IllegalArgumentException is rethrown.
			if (!e.getMessage().contains("Receiver not registered")) {
				throw e;
			}
		}
	}

	/**
	 * True only when the model has an address, its isOpen is "1" and its switchNum equals the
	 * given number. A non-numeric switchNum makes parseInt throw.
	 */
	private boolean checkIsOpen(List<DeviceView> list, DeviceModel dev, int switchNum) {
		String mac = dev.getRcdeviceaddr();
		return mac != null && dev.isOpen.equals("1") && Integer.parseInt(dev.switchNum) == switchNum;
	}

	/**
	 * Opens the control screen matching the device type index. Multi-way switch types 13 to 16
	 * send a toggle command at once and return without opening any screen.
	 */
	@Override
	public void deviceOnClick(View v, DeviceModel selectDevice) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceinfo", selectDevice);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// An unknown type string gives -1, which falls to the default OutletActivity branch.
		switch (checkDeviceType(selectDevice.getDevicetype())) {
		case 0:// 调色板控制
			intent.setClass(getActivity(), RGBLightActivity.class);
			break;

		case 1:
			intent.setClass(getActivity(), OutletActivity.class);
			break;
		case 2:// 电视
			intent.setClass(getActivity(), TVDeviceActivity.class);
			break;
		case 3:// 电视盒子
			intent.setClass(getActivity(), TVBoxIRDeviceActivity.class);
			break;
		case 4:// 机顶盒
			intent.setClass(getActivity(), IRFunDeviceMainActivity.class);
			break;
		case 5:// dvd
			intent.setClass(getActivity(), DVDDeviceActivity.class);
			break;
		case 6:// 空调
			intent.setClass(getActivity(), AirDeviceActivity.class);
			break;
		case 7:// 红外
			// Opens the device screen when custom keys already exist for this address, and the
			// custom setup screen when none do.
			if (CustomManager.getInstance().getCustomByAddress(selectDevice.getRcdeviceaddr()).size() > 0) {
				intent.setClass(getActivity(), CustomDeviceActivity.class);
			} else {
				intent.setClass(getActivity(), CustomActivity.class);
			}
			break;
		case 8:// 吸顶灯
		case 9:// 感应吸顶灯
		case 29:// 新版单色吸顶灯
			intent.setClass(getActivity(), CellingLampActivity.class);
			break;
		case 10:
			// Without a light group mastered by this address, the group editor opens first,
			// flagged with isLivingRoom.
			if (LightGroupManager.getInstance().getByMain(selectDevice.getRcdeviceaddr()).size() <= 0) {
				intent.putExtra("isLivingRoom", true);
				intent.setClass(getActivity(), EditLightGroupActivity.class);
			} else {
				intent.setClass(getActivity(), RGBLightActivity.class);
			}
			break;
		case 11:// 5路开关
		case 12:// 1路开关
			intent.setClass(getActivity(), LampHolderActivity.class);
			break;
		case 13:
		case 14:
		case 15:
		case 16:
			// 多路开关增加一个判断
			InteractionUtils.vibrator(getActivity());
			// The command byte is switchNum*2+1 when the switch is closed and one more when it is
			// open; for example switch 2 sends 5 when closed and 6 when open.
			int switchNum1 = Integer.parseInt(selectDevice.switchNum.toString());
			byte func1 = (byte) (switchNum1 * 2 + 1);
			if (checkIsOpen(deviceViews, selectDevice, switchNum1))
				func1 = (byte) (func1 + 1);
			GLog.i(TAG, "多路开关指令：" + func1 + " 设备:" + selectDevice.toString());
			livingRoomDevice.sendCmd(selectDevice, func1, null, null);
			return;

		case 17:// 调色灯
		case 18:// 单色灯
		case 19:// 单色不可调光灯
			intent.setClass(getActivity(), YWLightActivity.class);
			break;
		case 20:// 双色灯
			if (LightGroupManager.getInstance().getByMain(selectDevice.getRcdeviceaddr()).size() <= 0) {
				intent.putExtra("isLivingRoom", true);
				intent.setClass(getActivity(), EditLightGroupActivity.class);
			} else {
				intent.setClass(getActivity(), YWLightActivity.class);
			}
			break;
		case 22: {
			intent.setClass(getActivity(), CurtainActivity.class);
			break;
		}
		case 23// 防盗系统
			: {
				intent.setClass(getActivity(), SecurityAllDeviceActivity.class);
				break;
			}

		case 30:// 新版调出单色吸顶灯
			intent.setClass(getActivity(), CellingLampSingleActivity.class);
			break;

		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
			intent.setClass(getActivity(), CurtainJenerationActivity.class);
			break;
		case 36:// 语音盒子
			intent.setClass(getActivity(), VoiceBoxSysActivity.class);
			break;
		case 37:// 功率计量盒
			intent.setClass(getActivity(), PowerControlCaculatorActivity.class);
			break;
		case 40:// 投影仪
			intent.setClass(getActivity(), ProjectorIRDeviceActivity.class);
			break;
		case 41:// iptv
			intent.setClass(getActivity(), IPTVDeviceActivity.class);
			break;
		default:
			intent.setClass(getActivity(), OutletActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * Linear search returning the index of the first equal entry in Constant.deviceTypeStr, or -1
	 * when none matches.
	 */
	private int checkDeviceType(String deviceType) {
		int type = -1;
		for (int i = 0; i < Constant.deviceTypeStr.length; i++) {
			if (Constant.deviceTypeStr[i].equals(deviceType)) {
				type = i;
				break;
			}
		}
		return type;
	}

	@Override
	public void deviceOnLongClick(View v, DeviceModel selectDevice) {
		// 注意多路开关的长按设备类型
		int switchNum = Integer.parseInt(selectDevice.switchNum);
		switch (checkDeviceType(selectDevice.getDevicetype())) {
		case 0:// 调色板控制
		case 1:
		case 11:// 5路开关
		case 12:// 1路开关
		case 37:// 功率计量盒
		case 25:
		case 18:// 单色灯
		case 19:
			InteractionUtils.vibrator(getActivity());
			// Toggle command: 2 when the device is currently open, 1 when it is closed.
			byte func = (byte) (checkIsOpen(deviceViews, selectDevice, switchNum) ? 2 : 1);
			livingRoomDevice.sendCmd(selectDevice, func, null, null);
			break;
		case 2:// 电视
		case 3:// 电视盒子
		case 4:// 机顶盒
		case 5:// dvd
		case 6:// 空调
			InteractionUtils.vibrator(getActivity());
			// Uses the first IR box returned for a null room, and the stored key named "100" for
			// this device name; nothing is sent when no IR box exists.
			List<DeviceModel> irmote = DeviceManager.getInstance().getIRBoxAtRoom(null);
			DeviceKeysModel model = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName("100",
					selectDevice.getName());
			String irData = "";
			if (model != null) {
				irData = model.getControlcmd();
			}
			if (irmote.size() > 0 && irData != null) {
				livingRoomDevice.sendCmd(selectDevice, (byte) 4, ConvertUtils.hexStringToBytes(irData), irmote.get(0)
						.getRcdeviceaddr());
			}
			break;
		case 13:
		case 14:
		case 15:
		case 16:
			// 多路开关增加一个判断
			InteractionUtils.vibrator(getActivity());
			// Same command formula as the tap case: switch 0 sends 1 when closed and 2 when open.
			byte func2 = (byte) (switchNum * 2 + 1);
			if (checkIsOpen(deviceViews, selectDevice, switchNum))
				func2 = (byte) (func2 + 1);
			livingRoomDevice.sendCmd(selectDevice, func2, null, null);
			break;
		}
	}

	private void getGWState() {
		String gatewayMac = currentRoomMap.get("boxID");
		GLog.d("sky", "获取网关状态" + gatewayMac);
		GatewayStatus gs = null;
		try {
			// A failing service call is only logged, so the adapter then receives a null status.
			gs = mControlService.getGatewayStatus(gatewayMac);
		} catch (Exception e) {
			GLog.v("LZP", "getBoxState:" + e.toString());
		}
		adapter.setGWState(gs);
	}

	@Override
	public void onPause() {
		GLog.d("", "LivingRoom onPause.");
		super.onPause();
		// Pausing always deselects, so polling and the receiver never outlive the visible screen.
		onFragmentDeSelected();
	};

	@Override
	public void onStop() {
		super.onStop();
		GLog.d("", currentRoomMap.get("room") + " onStop.");
		// A pull started just before stopping would otherwise keep its refreshing state.
		if (deviceList.getState() == PullToRefreshBase.State.REFRESHING) {
			deviceList.onRefreshComplete();
		}

		// false keeps the small room image and releases only what the adapter treats as the large
		// one.
		releaseRoomImg(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GLog.d("", " onCreateView.");
		loadView(inflater);
		return root;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GLog.d(TAG, " onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	public void loadView(LayoutInflater inflater) {
		path = Environment.getExternalStorageDirectory().getPath() + "/iSmartAndroid/image/";
		root = (ViewGroup) inflater.inflate(R.layout.livingroom_fragment, null);

		deviceList = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_scrollview);
		// Overscroll stays off except for the CN, GB and US country codes.
		deviceList.setPullToRefreshOverScrollEnabled(false);// 关闭过滚效果
		String local = isapp.getResources().getConfiguration().locale.getCountry();
		if (local.equals("CN") || local.equals("GB") || local.equals("US")) {
			deviceList.setPullToRefreshOverScrollEnabled(true);
		}
		// Pulling the list opens voice control instead of reloading data.
		deviceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Intent intent = new Intent(getActivity(), VoiceControlActivity.class);
				startActivity(intent);
			}

		});
		initCameraVideoView(root);

		adapter = new RoomViewAdapter(isapp, LivingRoomFragment.this, this);

		// The adapter gets the same list object that the status methods mutate, which is why
		// loadCurrentRoomDeviceMaps clears and refills it instead of replacing it.
		adapter.setCurrentRoomDevices(currentDeviceModels);
		adapter.setRoom(currentRoomMap);
		adapter.setBgPath(getRoomBgPath());
		deviceList.setAdapter(adapter);

		deviceList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (firstVisibleItem == 2) {
					if (firstViewVisiable) {
						firstViewVisiable = false;
					}
				} else if (firstVisibleItem == 1) {
					if (firstViewVisiable == false) {
						firstViewVisiable = true;
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				deviceListStatus = scrollState;
				// A redraw postponed during a fling is applied once the list settles.
				if (scrollState == SCROLL_STATE_IDLE && needRefresh) {
					adapter.notifyDataSetChanged();
					needRefresh = false;
				}
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPos = view.getFirstVisiblePosition();
					View v = view.getChildAt(0);
					// The first child's top offset lets onResume restore the exact pixel position,
					// not just the row.
					scrollOffset = (v == null) ? 0 : v.getTop();
				}
			}

		});
		// Both checks query DeviceManager now; checkPMExist also stores the sensor model that the
		// environment screen receives.
		adapter.setIsCameraExist(checkCameraExits());
		adapter.setIsPM25Exist(checkPMExist());
	}

	/**
	 * The background is scheduled at 200 ms and the widgets at 500 ms, so the background loads
	 * first.
	 */
	private static final int LOAD_ROOM_BG_DELAY = 200;
	private static final int LOAD_WIDGET_DELAY = 500;

	/**
	 * Skipped when the adapter already holds the bitmap; the handler case also skips it while the
	 * camera is live.
	 */
	public void delayLoadBg() {
		if (!adapter.getHasLoadBitmap()) {
			mHandler.sendEmptyMessageDelayed(HANDLER_MSG_LOAD_ROOM_BG, LOAD_ROOM_BG_DELAY);
		}
	}

	public void delayLoadPM25Widge() {
		mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_PM25, LOAD_WIDGET_DELAY);
	}

	public void delayLoadCameraWidge() {
		mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_CAMERA, LOAD_WIDGET_DELAY);
	}

	/**
	 * Tolerates being called before onCreateView has built the adapter.
	 */
	public void releaseRoomImg(boolean releaseSmall) {
		if (adapter != null) {
			adapter.releaseRoomImg(releaseSmall);
		}
	}

	/**
	 * 获取房间背景图路径
	 */
	public String getRoomBgPath() {
		// Only the presence of the "<room>_bg" preference is checked, not its value. With it set
		// and the file present, the path is path+room+".jpg", for example
		// ".../iSmartAndroid/image/Hall.jpg". Otherwise the default image for imgIndex is used.
		String name = spf.getString(currentRoomMap.get("room") + "_bg", null);
		String bitmap = "";
		if (name == null) {
			bitmap = bitmap + Constant.roomBg(Integer.parseInt(currentRoomMap.get("imgIndex")));
		} else {
			String bitmapTemp = path + currentRoomMap.get("room") + ".jpg";
			File file = new File(bitmapTemp);
			if (file.exists()) {// 图片存在
				bitmap = bitmapTemp;
				GLog.v("LZP", "图片存在");
			} else {
				bitmap = bitmap + Constant.roomBg(Integer.parseInt(currentRoomMap.get("imgIndex")));// 加载默认图片
				GLog.v("LZP", "图片被删除不存在：" + bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Packets with device types 16, 28 to 31, 64 or 65 update switch states. Type 48 carries
	 * environment data. Other types are ignored.
	 */
	private void setDeivceState(Packet dataPacket, boolean isOk) {
		GLog.i(TAG, "setDeivceState" + dataPacket.getDeviceType());
		switch (dataPacket.getDeviceType()) {
		case 16:
		case 28:
		case 29:
		case 30:
		case 31:
		case 64:
		case 65:
			mapDeviceStatus(dataPacket, isOk);
			break;
		case 48:
			if (isOk) {
				environmentData = dataPacket.getData();
			} else {
				environmentData = null;
			}
			setPM25Data();
			break;
		}

	}

	private void mapDeviceStatus(Packet dataPacket, boolean isOk) {
		// Matches by the packet's full source address, uppercased and compared without case
		// against each model's address.
		String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket.getSrcMac()).toUpperCase();
		// 将信包返回的执行结果 表征到加载的新页面
		if (mac != null) {
			GLog.d("coco", "callback addr " + mac + "is OK " + isOk);
			for (DeviceModel device : currentDeviceModels) {
				GLog.d("coco", "dev " + device.getRcdeviceaddr());
				if (mac.equalsIgnoreCase(device.getRcdeviceaddr())) {
					GLog.d("coco", "mac name" + device.getName());

					device.deviceStatus = "0";
					if (isOk) {

						// The data byte at the model's switchNum decides its state; for data
						// {0,1,0}, the model with switchNum "1" becomes open and the others
						// closed.
						if (dataPacket.getData()[Integer.parseInt(device.switchNum)] == 1) {
							device.isOpen = "1";
							device.deviceStatus = "0";
						} else {
							device.isOpen = "0";
							device.deviceStatus = "0";
						}
					} else {
						device.isOpen = "0";
						// "2" marks the device offline for the adapter.
						device.deviceStatus = "2";
					}

					// A device counts as secured when the application's securityMap holds its
					// uppercase address.
					device.isSecurity = isapp.securityMap.get(mac.toUpperCase()) == null ? "0" : "1";
				}
			}
			refreshDeviceStatus();
		}
	}

	/**
	 * Called from the callback worker threads, so it never touches the adapter directly; it posts
	 * to the handler or defers through needRefresh.
	 */
	private void refreshDeviceStatus() {
		if (!canRefreshData()) {
			needRefresh = true;
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_MSG_REFLASH_DEVICE_LIST;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Refreshing is allowed only when the list is not flinging and this fragment's room is the
	 * application's current room.
	 */
	private boolean canRefreshData() {
		Map<String, String> cRoom = isapp.getCurrentRoom();
		return deviceListStatus != AbsListView.OnScrollListener.SCROLL_STATE_FLING && cRoom != null
				&& (currentRoomMap.get("room").equals(cRoom.get("room")));
	}

	/**
	 * A synthetic "add" entry with rctype SYSTEM is appended last. The gateway status loop skips
	 * it, and the device list shows it as an extra item.
	 */
	private List<DeviceModel> getDevicesData(String room) {
		List<DeviceModel> list = DeviceManager.getInstance().getControlDeviceAtRoom(room);
		// 注意模拟客厅多加了一个添加项目
		DeviceModel model = new DeviceModel();
		model.setDevicetype("add");
		model.setRctype("SYSTEM");
		model.setName(isapp.getResources().getString(R.string.add));
		list.add(model);
		return list;
	}

	/**
	 * Keeps the first ENVSENSER device in the room as pmDeviceInfo for EnvironmentActivity.
	 */
	private boolean checkPMExist() {
		String room = currentRoomMap.get("room");
		boolean PMExist = false;
		List<DeviceModel> deviceModels = DeviceManager.getInstance().getDeviceByTypeAtRoom("ENVSENSER", room);
		if (deviceModels != null && deviceModels.size() > 0) {
			pmDeviceInfo = deviceModels.get(0);
			PMExist = true;
		}
		return PMExist;
	}

	private void setPM25Data() {
		GLog.i("xgw", "setPM25Data");
		ListView lv = deviceList.getListView();
		// Data is pushed only while one of the first two list positions is on screen; otherwise
		// environmentData stays stored for a later push.
		if (lv.getFirstVisiblePosition() <= 1 && canRefreshData()) {
			mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SET_PM25_DATA, 500);
		} else {
			GLog.i("xgw", "pm25 not visible skip");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_top_pic:
			// While the camera is live, tapping the picture toggles the camera controls instead of
			// changing the background.
			if (CameraStartShowFlag) {
				adapter.changeControlViewStatus();
			} else {
				Intent it = new Intent(getActivity(), LivingRoomImageResetActivity.class);
				it.putExtra("width", adapter.getRoomBg().getWidth());
				it.putExtra("height", adapter.getRoomBg().getHeight());
				it.putExtra("name", currentRoomMap.get("room"));
				// Started from the parent fragment with CHANGE_BG_REQUEST, so the result can come
				// back through onActivityResult.
				getParentFragment().startActivityForResult(it, CHANGE_BG_REQUEST);
			}
			break;
		case R.id.room_camera_full_screen:
			isapp.setCamera(camera);

			Intent gotoFullScreen = new Intent(getActivity(), CameraFullScreenActivity.class);
			gotoFullScreen.putExtra("DID", strDID);
			gotoFullScreen.putExtra("username", username);
			gotoFullScreen.putExtra("password", password);
			startActivity(gotoFullScreen);
			break;
		// Direction codes as passed to the camera: up 0, down 1, left 2, right 3.
		case R.id.camera_control_up:
			camera.setControDirection(0);
			break;
		case R.id.camera_control_right:
			camera.setControDirection(3);
			break;
		case R.id.camera_control_left:
			camera.setControDirection(2);
			break;
		case R.id.camera_control_down:
			camera.setControDirection(1);
			break;
		case R.id.room_camera_shutdown:
			GLog.v("LZP", "room_camera_shutdown");
			freeCamera();
			break;
		case R.id.room_camera_setting:
			isapp.setCamera(camera);
			// The camera is paused here and restarted in onActivityResult when the settings screen
			// returns.
			camera.pauseCamera();
			Intent gotoIntent = new Intent(getActivity(), SettingCameraDetialActivity.class);
			gotoIntent.putExtra("DID", strDID);
			gotoIntent.putExtra("username", username);
			gotoIntent.putExtra("password", password);
			gotoIntent.putExtra("cameraName", cameraName);
			gotoIntent.putExtra("vendor", 1);
			getParentFragment().startActivityForResult(gotoIntent, GOTO_CAMERA_SETTING_ACTIVITY);
			break;
		case R.id.camera_real_status:
			// The button stays disabled until a connection message re-enables it; ReadyReceiveFlag
			// lets incoming frames through.
			setCameraButtonEnable(false);
			ReadyReceiveFlag = true;
			if (camera != null) {
				camera.connectCamera(strDID, username, password);
			}
			break;
		// ////////天气部分
		case R.id.pm_widge:
		case R.id.illumination_widge:
		case R.id.temperature_widge:
		case R.id.humidity_widge:
		case R.id.gas_widge:
			Intent intent = new Intent();
			intent.setClass(v.getContext(), EnvironmentActivity.class);
			intent.putExtra("room", currentRoomMap.get("room"));
			intent.putExtra("environmentData", environmentData);
			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceinfo", pmDeviceInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Request code for the camera settings screen; its value equals SHOW_CAMERA_CONNECTED_INFO,
	 * but one is a request code and the other a handler message.
	 */
	private final int GOTO_CAMERA_SETTING_ACTIVITY = 16;
	private String cameraName;
	private String strDID = null;
	private String username = null;
	private String password = null;
	/**
	 * Set while incoming frames are accepted; freeCamera acts only while it is true.
	 */
	private boolean ReadyReceiveFlag = false;
	/**
	 * True while live video is shown; it blocks background loading and makes the room picture
	 * toggle the camera controls.
	 */
	private boolean CameraStartShowFlag = false;

	/**
	 * The first CAMERA_CONECTED message only sets this; the next one starts the live display.
	 */
	private boolean ConmunicationFlag = false;
	/**
	 * Counts discarded frames at the start of each session; freeCamera resets it.
	 */
	private int cameraVideoBitmapCount = 0;
	private static boolean CameraInitFlag = false;

	/**
	 * Stops live video and restores the room view. Pending PLAY_VIDEO messages are removed so no
	 * queued frame is drawn after teardown. The background and widgets are then scheduled again.
	 */
	public void freeCamera() {
		if (ReadyReceiveFlag) {
			cameraVideoBitmapCount = 0;
			ReadyReceiveFlag = false;
			CameraStartShowFlag = false;
			if (camera != null) {
				camera.freeCamera(strDID);
				mHandler.removeMessages(PLAY_VIDEO);
				adapter.stopCameraAnimation();
				adapter.releaseRoomImg(true);
				delayLoadBg();
				setCameraButtonEnable(true);
				delayLoadPM25Widge();
				delayLoadCameraWidge();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GLog.i(TAG, "onActivityResult");
		if (requestCode == CHANGE_BG_REQUEST) {
			// 改变背景结果放回
			if (resultCode == Activity.RESULT_OK) {
				updataImageBg();
			}
		}
		// 摄像头密码重设成功
		if (resultCode == 1) {
			password = data.getStringExtra("cameraPwd");
			camera.connectCamera(strDID, username, password);
		}
		// 密码输入正确
		if (resultCode == 3) {
			password = data.getStringExtra("cameraPwd");
		}

		// 摄像头断开成功
		if (resultCode == 2) {
			freeCamera();
			adapter.setCameraConnectTip("密码错误");
		}
		// 设置界面返回
		if (requestCode == GOTO_CAMERA_SETTING_ACTIVITY) {
			if (camera != null) {

				camera.startCameraVideo(strDID, 0);
			}
		}

	}

	public void updataImageBg() {
		GLog.i(TAG, "updataImageBg");
		// Only the fragment of the current room reloads its image; the old one is released before
		// the new path is set.
		if (isapp.getCurrentRoom().get("room").equals(currentRoomMap.get("room"))) {
			releaseRoomImg(true);// 清除资源
			adapter.setBgPath(getRoomBgPath());
			adapter.loadLargeRoomImg();// 重新加载
		}
	}

	@Override
	protected void callbackSuccess(final Packet dataPacket) {
		// Each reply is handled on its own thread. Locking on deviceIndexMap serialises them, so
		// one thread's clear and refill of the map and the model updates cannot interleave with
		// another's.
		new Thread() {
			@Override
			public void run() {
				synchronized (deviceIndexMap) {
					// A reply with func 9 carries the full device list of the gateway.
					if (dataPacket.getFunc() == 9) {
						setDeviceStatusFromGWList(dataPacket.getData(), true);
					} else {
						setDeivceState(dataPacket, true);
					}
				}
			}
		}.start();
	}

	@Override
	protected void callbackFail(final Packet dataPacket) {
		new Thread() {
			@Override
			public void run() {
				synchronized (deviceIndexMap) {
					// A failure with func 0 and device type 0 counts as a failed list query, so
					// every eligible device is marked offline.
					if (dataPacket.getFunc() == 0 && dataPacket.getDeviceType() == 0) {
						setDeviceStatusFromGWList(dataPacket.getData(), false);
					} else {
						setDeivceState(dataPacket, false);
					}
				}
			}
		}.start();
	}

	/**
	 * Each record takes 5 bytes: 2 bytes of short address, then device type, status bitmask and
	 * time. Two zero address bytes end the list.
	 */
	private void setDeviceStatusFromGWList(byte[] data, boolean isOk) {
		GLog.i(TAG, "setDeviceStatusFromGWList");
		// data是网关返回的所有设备状态
		deviceIndexMap.clear();
		// count is the 1-based record number. A record is kept only if its time is below
		// count*2+5, so the first must be under 7 and the second under 9.
		int count = 1;
		if (isOk) {
			for (int i = 0; i < data.length; i += 5) {
				// 获取短地址
				byte[] shortmac = new byte[] { data[i], data[i + 1] };
				boolean result = shortmac[0] == (byte) 0x00 & shortmac[1] == (byte) 0x00;
				if (result)
					break;
				String mac = ConvertUtils.bytesToHexString(shortmac);
				DeviceIndexStatus status = new DeviceIndexStatus(mac, data[i + 2], data[i + 3], data[i + 4]);
				if (status.getTime() < (count * 2 + 5)) {
					deviceIndexMap.put(mac.toLowerCase(), status);
				}
				count++;
			}
		}
		// 短地址
		for (DeviceModel dev : currentDeviceModels) {
			if ("ROBOT".equals(dev.getDevicetype())) {
				continue;
			} else if ("VOICE_BOX".equals(dev.getDevicetype())) {
				continue;
			} else if (dev.getRctype().equals("IR") || dev.getRctype().equals("433M") || dev.getRctype().equals("315M")) {
				// 注意这里处理红外 不对状态提取返回
				continue;
			} else if (dev.getRctype().equals("SYSTEM")) {
				continue;
			} else if (dev.getRctype().equals("REMOTE")) {
				continue;
			} else if (dev.getRctype().equals("ROBOT")) {
				continue;
			} else if (dev.getRctype().equals("CURTAIN_ELEC")) {
				continue;
			} else if (dev.getRctype().equals("VOICE_BOX")) {
				continue;
			} else if (dev.getRctype().equals("SECURITY")) {
				continue;
			} else {
				// After a failed query the map is empty, so each device here is marked "2" and,
				// since its status is no longer "0", is not queried.
				if (!isOk) {
					dev.deviceStatus = "2";
				}
				DeviceIndexStatus deviceIndexStatus = deviceIndexMap.get(getShortMac(dev.getRcdeviceaddr()));
				if (deviceIndexStatus != null) {
					String isOpen = "0";
					// Bit switchNum of the status byte gives the state; for status 0x05, switch 2
					// gives (5&4)>>2 = 1, so it is open.
					if (((deviceIndexStatus.getStatus() & (1 << Integer.parseInt(dev.switchNum))) >> Integer
							.parseInt(dev.switchNum)) == 1) {
						isOpen = "1";
					}
					dev.isOpen = isOpen;
					dev.isSecurity = isapp.securityMap.get(dev.getRcdeviceaddr().toUpperCase()) == null ? "0" : "1";

					// 设备在线
					dev.deviceStatus = "0";

					continue;
				}

				// 有强制刷新到设备列表进行主动刷新
				if (!dev.getRctype().equals("IR") && !dev.getRctype().equals("433M") && !dev.getRctype().equals("315M")) {
					// A device missing from the list is queried with 0xff once and marked "1", so
					// it is not queried again until its status returns to "0".
					if (dev.deviceStatus.equals("0")) {
						livingRoomDevice.sendCmd(dev, (byte) 0xff, null, null);
						dev.deviceStatus = "1";
					}
				}

			}
		}
		refreshDeviceStatus();
	}

	/**
	 * True when the room has at least one device of type CAMERA.
	 */
	public boolean checkCameraExits() {
		List<DeviceModel> deviceList = DeviceManager.getInstance().getDeviceByTypeAtRoom("CAMERA",
				currentRoomMap.get("room"));
		return deviceList.size() != 0;
	}

	/**
	 * One record of the gateway's device list. time is masked with 0xff so it reads as 0 to 255
	 * for the age check.
	 */
	public class DeviceIndexStatus {
		private byte deviceType;
		private byte status;
		private int time;
		private String mac;

		public DeviceIndexStatus(String mac, byte deviceType, byte status, byte time) {
			this.deviceType = deviceType;
			this.status = status;
			this.time = time & 0x00ff;
			this.mac = mac;
		}

		public String getMac() {
			return this.mac;
		}

		public byte getDeviceType() {
			return deviceType;
		}

		public byte getStatus() {
			return status;
		}

		public int getTime() {
			return time;
		}
	}

	/**
	 * Per-row data built from a raw device map. The short address is bytes 6 and 7 of the box
	 * address, lowercased; IR, 433M and 315M devices get none.
	 */
	public class DeviceView {
		private boolean isBackStatus;
		private boolean isOpen = false;
		private int switchNum = 0;
		private boolean stopQuery = false;
		private boolean hasSendNotReturn = false;
		private Map<String, String> deviceMap;
		private View view;
		private String deviceMac;
		private String shortMac;
		private ImageView img_security;
		private ImageView img_offline;

		public DeviceView(Map<String, String> deviceMap, View view, ImageView img, ImageView img_offline, int switchNum) {
			this.deviceMap = deviceMap;
			this.view = view;
			this.deviceMac = deviceMap.get("rcdeviceaddr");
			this.img_security = img;
			this.switchNum = switchNum;
			this.img_offline = img_offline;
			if (!deviceMap.get("rctype").equals("IR") && !deviceMap.get("rctype").equals("433M")
					&& !deviceMap.get("rctype").equals("315M")) {
				byte[] dataMac = ConvertUtils.boxAddrStringToByteArray(deviceMac);
				byte[] shortmac = new byte[] { dataMac[6], dataMac[7] };
				this.shortMac = ConvertUtils.bytesToHexString(shortmac);
				this.shortMac = this.shortMac.toLowerCase();
			}
		}

		public int getSwitchNum() {
			return switchNum;
		}

		public void setIsBackStatus(boolean status) {
			this.isBackStatus = status;
		}

		public boolean getIsBackStatus() {
			return isBackStatus;
		}

		public String getShortMac() {
			return shortMac;
		}

		public void setImgSecurity(ImageView img) {
			this.img_security = img;
		}

		public ImageView getImgSecurity() {
			return img_security;
		}

		public String getDeviceMac() {
			return deviceMac.toLowerCase();
		}

		public Map<String, String> getDeviceMap() {
			return deviceMap;
		}

		public View getView() {
			return view;
		}

		public boolean getIsOpen() {
			return isOpen;
		}

		public void setIsOpen(boolean isOpen) {
			this.isOpen = isOpen;
		}

	}

	/**
	 * Same derivation as DeviceView: bytes 6 and 7 of the box address as hex, lowercased to match
	 * the keys put into deviceIndexMap.
	 */
	public String getShortMac(String deviceMac) {
		byte[] dataMac = ConvertUtils.boxAddrStringToByteArray(deviceMac);
		byte[] shortmac = new byte[] { dataMac[6], dataMac[7] };
		String shortMac = ConvertUtils.bytesToHexString(shortmac);
		return shortMac.toLowerCase();
	}

	private List<DeviceModel> currentDeviceModels = new ArrayList<DeviceModel>();

	/**
	 * Names joined by "&&" mark a multi-way switch and become one model per name, with switchNum
	 * set to its index. For example, "Hall&&Porch" yields two models with the same address and
	 * switchNum "0" and "1". Cameras are left out, and only the first SECURITY entry is kept,
	 * renamed, with its arm state taken from preferences.
	 */
	public List<DeviceModel> loadCurrentRoomDeviceMaps() {
		currentDeviceModels.clear();
		List<DeviceModel> currentDevices = getDevicesData(currentRoomMap.get("room"));
		boolean hadLoadSafetyDevice = false;
		for (DeviceModel deviceMap : currentDevices) {
			String[] names = deviceMap.getName().split("&&");
			if (names.length == 1) {
				if ("CAMERA".equals(deviceMap.getDevicetype())) {
					// do nothing
				} else {
					if ("SECURITY".equals(deviceMap.getRctype())) {
						if (hadLoadSafetyDevice) {
							continue;
						}
						hadLoadSafetyDevice = true;
						deviceMap.setDevicetype("SECURITY");
						deviceMap.setName(getResources().getString(R.string.smart_security));
						boolean isOpen = spf.getBoolean(currentRoomMap.get("boxID"), false);
						deviceMap.isOpen = isOpen ? "1" : "0";
					} else {
						deviceMap.isOpen = "0";
					}
					deviceMap.switchNum = "0";
					deviceMap.isSecurity = "0";
					deviceMap.deviceStatus = "0";
					currentDeviceModels.add(deviceMap);
				}
			}

			else {// 多路开关
				for (int i = 0; i < names.length; i++) {
					DeviceModel model = new DeviceModel();
					model.setName(names[i]);
					model.setId(deviceMap.getId());
					model.setSystemid(deviceMap.getSystemid());
					model.setVisible(deviceMap.getVisible());
					model.setRcdeviceaddr(deviceMap.getRcdeviceaddr());
					model.setDeviceversion(deviceMap.getDeviceversion());
					model.setOrders(deviceMap.getOrders());
					model.setDevicetype(deviceMap.getDevicetype());
					model.setRctype(deviceMap.getRctype());
					model.setRoom(deviceMap.getRoom());
					model.switchNum = i + "";
					model.isSecurity = "0";
					model.isOpen = "0";
					model.deviceStatus = "0";
					currentDeviceModels.add(model);
				}
			}
		}
		return currentDeviceModels;
	}

	/**
	 * Holds the fragment weakly so delayed messages do not keep it alive. Messages that arrive
	 * after the fragment is gone or detached are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<LivingRoomFragment> mFragment;

		MyHandler(LivingRoomFragment fragment) {
			mFragment = new WeakReference<LivingRoomFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mFragment.get() != null && mFragment.get().getActivity() != null) {
				LivingRoomFragment lf = mFragment.get();
				switch (msg.what) {
				case HANDLER_MSG_REFLASH_DEVICE_LIST:
					lf.adapter.notifyDataSetChanged();
					break;
				case HANDLER_MSG_LOAD_ROOM_BG:
					if (!lf.CameraStartShowFlag) {
						lf.adapter.loadLargeRoomImg();
					}
					break;
				case HANDLER_MSG_SHOW_PM25:
					lf.adapter.showPM25();
					break;
				case HANDLER_MSG_SHOW_CAMERA:
					lf.adapter.showCamera();
					break;
				case HANDLER_MSG_SET_PM25_DATA:
					lf.adapter.setPM25Data(lf.environmentData);
					break;
				// 摄像机相关
				case SHOW_CAMERA_CONNECTED_INFO:
					Bundle cameraConnectMessage = msg.getData();
					int cCType = cameraConnectMessage.getInt("type");
					lf.adapter.setCameraConnectTip(lf.getCameraConnectMessage(cCType));
					break;

				case CAMERA_WRONG_PASSWORD:
					lf.ConmunicationFlag = false;
					lf.freeCamera();
					lf.adapter.setConnectCameraButtonDisEnable(true);
					lf.showReInputDidPwd();
					break;
				// The first message only arms ConmunicationFlag; the live display starts with the
				// second.
				case CAMERA_CONECTED:
					if (lf.ConmunicationFlag) {
						lf.ReadyReceiveFlag = true;
						lf.CameraStartShowFlag = true;
						lf.adapter.startCameraAnimation();
						lf.adapter.setConnectCameraButtonDisEnable(true);
					} else {
						lf.ConmunicationFlag = true;
					}
					break;
				case CAMERA_BUTTON_ENABLE:
					Bundle endbleMessage = msg.getData();
					boolean edBoolean = endbleMessage.getBoolean("message");
					lf.adapter.setConnectCameraButtonDisEnable(edBoolean);
					break;
				case PLAY_VIDEO:
					// Frames are drawn only when refreshing is allowed, the top of the list is in
					// view and the camera is live; otherwise the frame waits in bitmap and the
					// next one replaces it.
					if (lf.canRefreshData() && lf.firstViewVisiable && lf.CameraStartShowFlag) {
						GLog.v("LZP", "设置中...");
						if (lf.bitmap != null && !lf.bitmap.isRecycled()) {
							lf.adapter.setCameraVideoImage(lf.bitmap);
							lf.adapter.setCameraProgressBarStatun(View.GONE);
							lf.bitmap = null;
						}
					} else {
						GLog.v("LZP", "滚动中...");
					}

					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Handler codes for camera events, kept apart from the 0 to 4 device and widget codes.
	 */
	private static final int SHOW_CAMERA_CONNECTED_INFO = 16;
	private static final int CAMERA_WRONG_PASSWORD = 18;
	private static final int CAMERA_CONECTED = 17;
	private static final int CAMERA_BUTTON_ENABLE = 19;
	private static final int PLAY_VIDEO = 20;
	/**
	 * Request code for the password reset screen; its result codes 1 to 3 are handled in
	 * onActivityResult.
	 */
	private static final int RESET_CAMERA_PARAMS = 2;

	private AbstractCamera camera;

	private SurfaceHolder playHolder = null;
	private SurfaceView playSurface = null;
	private surfaceCallback videoCallback = new surfaceCallback();
	public TextView cameraConnectTip;

	/**
	 * Uses the room's first CAMERA device: its address becomes the DID, and the login and name are
	 * filled only when CameraManager has a record for it.
	 */
	public void initCameraParams() {
		String cameraAddress = null;
		List<DeviceModel> cameraList = DeviceManager.getInstance().getDeviceByTypeAtRoom("CAMERA",
				currentRoomMap.get("room"));
		if (cameraList.size() > 0 && cameraList != null) {
			cameraAddress = cameraList.get(0).getRcdeviceaddr();
			strDID = cameraAddress;
			CameraModel model = CameraManager.getInstance().getCameraByCameraID(cameraAddress);
			if (model != null) {
				username = model.getLoginName();
				password = model.getLoginPwd();
				cameraName = cameraList.get(0).getName();
			}
		}
	}

	/**
	 * Registered on the preview surface, but every callback does nothing.
	 */
	private class surfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	/**
	 * If the layout lacks the surface, the resulting exception is only logged, so the rest of the
	 * view still builds.
	 */
	private void initCameraVideoView(View view) {
		try {
			playSurface = (SurfaceView) view.findViewById(R.id.playSurface);
			playHolder = playSurface.getHolder();
			playHolder.setFormat(4);
			playHolder.addCallback(videoCallback);
		} catch (Exception e) {
			GLog.v("LZP", "InitCameraVideo:" + e.toString());
		}
	}

	private void showReInputDidPwd() {
		Intent intent = new Intent(getActivity(), CameraRestDidPwdActivity.class);
		intent.putExtra("strDID", strDID);
		getParentFragment().startActivityForResult(intent, RESET_CAMERA_PARAMS);
	}

	/**
	 * Called from the handler on the main thread. Types 1 and 4 show progress text; every other
	 * type first stops the camera through freeCamera.
	 */
	private String getCameraConnectMessage(int type) {
		String refValue = "";
		switch (type) {
		case 1:
			refValue = getActivity().getResources().getString(R.string.pppp_status_connecting);
			break;
		case 2:
			freeCamera();
			refValue = getActivity().getResources().getString(R.string.pppp_status_connect_failed);
			break;
		case 4:
			refValue = getActivity().getResources().getString(R.string.pppp_status_initialing);
			break;
		case 5:
			GLog.v("LZP", "ssssss");
			freeCamera();
			refValue = getActivity().getResources().getString(R.string.pppp_status_invalid_id);
			break;
		case 7:
			freeCamera();
			refValue = getActivity().getResources().getString(R.string.device_not_on_line);
			break;
		case 8:
			freeCamera();
			refValue = getActivity().getResources().getString(R.string.pppp_status_connect_timeout);
			break;
		case 10:
			freeCamera();
			refValue = getActivity().getResources().getString(R.string.pppp_status_unknown);
			break;
		case 11:
			freeCamera();
			refValue = getActivity().getResources().getString(R.string.pppp_status_disconnect);
			break;
		case 12:
			freeCamera();
			refValue = getActivity().getResources().getString(R.string.pppp_status_unknown);
			break;
		default:
			freeCamera();
			refValue = isapp.getResources().getString(R.string.pppp_status_unknown);
		}
		GLog.v("LZP", refValue);
		return refValue;
	}

	/**
	 * Goes through the handler so camera threads can call it safely.
	 */
	public void setCameraButtonEnable(boolean flag) {
		Message msg = mHandler.obtainMessage();
		msg.what = CAMERA_BUTTON_ENABLE;
		Bundle enableMessage = new Bundle();
		enableMessage.putBoolean("message", flag);
		msg.setData(enableMessage);
		mHandler.sendMessage(msg);
	}

	@Override
	public void callBackVideoBitmap(Bitmap bitma) {
		// The first 11 frames of a session are dropped: the counter must pass 10 before frames are
		// used.
		if (cameraVideoBitmapCount > 10) {
			if (ReadyReceiveFlag && bitma != null) {
				// Copies the frame at the same size and recycles the source. The 20 ms sleep then
				// paces the caller's delivery thread.
				Bitmap mbit = Bitmap.createScaledBitmap(bitma, bitma.getWidth(), bitma.getHeight(), true);
				bitma.recycle();
				this.bitmap = mbit;
				Message msg = new Message();
				msg.what = PLAY_VIDEO;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			cameraVideoBitmapCount++;
		}
	}

	@Override
	public void callBackWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
			int encryp, int keyformat, int defkey, String key1, String key2, String key3, String key4, int key1_bits,
			int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {

	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1, int mode,
			int channel, int bEnd, byte[] ssidByte) {

	}

	@Override
	public void callBackConnectionInfo(int type) {
		// Types 3 and 6 both count as connected and 9 as a wrong password; any other type is shown
		// as connection text.
		Message msg = mHandler.obtainMessage();
		switch (type) {
		case 3:
			msg.what = CAMERA_CONECTED;
			break;
		case 9:
			msg.what = CAMERA_WRONG_PASSWORD;
			break;
		case 6:
			msg.what = CAMERA_CONECTED;
			break;
		default:
			msg.what = SHOW_CAMERA_CONNECTED_INFO;
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			msg.setData(bundle);
		}
		GLog.v("LZP", "type:" + type);
		mHandler.sendMessage(msg);
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {

	}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr) {

	}

	@Override
	public void callBackIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		GLog.v("LZP", "callBackIOCtrlData");

	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) root.getParent()).removeView(root);

	}

	public void setFirstShown(boolean first) {
		this.isFirstShown = first;
	}

}
