/*
 * Shows one room's page under HomeContentfragment. The page is a pull-down list of the room's
 * devices, with a header that can carry a live camera picture and environment-sensor readings, and
 * it routes taps and long presses either to control screens or to direct commands. Device models
 * are built in loadCurrentRoomDeviceMaps and shared by reference with RoomViewAdapter. Status
 * replies arrive on worker threads, update those models, and reach the list only through
 * MyHandler; they are deferred while the list flings or another room is current. Camera state
 * moves through ReadyReceiveFlag, ConmunicationFlag and CameraStartShowFlag from connect, to frame
 * delivery, to freeCamera. onFragmentSelected and onFragmentDeSelected start and stop polling and
 * video, and setCurrentRoomMap must be called before onCreate.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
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

import com.evsabex.ismartandroid2.adapter.RoomViewAdapter;
import com.evsabex.ismartandroid2.aidl.GatewayStatus;
import com.evsabex.ismartandroid2.aidl.Packet;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.camera.CameraFactory;
import com.evsabex.ismartandroid2.devices.LivingRoomDevice;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.manager.DeviceKeyManager;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.manager.LightGroupManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.model.DeviceKeysModel;
import com.evsabex.ismartandroid2.model.DeviceModel;
import com.evsabex.ismartandroid2.ui.activity.AirDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraFullScreenActivity;
import com.evsabex.ismartandroid2.ui.activity.CellingLampActivity;
import com.evsabex.ismartandroid2.ui.activity.CellingLampSingleActivity;
import com.evsabex.ismartandroid2.ui.activity.CurtainJenerationActivity;
import com.evsabex.ismartandroid2.ui.activity.CustomActivity;
import com.evsabex.ismartandroid2.ui.activity.CustomDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.DVDDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.EnvironmentActivity;
import com.evsabex.ismartandroid2.ui.activity.IPTVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.IRFunDeviceMainActivity;
import com.evsabex.ismartandroid2.ui.activity.LampHolderActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.LivingRoomImageResetActivity;
import com.evsabex.ismartandroid2.ui.activity.OutletActivity;
import com.evsabex.ismartandroid2.ui.activity.PowerControlCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.ProjectorIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.RGBLightActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAllDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.TVBoxIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.TVDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceBoxSysActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceControlActivity;
import com.evsabex.ismartandroid2.ui.activity.YWLightActivity;
import com.evsabex.ismartandroid2.ui.settings.CameraRestDidPwdActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingCameraDetialActivity;
import com.evsabex.ismartandroid2.utils.Constant;
import com.evsabex.ismartandroid2.utils.ConvertUtils;
import com.evsabex.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.utils.InteractionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnelin.ismartandroid2.R;
import com.tutk.IOTC.Camera;
import com.tutk.Logger.Glog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LivingRoomFragment extends BaseControlFragment implements
		View.OnClickListener, RoomViewAdapter.DeviceOnClickListener,CameraCallBackInterface,AbsListView.OnScrollListener{
	/**
	 * Static, so the camera library's initCameraParams runs once per process however many room
	 * fragments are created; each instance still gets its own camera object from the factory in
	 * init.
	 */
	private static boolean CameraInitFlag=false;
	private static final String TAG = "LivingRoomFragment";
	private RoomViewAdapter adapter;
	private ViewGroup root;
	/**
	 * Request code for the camera ID/password re-entry screen. Request codes and the handler's
	 * what values live in separate spaces, so equal numbers between the two groups do not collide.
	 */
	private static final int RESET_CAMERA_PARAMS = 2;
	private static final int CHANGE_BG_REQUEST = 101;
	/**
	 * Handler what values for camera events; callBackConnectionInfo maps the camera's connection
	 * types onto these.
	 */
	private static final int CAMERA_CONECTED=17;
	private static final int CAMERA_WRONG_PASSWORD=18;
	private static final int SHOW_CAMERA_CONNECTED_INFO=16;
	private static final int CAMERA_BUTTON_ENABLE=19;  
	/**
	 * Milliseconds by which the PM2.5 and camera widget loads, and the PM2.5 data push, are posted
	 * ahead.
	 */
	private static final int LOAD_WIDGET_DELAY = 500;
	public static final int HANDLER_MSG_REFLASH_DEVICE_LIST = 0;
	public static final int HANDLER_MSG_SHOW_PM25 = 2;
	public static final int HANDLER_MSG_SHOW_CAMERA=3;
	public static final int HANDLER_MSG_SET_PM25_DATA = 4;
	private static final int PLAY_VIDEO=20;
	
	/**
	 * Filled by setDeviceStatusFromGWList from the gateway's device list and cleared at the start
	 * of every parse. Keys are lower-case short MACs, so the map can be looked up with
	 * getShortMac.
	 */
	private Map<String, DeviceIndexStatus> deviceIndexMap=new HashMap<String, DeviceIndexStatus>();
	private List<DeviceView> deviceViews = new ArrayList<DeviceView>();
	private Bitmap bitmap;
	private PullToRefreshListView deviceList;
	private iSmartApplication isapp;
	private Handler mHandler;
	private String path;
	private Map<String, String> currentRoomMap;
	private boolean isFirstShown;
	private HomeContentfragment homeContentFragment;
	/**
	 * Set when a status update arrives while the list is flinging or another room is shown. The
	 * pending notifyDataSetChanged is applied when scrolling becomes idle or the fragment is
	 * selected again.
	 */
	private boolean needRefresh;
	private SharedPreferences spf;
	private DeviceModel pmDeviceInfo;
	/**
	 * Raw payload of the last successful environment-sensor reply, and null after a failed one. It
	 * is pushed to the adapter and handed to EnvironmentActivity.
	 */
	private byte[] environmentData;
	/**
	 * Last scroll state reported by onScrollStateChanged; canRefreshData refuses list refreshes
	 * while it is SCROLL_STATE_FLING.
	 */
	private int deviceListStatus;
	public TextView cameraConnectTip;
	private surfaceCallback videoCallback = new surfaceCallback();
	private SurfaceView playSurface = null;
	private SurfaceHolder playHolder = null;
	private String strDID = null;
	private String username = null;
	private String password = null;
	private String cameraName=null;
	
	
	private boolean ReadyReceiveFlag=false;//使用的播放前的资源准备
	private boolean CameraStartShowFlag=false;//摄像机的视频现实状态
	public boolean ConmunicationFlag=false;//通信的标识 true为摄像机已经通信 false为通信未初始化
	private AbstractCamera camera;
	/**
	 * Counts frames dropped after each camera start. callBackVideoBitmap discards frames until
	 * this exceeds 10, and freeCamera resets it to 0.
	 */
	private int cameraVideoBitmapCount=0;
	/**
	 * Request code for the camera settings screen; onActivityResult restarts the video stream when
	 * it returns.
	 */
	private final int GOTO_CAMERA_SETTING_ACTIVITY=16;
	private LivingRoomDevice livingRoomDevice;
	/**
	 * Cleared by onScroll when the first visible item index reaches 2 and set again at 1.
	 * PLAY_VIDEO frames are drawn only while it is true.
	 */
	private boolean firstViewVisiable=true;
	/**
	 * When true, the next gateway-list parse re-sends a status query even to devices already
	 * marked "2". It is set on selection and on each re-query, and cleared after every parse.
	 */
	private boolean requery;
	/**
	 * Copy-on-write, so background packet threads can iterate it while loadCurrentRoomDeviceMaps
	 * clears and refills it, without ConcurrentModificationException. The adapter is given this
	 * same list instance.
	 */
	private List<DeviceModel> currentDeviceModels=new CopyOnWriteArrayList<DeviceModel>();
	public boolean hasAlreadScrooled=false;
	public float alph=0;
	/**
	 * Set when onFragmentDeSelected pauses a running stream, so onFragmentSelected knows to
	 * restart it.
	 */
	private boolean pauseCameraShow=false;
	
	/**
	 * Preferences, handler and camera are built at construction, so they exist before any
	 * lifecycle callback. The room map is not set here and must be supplied through
	 * setCurrentRoomMap before onCreate.
	 */
	public LivingRoomFragment() {
		isapp = iSmartApplication.getApp();
		init();
	}

	/**
	 * Also points an existing LivingRoomDevice at the new room's gateway (boxID). Before
	 * onServiceConnected creates the controller, the map is only stored.
	 */
	public void setCurrentRoomMap(Map<String, String> currentRoomMap) {
		this.currentRoomMap = currentRoomMap;
		if (livingRoomDevice != null)
			livingRoomDevice.setGwMac(currentRoomMap.get("boxID"));
	}

	public Map<String, String> getCurrentRoomMap() {
		return currentRoomMap;
	}

	/**
	 * The parent is kept for title visibility and alpha calls and for starting activities for
	 * result.
	 */
	public static LivingRoomFragment getInstance(
			HomeContentfragment homeContentFragment) {
		LivingRoomFragment fragment = new LivingRoomFragment();
		fragment.homeContentFragment = homeContentFragment;
		return fragment;
	}

	/**
	 * MyHandler is created on the constructing thread and posts to that thread's looper, and every
	 * adapter update from background work goes through it.
	 */
	private void init() {
		spf = isapp.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		mHandler = new MyHandler(this);
		camera=CameraFactory.getCamera(CameraFactory.CameraType.TOTK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLog.i(TAG, "living room onCreate");
		// Library-wide camera setup is guarded by the static flag so it happens once per process.
		if(!CameraInitFlag){
			camera.initCameraParams(getActivity());
			CameraInitFlag=true;
		}
		// A fragment without a room map cannot load anything, so the process exits instead of
		// continuing.
		if (currentRoomMap == null) {
			System.exit(0);
		}
		// Device models are loaded before the view exists; loadView later hands the same list to
		// the adapter.
		loadCurrentRoomDeviceMaps();
		initCameraParams();
		// Registered here and removed in onDestroy. Each gateway status broadcast re-reads the
		// gateway state and re-queries device status.
		getActivity().registerReceiver(receiver,
				new IntentFilter("com.guogee.gateway.statuschange"));
	}

	@Override
	public void onDestroy() {
		GLog.i(TAG, "living room onDestroy");
		super.onDestroy();
		// The status timer is cancelled and the camera session freed before the receiver is
		// removed.
		livingRoomDevice.cancleTimer();
		if(camera != null)camera.freeCamera(strDID);
		try{
			if (getActivity() != null)
			getActivity().unregisterReceiver(receiver);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
			// Unregistering a receiver that is not registered raises IllegalArgumentException.
			// Only that case is swallowed; an exception with any other message is rethrown.
			if (!e.getMessage().contains("Receiver not registered")) {
				throw e;
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			if (intent.getAction().equals(
					"com.guogee.gateway.statuschange")) {
				GLog.d("sky", "receive GATEWAY_STATUS_CHANGE_ACTION");
				getGWState();
				refreshDeviceMapQueryStatus();
			}
		}
	};

	/**
	 * The device controller is built once with the service's sequence handle. On later reconnects
	 * only the handle is swapped, so the controller's gateway MAC and environment model carry
	 * over.
	 */
	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		if (livingRoomDevice == null) {
			livingRoomDevice = new LivingRoomDevice(getActivity(), mSeqH,
					currentRoomMap.get("room"));
			livingRoomDevice.setGwMac(currentRoomMap.get("boxID"));
			livingRoomDevice.setEnvironmentModel(pmDeviceInfo);
		} else {
			livingRoomDevice.seqH = mSeqH;
		}
	}

	@Override
	public void onResume() {
		GLog.i(TAG, "onResume");
		super.onResume();
		// setFirstShown(true) defers the first selection until the fragment has resumed; after
		// that, selection is driven from outside.
		if (isFirstShown) {
			isFirstShown = false;
			onFragmentSelected();
		}
	}

	@Override
	public void onStart() {
		GLog.i(TAG, " onStart");
		super.onStart();
	}
	/**
	 * Runs when this room becomes the visible page. It marks a re-query, flushes any deferred
	 * refresh and reads the gateway state. Periodic status polling starts only if this is the
	 * app's current room and it has devices. It then reattaches this fragment as camera callback,
	 * and either resumes the video or schedules the camera and PM2.5 widgets.
	 */
	public void onFragmentSelected() {
		GLog.i(TAG, "onFragmentSelected");
		requery = true;
		if (needRefresh) {
			adapter.notifyDataSetChanged();//刷新一下灯光的状态
			refreshDeviceMapQueryStatus();
		}
		getGWState();
		if (currentRoomMap.get("room").equals(
				isapp.getCurrentRoom().get("room"))
				&& currentDeviceModels.size() > 0)
			livingRoomDevice.startStatus();
		
		camera.setCallBackInterface(this);
		if(CameraStartShowFlag){
			adapter.startCameraAnimation();
			ReadyReceiveFlag=true;			
			//再次播放视频
			camera.setCallBackInterface(this);
			// Only a stream paused by onFragmentDeSelected is restarted here; the null DID and 0
			// are passed to the camera implementation as they are.
			if(pauseCameraShow){
				camera.startCameraVideo(null, 0);
			}
			//显示加载圈
			adapter.setCameraProgressBarStatun(View.VISIBLE);
		}else{//摄像机不播放则判定空气质量设备是否需要加载;
			// With no live video, each widget is loaded LOAD_WIDGET_DELAY ms later through the
			// handler, and only if the adapter has not loaded it yet.
			if (!adapter.hasLoadCameraWidget()) {
				delayLoadCameraWidge();				
			}
			if(!adapter.hasLoadPM25Widget()){
				delayLoadPM25Widge();				
			}
		}
	}

	/**
	 * Triggers a one-off status query for this room's devices. It is guarded like startStatus:
	 * this room must be current, have devices and have its controller.
	 */
	private void refreshDeviceMapQueryStatus() {
		// requery is set even when the query is skipped, so the next gateway-list parse re-queries
		// devices already marked failed.
		requery = true;
		if (currentRoomMap.get("room").equals(
				isapp.getCurrentRoom().get("room"))
				&&currentDeviceModels.size()>0
				&& livingRoomDevice != null)
			livingRoomDevice.getStatus();
	}

	/**
	 * Detaching the callback and clearing ReadyReceiveFlag stops frames from being posted while
	 * paused. Status polling stops whatever the camera state is.
	 */
	public void onFragmentDeSelected() {
		GLog.i(TAG, "onFragmentDeSelected");
		
		//停止播放摄像机视频
		if(CameraStartShowFlag&&camera!=null){
			ReadyReceiveFlag=false;
			camera.setCallBackInterface(null);
			camera.pauseCamera();
			pauseCameraShow=true;
		}
		
		if (livingRoomDevice != null)
			livingRoomDevice.stopStatus();
	}
	
	/**
	 * Reports whether the model's own open flag is "1" for the given way; a model without an
	 * address counts as closed. Example: isOpen "1" and switchNum "2" checked with 2 gives true,
	 * and the same model checked with 0 gives false.
	 */
	private boolean checkIsOpen(List<DeviceView> deviceViews,DeviceModel dev,int switchNum){
		boolean isOpen = false;
			String mac = ((DeviceModel)dev).getRcdeviceaddr();			
			if(mac == null)return false;	
			if(((DeviceModel)dev).isOpen.equals("1")&&Integer.parseInt(((DeviceModel)dev).switchNum) == switchNum){
				isOpen = true;
				
			}		
		return isOpen;
	}

	/**
	 * The device type string becomes its index in Constant.deviceTypeStr, and each index opens a
	 * control activity with the model under the "deviceinfo" extra. An unknown type (index -1)
	 * falls to OutletActivity. Multi-way switch indices send a toggle command instead and return
	 * without starting anything.
	 */
	@Override
	public void deviceOnClick(View v, DeviceModel selectDevice) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceinfo", selectDevice);
		Intent intent = new Intent();
		intent.putExtras(bundle);		
		
		switch (checkDeviceType(selectDevice.getDevicetype())) {		
			case 0:
				intent.setClass(getActivity(), RGBLightActivity.class);
				break;
			case 1:
				intent.setClass(getActivity(), OutletActivity.class);
				break;
			case 2:
				intent.setClass(getActivity(), TVDeviceActivity.class);
				break;
			case 3:
				intent.setClass(getActivity(), TVBoxIRDeviceActivity.class);
				break;
			case 4:
				intent.setClass(getActivity(), IRFunDeviceMainActivity.class);
				break;
			case 5:
				intent.setClass(getActivity(), DVDDeviceActivity.class);
				break;
			case 6:
				intent.setClass(getActivity(), AirDeviceActivity.class);
				break;
			case 7:
				// A device that already has custom entries opens the custom device screen;
				// otherwise the custom setup screen opens.
				if(CustomManager.getInstance().getCustomByAddress(selectDevice.getRcdeviceaddr()).size()>0){
					intent.setClass(getActivity(), CustomDeviceActivity.class);
				}else{
					intent.setClass(getActivity(), CustomActivity.class);
				}
				break;
			case 8:
			case 9:
			case 29:
				intent.setClass(getActivity(), CellingLampActivity.class);				
				break;
			case 10:
				// A group head with member lights opens the light screen. Without members, the
				// group editor opens with the isLivingRoom flag set.
				if(LightGroupManager.getInstance().getByMain(selectDevice.getRcdeviceaddr()).size()>0){
					intent.setClass(getActivity(), RGBLightActivity.class);
				}else{					
					intent.putExtra("isLivingRoom", true);
					intent.setClass(getActivity(), LightGroupEditActivity.class);
				}
				break;
			case 11:
			case 12:
				intent.setClass(getActivity(), LampHolderActivity.class);
				break;
			case 13:
			case 14:
			case 15:
			case 16:	
				InteractionUtils.vibrator(getActivity());	
				// Each way has an on/off function pair: way n sends 2n+1 when closed and 2n+2 when
				// open. Example: way 2 closed sends 5; the same way open sends 6.
				int switchNum = Integer.parseInt(selectDevice.switchNum.toString());
				byte func = (byte) (switchNum*2+1);
				if(checkIsOpen(deviceViews, selectDevice, switchNum))
					func = (byte) (func+1);
				GLog.i(TAG, "多路开关指令：" + func +" 设备:"+selectDevice.toString());
				livingRoomDevice.sendCmd(selectDevice, func, null,null);
				return;
			case 17:
			case 18:
			case 19:	
				intent.setClass(getActivity(), YWLightActivity.class);
				break;
			case 20:
				if(LightGroupManager.getInstance().getByMain(selectDevice.getRcdeviceaddr()).size()>0){
					intent.setClass(getActivity(), YWLightActivity.class);
				}else{
					intent.putExtra("isLivingRoom", true);
					intent.setClass(getActivity(), LightGroupEditActivity.class);
				}
				break;
			case 23:
				intent.setClass(getActivity(), SecurityAllDeviceActivity.class);
				break;
			case 30:
				intent.setClass(getActivity(), CellingLampSingleActivity.class);
				break;
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				intent.setClass(getActivity(), CurtainJenerationActivity.class);
				break;
			case 36:
				intent.setClass(getActivity(), VoiceBoxSysActivity.class);
				break;
			case 37:
				intent.setClass(getActivity(), PowerControlCaculatorActivity.class);
				break;
			case 44:
				intent.setClass(getActivity(), PowerControlCaculatorActivity.class);
				break;
			case 40:
				intent.setClass(getActivity(), ProjectorIRDeviceActivity.class);
				break;
			case 41:
				intent.setClass(getActivity(), IPTVDeviceActivity.class);
				break;
			default:
				intent.setClass(getActivity(), OutletActivity.class);
				break;
		}
		startActivity(intent);
	}
	
	/**
	 * Linear search that returns the first index whose entry equals the type string, or -1 when
	 * the type is absent.
	 */
	private int checkDeviceType(String deviceType){
		int type=-1;
		for (int i = 0; i < Constant.deviceTypeStr.length; i++) {
			if (Constant.deviceTypeStr[i].equals(deviceType)) {
				type=i;
				break;
			}
		}
		return type;
	}

	/**
	 * A long press sends direct commands and opens no screen. Simple on/off types send 2 when open
	 * and 1 when closed. IR types replay a stored key. Multi-way switches use the same 2n+1/2n+2
	 * pair as a tap. Other types, including -1, only have their switchNum parsed.
	 */
	@Override
	public void deviceOnLongClick(View v, DeviceModel selectDevice) {
		int switchNum = Integer.parseInt(selectDevice.switchNum);
		switch (checkDeviceType(selectDevice.getDevicetype())) {		
			case 0:
			case 1:
			case 11:
			case 12:
			case 18:
			case 19:
			case 25:
			case 37:
				InteractionUtils.vibrator(getActivity());
			    livingRoomDevice.sendCmd(selectDevice,checkIsOpen(deviceViews, selectDevice, switchNum)?(byte)2:(byte)1,null,null);
			    break;				
			case 6:
			case 2:
			case 3:
			case 4:
			case 5:
				InteractionUtils.vibrator(getActivity());
				// The key is looked up by key name "100" and the device's name. It is sent with
				// function 4 through the first IR box the manager returns; with no IR box nothing
				// is sent.
				List<DeviceModel> irmote = DeviceManager.getInstance().getIRBoxAtRoom(null);
				DeviceKeysModel model = DeviceKeyManager.getInstance().getAllDeviceKeysByNameDeviceName("100", selectDevice.getName());
				String irData = "";
				if(model != null){
					irData = model.getControlcmd();
				}
				if(irmote.size() > 0&& irData != null){
					livingRoomDevice.sendCmd(selectDevice, (byte)4,ConvertUtils.hexStringToBytes(irData), irmote.get(0).getRcdeviceaddr());
				}
				break;
			case 13:
			case 14:
			case 15:
			case 16:
				InteractionUtils.vibrator(getActivity());				
				byte func = (byte)(switchNum*2+1);
				if(checkIsOpen(deviceViews, selectDevice, switchNum))
					func = (byte) (func+1);
				livingRoomDevice.sendCmd(selectDevice, func,null,null);
				break;			
		}
	}

	/**
	 * Asks the control service for the live status of this room's gateway (boxID) and passes the
	 * result to the adapter.
	 */
	private void getGWState() {
		String gatewayMac = currentRoomMap.get("boxID");
		GLog.d("sky", "获取网关状态" + gatewayMac);
		GatewayStatus gs = mControlService.getGatewayStatus(gatewayMac);
		adapter.setGWState(gs);
	}

	@Override
	public void onPause() {
		GLog.d("", "LivingRoom onPause.");
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		GLog.d("", new StringBuilder(String.valueOf(currentRoomMap.get("room"))).append(
				" onStop.").toString());
		// A pull still in the REFRESHING state is completed so the list is not left in that state
		// when the fragment returns.
		if (deviceList.getState() == PullToRefreshBase.State.REFRESHING) {
			deviceList.onRefreshComplete();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GLog.d("", " onCreateView.");
		loadView(inflater);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GLog.d(TAG, " onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Inflates once and caches root; later calls reuse the same view tree and adapter, which is
	 * why onDestroyView detaches root from its old parent.
	 */
	public void loadView(LayoutInflater inflater) {
		if (root == null) {
			// Folder where custom room backgrounds are stored as <room>.jpg. getRoomBgPath reads
			// it, so it must be set before the adapter is built.
			path = new StringBuilder().append(Environment
					.getExternalStorageDirectory().getPath()).append(
					"/iSmartAndroid/image/").toString();
			root = (ViewGroup) inflater.inflate(R.layout.livingroom_fragment,
					null);
			deviceList = (PullToRefreshListView) root
					.findViewById(R.id.pull_refresh_scrollview);
			deviceList.setPullToRefreshOverScrollEnabled(false);
			String local= isapp.getResources().getConfiguration().locale.getCountry();
			// Overscroll for pull-to-refresh is only enabled for the CN, GB and US country codes.
			// Pulling opens voice control rather than reloading.
			if(local.equals("CN")||local.equals("GB")||local.equals("US")) deviceList.setPullToRefreshOverScrollEnabled(true);
			deviceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					Intent intent = new Intent(getActivity(), VoiceControlActivity.class);
					startActivity(intent);
				}
			});
			 initCameraVideoView(root); // 初始化视频播放组件
			// The adapter receives this fragment twice as a listener, plus the chosen background
			// path. It shares currentDeviceModels by reference.
			adapter = new RoomViewAdapter(isapp, this,this, getRoomBgPath());
			adapter.setCurrentRoomDevices(currentDeviceModels);
			adapter.setRoom(currentRoomMap);
			deviceList.setAdapter(adapter);
			deviceList.setOnScrollListener(this);
			
			// Whether a camera or an environment sensor exists decides which header widgets the
			// adapter offers. checkPMExist also stores the sensor model in pmDeviceInfo.
			adapter.setIsCameraExist(checkCameraExits());
			adapter.setIsPM25Exist(checkPMExist());
		}
	}
	/**
	 * Both widget loads go through the handler after LOAD_WIDGET_DELAY ms, so the adapter call
	 * runs on the handler's thread whoever calls these.
	 */
	public void delayLoadPM25Widge(){
		mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_PM25, LOAD_WIDGET_DELAY);
	}
	public void delayLoadCameraWidge(){
		mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SHOW_CAMERA,LOAD_WIDGET_DELAY);
	}
	
	/**
	 * If the "<room>_bg" preference is set and <path><room>.jpg exists, that file is used.
	 * Otherwise, including when the file was deleted, the built-in background for the room's
	 * imgIndex is used. Example: room "Hall" with the preference set and the file present returns
	 * <external storage>/iSmartAndroid/image/Hall.jpg.
	 */
	public String getRoomBgPath() {
		String bitmap;
		String name = spf.getString(new StringBuilder().append(
				currentRoomMap.get("room")).append("_bg").toString(), null);
		if (name == null) {
			bitmap = new StringBuilder().append(
					Constant.roomBg(Integer.parseInt(currentRoomMap
							.get("imgIndex")))).toString();
		} else {
			String bitmapTemp = new StringBuilder().append(path)
					.append(currentRoomMap.get("room")).append(".jpg")
					.toString();
			File file = new File(bitmapTemp);
			if (file.exists()) {
				bitmap = bitmapTemp;
				GLog.v("LZP", "图片存在");
			} else {
				bitmap = new StringBuilder().append(
						Constant.roomBg(Integer.parseInt(currentRoomMap
								.get("imgIndex")))).toString();
				GLog.v("LZP", "图片被删除不存在：" + bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Packets with device type 48 only update environmentData and the PM2.5 widget; every other
	 * type updates the matching device models.
	 */
	private void setDeivceState(Packet dataPacket, boolean isOk) {
		GLog.i(TAG,"setDeivceState" + dataPacket.getDeviceType());
		switch (dataPacket.getDeviceType()) {
		case 48:
			if (isOk)
				environmentData = dataPacket.getData();
			else
				environmentData = null;
			setPM25Data();
			break;
		default:
			mapDeviceStatus(dataPacket, isOk);
			break;
		}
	}

	/**
	 * Matches the packet's source address, case-insensitively, against each model's rcdeviceaddr,
	 * which may hold two addresses joined by "&"; either half matches. On success, the data byte
	 * at the model's way index gives its state, with 1 meaning open; on failure, the model is
	 * marked "2" and closed. Example: data {0,1,0} makes way 1 open and ways 0 and 2 closed.
	 */
	private void mapDeviceStatus(Packet dataPacket, boolean isOk) {
		String mac = ConvertUtils.boxAddrByteArrayToString(dataPacket
				.getSrcMac()).toUpperCase();
		if (mac == null)
			return;
		for (DeviceModel device : currentDeviceModels) {
			if (device.getRcdeviceaddr() == null)
				continue;
			String[] dMac = device.getRcdeviceaddr().split("&");
			if (mac.equalsIgnoreCase(dMac[0])
					|| (dMac.length > 1 && mac.equalsIgnoreCase(dMac[1]))) {
				device.deviceStatus = "0";
				if (isOk) {
					if (dataPacket.getData()[Integer
							.parseInt(device.switchNum)] == 1) {
						device.isOpen = "1";
					} else {
						device.isOpen = "0";
					}
				} else {
					device.deviceStatus = "2";
					device.isOpen = "0";
				}
				device.isSecurity = isapp.securityMap.get(mac.toUpperCase()) == null ? "0"
						: "1";
			}
		}
		refreshDeviceStatus();
	}

	/**
	 * Either posts a list refresh through the handler or, while flinging or showing another room,
	 * only sets needRefresh for later.
	 */
	private void refreshDeviceStatus() {
		if (!canRefreshData()) {
			Glog.I(TAG, "testf,can't refresh,delay");
			needRefresh = true;
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_MSG_REFLASH_DEVICE_LIST;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * A refresh is allowed only when the list is not flinging and this fragment's room is the
	 * app's current room.
	 */
	private boolean canRefreshData() {
		Map<String, String> cRoom = isapp.getCurrentRoom();
		return (deviceListStatus != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				&& cRoom != null
				&& currentRoomMap.get("room").equals(cRoom.get("room"));
	}

	/**
	 * Returns the room's controlled devices plus a trailing synthetic "add" entry. Its SYSTEM
	 * rctype makes the gateway-list parse skip it.
	 */
	private List<DeviceModel> getDevicesData(String room) {
		List<DeviceModel> list = DeviceManager.getInstance().getControlDeviceAtRoom(room);
		DeviceModel model = new DeviceModel();
		model.setDevicetype("add");
		model.setRctype("SYSTEM");
		model.setName(isapp.getResources().getString(R.string.add));
		list.add(model);
		return list;
	}
	
	/**
	 * True when the room has at least one ENVSENSER device; the first one is kept as pmDeviceInfo
	 * for LivingRoomDevice and EnvironmentActivity.
	 */
	private boolean checkPMExist() {
		boolean PMExist = false;
		String room = currentRoomMap.get("room");
		List<DeviceModel> deviceModels = DeviceManager.getInstance()
				.getDeviceByTypeAtRoom("ENVSENSER",
						room);
		if (deviceModels != null && deviceModels.size() > 0) {
			pmDeviceInfo = deviceModels.get(0);
			PMExist = true;
		}
		return PMExist;
	}
	/**
	 * Pushes sensor data only when the widget can be on screen (first visible position 0 or 1) and
	 * refreshing is allowed. Otherwise the data waits in environmentData and goes out with a later
	 * push.
	 */
	private void setPM25Data() {
		GLog.i("xgw","setPM25Data");
		ListView lv = deviceList.getListView();
		if (lv.getFirstVisiblePosition() > 1||!canRefreshData()) {
			GLog.i("xgw","pm25 not visible skip");
		} else {
			mHandler.sendEmptyMessageDelayed(HANDLER_MSG_SET_PM25_DATA, LOAD_WIDGET_DELAY);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_top_pic:
			// While video is showing, the top picture toggles the camera controls. Otherwise it
			// opens the background editor with the current background's size, started from the
			// parent fragment under CHANGE_BG_REQUEST.
			if (CameraStartShowFlag){//隐藏或者显示控制控件;
				adapter.changeControlViewStatus();
			}else{			
				Intent it = new Intent(getActivity(),
						LivingRoomImageResetActivity.class);
				it.putExtra("width", adapter.getRoomBg().getWidth()); // 图片宽
				it.putExtra("height", adapter.getRoomBg().getHeight()); // 图片高
				it.putExtra("name", currentRoomMap.get("room"));
				getParentFragment().startActivityForResult(it, CHANGE_BG_REQUEST);
			}
			break;
		case R.id.room_camera_full_screen:
			
			// The camera object is shared through the application so the full-screen activity can
			// use the same session; the DID and credentials travel as extras.
			isapp.setCamera(camera);
			Intent gotoFullScreen=new Intent(getActivity(),CameraFullScreenActivity.class);	
			gotoFullScreen.putExtra("DID", strDID);
			gotoFullScreen.putExtra("username", username);
			gotoFullScreen.putExtra("password", password);
			startActivity(gotoFullScreen);		
			break;
		// Direction buttons map to 0 up, 1 down, 2 left and 3 right, passed to the camera as they
		// are.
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
			homeContentFragment.setTitleVisiable(true);
			freeCamera();		
			break;
		case R.id.room_camera_setting:
			isapp.setCamera(camera);
			// The stream is paused before leaving; onActivityResult restarts it when
			// GOTO_CAMERA_SETTING_ACTIVITY returns.
			camera.pauseCamera();
			Intent gotoIntent=new Intent(getActivity(),SettingCameraDetialActivity.class);
			gotoIntent.putExtra("DID", strDID);
			gotoIntent.putExtra("username", username);
			gotoIntent.putExtra("password", password);
			gotoIntent.putExtra("cameraName", cameraName);
			gotoIntent.putExtra("vendor", 1);
			getParentFragment().startActivityForResult(gotoIntent, GOTO_CAMERA_SETTING_ACTIVITY);
			break;
		case R.id.camera_real_status:
			// The play button is disabled and frames are accepted before connecting; connection
			// progress then arrives through callBackConnectionInfo.
			setCameraButtonEnable(false);
			ReadyReceiveFlag=true;
			if (camera != null) {
				camera.connectCamera(strDID, username, password);
			}
			break;		
		case R.id.pm_widge:
		case R.id.illumination_widge:
		case R.id.temperature_widge:
		case R.id.humidity_widge:
		case R.id.gas_widge:
			// All five environment widgets open the same detail screen with the sensor model and
			// the last raw data, which may be null.
			Intent intent = new Intent();
			intent.setClass(v.getContext(), EnvironmentActivity.class);
			intent.putExtra("room", currentRoomMap.get("room"));
			intent.putExtra("environmentData", environmentData);
			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceinfo", pmDeviceInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Always clears the communication flag, but tears down only when a stream was being received.
	 * It then resets the frame counter and flags, frees the camera session, drops queued frames,
	 * stops the animation, re-enables the play button, reschedules both widgets and refreshes the
	 * list. A second call does nothing more, because it sees ReadyReceiveFlag false.
	 */
	public void freeCamera(){
		ConmunicationFlag=false;
		if(ReadyReceiveFlag){
			//当停止播放的时候R Flag S Flag都设置为false 动画结束
			cameraVideoBitmapCount=0;
			ReadyReceiveFlag=false;
			CameraStartShowFlag=false;
			if (camera != null) {
				camera.freeCamera(strDID);
				mHandler.removeMessages(PLAY_VIDEO);
				adapter.stopCameraAnimation();				
				setCameraButtonEnable(true);
				delayLoadPM25Widge();
				delayLoadCameraWidge();
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Result codes are checked whatever the request code was. Code 1 stores the new password and
	 * reconnects, code 3 only stores it, and code 2 frees the camera and shows the wrong-password
	 * tip. Any result from the settings screen restarts the video stream.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GLog.i(TAG, "onActivityResult");
		if (requestCode == CHANGE_BG_REQUEST && resultCode == Activity.RESULT_OK) {
			// 在这里后得操作图片的修改
			updataImageBg();
		}
		//摄像机密码更改成功
		if(resultCode==1){
			password=data.getStringExtra("cameraPwd");
			camera.connectCamera(strDID, username, password);		
		}
		if(resultCode==3){
			password=data.getStringExtra("cameraPwd");
		}
		//当密码错误时设置文字提示,关闭摄像视频视图,恢复图标 
		if(resultCode==2){
			freeCamera();
			adapter.setCameraConnectTip("密码错误");
		}
		if (requestCode == GOTO_CAMERA_SETTING_ACTIVITY && camera!=null) {
			camera.startCameraVideo(strDID, 0);
		}
	}
	/**
	 * 更新界面背景
	 */
	public void updataImageBg() {
		GLog.i(TAG, "updataImageBg");
		if (isapp.getCurrentRoom().get("room")
				.equals(currentRoomMap.get("room"))) {
			adapter.setBgPath(getRoomBgPath());
		}
	}	

	/**
	 * 当数据包返回时刷新界面
	 */
	@Override
	protected void callbackSuccess(final Packet dataPacket) {
		// Each reply is handled on a new thread. Func 9 carries the gateway's whole device list,
		// and anything else is a single-device reply; list changes reach the UI only through the
		// handler.
		new Thread() {
			@Override
			public void run() {
				if (dataPacket.getFunc() == 9) {
					setDeviceStatusFromGWList(dataPacket.getData(), true);
				} else {
					setDeivceState(dataPacket, true);
				}
			}
		}.start();
	}




	/**
	 * A failed reply with func 0 and device type 0 is treated as a failed gateway-list request,
	 * which marks tracked devices failed. Any other failure fails a single device.
	 */
	@Override
	protected void callbackFail(final Packet dataPacket) {
		new Thread() {
			@Override
			public void run() {
				if (dataPacket.getFunc() == 0
						&& dataPacket.getDeviceType() == 0) {
					setDeviceStatusFromGWList(dataPacket.getData(), false);
				} else {
					setDeivceState(dataPacket, false);
				}
			}
		}.start();
	}
	
	/**
	 * Synchronized on the fragment, so list replies handled on separate threads do not interleave
	 * their use of deviceIndexMap. Afterwards it matches every tracked model against the parsed
	 * map, updates it or queries it, and posts one refresh.
	 */
	private synchronized void setDeviceStatusFromGWList(byte[] data,boolean isOk){
		GLog.i(TAG, "testf,setDeviceStatusFromGWList");
		deviceIndexMap.clear();
		int count = 1;
		if(isOk){			
			// The payload is a run of 5-byte records: two short-MAC bytes, a device type, a status
			// bit field and an age byte. A record whose MAC bytes are both zero ends the list.
			for (int i = 0; i < data.length; i += 5) {
				byte[] shortmac = { data[i], data[i+1] };
				if ((shortmac[0] == 0) && (shortmac[1] == 0))
					break;
				String mac = ConvertUtils.bytesToHexString(shortmac);
				DeviceIndexStatus status = new DeviceIndexStatus(mac, data[i+2], data[i+3], data[i+4]);
				// The nth record (counting from 1) is kept only if its age is below 2n+5. Example:
				// the first record needs an age under 7, the third under 11.
				if (status.getTime() < count*2+5) {
					deviceIndexMap.put(mac.toLowerCase(), status);
				}	
				count++;
			}
		}
		
		// Types and rctypes not reported through the gateway list are skipped, including the
		// synthetic add entry with rctype SYSTEM.
		for(DeviceModel dev : currentDeviceModels){
			if("ROBOT".equals(dev.getDevicetype())
					||"VOICE_BOX".equals(dev.getDevicetype())
					||dev.getRctype().equals("IR")
					||dev.getRctype().equals("433M")
					||dev.getRctype().equals("315M")
					||dev.getRctype().equals("SYSTEM")
					||dev.getRctype().equals("REMOTE")
					||dev.getRctype().equals("ROBOT")
					||dev.getRctype().equals("CURTAIN_ELEC")
					||dev.getRctype().equals("VOICE_BOX")
					||dev.getRctype().equals("SECURITY")){
				continue;
			}
			
			// On failure, every tracked model is marked "2" and closed. With the map empty, such
			// models are then re-queried only if requery is set.
			if(!isOk){
				dev.deviceStatus = "2";
				dev.isOpen = "0";
			}					
			
			GLog.v(TAG, deviceIndexMap.toString());
			DeviceIndexStatus deviceIndexStatus = deviceIndexMap.get(getShortMac(dev.getRcdeviceaddr()));
			if (deviceIndexStatus != null) {
				String isOpen = "";
				// Bit n of the status byte is way n. Example: status 0x05 with way 2 gives (5 & 4)
				// >> 2 = 1, so open; with way 1 it gives 0, so closed.
				if (((deviceIndexStatus.getStatus()&(1<<Integer.parseInt(dev.switchNum)))>>Integer.parseInt(dev.switchNum)) == 1) {
					isOpen = "1";
				} else {
					isOpen = "0";
				}
			
				dev.isOpen = isOpen;
				dev.isSecurity = isapp.securityMap.get(dev.getRcdeviceaddr().toUpperCase()) == null ? "0" : "1";
				dev.deviceStatus = "0";
			}else if(!(dev.getRctype().equals("IR")||dev.getRctype().equals("433M")||dev.getRctype().equals("315M"))){
				if (!dev.deviceStatus.equals("2") || requery) {
					livingRoomDevice.sendCmd(dev, (byte)-1, null, null);
					dev.deviceStatus = "1";
				}
			}	
		}
		
		// The refresh is posted before requery is cleared, and requery is cleared whether or not
		// any query was sent.
		refreshDeviceStatus();
		requery = false;
	}

	/**
	 * True when the room has at least one CAMERA device.
	 */
	public boolean checkCameraExits(){
		List<DeviceModel> deviceList = DeviceManager.getInstance().getDeviceByTypeAtRoom("CAMERA",currentRoomMap.get("room"));
		return deviceList.size() == 0 ? false : true;
	}
	
	/**
	 * Takes bytes 6 and 7 of the parsed box address as lower-case hex, the same form as the
	 * deviceIndexMap keys, since both come from bytesToHexString.
	 */
	public String getShortMac(String deviceMac){
		byte[] dataMac = ConvertUtils.boxAddrStringToByteArray(deviceMac);
		byte[] shortmac = { dataMac[6], dataMac[7] };
		String shortMac = ConvertUtils.bytesToHexString(shortmac);
		return shortMac.toLowerCase();
	}
	
	/**
	 * Holds one way of a device's row view together with its security and offline icons. For
	 * devices whose rctype is not IR, 433M or 315M, the constructor precomputes the short MAC the
	 * same way getShortMac does.
	 */
	public class DeviceView {
		private Map<String, String> deviceMap;
		private View view;
		private String deviceMac;
		private boolean isOpen = false;
		private ImageView img_security;
		private int switchNum = 0;
		private ImageView img_offline;
		private boolean stopQuery = false;
		private boolean hasSendNotReturn = false; // 发送指令未返回
		private String shortMac;
		private boolean isBackStatus;
		public DeviceView(Map<String, String> deviceMap, View view,
				ImageView img, ImageView img_offline, int switchNum) {
			this.deviceMap = deviceMap;
			this.view = view;
			deviceMac = deviceMap.get("rcdeviceaddr");
			img_security = img;
			this.switchNum = switchNum;
			this.img_offline = img_offline;
			if(!deviceMap.get("rctype").equals("IR")
					&&!deviceMap.get("rctype").equals("433M")
					&&!deviceMap.get("rctype").equals("315M")){
				byte[] dataMac = ConvertUtils.boxAddrStringToByteArray(deviceMac);
				byte[] shortmac = { dataMac[6], dataMac[7] };
				shortMac = ConvertUtils.bytesToHexString(shortmac);
				shortMac = shortMac.toLowerCase();
			}
		}
		public int getSwitchNum(){
			return switchNum;
		}
		public void setIsBackStatus(boolean isBackStatus){
			this.isBackStatus = isBackStatus;
		}
		public boolean getIsBackStatus(){
			return isBackStatus;
		}
		public String getShortMac(){
			return shortMac;
		}
		public void setImgSecurity(ImageView img){
			img_security = img;
		}
		public ImageView getImgSecurity(){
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
	 * One record from the gateway list. time is masked to 0..255, so an age byte of 0xC8 reads as
	 * 200 rather than -56.
	 */
	public class DeviceIndexStatus {
		private byte deviceType;
		private byte status;
		private int time;
		private String mac;
		
		public DeviceIndexStatus(String mac,byte deviceType, byte status, byte time) {
			this.deviceType = deviceType;
			this.status = status;
			this.time = time&0x00ff;
			this.mac = mac;
		}

		public String getMac() {
			return mac;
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
	 * Rebuilds currentDeviceModels in place, because the adapter holds the same list. Names joined
	 * by "&&" mean a multi-way device: each part becomes its own model, copying the device fields,
	 * with switchNum set to its position. Example: "Lamp&&Fan" yields way 0 "Lamp" and way 1
	 * "Fan".
	 */
	public List<DeviceModel> loadCurrentRoomDeviceMaps() {//拿到具体控制信息
		currentDeviceModels.clear();
		List<DeviceModel> currentDevices= getDevicesData(currentRoomMap.get("room"));
		boolean hadLoadSafetyDevice=false;//安防设备只加载一个
		for (DeviceModel deviceMap : currentDevices) {
			String[] names = ((String) deviceMap.getName()).split("&&");
			if (names.length == 1) {
				// Single-name CAMERA entries are not added to the list.
				if(!"CAMERA".equals(deviceMap.getDevicetype())){
					if("SECURITY".equals(deviceMap.getRctype())){
						// Only the first SECURITY device is kept. It is renamed to the
						// smart-security label, and its open state comes from a boolean preference
						// keyed by the current room's gateway boxID.
						if(hadLoadSafetyDevice){
							continue;
						}else{
							hadLoadSafetyDevice=true;
						}
						deviceMap.setDevicetype("SECURITY");
						deviceMap.setName(getResources().getString(R.string.smart_security));
						boolean isOpen = spf.getBoolean(isapp.getCurrentRoom().get("boxID"), false);
						deviceMap.isOpen = isOpen == true ? "1":"0";
					}
				// Every single-way entry starts as way 0, not secured and online; all but security start closed.
				if(!"SECURITY".equals(deviceMap.getRctype())) deviceMap.isOpen = "0";
				deviceMap.switchNum = "0";
				deviceMap.isSecurity = "0";
				deviceMap.deviceStatus = "0";
				currentDeviceModels.add(deviceMap);
			}

			} else {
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
					model.switchNum = i+"";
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
	 * 初始化摄像机全局参数
	 */
	public void initCameraParams(){
		// Uses the first CAMERA device of the room: its address becomes the DID, and the login
		// name, password and camera name are taken only when a stored camera record exists. With
		// no camera, all of them stay null.
		List<DeviceModel> cameraList = DeviceManager.getInstance().getDeviceByTypeAtRoom("CAMERA",currentRoomMap.get("room"));
		if(cameraList.size()>0 && cameraList != null){
			strDID = cameraList.get(0).getRcdeviceaddr();
			CameraModel model = CameraManager.getInstance().getCameraByCameraID(strDID);
			if(model != null){
				username = model.getLoginName();
				password = model.getLoginPwd();
				cameraName = cameraList.get(0).getName();
			}
			
		}
	}
	
	/**
	 * 初始化播放控件
	 * @param view
	 */
	private void initCameraVideoView(View view) {  
		// The holder is set to RGB_565 and given the callback; a failure while finding or setting
		// up the surface is logged and ignored.
		try {
			playSurface = (SurfaceView) view.findViewById(R.id.playSurface);
			playHolder = playSurface.getHolder();
			playHolder.setFormat(PixelFormat.RGB_565);
			playHolder.addCallback(videoCallback);
		} catch(Exception e) {
			GLog.v("LZP", "InitCameraVideo:" + e.toString());
		}
	}  
	
	private void showReInputDidPwd(){
		// Opens the ID/password re-entry screen from the parent fragment under
		// RESET_CAMERA_PARAMS, and is called after a wrong-password report.
		Intent intent=new Intent(getActivity(),CameraRestDidPwdActivity.class);
		intent.putExtra("strDID", strDID);
		getParentFragment().startActivityForResult(intent, RESET_CAMERA_PARAMS);
	}
	

	/**
	 * Maps a connection type to its message text. For types 1 and 4 only the text is returned.
	 * Every other type, unknown ones included, also shows the title again and frees the camera.
	 */
	private String getCameraConnectMessage(int type){
		String text="";
		switch (type) {
		case 1:
			text=getActivity().getResources().getString(R.string.pppp_status_connecting);
			break;
		case 2:
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=getActivity().getResources().getString(R.string.pppp_status_connect_failed);
			break;
		case 8:
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=getActivity().getResources().getString(R.string.pppp_status_connect_timeout);
			break;
		case 11:
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=getActivity().getResources().getString(R.string.pppp_status_disconnect);
			break;
		case 4:
			text=getActivity().getResources().getString(R.string.pppp_status_initialing);
			break;
		case 5:
			GLog.v("LZP", "ssssss");
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=getActivity().getResources().getString(R.string.pppp_status_invalid_id);
			break;
		case 7:
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=getActivity().getResources().getString(R.string.device_not_on_line);
			break;
		case 10:
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=getActivity().getResources().getString(R.string.pppp_status_unknown);
			break;
		case 12:
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=getActivity().getResources().getString(R.string.pppp_status_unknown);
			break;
		default:
			homeContentFragment.setTitleVisiable(true);
			freeCamera();
			text=isapp.getResources().getString(R.string.pppp_status_unknown);
			break;
		}
		GLog.v("LZP", text);
		return text;
	}
	
	private class surfaceCallback implements SurfaceHolder.Callback{
		//当Surface的尺寸被修改的时候会触发该方法的回调
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {  
			
		}  
		//当Surface被创建的时候会触发该方法的回调 
		public void surfaceCreated(SurfaceHolder holder) {  
			
		}  
		//当Surface被销毁的时候会触发该方法的回调 
		public void surfaceDestroyed(SurfaceHolder holder) {  
			
		}  
	}
	
	/**
	 * 设置摄像机播放按钮是否可以使用
	 * @param flag
	 */
	public void setCameraButtonEnable(boolean flag) {
		// Posted through the handler so the adapter is changed on the handler's thread; the flag
		// travels in the bundle under "message".
		Message msg=mHandler.obtainMessage();
		msg.what=CAMERA_BUTTON_ENABLE;
		Bundle enableMessage=new Bundle();
		enableMessage.putBoolean("message", flag);
		msg.setData(enableMessage);
		mHandler.sendMessage(msg);
	}
	
	//利用摄像机回调函数取得摄像机的视频信号;
	@Override
	public void callBackVideoBitmap(Bitmap bitma) {		
		//当未收到具体的通信指令或者视频包不准备接收画面
		if(cameraVideoBitmapCount>10){
			if(!ReadyReceiveFlag){
				return;
			}
			if(bitma!=null){
				Bitmap mbit = Bitmap.createScaledBitmap(bitma, bitma.getWidth(), bitma.getHeight(), true);
				bitma.recycle();
				bitmap=mbit;
				Message msg = new Message();
				msg.what = PLAY_VIDEO;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else{
			cameraVideoBitmapCount++;
		}
		
		
	}
	/**
	 * Types 3 and 6 become CAMERA_CONECTED and type 9 becomes CAMERA_WRONG_PASSWORD. Any other
	 * type is forwarded with its number so getCameraConnectMessage can choose the text.
	 */
	@Override
	public void callBackConnectionInfo(int type) {
		Message msg=mHandler.obtainMessage();
		switch (type) {
		
		//设备已登陆,显示视频画面并开始循环刷新视频
		case 6:
		case 3:
			msg.what=CAMERA_CONECTED;
			break;
			
		//照相机用户密码验证失败
		case 9:
			msg.what=CAMERA_WRONG_PASSWORD;
			break;
		default:
			msg.what=SHOW_CAMERA_CONNECTED_INFO;
			Bundle bundle=new Bundle();
			bundle.putInt("type", type);
			msg.setData(bundle);
			break;
		}
		GLog.v("LZP", "type:"+type);
		mHandler.sendMessage(msg);
	}
	@Override
  public void callBackIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		GLog.v("LZP", "callBackIOCtrlData");
	}

  @Override
  public void callBackWifiParams(String did, int enable, String ssid,
                                 int channel, int mode, final int authtype, final int encryp, int keyformat,
                                 int defkey, String key1, String key2, String key3, String key4,
                                 int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
    
  }

  @Override
  public void callBackWifiScanResult(String did, String ssid, String mac,
                                     int security, int dbm0, int dbm1, int mode, int channel, int bEnd,
                                     byte[] ssidByte) {
    
  }

  @Override
  public void callBackSetSystemParamsResult(String did, int paramType,
      int result) {
    
  }

  @Override
  public void callBackPPPPMsgNotifyData(String did, int type, int param) {
    
  }

  @Override
  public void callBackDatetimeParams(String did, int now, int tz,
      int ntp_enable, String ntp_svr) {
    
  }

  /**
   * root outlives the view lifecycle and is reused by loadView, so it is detached from its
   * container here; adding a view that still has a parent would fail in the next onCreateView.
   */
  @Override
  public void onDestroyView() {  
  	super.onDestroyView();
  	((ViewGroup)root.getParent()).removeView(root);
  }

	/**
	 * Makes the next onResume run onFragmentSelected once.
	 */
	public void setFirstShown(boolean first) {
		isFirstShown = first;
	}
	/**
	 * Holds the fragment weakly so pending delayed messages do not keep it alive. Messages are
	 * dropped once the fragment is gone or no longer attached to an activity.
	 */
	static class MyHandler extends Handler{
		WeakReference<LivingRoomFragment> mFragment;
		MyHandler(LivingRoomFragment fragment){
			mFragment = new WeakReference<LivingRoomFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg){
			if(mFragment.get() != null && mFragment.get().getActivity() != null){
				LivingRoomFragment lf = mFragment.get();
				switch(msg.what){
				
				case CAMERA_BUTTON_ENABLE:
					Bundle endbleMessage=msg.getData();
					lf.adapter.setConnectCameraButtonDisEnable(endbleMessage.getBoolean("message"));
					break;
				case PLAY_VIDEO://视频绘制图
					// A frame is drawn only while this room is current and not flinging, the top
					// of the list is in view and the stream is active. Otherwise it stays in
					// bitmap until the next frame replaces it.
					if(lf.canRefreshData() && lf.firstViewVisiable && lf.CameraStartShowFlag){
						GLog.v("LZP", "设置中...");
						if(lf.bitmap != null && !lf.bitmap.isRecycled()){
							lf.adapter.setCameraVideoImage(lf.bitmap);
							lf.adapter.setCameraProgressBarStatun(View.GONE);//视频播放的时候去掉圈圈
							// Clearing bitmap marks the frame as used, so a repeated message does
							// not draw it again.
							lf.bitmap = null;
						}
					}else{
						GLog.v("LZP", "滚动中...");
						break;
					}
					break;
				//设备连接成功，设置动画播放，开启摄像机控制
				case CAMERA_CONECTED:
					
					//当摄像机连接信息刷新完成后去掉播放按钮并且修改状态为需要播放
					if(lf.ConmunicationFlag){
						lf.ReadyReceiveFlag=true;
						//设备状态改为可以播放视频
						lf.CameraStartShowFlag=true;
						//播放动画可见
						lf.adapter.startCameraAnimation();
						lf.adapter.setConnectCameraButtonDisEnable(true);
					  lf.homeContentFragment.setTitleVisiable(false);
					}else{
						lf.ConmunicationFlag=true;
					}
					break;
				//密码错误时更改状态
				case CAMERA_WRONG_PASSWORD:
					// A wrong password tears the stream down and opens the re-entry screen.
					lf.homeContentFragment.setTitleVisiable(true);
					lf.freeCamera();
					lf.adapter.setConnectCameraButtonDisEnable(true);
					lf.showReInputDidPwd();
					break;
				case HANDLER_MSG_REFLASH_DEVICE_LIST:
					lf.adapter.notifyDataSetChanged();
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
				case SHOW_CAMERA_CONNECTED_INFO://摄像机通信状态
					lf.adapter.setCameraConnectTip(lf.getCameraConnectMessage(msg.getData().getInt("type")));
					break;
				default:
					break;
				}
			}else{
				GLog.i(TAG,"testf,fragment is null");
			}
		}
	}; 
	//列表滚动时调整标题透明度
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// While the camera is communicating, the title alpha follows how much of the first child
		// has scrolled away: (height - bottom) / height. Example: height 400 and bottom 300 give
		// 0.25. A value equal to the last one is not sent again.
		if(ConmunicationFlag){
			View childview=view.getChildAt(0);
			float x=childview.getBottom();
			float y=childview.getHeight();
			if(y!=0){
				float alph=(y-x)/y;
				GLog.v("LivingRoomFragment", "alph:"+alph+" x:"+x+" y:"+y);
				if(this.alph==alph){
					GLog.v("LivingRoomFragment", "重复透明度，不设置");
				}else{
					homeContentFragment.setTitleAlph(alph);		
					this.alph=alph;
				}
			}			
		}		
		// First visible index 2 stops video drawing and index 1 restores it; index 0 and indices
		// above 2 leave the flag unchanged.
		if(firstVisibleItem == 2){
			if(firstViewVisiable){
				firstViewVisiable = false;
			}
		}
		else if(firstVisibleItem == 1){
			if(!firstViewVisiable){
				firstViewVisiable = true;
			}
		}
	}
 	/**
 	 * Records the scroll state for canRefreshData. When scrolling stops, a refresh deferred by
 	 * refreshDeviceStatus is applied once.
 	 */
 	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		deviceListStatus = scrollState;
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			/*
			 * 主线程没工作，那么就要调用一次补救措施
			 */
			if(needRefresh){
				adapter.notifyDataSetChanged();//对灯的图表进行刷新
				needRefresh = false;
			}
		}
	}
}
