/*
 * Runs as a started service that fires a "leave" or "back" scene when the phone crosses a distance
 * threshold around a gateway's stored coordinates, or records the gateway's coordinates when
 * started with SAVE_GMAC_LOCATION. onStartCommand checks login, an enabled schema with gateway
 * coordinates and an enabled location provider, then requests one fix. onLocationChanged either
 * saves that fix through saveLocationDatabase or hands it to chooseExcuteSence. chooseExcuteSence
 * compares the fix with perDistance kept in the CONFIG preferences, may run a scene through
 * exctureSence, and sets the next polling interval with sendUpdateTime. Command replies arrive on
 * callback, which counts them, stores the new perDistance and posts to mHandler to show a
 * notification, while a partial wake lock is held across these steps and dropped by releaseLock
 * when a path finishes.
 */
package com.zalnelin.ismartandroid2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.aidl.ICallback;
import com.zalnelin.ismartandroid2.aidl.Packet;
import com.zalnelin.ismartandroid2.controlService.IServiceConnectedCallback;
import com.zalnelin.ismartandroid2.controlService.NetworkManager;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.devices.SceneDevice;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.SceneManager;
import com.zalnelin.ismartandroid2.manager.SchemaManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.SceneModel;
import com.zalnelin.ismartandroid2.model.SchemaModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.activity.PerformSceneActivity;
import com.zalnelin.ismartandroid2.utils.ConvertUtils;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SenceAutoExcuteByLocationService extends Service implements
		IServiceConnectedCallback {
	protected NetworkServiceConnector mControlService;
	/**
	 * Sequence handle from the connector, set in onServiceConnected; it keys both the reply
	 * callback registration and the scene commands, and stays 0 until the connector has connected.
	 */
	protected byte mSeqH;
	/**
	 * Threshold in metres for the leave/back crossing; being static, the value loaded from the
	 * first enabled schema in onCreate or isUserOpen outlives this service instance.
	 */
	private static int DISTANCE = 100; // 如果超过这个距离就执行
	private LocationManager mLocationManager;
	/**
	 * Copy of the stored perDistance taken at the start of chooseExcuteSence; mHandler reads it
	 * later, so it holds the value from before the crossing.
	 */
	private float perDistance = 0;
	/**
	 * Set by a SAVE_GMAC_LOCATION start so the next fix is saved as the gateway position instead
	 * of being checked against it.
	 */
	private boolean saveGMacLocation = false;
	/**
	 * Cap on the value passed to sendUpdateTime; sendUpdateTime(30) sets the timer to 10.
	 */
	private static final int MAX_FREQUENCY = 30;
	private int successCount = 0;
	private int failedCount = 0;
	/**
	 * totalCount is the size of the device list sent for the current scene; the notification is
	 * posted once successCount plus failedCount reaches it.
	 */
	private int totalCount = 0;
	/**
	 * Gateway distance at the last fix that moved at least 20 m further out; it starts at 0 in
	 * each new service instance.
	 */
	private float distance = 0;
	/**
	 * Keeps later replies from posting the notification again once the count is reached.
	 */
	private boolean isSendNotification = false;
	private static final int CALLBACK_MSG_CONTROL_SUCCESS = 1;
	/**
	 * True when the start found Wi-Fi; such a run stops the service after one decision and asks
	 * for the longest interval.
	 */
	private boolean pointLocationOnceTime = false;
	private List<SceneDevice.DeviceData> devicesData;
	/**
	 * Device name to send state (2 or 3) for the current run, handed to PerformSceneActivity
	 * through the notification.
	 */
	private Map<String, Integer> map;
	private NotificationManager notificationManager;
	private SceneDevice senceDevices;
	/**
	 * CONFIG preferences hold the login fields plus perDistance, perDistanceTemp and level, which
	 * persist across service instances.
	 */
	private SharedPreferences spf;
	/**
	 * At most one lock is held, because every acquire in this class is preceded by releaseLock.
	 */
	private PowerManager.WakeLock wakeLock;
	private String gMac;
	private PowerManager pm;

	private List<SchemaModel> listOpenSchema;
	private BoxModel boxesList;
	private String nameCN;
	private String nameEN;
	private String longitude;
	private String latitude;
	private String altitude;
	private String sceneName = null;

	private GpsStatus.Listener listener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				GLog.v("LZP", "GPS_EVENT_FIRST_FIX");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				GLog.v("LZP", "GPS_EVENT_SATELLITE_STATUS");

				break;
			case GpsStatus.GPS_EVENT_STARTED:
				GLog.v("LZP", "GPS_EVENT_STARTED");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				GLog.v("LZP", "GPS_EVENT_STOPPED");
				break;
			}
		}
	};

	/**
	 * Receives the fix asked for by getLocation.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			GLog.v("LZP", "removeUpdates GPS");
			GLog.v("LZP", "location.getAccuracy():" + location.getAccuracy());
			// Dropping the old lock first leaves only the lock taken here; the save branch,
			// chooseExcuteSence or mHandler releases it.
			releaseLock();
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					SenceAutoExcuteByLocationService.class.getName());
			wakeLock.acquire();
			GLog.v("LZP", "onLocationChanged acquire Wakelock");
			// Updates are removed on the first fix, so each getLocation call yields one decision
			// at most.
			mLocationManager.removeUpdates(locationListener);
			if (saveGMacLocation) {
				GLog.v("LZP", "Save GMAC LOCATION!!!");
				saveLocationDatabase(location);
				saveGMacLocation = false;
				releaseLock();
				// A stored 0 means "no fix yet" to chooseExcuteSence; writing 1 makes the next fix
				// compare as if the phone had been inside the threshold, so a fix beyond DISTANCE
				// counts as leaving.
				perDistance = spf.getFloat("perDistance", 0);
				if (perDistance == 0) {
					SharedPreferences.Editor edit = spf.edit();
					edit.putFloat("perDistance", 1);
					edit.commit();
				}
			} else {
				chooseExcuteSence(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			GLog.v("LZP", "onProviderDisabled:");
			mLocationManager.removeUpdates(locationListener);
		}

		@Override
		public void onProviderEnabled(String provider) {
			GLog.v("LZP", "onProviderEnabled:");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			GLog.v("LZP", "onStatusChange:");
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();

		mControlService = NetworkServiceConnector.getInstance(this
				.getApplicationContext());

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		senceDevices = new SceneDevice(this);

		spf = getSharedPreferences("CONFIG", MODE_PRIVATE);

		// When already connected the callback is registered at once; otherwise bindService is
		// given this service, whose onServiceConnected registers it.
		if (mControlService.isConnected()) {
			onServiceConnected();
		} else {
			mControlService.bindService(this);
		}
		pm = (PowerManager) getSystemService(POWER_SERVICE);

		// Only the first enabled schema supplies the gateway MAC and the threshold;
		// chooseExcuteSence still walks all schemas but measures each against this one gateway.
		listOpenSchema = SchemaManager.getInstance().listEnabledModeMaps("1");
		if (listOpenSchema.size() > 0) {
			gMac = listOpenSchema.get(0).getGwMac();
			DISTANCE = listOpenSchema.get(0).getDistance();
		}
		if (gMac != null) {
			boxesList = GatewayManager.getInstance().getGatewyByMac(gMac);
		}
		// Coordinates stay null when no gateway record matches, which makes isUserOpen reject
		// later starts unless data is reloaded.
		if (boxesList != null) {
			longitude = boxesList.getLongitude();
			latitude = boxesList.getLatitude();
			altitude = boxesList.getAltitude();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters replies and stops location updates so neither reaches a destroyed service.
		mControlService.unregisterCallback(mSeqH);
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
		}
		releaseLock();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY is kept for every early exit; only paths that wait for a fix return
		// START_STICKY.
		int result = START_NOT_STICKY;
		releaseLock();
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				SenceAutoExcuteByLocationService.class.getName());
		wakeLock.acquire();
		GLog.v("LZP", "Requrire wake lock");

		// Each rejection below releases the lock, calls sendUpdateTime(30), giving timer 10, and
		// stops the service.
		if (!isUserLogin(intent)) {
			GLog.v("LZP", "用户未登录");
			releaseLock();
			sendUpdateTime(MAX_FREQUENCY);
			stopSelf();
			return result;
		}

		// A gateway-binding request skips the enabled-schema check, so a gateway without stored
		// coordinates can still be located.
		if (!(intent != null && intent.getBooleanExtra("SAVE_GMAC_LOCATION",
				false))) {
			if (!isUserOpen(intent)) {
				GLog.v("LZP", "用户未打开");

				releaseLock();
				sendUpdateTime(MAX_FREQUENCY);
				stopSelf();
				return result;
			}
		}

		// isLocationProviderAvliable also assigns mLocationManager, which getLocation and the
		// listener use, so it must run before either.
		if (isLocationProviderAvliable()) {

			// On a binding request this call sets gMac and saveGMacLocation and already starts the
			// fix request.
			if (isFromBindGmacSaveLocation(intent)) {
				GLog.v("LZP", "绑定网关请求");
				result = START_STICKY;
			} else {

				// isConnectedWIFI sets pointLocationOnceTime and resets level when on Wi-Fi; off
				// Wi-Fi both flags are cleared so the fix is handled as a normal check.
				if (!isConnectedWIFI()) {
					pointLocationOnceTime = false;
					saveGMacLocation = false;
				}
				result = START_STICKY;
				getLocation();
			}
		} else {
			GLog.v("LZP", "用户GPS未打开");

			releaseLock();
			sendUpdateTime(MAX_FREQUENCY);
			stopSelf();
			return result;
		}

		return result;
	}

	/**
	 * 1.判断用户是否登录
	 */
	private boolean isUserLogin(Intent intent) {
		// Logged in means both stored login name and password are non-empty; a LOGIN_REQUEST start
		// also calls sendUpdateTime(3), which sets the timer to 1.
		boolean isLogin = false;

		String userName = spf.getString("login_name", "");
		String userPwd = spf.getString("login_password", "");

		if ("".equals(userName) || "".equals(userPwd)) {
			GLog.v("LZP", "没登录");
		} else {
			GLog.v("LZP", "登录");
			if (intent != null
					&& intent.getBooleanExtra("LOGIN_REQUEST", false)) {
				GLog.v("LZP", "用户登录请求");
				sendUpdateTime(3);
			}
			isLogin = true;
		}

		return isLogin;
	}

	/**
	 * 2.判断用户场景是否打开并且同步GMAC信息
	 * 
	 * @param intent
	 */
	private boolean isUserOpen(Intent intent) {
		// Only a NEED_RELOAD_DATA start reloads the schema and gateway; otherwise the values from
		// onCreate or an earlier reload are checked.
		if (intent != null
				&& intent.getBooleanExtra("NEED_RELOAD_DATA", false)) {
			listOpenSchema = SchemaManager.getInstance().listEnabledModeMaps(
					"1");
			GLog.v("LZP", "NEED_RELOAD_DATA:" + listOpenSchema.size());
			// If the reloaded list is empty, gMac and boxesList keep earlier values, but the size
			// check below still returns false.
			if (listOpenSchema.size() > 0) {
				gMac = listOpenSchema.get(0).getGwMac();
				DISTANCE = Integer.valueOf(listOpenSchema.get(0).getDistance());
			}
			if (gMac != null) {
				boxesList = GatewayManager.getInstance().getGatewyByMac(gMac);
			}
			if (boxesList == null) {
				return false;
			}
			longitude = boxesList.getLongitude();
			latitude = boxesList.getLatitude();
			altitude = boxesList.getAltitude();
		}
		// Needs at least one enabled schema and a gateway record. A missing longitude or empty
		// coordinate strings reject the request.
		return (listOpenSchema.size() >= 1 && boxesList != null)
				&& longitude != null && !"".equals(longitude)
				&& !(longitude != null && "".equals(latitude))
				&& !(longitude != null && "".equals(altitude));
	}

	/**
	 * 3.判断GPS或网络定位是否可用
	 */
	private boolean isLocationProviderAvliable() {
		mLocationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);
		// Either GPS or network location is enough; getBestProvider picks the one used later.
		return mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 4.判断是否是保存GMAC位置信息请求
	 * 
	 * @param intent
	 */
	private boolean isFromBindGmacSaveLocation(Intent intent) {
		boolean isBindMac = false;
		if (intent != null
				&& intent.getBooleanExtra("SAVE_GMAC_LOCATION", false)) {
			GLog.v("LZP", "Intent is SAVE_GMAC_LOCATION");
			// The MAC from the intent replaces the one loaded from the schema and is the key later
			// passed to updateBoxLocation.
			gMac = intent.getStringExtra("gMac");
			saveGMacLocation = true;
			getLocation();
			isBindMac = true;
		}
		return isBindMac;
	}

	/**
	 * 5.判断是否连上WIFI
	 */
	private boolean isConnectedWIFI() {
		boolean isConWIFi = false;
		if (NetworkManager.getInstance(this).getNetworkType()
				.equals(NetworkManager.NetworkType.WifiConnected)) {
			pointLocationOnceTime = true;
			GLog.v("LZP", "连接上WIFI");
			SharedPreferences.Editor edit = spf.edit();
			// Resetting level to 1 makes the stay interval in chooseExcuteSence start from its
			// shortest step.
			edit.putInt("level", 1);
			edit.commit();
			isConWIFi = true;
		}
		return isConWIFi;
	}

	private void releaseLock() {
		// The null check and clearing make extra calls harmless, so every exit path can call it
		// unconditionally.
		if (wakeLock != null) {
			GLog.v("LZP", "Release wake lock");
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void getLocation() {
		// Coarse, low-power positions from the best enabled provider, with a 10 s minimum interval
		// and 1000 m minimum distance.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = mLocationManager.getBestProvider(criteria, true);
		GLog.v("LZP", "getBestProvider:" + provider);
		mLocationManager.getLastKnownLocation(provider);
		// The GpsStatus listener (log only) is not registered: Android refuses GpsStatus calls
		// above API 30.
		mLocationManager.removeUpdates(locationListener);
		mLocationManager.requestLocationUpdates(provider, 10000, 1000,
				locationListener);
		// The lock is dropped while waiting for a fix, and onLocationChanged takes a new one.
		// Removing the listener before adding it keeps repeated calls from registering twice.
		releaseLock();
	}

	private void chooseExcuteSence(Location location) {
		GLog.v("LZP", "chooseExcuteSence");
		// The stored perDistance tells which side of the threshold was last recorded, not the last
		// fix: it changes only on the first fix, after binding, or when a crossing is recorded.
		perDistance = spf.getFloat("perDistance", 0);
		boolean isNeedFreeWeakLock = true;
		// Stays 0 when no schema is enabled, since only the loop fills it.
		float[] currentDis = new float[1];
		for (int i = 0; i < listOpenSchema.size(); i++) {

			// Every iteration measures to the same gateway coordinates, so currentDis is the same
			// for each schema and only the mode name and switch decide what runs.
			Double Longitude = Double.valueOf(longitude);
			Double Latitude = Double.valueOf(latitude);
			GLog.v("LZP", "GMAC Longitude:" + Longitude + " Latitude:"
					+ Latitude);
			Location.distanceBetween(Latitude, Longitude,
					location.getLatitude(), location.getLongitude(), currentDis);

			GLog.v("LZP", "currentDis:" + currentDis[0] + " perDistance:"
					+ perDistance);
			// No earlier fix: the current distance is recorded and nothing runs.
			if (perDistance == 0) {
				SharedPreferences.Editor edit = spf.edit();
				edit.putFloat("perDistance", currentDis[0]);
				GLog.v("LZP", "第一次定位");
				edit.commit();
			} else if (perDistance < DISTANCE && currentDis[0] > DISTANCE) {
				if ("leave".equals(listOpenSchema.get(i).getModeName())) {

					SharedPreferences.Editor edit = spf.edit();

					// The new distance waits in perDistanceTemp until callback promotes it, so a
					// missing scene leaves perDistance unchanged and the same crossing is seen
					// again on the next fix.
					edit.putFloat("perDistanceTemp", currentDis[0]);
					edit.commit();
					if (listOpenSchema.get(i).getTrunOn() == 1) {
						GLog.v("LZP", "leave sence excute");
						exctureSence(listOpenSchema.get(i).getSenceName());
						// Keeps the lock until mHandler has shown the notification.
						isNeedFreeWeakLock = false;
					} else {
						GLog.v("LZP", "leave sence not open save current distance");
						// With the scene switched off the crossing is recorded at once so it is
						// not detected again.
						edit.putFloat("perDistance",
								spf.getFloat("perDistanceTemp", 0));
						edit.commit();
						if (pointLocationOnceTime) {
							pointLocationOnceTime = false;
							sendUpdateTime(MAX_FREQUENCY);
							stopSelf();
							return;
						}
					}

				}

			} else if (perDistance > DISTANCE && currentDis[0] < DISTANCE) {
				if ("back".equals(listOpenSchema.get(i).getModeName())) {
					SharedPreferences.Editor edit = spf.edit();
					edit.putFloat("perDistanceTemp", currentDis[0]);
					edit.commit();
					if (listOpenSchema.get(i).getTrunOn() == 1) {
						GLog.v("LZP", "back sence excute");
						exctureSence(listOpenSchema.get(i).getSenceName());
						isNeedFreeWeakLock = false;
					} else {
						GLog.v("LZP", "back sence not open save current distance");
						edit.putFloat("perDistance",
								spf.getFloat("perDistanceTemp", 0));
						edit.commit();
						if (pointLocationOnceTime) {
							pointLocationOnceTime = false;
							sendUpdateTime(MAX_FREQUENCY);
							stopSelf();
							return;
						}
					}
				}
			} else {
				// No crossing leaves perDistance untouched; a Wi-Fi run ends here with the longest
				// interval.
				if (pointLocationOnceTime) {
					pointLocationOnceTime = false;
					sendUpdateTime(MAX_FREQUENCY);
					stopSelf();
					return;
				}
			}
		}

		// Far away the interval grows with distance: 450 m gives (int)(450/100*2) = 9; 2000 m
		// gives 40, which is capped to 30 and returns before the stay count, while 30 or less
		// falls through to a second sendUpdateTime below.
		if (currentDis[0] > 300) {
			int frequency = (int) (currentDis[0] / 100.0f * 2);
			GLog.v("LZP", "频率:" + frequency + "分钟");
			sendUpdateTime(frequency > MAX_FREQUENCY ? MAX_FREQUENCY
					: frequency);
			if (frequency > MAX_FREQUENCY) {
				releaseLock();
				return;
			}
		}

		// The difference is signed, so moving closer also counts as staying; distance 500 and a
		// fix at 400 m give -100.
		if (currentDis[0] - distance < 20) {
			int level = spf.getInt("level", 1);
			GLog.v("LZP", "移动距离少于20米，长时间停留某位置次数:" + level);

			SharedPreferences.Editor edit = spf.edit();
			// Each staying fix adds 1 to level and the step grows every three fixes: level 1 gives
			// 3 (timer 1), level 3 gives 6 (timer 2), level 27 or more gives 30 (timer 10).
			int tempLevel = level / 3 + 1;
			int newData = level + 1;
			edit.putInt("level", newData);
			edit.commit();
			sendUpdateTime(tempLevel * 3 > MAX_FREQUENCY ? MAX_FREQUENCY
					: tempLevel * 3);
		} else {
			GLog.v("LZP", "移动距离超过20米");
			// A move of 20 m or more outward resets the reference distance and level and asks for
			// the shortest interval, timer 1.
			distance = currentDis[0];
			SharedPreferences.Editor edit = spf.edit();
			edit.putInt("level", 1);
			edit.commit();
			sendUpdateTime(3);
		}

		if (isNeedFreeWeakLock) {
			releaseLock();
		}
	}

	private void sendUpdateTime(int frequency) {
		// Integer division by 3 with a floor of 1: 30 gives 10, 9 gives 3, 2 gives 1.
		iSmartApplication.getApp().setTimer(
				(frequency / 3) > 1 ? (frequency / 3) : 1);
	}

	private void exctureSence(String senceTempName) {
		SceneModel model = SceneManager.getInstance().getSceneByName(senceTempName);
		if (model != null) {
			// Counters, the notification flag and the result map are reset so the notification
			// reflects only this run; replies to sendSceneCmd arrive through callback.
			sceneName = senceTempName;
			GLog.v("LZP", "exctureSence sceneName:" + sceneName);

			devicesData = senceDevices.getSceneAction(sceneName);

			totalCount = devicesData.size();

			successCount = 0;
			failedCount = 0;

			isSendNotification = false;

			if (map == null) {
				map = new HashMap<String, Integer>();
			} else {
				map = null;
				map = new HashMap<String, Integer>();
			}

			senceDevices.sendSceneCmd(devicesData, mSeqH, true);
		} else {
			GLog.v("LZP", senceTempName + "not exist");
			// No commands were sent, so nothing else would release the lock kept by
			// chooseExcuteSence.
			releaseLock();
		}

	}

	private void saveLocationDatabase(final Location location) {

		// Overwriting the fields means later distance checks in this instance measure from the new
		// fix.
		longitude = location.getLongitude() + "";
		latitude = location.getLatitude() + "";
		altitude = location.getAltitude() + "";

		// Two independent requests, "CN" and "EN"; each reply is parsed with
		// ConvertUtils.explainLocation, falling back to the unknow_location string on a parse
		// error or failure.
		RemoteUserService.requestLocationFromGoogle(longitude, latitude, "CN",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							nameCN = ConvertUtils.explainLocation(content, "CN");

						} catch (JSONException e) {
							e.printStackTrace();
							nameCN = getResources().getString(
									R.string.unknow_location);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						nameCN = getResources().getString(
								R.string.unknow_location);
					}
				});

		RemoteUserService.requestLocationFromGoogle(longitude, latitude, "EN",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							nameEN = ConvertUtils.explainLocation(content, "EN");
						} catch (JSONException e) {
							e.printStackTrace();
							nameEN = getResources().getString(
									R.string.unknow_location);
						}
						GLog.v("LZP", "latitude:" + latitude + " altitude:"
								+ altitude + " longitude:" + longitude
								+ " nameCN:" + nameCN + " nameEN:" + nameEN);
						// The gateway record is written only from the EN handlers, on success and
						// on failure, carrying whatever nameCN holds at that moment.
						BoxModel boxmodel = new BoxModel();
						boxmodel.setLongitude(longitude);
						boxmodel.setLatitude(latitude);
						boxmodel.setAltitude(altitude);
						boxmodel.setAddressCN(nameCN);
						boxmodel.setAddressEN(nameEN);
						GatewayManager.getInstance().updateBoxLocation(boxmodel,
								gMac);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						GLog.v("LZP", "latitude:" + latitude + " altitude:"
								+ altitude + " longitude:" + longitude
								+ " nameCN:" + nameCN + " nameEN:" + nameEN);
						nameEN = getResources()
								.getString(R.string.unknow_location);
						BoxModel boxmodel = new BoxModel();
						boxmodel.setLongitude(longitude);
						boxmodel.setLatitude(latitude);
						boxmodel.setAltitude(altitude);
						boxmodel.setAddressCN(nameCN);
						boxmodel.setAddressEN(nameEN);
						GatewayManager.getInstance().updateBoxLocation(boxmodel,
								gMac);
					}
				});

	}

	@Override
	public void onServiceConnected() {
		mSeqH = mControlService.getSeqH();
		// exctureSence sends commands with this same handle, so their replies are delivered to
		// callback.
		mControlService.registerCallback(mSeqH, callback);
	}

	private ICallback callback = new ICallback.Stub() {
		@Override
		public void callbackSuccess(Packet dataPacket) throws RemoteException {
			// Every success promotes perDistanceTemp, so one successful device is enough to record
			// the crossing.
			SharedPreferences.Editor edit = spf.edit();
			edit.putFloat("perDistance", spf.getFloat("perDistanceTemp", 0));
			edit.commit();

			successCount++;

			GLog.v("LZP", "ICallback successCount:" + successCount
					+ " isSendNotification:" + isSendNotification);

			setCallbackState(devicesData, dataPacket.getSeq(), true);

			// Replies are counted, not matched to devices: with 3 devices, 2 successes and 1
			// failure, the third reply posts the message.
			if (successCount + failedCount >= totalCount
					&& !isSendNotification) {
				// Posting to mHandler builds the notification on the handler's thread instead of
				// the thread delivering this reply.
				mHandler.sendMessage(mHandler.obtainMessage(
						CALLBACK_MSG_CONTROL_SUCCESS, dataPacket));
				isSendNotification = true;
			}
		}

		@Override
		public void callbackFail(Packet dataPacket) throws RemoteException {

			failedCount++;

			GLog.v("LZP", "ICallback failedCount:" + failedCount
					+ " isSendNotification:" + isSendNotification);

			setCallbackState(devicesData, dataPacket.getSeq(), false);

			// Failures also record the crossing, but only until the notification has been posted.
			if (!isSendNotification) {

				SharedPreferences.Editor edit = spf.edit();
				edit.putFloat("perDistance", spf.getFloat("perDistanceTemp", 0));
				edit.commit();
			}

			if (successCount + failedCount >= totalCount
					&& !isSendNotification) {
				mHandler.sendMessage(mHandler.obtainMessage(
						CALLBACK_MSG_CONTROL_SUCCESS, dataPacket));
				isSendNotification = true;
			}

		}
	};

	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GLog.v("LZP", "Send Notification");
			Notification notification = new Notification();
			String tickerText = getResources().getString(R.string.zq_notice);
			long when = System.currentTimeMillis();
			notification.icon = com.zalnelin.ismartandroid2.R.drawable.ic_launcher;
			notification.tickerText = tickerText;
			notification.when = when;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;

			Intent intent = new Intent(SenceAutoExcuteByLocationService.this,
					PerformSceneActivity.class);

			Bundle bundle = new Bundle();
			// The device-to-state map of this run travels to PerformSceneActivity, with the scene
			// name as title.
			bundle.putSerializable("devicesData", (Serializable) map);
			bundle.putString("title", sceneName);
			intent.putExtras(bundle);
			PendingIntent pIntent = PendingIntent.getActivity(
					SenceAutoExcuteByLocationService.this, 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);

			String sendBackAwayContent = "";

			// perDistance is the value from before the crossing, so below DISTANCE means the phone
			// was inside and left; 60 with DISTANCE 100 selects the leave text, and any failure
			// picks the failed variant.
			if (perDistance < DISTANCE) {
				if (failedCount == 0) {
					sendBackAwayContent = getResources().getString(
							R.string.leave_home_tip);
				} else {
					sendBackAwayContent = getResources().getString(
							R.string.leave_home_failed_tip);
				}

			} else {
				if (failedCount == 0) {
					sendBackAwayContent = getResources().getString(
							R.string.back_home_tip);
				} else {
					sendBackAwayContent = getResources().getString(
							R.string.back_home_failed_tip);
				}
			}

			notification.setLatestEventInfo(
					SenceAutoExcuteByLocationService.this, getResources()
							.getString(R.string.app_name)
							+ getResources().getString(R.string.zq_notice),
					sendBackAwayContent, pIntent);

			// A fixed id, so each new notification replaces the previous one.
			notificationManager.notify(R.string.app_name, notification);

			// A Wi-Fi run stops after its scene with the longest interval.
			if (pointLocationOnceTime) {
				pointLocationOnceTime = false;
				sendUpdateTime(MAX_FREQUENCY);
				stopSelf();
			}

			// Releases the lock chooseExcuteSence kept while the scene ran.
			releaseLock();
		}

	};

	// send state: 2 = success, 3 = failed
	private void setCallbackState(List<SceneDevice.DeviceData> deviceDatas, int seq,
			boolean isOk) {
		// Every entry with the reply's sequence is updated, and the device name is the map key, so
		// devices sharing a name keep only the last state.
		for (SceneDevice.DeviceData deviceData : deviceDatas) {
			if (deviceData.getSeq() == seq) {
				deviceData.setSendState(isOk ? 2 : 3);
				map.put(deviceData.getDeviceModel().getName(),
						deviceData.getSendState());

			}
		}
	}

}
