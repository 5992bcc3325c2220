/*
 * Syncs the app's configuration between the device and a remote user service, in both directions.
 * The cloud and local buttons first open a DelDialog confirmation with request code CLOUD_CODE or
 * LOCAL_CODE, and onActivityResult then runs an upload or a download. Either path opens the login
 * dialog instead when the application has no user. Upload sends sysData.getJSONData() from a
 * worker thread. Download parses the nested JSON reply, and a worker thread turns it into a map of
 * lists that sysData.updateDataBase stores. changeState, changeSuccessState and changeErrorState
 * switch the buttons, progress bar and hint between busy, done and failed.
 */
package com.zalnelin.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.controlService.NetworkServiceConnector;
import com.zalnelin.ismartandroid2.iSmartApplication;
import com.zalnelin.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.zalnelin.ismartandroid2.remoteControlService.RemoteUserService;
import com.zalnelin.ismartandroid2.ui.widge.DelDialog;
import com.zalnelin.ismartandroid2.utils.GLog;
import com.zalnelin.ismartandroid2.utils.KeyFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SyncActivity extends Activity implements View.OnClickListener {
	private iSmartApplication isapp;
	private Button shareBtn;
	private Button sysLocalBtn;
	private Button sysCloudBtn;
	private TextView synStateHint;
	private ImageView synState;
	private boolean startNow = false;
	private ProgressBar updateprogress;
	private SysData sysData;
	/**
	 * Shared by the download callback and getMap. Each parse fills transformer, so getResult must
	 * be read right after the parse it belongs to, before another parse runs.
	 */
	JSONParser parser = new JSONParser(); 
	KeyFinder transformer = new KeyFinder();
	private static final int REMOTE_SUCCESS = 1;
	private static final int REMOTE_FAILED = 2;
	/**
	 * Request codes passed to DelDialog by tipUserWhetherSyncData and matched in onActivityResult
	 * to pick an upload (CLOUD_CODE) or a download (LOCAL_CODE).
	 */
	private static int LOCAL_CODE = 3;
	private static int CLOUD_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_layout);
		isapp = (iSmartApplication) getApplication();
		sysData = new SysData(this);
		// Lets a caller ask for an upload that starts without the confirmation dialog; onResume
		// acts on it.
		startNow = getIntent().getBooleanExtra("startNow", false);
		initView();
	}

	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		synState = (ImageView) findViewById(R.id.synState);
		synStateHint = (TextView) findViewById(R.id.sysStateHint);
		updateprogress = (ProgressBar) findViewById(R.id.upload_progress);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		sysCloudBtn = (Button) findViewById(R.id.sysCloudBtn);
		sysLocalBtn = (Button) findViewById(R.id.sysLocalBtn);
		sysLocalBtn.setOnClickListener(this);
		sysCloudBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.shareBtn:
			gotoActivity(SharedAccountActivity.class);
			break;
		case R.id.sysCloudBtn:
			tipUserWhetherSyncData(getResources().getString(R.string.sync_data_to_cloud), getResources().getString(R.string.ok),CLOUD_CODE);

			break;
		case R.id.sysLocalBtn:
			tipUserWhetherSyncData(getResources().getString(R.string.sync_data_to_local), getResources().getString(R.string.ok),LOCAL_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * startNow is read once in onCreate and cleared on first use, so only the first resume of
	 * this activity starts an upload.
	 */
	public void onResume() {
		super.onResume();
		if (startNow) {
			startNow = false;
			syncCloudConfiguration();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A DelDialog started by userNoLogin comes back with DelDialog.RESULTCODE as its request
		// code; confirming it leads to the login screen.
		if (requestCode == DelDialog.RESULTCODE
				&& resultCode == DelDialog.RESULTCODE) {
			gotoActivity(LoginActivity.class);
		}
		// A sync starts only when the dialog returns DelDialog.RESULTCODE as its result; any other
		// result leaves the screen as it is.
		if (requestCode == CLOUD_CODE && resultCode == DelDialog.RESULTCODE) {
			syncCloudConfiguration();
		}
		if (requestCode == LOCAL_CODE && resultCode == DelDialog.RESULTCODE) {
			downloadConfiguuration();
		}
	}

	private void userNoLogin() {
		Bundle b = new Bundle();
		b.putString("replaceTip",
				getResources().getString(R.string.login_no_title));
		b.putString("sureText", getResources().getString(R.string.login_go));
		Intent i = new Intent(this, DelDialog.class);
		i.putExtras(b);
		startActivityForResult(i, DelDialog.RESULTCODE);
	}

	private void syncCloudConfiguration() {
		if (isapp.getIsmartuser() == null) {
			userNoLogin();
		} else {
			// The buttons are disabled before the thread starts, so a second tap cannot start
			// another upload. Only changeSuccessState or changeErrorState enable them again.
			changeState();
			new Thread(new UpLoadLocalData()).start();
		}
	}

	private void downloadConfiguuration() {
		if (isapp.getIsmartuser() == null) {
			userNoLogin();
		} else {
			changeState();
			RemoteUserService.DownloadUserConfiguration(new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					switch (statusCode) {
					case 200:
						try {
							GLog.v("LZP", "Start explain Json:"+ System.currentTimeMillis());
							// The reply is nested three deep. An outer object holds a boolean
							// result and a value; value holds ClientVersion and Configuration;
							// Configuration holds the data. Each level is turned back into text
							// and parsed again through the same transformer.
							parser.parse(content, transformer);
							@SuppressWarnings("unchecked")
							
							JSONObject value = (JSONObject) transformer.getResult();
							// Boolean.valueOf gives true only for the text true, ignoring case.
							// Anything else counts as no cloud data and shows cloud_no_data.
							boolean resultflag = Boolean.valueOf(value.get("result").toString());
							if (resultflag) {
									parser.parse(value.get("value").toString(), transformer);									
									@SuppressWarnings("unchecked")
									JSONObject returnval = (JSONObject)transformer.getResult();
									returnval.get("ClientVersion").toString();			
									parser.parse(returnval.get("Configuration").toString(),transformer);
									@SuppressWarnings("unchecked")
									JSONObject jsonObj = (JSONObject) transformer.getResult();
									// Writing to the database runs off the UI thread;
									// UpdataDataDase posts its own success or error state back.
									new Thread(new UpdataDataDase(jsonObj,getApplicationContext())).start();			
							}else {
								changeErrorState(null);
								Toast.makeText(getApplicationContext(), R.string.cloud_no_data, Toast.LENGTH_LONG).show();
							}
						} catch (ParseException e) {
							changeErrorState(e);
							e.printStackTrace();
						}

						break;
					// On 401 the stored user is cleared, so later syncs also go to the login
					// prompt, and the login dialog opens at once.
					case 401:
						isapp.setIsmartuser(null);
						changeErrorState(null);
						userNoLogin();
						break;
					case 403:
						GLog.d("syncCloudConfiguration", "403 Forbidden");
						changeErrorState(null);
						break;
					default:
						changeErrorState(null);
						break;
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					changeErrorState(error);
				}
			});
		}
	}
	  //解析最外层为JSONObject形式的数据，其中每个键的值为对象数组。
  	public Map<String,List<Map<String,String>>> getMap(String jsonString){  
			
  		// Expects every top-level value to be an array of objects. For example,
  		// {"room":[{"id":"1","name":"A"}]} becomes room -> [{id=1, name=A}]. A value that is not
  		// an array makes the cast throw. Any exception returns null, which UpdataDataDase treats
  		// as a failed sync.
  		try {
  			parser.parse(jsonString, transformer);
  			@SuppressWarnings("unchecked")
  			JSONObject jsonObject = (JSONObject) transformer.getResult();
  			
  		    @SuppressWarnings("unchecked")
				Iterator<String> keyIter= jsonObject.keySet().iterator();  
  	        String key;  
  	        JSONArray arrayValue;
			// LinkedHashMap keeps the keys in the order the parsed object's key set yields them.
			Map<String,List<Map<String,String>>> valueMap = new LinkedHashMap<String,List<Map<String,String>>>();  
  	        List<Map<String,String>> listMap;
  	        while(keyIter.hasNext()){  
  	            listMap = new ArrayList<Map<String,String>>();
  	        	key = keyIter.next();  	  	       
  	        	arrayValue = (JSONArray) jsonObject.get(key);
  	        	for (int i = 0; i < arrayValue.size(); i++) {
  	        		// Each element is written back to JSON text and parsed again with org.json. A
  	        		// null returned by getMap2 is added to the list as it is.
  	        		listMap.add(getMap2(arrayValue.get(i).toString()));
				}
  	            valueMap.put(key, listMap);
  	        }  
  	          
  	        return valueMap; 
  		} catch (Exception e) {
  			e.printStackTrace();
  			return null;
  		}	                
  	      
      }

  	//来处理及解析json数据中值为String形式的数据。
      public Map<String,String> getMap2(String jsonString){  
      	
  	  // Flattens one object into pairs of keys and string values; Android's org.json getString
  	  // turns non-string values into their text. A string that is not valid JSON returns null.
  	  try {
  		org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
		Iterator<String> keyIter= jsonObject.keys();
        String key;  
        String value; 
		Map<String,String> map = new LinkedHashMap<String,String>();  
        while(keyIter.hasNext()){  
            key = keyIter.next();  
            value = jsonObject.getString(key);
            map.put(key, value);
        }  
          
        return map; 
	} catch (JSONException e) {
		e.printStackTrace();
		return null;
	}
                 
      }  
	private class UpLoadLocalData implements Runnable {
		@Override
		public void run() {
			try {
				// The app's versionCode is sent with the upload as a decimal string.
				PackageManager manager = getPackageManager();
				PackageInfo info = manager
				.getPackageInfo(getPackageName(), 0);
			
				RemoteUserService.UploadUserConfiguration(sysData.getJSONData(),
						info.versionCode+"",
						new AsyncHttpResponseHandler() {																			
					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case 200:
							try {
								org.json.JSONObject obj = new org.json.JSONObject(content);
								boolean resultflag = obj.getBoolean("result");
								if (resultflag) {
									// When the server accepts the upload, localDataChanged is set
									// to false; changeSuccessState writes the same flag again.
									SharedPreferences preferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
									preferences.edit().putBoolean("localDataChanged", false).commit();
									changeSuccessState();
								} else {
									changeErrorState(null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								changeErrorState(e);
							}
							break;
						case 401:
							isapp.setIsmartuser(null);
							changeErrorState(null);
							userNoLogin();
							break;
						case 403:
							GLog.d("syncCloudConfiguration", "403 Forbidden");
							changeErrorState(null);
							break;
						default:
							changeErrorState(null);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						GLog.d("sky", "cloud data error onFailure");
						changeErrorState(error);
					}
				});
			} catch (final Exception e) {
				GLog.d("sky", "cloud data error Exception");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changeErrorState(e);
					}
				});
			}
		}
	}

	private class UpdataDataDase implements Runnable {
		private JSONObject jsonObject;
		private Context mContext;

		public UpdataDataDase(JSONObject jsonObject, Context context) {
			this.jsonObject = jsonObject;
			this.mContext = context;
		}

		@Override
		public void run() {
			// The json-simple object is turned back into text so that getMap can parse it with the
			// shared parser.
			Map<String,List<Map<String,String>>> map = getMap(jsonObject.toString());
			if (map == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changeErrorState(null);
					}
				});
				return;
			}
			// This runs on the worker thread; only the view updates and notifications below go
			// through runOnUiThread.
			sysData.updateDataBase(map);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// After the database changes, the gateway connection is reloaded, a
					// scene-change broadcast is sent and room fragments are flagged as modified.
					NetworkServiceConnector.getInstance(mContext)
							.reloadGateway();
					Intent it = new Intent("com.guogee.ui.scenechange");
					mContext.sendBroadcast(it);
					isapp.setRoomFragmentsModify(true);
					changeSuccessState();
				}
			});
		}
	}

	/**
	 * Busy state: both sync buttons get the pressed background and stop taking clicks, and the
	 * progress bar replaces the status image.
	 */
	private void changeState() {
		sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		sysLocalBtn.setClickable(false);
		sysCloudBtn.setClickable(false);
		synState.setVisibility(View.INVISIBLE);
		updateprogress.setVisibility(View.VISIBLE);
		synStateHint.setText(getResources().getString(R.string.sync_now));
		synStateHint.setTextColor(getResources().getColor(R.color.sync_now));
		synStateHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Done state, used by both upload and download. It also clears localDataChanged, so a
	 * successful download marks the local data as unchanged too.
	 */
	private void changeSuccessState() {
		sysCloudBtn.setClickable(true);
		sysLocalBtn.setClickable(true);
		synStateHint.setVisibility(View.INVISIBLE);
		sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		synState.setBackgroundResource(R.drawable.zq_setting_cloud_motion7);
		synState.setVisibility(View.VISIBLE);
		updateprogress.setVisibility(View.INVISIBLE);
		SharedPreferences preferences = getSharedPreferences("CONFIG",
				MODE_PRIVATE);
		preferences.edit().putBoolean("localDataChanged", false).commit();
		Toast.makeText(getApplicationContext(), R.string.sync_success, Toast.LENGTH_LONG).show();
	}

	/**
	 * Failed state. The hint always shows sync_error. A toast appears only when a Throwable is
	 * given, and its type picks the text: IOException gives network_error, ParseException or
	 * JSONException gives json_error, and anything else gives sync_error.
	 */
	private void changeErrorState(Throwable e) {
		sysCloudBtn.setClickable(true);
		sysLocalBtn.setClickable(true);
		sysCloudBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		sysLocalBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
		synStateHint.setText(R.string.sync_error);
		synStateHint.setTextColor(getResources().getColor(R.color.sync_error));		
		updateprogress.setVisibility(View.INVISIBLE);
		synState.setBackgroundResource(R.drawable.zq_setting_cloud_erro);
		synState.setVisibility(View.VISIBLE);
		if (e != null) {
			if (e instanceof IOException) {
				Toast.makeText(getApplicationContext(), R.string.network_error,
						Toast.LENGTH_LONG).show();
			} else if (e instanceof ParseException || e instanceof JSONException) {
				Toast.makeText(getApplicationContext(), R.string.json_error, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.sync_error, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Starts cls without waiting for a result.
	 */
	private void gotoActivity(Class<?> cls) {
		Intent mainIntent = new Intent(this, cls);
		startActivity(mainIntent);
	}

	/**
	 * requestCode is CLOUD_CODE or LOCAL_CODE. onActivityResult compares it with them to decide
	 * which sync to run.
	 */
	private void tipUserWhetherSyncData(String replaceTip, String sureText,
			int requestCode) {
		Bundle b = new Bundle();
		b.putString("replaceTip", replaceTip);
		b.putString("sureText", sureText);
		Intent i = new Intent(this, DelDialog.class);
		i.putExtras(b);
		startActivityForResult(i, requestCode);
	}
}
