/*
 * Runs the launch sequence: it loads local rooms and settings, fires remote checks for app
 * version, light-security schedules and gateway security states, and decides from stored
 * credentials whether to go on. A server-approved login with local rooms present, or an
 * unreachable server, sends IS_LOGIN to the handler. The handler then polls the network connector
 * once per second and opens the main screen once it is connected. Rejected or missing credentials
 * show the login panel instead, and the login and register screens report back through
 * onActivityResult, where result 200 restarts the polling. A first launch also opens a starting
 * page that must return RESULT_OK or the splash finishes.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.MainActivity;
import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.adapter.SecurityLightItem;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.iSmartUser;
import com.zalnelin.ismartandroid2.manager.DeviceManager;
import com.zalnelin.ismartandroid2.manager.GatewayManager;
import com.zalnelin.ismartandroid2.manager.RoomManager;
import com.zalnelin.ismartandroid2.model.BoxModel;
import com.zalnelin.ismartandroid2.model.DeviceModel;
import com.zalnelin.ismartandroid2.model.RoomModel;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序入口，做一些全局变量的设定，服务初始化等等。
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	int gateStatusRefreshSteps = 1;
	private SharedPreferences mPreferences;
	/**
	 * Delay in milliseconds for every handler post below, both the first wait and each later poll
	 * of the connection.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000; // 延迟1秒  
	private boolean isFirst = false;
	/**
	 * Filled from local rooms in onCreate; checkLogin only trusts a server login when this list is
	 * non-empty.
	 */
	private List<Map<String, String>> roomList = null;
	NetworkServiceConnector mService;
	iSmartApplication isapp;
	private ImageView bottom_advertising;
	private ImageView title_advertising;
	private LinearLayout loginPanel;
	// 根据登录结果延迟跳转到主页面或登录页面
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_LOGIN:
				new Handler().postDelayed(run, SPLASH_DISPLAY_LENGHT);
				break;
			case NOT_LOGIN:
				new Handler().postDelayed(intentRunnable, SPLASH_DISPLAY_LENGHT);
				break;
			case NOT_ALLOW_LOGIN:
				new Handler().postDelayed(intentRunnable, SPLASH_DISPLAY_LENGHT);
				break;
			default:
				new Handler().postDelayed(run, SPLASH_DISPLAY_LENGHT);
				break;
			}
		}
	};
	private static final int IS_LOGIN = 1;
	private static final int NOT_LOGIN = 2;
	private static final int NOT_ALLOW_LOGIN = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLog.i(TAG, "onCreate");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		

		setContentView(R.layout.splash_screen);
		isapp = (iSmartApplication) getApplication();
		roomList = new ArrayList<Map<String, String>>();
		List<RoomModel> listRoom = RoomManager.getInstance().getAllRoom();
		for(int i = 0 ; i < listRoom.size() ; i++){
			roomList.add(listRoom.get(i).getModelMap());
		}
		mService = NetworkServiceConnector
				.getInstance(this.getApplicationContext());
		loginPanel = (LinearLayout) findViewById(R.id.login_panel);
		bottom_advertising = (ImageView) findViewById(R.id.zq_splash_advertising);
		title_advertising = (ImageView) findViewById(R.id.zq_splash_title_advertising);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible again, e.g. on return from the login
		// or starting page, so every check below repeats then. checkAppVersion must run before
		// anything reads AppVersion.
		super.onStart();
		GetRooms();
		checkSetting(isapp);
		checkAppVersion();
		checkLogin();
		checkVersionUpdate();
		// 获取安防开关各状态
		securityLight();
		SharedPreferences preferences = getSharedPreferences("CONFIG", MODE_PRIVATE);  
		isFirst  = preferences.getBoolean("FIRST", true);  
		// The FIRST flag defaults to true when absent; request code 10 is checked in
		// onActivityResult, which finishes the splash on any result other than RESULT_OK.
		if(isFirst){
			Intent mainIntent = new Intent(SplashActivity.this, StartingPageActivity.class);
			startActivityForResult(mainIntent, 10);
		}
		// 获取各网关安防状态
		getSecurityStatus();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GLog.i(TAG, "onNewIntent");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens MainActivity only once the connector reports connected. Otherwise it fetches the
	 * connector again and reposts itself every SPLASH_DISPLAY_LENGHT ms, so it keeps polling until
	 * connected or finishing.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// A finished splash (left with back, or already moved on) opens nothing and polls no more.
			if (isFinishing()) {
				return;
			}
			if (mService.isConnected()) {
				Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			} else {
				mService = NetworkServiceConnector.getInstance(isapp.getApplicationContext());
				new Handler().postDelayed(this, SPLASH_DISPLAY_LENGHT);
			}
		}
	};

	
	/**
	 * Login panel visible, title image hidden, bottom image visible: the state for when the user
	 * must log in or register.
	 */
	public void loginView() {
		loginPanel.setVisibility(View.VISIBLE);
        title_advertising.setVisibility(View.GONE);
		bottom_advertising.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as loginView but with the login panel hidden, used while a stored login is checked or
	 * after a successful register/login.
	 */
	public void showView(){
		
		loginPanel.setVisibility(View.GONE);
		title_advertising.setVisibility(View.GONE);
		bottom_advertising.setVisibility(View.VISIBLE);
	}


	public static byte[] intToIp(int i) {
		byte[] ip = new byte[4];

		ip[3] = (byte) ((i >> 24) & 0xff);
		ip[2] = (byte) ((i >> 16) & 0xff);
		ip[1] = (byte) ((i >> 8) & 0xff);
		ip[0] = (byte) (i & 0xff);
		return ip;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 200 is handled whatever the request code: it restores the splash view and starts
		// polling after 100 ms instead of the usual second.
		switch (resultCode) {
		case 200:
			GLog.d("sky", "splashActivity register and login success");
			showView();
			 new Handler().postDelayed(run, 100);
			break;
		}
		// Request 10 is the starting page opened on first launch.
		if(requestCode == 10){
			if (resultCode != RESULT_OK) {
				finish();
			}
		}
	};



	/*
	 * 捕捉back按键，直接finish程序
	 */
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	};
	
	/**
	 * Publishes the current local rooms to the application object each time the splash starts.
	 */
	private void GetRooms(){
		List<Map<String, String>> listRoom = new ArrayList<Map<String, String>>();

		List<RoomModel> list = RoomManager.getInstance().getAllRoom();
		for (int i = 0; i < list.size(); i++) {
			listRoom.add(list.get(i).getModelMap());
		}
		isapp.setRooms(listRoom);
	}
	

	private void checkSetting(iSmartApplication app) {
		if (app == null){
			app = (iSmartApplication) getApplication();
		}
		// Stored flags mean "disabled": a missing key reads false, so vibration and shake are both
		// enabled by default.
		boolean state = getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean(
				"vibrator", false);
		app.enableVibrator = !state;

		boolean shake = getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean(
				"shake", false);
		app.enableShake = !shake;
	}

	/**
	 * Sets newVersion in two stages. First it compares the verCode cached by an earlier check with
	 * the installed versionCode, e.g. cached 6 and installed 5 gives true at once. Then the
	 * asynchronous server reply overwrites the cache and the flag. The method returns true in
	 * every case, before the reply arrives.
	 */
	private boolean checkVersionUpdate() {

		try {
			SharedPreferences Preferences = getSharedPreferences("CONFIG",Context.MODE_PRIVATE);
			PackageManager manager = getApplication().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
			int localeVerCode = Preferences.getInt("verCode", 0);
			if (localeVerCode > info.versionCode) {
				isapp.newVersion = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		RemoteUserService.CheckVersion(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
		
				try {
					GLog.v("LZP", "content:" + content);
					boolean resultflag = new JSONObject(content).getBoolean("result");
					if (resultflag) {
						iSmartApplication isapp = (iSmartApplication) getApplication();
						PackageManager manager = getApplication().getPackageManager();
						PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
						SharedPreferences mPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
						JSONObject returnval = new JSONObject(content).getJSONObject("value");
						String apkname = returnval.getString("apkName");
						String appname = returnval.getString("appName");
						String url = returnval.getString("downloadUrl");
						String verName = returnval.getString("verName");
						int verCode = returnval.getInt("verCode");
						String descShort = returnval.getString("description");

						String updateDescrptionUrl = returnval
								.getString("updateDescrptionUrl");
						
						SharedPreferences.Editor editor = mPreferences.edit();

						editor.putString("apkname", apkname);
						editor.putString("appname", appname);
						editor.putString("url", url);
						GLog.d("LZP", "url:" + url + " verCode:" + verCode+" info.versionCode:" + info.versionCode+" descShort:"+descShort);
						editor.putString("description", descShort);
						editor.putString("verName", verName);
						editor.putString("updateDescrptionUrl",
								updateDescrptionUrl);
						editor.putInt("verCode", verCode);
						editor.commit();
						// Installed 5 and server 5 gives false; installed 5 and server 6 gives
						// true.
						if (info.versionCode >= verCode) {
							isapp.newVersion = false;
						}else{
							isapp.newVersion = true;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				GLog.e("checkVersionUpdate==>fail", "checkVersionUpdate");

			}

		});
		return true;
	}

	private void checkLogin() {
		mPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		final String userName = mPreferences.getString("login_name", "");
		final String userPwd = mPreferences.getString("login_password", "");
		// With no stored name or password, the server is not contacted and the login panel is
		// shown straight away.
		if(userName != null && userPwd != null && !"".equals(userName) && !"".equals(userPwd)){
			// The splash view stays up while the server checks the stored credentials.
			showView();
			RemoteUserService.CheckLogin(userName, userPwd,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						boolean resultflag = new JSONObject(content).getBoolean("result");
						if (!resultflag) {
							GLog.d("sxx", "result false");
							loginView();
						}else{
							JSONObject returnval = new JSONObject(content).getJSONObject("value");
							boolean allowLogin = returnval.getBoolean("AllowLogin");
							if(allowLogin){
								// A server-approved login is only used when local rooms exist;
								// with no rooms the stored password is dropped and the user must
								// log in again.
								if (roomList != null && roomList.size() > 0) {
									
								GLog.d("sxx", "splash 本地有数据");
								iSmartUser iUser = new iSmartUser();
								iUser.setEmail(returnval.getString("Email"));
								iUser.setLoginID(returnval.getString("id"));
								iUser.setPassword(userPwd);
								iUser.setUserName(userName);
								isapp.setIsmartuser(iUser);
								
								Message msg = new Message();
								msg.what = IS_LOGIN;
								mHandler.sendMessage(msg);
								} else{
									GLog.d("sxx", "splash 本地无数据");
									// Putting a null string removes the key, so the next start
									// reads the "" default and goes straight to the login panel.
									mPreferences.edit().putString("login_password", null).commit();
									loginView();
								}
								GLog.d("sxx", "splashActivity login");
							}else{
								mPreferences.edit().putString("login_password", null).commit();
								loginView();
								GLog.d("sxx", "splashActivity login fail");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mPreferences.edit().putString("login_password", null).commit();
						loginView();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					GLog.d("sxx", "login fail");
					if(userName != null && userPwd != null){
						// 本地保存的有效用户
						iSmartUser iUser = new iSmartUser();
						iUser.setPassword(userPwd);
						iUser.setUserName(userName);
						isapp.setIsmartuser(iUser);
						
						Message msg = new Message();
						msg.what = IS_LOGIN;
						mHandler.sendMessage(msg);
					}else{
						Toast.makeText(getApplicationContext(), R.string.login_fail,Toast.LENGTH_SHORT).show();
						loginView();
					}
				}
			});
		}else{
			GLog.d("sxx", "checklogin null");
			loginView();
		}
		
	
	}
	
	 /**
	  * Request code 1; the login screen reporting 200 brings the flow back to the polling runnable
	  * through onActivityResult.
	  */
	 private Runnable intentRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);//跳到登陆页面
			startActivityForResult(intent, 1);
		}
	};

	/**
	 * Sends the model maps of all RGBLIGHT devices. On a true result, the application's
	 * securityMap is rebuilt with one start/end time entry per MAC whose enable is 1. A false
	 * result, JSON error or failure leaves the map as it was, and a JSON error can leave it partly
	 * filled after the clear.
	 */
	private void securityLight() {
		List<DeviceModel> listDevice = DeviceManager.getInstance().getDeviceByType("RGBLIGHT");
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for(DeviceModel deviceModel: listDevice){
			list.add(deviceModel.getModelMap());
		}
		RemoteDeviceControlService.getinstance().lightSecurityQuery(list, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					boolean resultflag = new JSONObject(content).getBoolean("result");
					
					if (resultflag) {
						isapp.securityMap.clear();
						JSONArray jsa = new JSONObject(content).getJSONArray("value");
						for(int i = 0; i < jsa.length(); i++){
							JSONObject jso = jsa.getJSONObject(i);
							int enable = jso.getInt("enable");
							if(enable == 1){
								String mac = jso.getString("mac");
								SecurityLightItem item = new SecurityLightItem(
										jso.getString("start_time"),
										jso.getString("end_time"));
								isapp.securityMap.put(mac, item);
							}
							
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
			
			}
		});
	}

	public void login(View v) {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Request code 100; a result of 200 is handled in onActivityResult the same way as a login.
	 */
	public void register(View v) {
		if ("CN".equals(iSmartApplication.AppVersion)) {
			Intent it = new Intent(SplashActivity.this, RegisterActivity.class);
			startActivityForResult(it, 100);
		}else{
			Intent it = new Intent(SplashActivity.this, RegisterActivity.class);
			startActivityForResult(it, 100);
		}
	}

	/**
	 * Any locale country other than CN, including an empty country, selects "EN".
	 */
	public void checkAppVersion() {
		Locale locale = getResources().getConfiguration().locale;
		String country = locale.getCountry();
		if (country.equals("CN")) {
			iSmartApplication.AppVersion = "CN";
		}else{
			iSmartApplication.AppVersion = "EN";
		}
	}
	
	/**
	 * Stores each gateway's security state in the CONFIG preferences under its box id. With no
	 * gateways, no request is made.
	 */
	private void getSecurityStatus(){
		final List<BoxModel> list = GatewayManager.getInstance().getAllGateway();
		int size = 0;
		if(list != null){
			size = list.size();
		}
		if(size == 0){
			return;
		}
		String[] macList = new String[size];
		for(int i = 0; i < macList.length; i++){
			macList[i] = list.get(i).getBoxId();
		}
		RemoteUserService.getSecurityStatus(macList, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					SharedPreferences Preferences = getSharedPreferences("CONFIG",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = Preferences.edit();
					int i =0;
					// Every known gateway starts as false, so a gateway absent from the reply, or
					// a false result, stays off. Reply entries whose MAC is not a known gateway
					// still get their own key.
					for(;i<list.size();i++){
						editor.putBoolean(list.get(i).getBoxId(), false);
					}
					JSONObject jsonObj = new JSONObject(content);
					if(jsonObj.getBoolean("result")){
						JSONArray arr = jsonObj.getJSONArray("value");
						for(i=0;i<arr.length();i++){
							JSONObject obj = arr.getJSONObject(i);
							editor.putBoolean(obj.getString("gatewayMac"), obj.getInt("enable")==1);
						}
					}
					// A JSON error before this line skips the commit, so none of the resets or
					// reply values are saved.
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// On request failure every known gateway is stored as off.
				SharedPreferences Preferences = getSharedPreferences("CONFIG",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = Preferences.edit();
				for(int i =0;i<list.size();i++){
					editor.putBoolean(list.get(i).getBoxId(), false);
				}
				editor.commit();
			}
		});
	}
}
